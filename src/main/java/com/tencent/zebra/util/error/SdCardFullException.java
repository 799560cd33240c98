/*
 * Checked exception for insufficient storage, offering the four usual Exception constructor forms.
 */
package com.tencent.zebra.util.error;

/**
 * 存储空间已满
 */
public class SdCardFullException extends Exception
{
    public SdCardFullException() { }

    public SdCardFullException(String detailMessage) {
        super(detailMessage);
    }

    public SdCardFullException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SdCardFullException(Throwable throwable) {
        // Passing an explicit null message keeps getMessage() null instead of taking the cause's
        // toString().
        super((String) null, throwable);
    }
}
