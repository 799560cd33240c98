package com.tencent.zebra.util.download;

/**
 * 异常监听器，用在http/socket/httpclient等等
 */
public interface ErrorListener
{
    /**
     * 当进行网络请求出错到时候
     * 
     * @param e 捕捉到的异常
     * @param errorCode 错误码
     */
    public void onGetResponseFailed(Exception e, int errorCode);

    /**
     * 当Reader在关闭的时候出错了
     * 
     * @param e 捕捉到的异常
     */
    public void onCloseReaderFailed(Exception e);
}
