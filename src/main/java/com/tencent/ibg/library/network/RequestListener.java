package com.tencent.ibg.library.network;

import com.tencent.ibg.library.event.Event;

/**
 * 网络层信息回调事件监听器
 */
public interface RequestListener extends Event {

    /**
     * 请求开始，该方法是在网络层开始请求数据时触发。与OnFinish是配对存在的，
     * 所以当存在OnStart时，OnFinish必定存在。
     * 
     * @see RequestState
     */
    void onStart(NetworkRequestBase<?> request, RequestState response);

    /**
     * 请求成功，该方法是在网络层回调成功后，用于获取网络层回调数据等信息。 这个时候，回调方法实际已经执行完成。
     * 
     * @see RequestState
     */
    void onSuccess(NetworkRequestBase<?> request, RequestState response);

    /**
     * 请求失败，该方法是在网络层返回错误信息时被触发，存储在回调信息里面：{@link RequestState}
     * 
     * @see RequestState
     */
    void onFailure(NetworkRequestBase<?> request, RequestState response);

    /**
     * 请求完成，该方法是在网络层数据获取结束后触发，与OnStart是配对存在的，用于完成其他逻辑以释放资源
     * 
     * @see RequestState
     */
    void onFinish(NetworkRequestBase<?> request, RequestState response);
}
