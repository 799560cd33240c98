package com.tencent.zebra.logic.version.callback;

import com.tencent.zebra.util.data.database.LocationInfoItem;

/**
 * callback interface of location query
 */
public interface LocationCallback {
    /**
     * 定位结果
     */
    public void onResult(int resultType, int errorCode);

    /**
     * 定位信息回调
     * @param item 定位信息
     */
    public void onLocationLoaded(LocationInfoItem item);
}
