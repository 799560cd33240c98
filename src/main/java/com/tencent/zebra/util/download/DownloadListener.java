package com.tencent.zebra.util.download;

import java.io.File;

/**
 * Http下载监听器
 */
public interface DownloadListener extends ErrorListener
{
    /**
     * 当http下载的进度发生变化的时候
     *
     * @param percent 进度百分比，0-100
     */
    public void onProgress(int percent);

    /**
     * 当http下载完成后发生的事情
     * 
     * @param file 下载保存的文件
     */
    public void onComplete(File file);

    /**
     * 当http下载发生异常的时候
     * 
     * @param e 捕捉到的异常
     */
    public void onError(Exception e);
}
