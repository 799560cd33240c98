/*
 * Checked exception whose message holds the HTTP status code that the download rejected.
 */
package com.tencent.zebra.util.error;

/**
 * HTTP状态码错误
 */
public class HttpStatusException extends Exception
{
    public HttpStatusException(String message) {
        super(message);
    }
}
