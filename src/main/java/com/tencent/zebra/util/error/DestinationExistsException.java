/*
 * Checked exception carrying only a message, passed to listeners when the download directory path
 * is a file.
 */
package com.tencent.zebra.util.error;

/**
 * 目标已存在的错误
 */
public class DestinationExistsException extends Exception
{
    public DestinationExistsException(String message) {
        super(message);
    }
}
