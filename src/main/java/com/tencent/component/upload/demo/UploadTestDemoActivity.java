/*
 * Demo screen that sets up the shared upload manager and, when its button is pressed, queues two
 * picture uploads of one file from external storage. onCreate registers network state and gives
 * the UploadManager singleton its context, host, ports and a BatchReporter listener before any
 * task exists, so every result from these uploads reaches that reporter.
 */
package com.tencent.component.upload.demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.tencent.component.common.NetworkState;
import com.tencent.component.upload.FileUploadTask;
import com.tencent.component.upload.UploadException;
import com.tencent.component.upload.UploadManager;
import com.tencent.component.upload.UploadTask;
import com.tencent.component.upload.image.PicUploadTask;
import com.tencent.component.upload.report.BatchReporter;
import com.tencent.mojime.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class UploadTestDemoActivity extends Activity
{
  private static final String TAG = UploadTestDemoActivity.class.getName();
  private static DecimalFormat decimalFormat = new DecimalFormat("0.00");

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.upload_test_demo);

    // ReportSender.flush asks NetworkState.getInstance().isConnected() before sending, so the
    // network state is registered here with the application context.
    NetworkState.getInstance().register(getApplicationContext());

    UploadManager.getInstance().setContext(getApplicationContext());
    UploadManager.getInstance().setHost("203.0.113.25");
    UploadManager.getInstance().setPorts(8080, 8080);
    // BatchReporter buffers each result and posts the batch in onAllCompleted.
    UploadManager.getInstance().setListener(new BatchReporter());

    Button btnUpload = (Button) findViewById(R.id.btn_upload);
    btnUpload.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view) {
        ArrayList<FileUploadTask> tasks = new ArrayList<FileUploadTask>();
        // Two tasks are built; the index and the current time go into title and description, so
        // each gets its own text, e.g. "Titleabcdefedf0" followed by the millisecond clock.
        for (int i = 0; i < 2; i++) {
          PicUploadTask task = new PicUploadTask();
          task.setUin(2370296476L);
          task.setSource("mqzone");
          task.setSourceType(0);
          task.setFileData(new byte[0]);

          task.setAlbumId("V14Tlzma484YPV");
          task.setAlbumName("");
          task.setPicTitle("Titleabcdefedf" + i + System.currentTimeMillis());
          task.setPicDesc("descabcd" + i + System.currentTimeMillis());
          task.setBitmapId(0);

          task.setUploadType(0);
          task.setUpPicType(0);
          task.setBatchId(0L);

          task.setMultiPicInfo(null);
          task.setExtendInfo(null);

          // Both tasks point at the same file, b.jpg at the root of external storage.
          task.setFile(new File(Environment.getExternalStorageDirectory() + "/" + "b.jpg"));
          task.setListener(new UploadTask.UploadListener(){
            @Override
            public void onProgress(UploadTask task, long current, long total) { }

            @Override
            public <UploadPicInfoRsp> void onSuccess(UploadTask task, UploadPicInfoRsp result) {
            }

            @Override
            public void onError(UploadTask task, UploadException exception) {
              exception.printStackTrace();
            }
          });
          // Each task is handed to addPicTask one by one here and then again to addTasks as the
          // full list after the loop.
          UploadManager.getInstance().addPicTask(task);
          tasks.add(task);
        }
        UploadManager.getInstance().addTasks(tasks);
      }
    });
  }
}
