/*
 * Lazily created singleton that keeps no state between reports: each call builds one ReportInfo
 * from the two operation levels, tags it with the sticker id and type, and hands it to DataReport.
 */
package com.tencent.watermark;

import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

/**
 * Reports one user event (two operation levels plus the sticker id and type it concerns) through
 * DataReport.
 */
public class StatManager {
    private static StatManager instance;

    public static synchronized StatManager getInstance() {
        if (instance == null) {
            instance = new StatManager();
        }
        return instance;
    }

    public void reportEvent(int opl1, int opl2, String stickerId, String stickerType) {
        ReportInfo info = ReportInfo.create(opl1, opl2);
        info.setStickerid(stickerId);
        info.setStickertype(stickerType);
        DataReport.getInstance().report(info);
    }
}
