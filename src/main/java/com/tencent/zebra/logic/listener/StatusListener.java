/*
 * Declares three callbacks, for start, finish and error, each receiving two strings.
 */
package com.tencent.zebra.logic.listener;

public abstract interface StatusListener
{
  public abstract void onError(String first, String second);

  public abstract void onFinish(String first, String second);

  public abstract void onStart(String first, String second);
}
