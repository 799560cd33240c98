/*
 * Samples transfer results into a static queue and posts them in batches as JSON to the download
 * report URL. report filters each entry, keeps about one in twenty, and calls flush once ten are
 * queued or ten minutes have passed since the last flush. flush does nothing while offline;
 * otherwise it swaps out the queue under the lock, resets the timer, and builds and posts the JSON
 * on a new thread. Every exception in that thread is caught and ignored.
 */
package com.tencent.component.upload.report;

import android.os.SystemClock;

import com.tencent.component.common.NetworkState;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportSender
{
  public static final int ERR_NO_NETWORK = -99999;
  public static final int ERR_NO_CONNECTION = -99998;
  public static final int ERR_UNKNOWN = -99997;
  public static final int STATE_IDLE = 1;
  public static final int STATE_QUEUED = 2;
  public static final int STATE_SENDING = 3;
  public static final int STATE_SENT = 4;
  public static final int STATE_FAILED = 5;
  public static final int STATE_RETRY = 6;
  public static final int STATE_CANCELLED = 7;
  private static final int BATCH_SIZE = 10;
  private static final String TAG = ReportSender.class.getSimpleName();
  private static Random random = new Random();
  private static final Object lock = new Object();
  /**
   * Starts at class load, so the first time-based flush can come ten minutes after the class is
   * first used; uptimeMillis does not advance during deep sleep.
   */
  private static long lastFlushTime = SystemClock.uptimeMillis();
  private static ArrayList<UrlReportEntry> pending = new ArrayList();

  public static void report(UrlReportEntry entry)
  {
    if ((entry.getFileSize() > 0L) && (entry.getElapse() > 0L) && (entry.getElapse() <= 900000L))
    {
      // This elapse is the time since the last flush, not the transfer time, e.g. last flush at
      // 1,000,000 and now 1,650,000 gives 650,000, which passes the ten-minute test.
      long elapse = SystemClock.uptimeMillis() - lastFlushTime;
      // keep roughly one result in twenty
      if (random.nextInt(20) == 0)
      {
        synchronized (lock)
        {
          pending.add(entry);
        }
      }

      // send once enough entries are queued or ten minutes have passed
      if ((pending.size() >= 10) || (elapse >= 600000L))
        flush();
    }
  }

  public static void flush()
  {
    // Returning before touching the queue keeps the entries and the old lastFlushTime, so every
    // later report call tries to flush again.
    if (!NetworkState.getInstance().isConnected())
    {
      return;
    }
    ArrayList<UrlReportEntry> entries;
    synchronized (lock)
    {
      // The snapshot goes to the thread and pending gets a fresh list, so report can keep adding
      // while the thread reads.
      entries = new ArrayList<UrlReportEntry>(pending);
      pending = new ArrayList<UrlReportEntry>();

      lastFlushTime = SystemClock.uptimeMillis();
    }

    // The HTTP call runs on its own thread because Android forbids network I/O on the main thread.
    new Thread()
    {
      @Override
      public void run()
      {
        ArrayList<ReportSender.UrlReportEntry> list = entries;
        JSONObject jsonOut = new JSONObject();
        try 
        {
          jsonOut.put("count", list.size());
          JSONArray jsonDatas = new JSONArray();
          for (UrlReportEntry entry : list)
          {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put("url", entry.getUrl());
            jsonObj.put("size", entry.getFileSize());
            jsonObj.put("delay", entry.getElapse());
            jsonObj.put("network", entry.getNetworkType());
            jsonObj.put("terminal", "QQFriendV3.2");
            jsonObj.put("terminalver", "QQFriendV3.2");
            jsonObj.put("errcode", entry.getRetCode());
            // Converts the end time from milliseconds to seconds.
            jsonObj.put("time", entry.getEndTime() / 1000L);
            String errMsg = entry.getErrMsg();
            if ((errMsg != null) && (!"".equalsIgnoreCase(errMsg)))
            {
              jsonObj.put("msg", errMsg);
            }

            jsonDatas.put(jsonObj);
          }
          // A JSONException is swallowed, and whatever jsonOut already holds is still posted.
          jsonOut.put("data", jsonDatas);
        } 
        catch (JSONException e) 
        {
        }

        // buildUrl(1) gives the base URL plus "op=down".
        HttpPost httpPost = new HttpPost(UploadStat.buildUrl(1));
        try {
          StringEntity e = new StringEntity(jsonOut.toString(), "UTF-8");
          httpPost.setEntity(e);

          HttpClient client = new DefaultHttpClient();
          HttpResponse response = client.execute(httpPost);

          int statusCode = response.getStatusLine().getStatusCode();
          if (statusCode == 200) 
          {
            // Clears only the snapshot; on any other status or error the entries are dropped as
            // well, since they already left pending.
            list.clear();
          } 
        } 
        catch (UnsupportedEncodingException e) 
        {
        } 
        catch (ClientProtocolException e) 
        {
        } 
        catch (IOException e) 
        {
        }
      }
    }
    .start();
  }

  public static class UrlReportEntry extends UploadStat
  {
    private String url;

    public UrlReportEntry(String url, int networkType, int retCode, long fileSize, long start, long end, String errMsg)
    {
      super(networkType, retCode, fileSize, start, end, errMsg);
      this.url = url;
    }

    public String getUrl() {
      return this.url;
    }

    public void setUrl(String url) {
      this.url = url;
    }
  }
}
