package com.tencent.ibg.library.exception;

public class DaoException extends BaseException {
    private static final long serialVersionUID = 4634515068554493998L;

    /**
     * 使用子数据类型，错误消息进行实例化，及可选的错误对象来创建对象。
     * 
     * @param module
     *            错误发生的模块
     * @param className
     *            访问数据对象的类名
     * @param message
     *            异常的错误信息
     * @param cause
     *            异常的引发者
     */
    public DaoException(String className, String module, String message,
            Throwable cause, Object... objs) {
        // Produces message:className(module), for example "insert failed:UserDao(db)", before
        // BaseException adds its own parts. className comes before module in the parameter list.
        super(message + ":" + className + "(" + module + ")", cause, objs);
    }

    /**
     * 使用子数据类型，消息进行实例化，创建对象。
     * 
     * @param module
     *            错误发生的模块
     * @param className
     *            访问数据对象的类名
     * @param message
     *            异常的错误信息
     */
    public DaoException(String className, String module, String message,
            Object... objs) {
        super(message + ":" + className + "(" + module + ")", objs);
    }
}
