/*
 * Plain record of a download's URL, local path, MD5 and time bounds.
 */
package com.tencent.ibg.camera.model;

public class DownloadInfo {

	public String url;

	public	String localPath;

	public String md5;

	public long startTime;

	public long endTime;

}
