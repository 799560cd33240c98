/*
 * Checked exception that passes its message and cause unchanged to BaseException's (message,
 * cause) constructor; it adds no fields or behaviour of its own.
 */
package com.tencent.ibg.library.exception;

public class DaoManagerException extends BaseException {
    private static final long serialVersionUID = 183618586116230295L;

    /**
     * 指定错误消息和可选的异常对象触发构造的异常的时候，
     * 
     * @param message
     *            异常错误的描述
     * @param cause
     *            该异常的触发器
     */
    public DaoManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
