/*
 * Asks the user whether to download the plugin APK and, if they agree and external storage is
 * mounted, streams it over HTTP on a background thread into a fixed file under external storage
 * while a progress dialog shows the byte count. The worker thread shares downloadedBytes and the
 * cancelled flag with the UI side and posts messages to a Handler, which updates the dialog and
 * then opens the installer chooser once the stream ends. The call order is show3, then
 * startDownload, which creates progressDialog before the worker and handler use it.
 */
package com.tencent.zebra.logic.plugin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PluginDownloader {

	/**
	 * Root directory on external storage; both the download writer and installApk use the file
	 * path built from it.
	 */
	private static final String MPAY_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "Mpay";// 工作根目录
	private static final String APK_PATH = MPAY_DIR + File.separator + "Mpay.apk";// Apk路径
	private static final int MSG_UPDATE_PROGRESS = 1;// 更新进度条消息
	private static final int MSG_DOWNLOAD_DONE = 2;// 下载完成消息
	private Context context;
	ProgressDialog progressDialog;
	// 已下载字节
	private int downloadedBytes;
	/**
	 * Checked after each written chunk, so cancellation takes effect at most one 1024-byte read
	 * later.
	 */
	private boolean cancelled = false;

	public PluginDownloader(Context context) {
		this.context = context;
	}

	/**
	 * 显示安装窗口
	 */
	public void show3() {
		showInstallDialog();
	}

	/**
	 * 询问是否下载插件版
	 */
	private void showInstallDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("插件版下载");
		builder.setMessage("您还没有安装插件版本~");

		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				// Aborts before any dialog or thread is created when external storage is not
				// mounted.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(context, "手机没有SD卡，请插入后再试", Toast.LENGTH_SHORT).show();
					return;
				}
				startDownload();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 开始下载
	 */
	private void startDownload() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("插件版下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载");
		progressDialog.show();
		runDownloadThread();
	}

	/**
	 * Bound to the looper of the thread that builds this object, so dialog updates and the install
	 * launch run there rather than on the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_DONE:
				progressDialog.setMessage("下载完成");
				installApk();
				progressDialog.cancel();
				break;
			case MSG_UPDATE_PROGRESS:
				progressDialog.setProgress(downloadedBytes);
				break;
			}
		}
	};

	private void runDownloadThread() {
		new Thread(downloadTask).start();
	}

	private Runnable downloadTask = new Runnable() {
		public void run() {
			try {
				URL url = new URL("https://downloads.example/apk/plugin.apk");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();// 请求连接对服务器端资源
				// Sets the dialog maximum in bytes, so progress values are byte counts; for
				// example, 512000 of 1024000 shows half.
				progressDialog.setMax(conn.getContentLength());// 获取下载内容的长度
				InputStream is = conn.getInputStream();// 获取输入流
				File file = new File(MPAY_DIR);

				if (!file.exists()) {// 如果文件不存在，创建对应目录
					// Creates only the final directory level, directly under the external storage
					// root.
					file.mkdir();
				}
				// apk保存到本地的路径
				String apkFile = APK_PATH;
				File ApkFile = new File(apkFile);
				// Overwrites any APK left by an earlier download.
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte[] buffer = new byte[1024];// 定义缓冲字节数组
				// Each pass reads up to 1024 bytes and posts a progress update; a read of zero or
				// less signals completion and leaves the loop.
				do {
					int numread = is.read(buffer);
					count += numread;
					downloadedBytes = count;
					// 更新进度条
					handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
					if (numread <= 0) {
						handler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
						break;
					}
					fos.write(buffer, 0, numread);
				} while (!cancelled);// 点击取消就停止下载
				fos.close();
				is.close();// 最后关闭流
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 安装APK内容
	 */
	private void installApk() {
		File apkfile = new File(APK_PATH);
		// Launches nothing if the file is absent.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Uses a file URI with the APK MIME type so an installer can handle it.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		context.startActivity(Intent.createChooser(i, "选择浏览器"));
	}

	/**
	 * 结束下载
	 */
	public void cancelDownload() {
		cancelled = true;
		progressDialog.cancel();
	}
}
