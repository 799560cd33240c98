package com.tencent.zebra.logic.version.callback;

import com.tencent.zebra.util.data.database.WeatherInfoItem;

/**
 * callback interface of weather query
 */
public interface ItemCallback {
    /**
     * 查询结果
     */
    public void onResult(int resultType, int errorCode);

    /**
     * 天气内容回调
     * @param item 城市的天气内容
     */
    public void onItemLoaded(WeatherInfoItem item);
}
