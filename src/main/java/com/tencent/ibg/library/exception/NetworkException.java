/*
 * Checked exception declared by the request methods of NetworkRequestBase and DownloadRequest; it
 * keeps a message and a cause through BaseException.
 */
package com.tencent.ibg.library.exception;

public class NetworkException extends BaseException {

    private static final long serialVersionUID = -7746523026725467374L;

    /**
     * 指定错误消息和可选的异常对象触发构造的异常
     * 
     * @param message
     *            异常错误的描述
     * @param cause
     *            该异常的触发器
     */
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
