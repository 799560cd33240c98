package com.tencent.zebra.util.download;

/**
 * Http响应监听器
 */
public interface ResponseListener extends ErrorListener
{
    /**
     * 当http请求成功的时候
     * 
     * @param body 服务器响应的字符串内容
     * @param length 字符串长度
     */
    public void onGetResponseSucceed(String body, int length);

    /**
     * 当http请求成功的时候
     * 
     * @param body 服务器响应的字节数组内容
     * @param length 字节数组中用户的字节长度
     */
    public void onGetResponseSucceed(byte[] body, int length);
}
