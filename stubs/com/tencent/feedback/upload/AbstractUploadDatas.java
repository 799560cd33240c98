/* Stand-in for the crash SDK's base of what is uploaded: its type (the name says where it goes: "RQD..." to the
   upload URL, "Gray..." to the gray one), the request package carrying it, and the word that it was taken. */
package com.tencent.feedback.upload;

import common.RequestPackage;

public abstract class AbstractUploadDatas {
    public enum UploadDataType {
        RQDCrash, GrayCrash
    }

    public abstract UploadDataType getType();

    public abstract RequestPackage getRequestPackage(boolean encode);

    public abstract void onUploadDone(boolean succeeded);
}
