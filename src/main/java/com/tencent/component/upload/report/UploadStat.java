/*
 * Holds the result of one transfer: network type, return code, size, start and end times and
 * message, with elapse computed once in the constructor and exposed only through getters. The
 * static buildUrl builds the report address from a shared, replaceable base URL.
 */
package com.tencent.component.upload.report;

public class UploadStat
{
  public static final String TERMINAL = "QQFriendV3.2";
  public static final String TERMINAL_VERSION = "QQFriendV3.2";
  public static final int OP_UPLOAD = 0;
  public static final int OP_DOWNLOAD = 1;
  /**
   * Ends with "?" so buildUrl can append the op parameter directly; setBaseUrl changes it for
   * every later call.
   */
  private static String BASE_URL = "http://p.store.example/photo?";
  private int networkType = 0;
  private int retCode = 0;
  private long fileSize = 0L;
  private long elapse = 0L;
  private String errMsg = null;

  private long startTime = 0L;
  private long endTime = 0L;

  public UploadStat(int networkType, int retCode, long fileSize, long start, long end, String errMsg)
  {
    this.networkType = networkType;
    this.retCode = retCode;
    this.fileSize = fileSize;
    this.startTime = start;
    this.endTime = end;
    // Elapse is end minus start in the same unit as the inputs, e.g. 10,000 and 12,500 give 2,500;
    // the reporters' 900000 limit assumes milliseconds.
    this.elapse = (this.endTime - this.startTime);
    this.errMsg = errMsg;
  }

  public int getNetworkType()
  {
    return this.networkType;
  }

  public int getRetCode() {
    return this.retCode;
  }

  public long getFileSize() {
    return this.fileSize;
  }

  public long getElapse() {
    return this.elapse;
  }

  public String getErrMsg() {
    return this.errMsg;
  }

  public long getStartTime() {
    return this.startTime;
  }

  public long getEndTime() {
    return this.endTime;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("networkType = ");
    // Codes 1, 2 and 3 print as WIFI, 3G and 2G; any other value gets the default label.
    switch (this.networkType) {
    case 1:
      buf.append("WIFI");
      break;
    case 2:
      buf.append("3G");
      break;
    case 3:
      buf.append("2G");
      break;
    default: 
      buf.append("未知");
    }
    buf.append(" retCode = ").append(this.retCode);
    buf.append(" fileSize = ").append(this.fileSize);
    buf.append(" elapse = ").append(this.elapse);
    buf.append(" errMsg = ").append(this.errMsg);
    return buf.toString();
  }

  /**
   * Points the reports at another collector; url ends where the query begins, like BASE_URL.
   */
  public static void setBaseUrl(String url) {
    BASE_URL = url;
  }

  /**
   * op 0 gives BASE_URL plus "op=upload", op 1 gives "op=down", and any other value returns an
   * empty string.
   */
  public static String buildUrl(int op) {
    if (op == 0)
      return BASE_URL + "op=upload";
    if (op == 1) {
      return BASE_URL + "op=down";
    }
    return "";
  }
}
