/*
 * Listener whose two callbacks do nothing, so upload results and completion go unreported.
 */
package com.tencent.component.upload.report;

import com.tencent.component.upload.UploadManager;

public class NullReporter implements UploadManager.UploadListener
{
  private static final String TAG = NullReporter.class.getName();

  @Override
  public void onResult(UploadStat stat)
  {
  }

  @Override
  public void onAllCompleted()
  {
  }
}
