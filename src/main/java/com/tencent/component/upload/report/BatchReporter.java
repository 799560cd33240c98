/*
 * Collects upload results and sends them as one JSON POST when the manager reports that all
 * uploads are done. onResult filters each result and buffers it under a lock on pending;
 * onAllCompleted moves the buffer into a local list, builds {"count":n,"data":[...]} by hand with
 * each ReportEntry writing its own object, and posts it to UploadStat.buildUrl(0). A failed send
 * only prints a stack trace; the entries taken are not put back.
 */
package com.tencent.component.upload.report;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import com.tencent.component.upload.UploadManager;

public class BatchReporter
  implements UploadManager.UploadListener
{
  /**
   * Written by onResult and drained by onAllCompleted, possibly on different threads, so every
   * access synchronizes on this list.
   */
  private ArrayList<ReportEntry> pending = new ArrayList();

  @Override
  public void onResult(UploadStat stat)
  {
    // only results with a size and an elapse of at most 15 minutes are kept
    if ((stat.getFileSize() > 0L) && (stat.getElapse() > 0L) && (stat.getElapse() <= 900000L))
      synchronized (this.pending)
      {
        // The result must be a ReportEntry at runtime, or this cast throws ClassCastException.
        this.pending.add((ReportEntry)stat);
      }
  }

  @Override
  public void onAllCompleted()
  {
    ArrayList<ReportEntry> entries = new ArrayList<ReportEntry>();
    synchronized (this.pending)
    {
      // Copying and clearing under the lock sends each buffered result once, and results arriving
      // during the send wait for the next batch.
      entries.addAll(this.pending);
      this.pending.clear();
    }
    StringBuffer buf = new StringBuffer();
    buf.append("{\"count\":").append(entries.size());
    buf.append(",\"data\":[");
    // A comma goes before every entry except the first, e.g. two entries give
    // {"count":2,"data":[{...},{...}]}; with none it posts {"count":0,"data":[]}.
    boolean isFirst = true;
    for (ReportEntry entry : entries)
    {
      if (isFirst)
        isFirst = false;
      else {
        buf.append(',');
      }
      entry.toJson(buf);
    }
    buf.append("]}");
    String url = UploadStat.buildUrl(0);
    HttpPost httppost = new HttpPost(url);
    try
    {
      StringEntity se = new StringEntity(buf.toString(), "UTF-8");
      httppost.setEntity(se);
      HttpClient httpclient = new DefaultHttpClient();
      HttpResponse response = httpclient.execute(httppost);
      response.getStatusLine().getStatusCode();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public static class ReportEntry extends UploadStat
  {
    public ReportEntry(int networkType, int retCode, long fileSize, long start, long end, String errMsg)
    {
      super(networkType, retCode, fileSize, start, end, errMsg);
    }

    /**
     * Appends this entry's object to the caller's buffer and returns the whole buffer as a string,
     * not just this entry. time is the end time divided by 1000, and msg is escaped by
     * JSONObject.quote and left out when the message is null or empty.
     */
    public String toJson(StringBuffer buf)
    {
      buf.append("{");
      buf.append("\"terminal\":\"").append("QQFriendV3.2").append("\",");
      buf.append("\"terminalver\":\"").append("QQFriendV3.2").append("\",");
      buf.append("\"delay\":").append(getElapse()).append(",");
      buf.append("\"size\":").append(getFileSize()).append(",");
      buf.append("\"network\":").append(getNetworkType()).append(",");
      buf.append("\"time\":").append(getEndTime() / 1000L);
      if ((getErrMsg() != null) && (!"".equalsIgnoreCase(getErrMsg())))
      {
        buf.append(",");
        buf.append("\"msg\":").append(JSONObject.quote(getErrMsg()));
      }

      buf.append("}");
      return buf.toString();
    }
  }
}
