/*
 * Checked exception that carries only a message string.
 */
package com.tencent.zebra.util.error;

public class DownloadException extends Exception
{
    public DownloadException(String message) {
        super(message);
    }
}
