package com.tencent.zebra.util.download;

/**
 * 基础下载类，提供一些常用函数
 */
public abstract class BaseDownloadTask implements Runnable
{
    // timeout for socket connect
    protected final static int TIMEOUT_MS = 100000;
    // buffer size
    protected final static int BUFFER_SIZE = 8 * 1024;
    // buffer size for httpclient
    protected final static int SOCKET_BUFFER_SIZE = 2 * 1024;
    // 字符集编码
    protected String charset = "UTF-8";
}
