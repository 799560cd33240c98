package com.tencent.ibg.library.exception;

public class BaseException extends Exception {
    private static final long serialVersionUID = -1842124024296535960L;

    /**
     * 指定一个错误消息和一个数组以构建一个异常。
     * 
     * @param message
     *            异常的错误信息
     * @param cause
     *            异常的引发者
     */
    public BaseException(String message, Throwable cause, Object... objs) {
        // The message is built as causeMessage:message@objs. With no cause the prefix is the text
        // "null". The array part is its default toString (type and identity hash), not its
        // elements.
        super((cause != null ? cause.getMessage() : null) + ":" + message + "@"
                + (objs != null ? objs.toString() : null), cause);
    }

    /**
     * 指定一个错误消息和一个数组以构建一个异常
     * 
     * @param message
     *            异常的错误信息
     */
    public BaseException(String message, Object... objs) {
        // objs is dereferenced directly, so a null array throws NullPointerException.
        super(message + "@" + objs.toString());
    }

    /**
     * 指定一个错误消息和异常的引发者以构建一个异常
     * 
     * @param message
     *            异常的错误信息
     * @param cause
     *            异常的引发者
     */
    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 指定一个错误消息以构建一个异常
     * 
     * @param message
     *            异常的错误信息
     */
    public BaseException(String message) {
        super(message);
    }
}
