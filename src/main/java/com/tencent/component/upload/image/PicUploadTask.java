/*
 * Describes one photo upload and prepares the file that is actually sent. onStart, run by
 * UploadManager's readThread and returning at once once outputFile is set, picks that file: small
 * enough GIFs and unknown upload types use the source, other images are decoded, scaled,
 * optionally rotated by EXIF orientation, re-encoded into a cache file and given selected EXIF
 * tags of the source. getFile returns the prepared file, so buildPayload, which sends its path,
 * must run after onStart, and onComplete deletes the cache file afterwards. The album fields also
 * go into getExtraData's control record.
 */
package com.tencent.component.upload.image;

import FileUpload.MultiPicInfo;
import FileUpload.PicExtendInfo;
import FileUpload.PicUploadControlInfo;
import FileUpload.UploadPicInfoReq;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.tencent.component.common.NetworkState;
import com.tencent.component.image.ImageUtil;
import com.tencent.component.upload.FileUploadTask;
import com.tencent.component.upload.UploadManager;

import java.io.File;
import java.io.IOException;

public class PicUploadTask extends FileUploadTask
{
	/**
	 * Text fields may stay null; buildPayload sends them as empty strings.
	 */
	private String picTitle = null;
	private String picDesc = null;
	private String albumId = null;
	private String albumName = null;
	private int albumTypeId = 0;

	private int bitmapId = 0;
	private int uploadType = 0;
	private int upPicType = 0;

	private int needFeeds = 0;
	private long batchId = 0L;

	private MultiPicInfo multiPicInfo = null;
	private PicExtendInfo extendInfo = null;

	/**
	 * Prepared file chosen by onStart; null before that, after onComplete and after a failed save.
	 * getFile returns it instead of the source.
	 */
	private File outputFile = null;
	/**
	 * Size of the prepared image as sent in the request, set by onStart.
	 */
	private int picWidth = 0;
	private int picHeight = 0;

	private boolean waterMark = false;
	private boolean keepExif = false;

	private int uploadFlags;
	private String requestTag;

	private String source;
	private int sourceType;
	private byte[] fileData;

	private static final String EMPTY = "";
	/**
	 * Directory under external storage or the cache directory that holds prepared files.
	 */
	private static final String UPLOAD_DIR_NAME = "tencent/component/uploader";

	private static final String TEMP_SUFFIX = ".qtmp";

	@Override
	protected byte[] buildPayload()
	{
		UploadPicInfoReq request = new UploadPicInfoReq();
		request.setSPicTitle(nullToEmpty(this.picTitle));
		request.setSPicDesc(nullToEmpty(this.picDesc));
		request.setSAlbumID(nullToEmpty(this.albumId));
		request.setSAlbumName(nullToEmpty(this.albumName));
		request.setIAlbumTypeID(this.albumTypeId);
		request.setIBitmap(this.bitmapId);
		request.setIUploadType(this.uploadType);
		request.setIUpPicType(this.upPicType);
		request.setIBatchID(this.batchId);
		request.setMutliPicInfo(this.multiPicInfo);
		request.setStExtendInfo(this.extendInfo);
		// getFile is the prepared file, so onStart must have set it first.
		request.setSPicPath(getFile().getAbsolutePath());
		request.setIPicWidth(this.picWidth);
		request.setIPicHight(this.picHeight);
		request.setIWaterType(this.waterMark ? 1 : 0);
		request.setINeedFeeds(this.needFeeds);
		return encodeRequest("UploadPicInfoReq", request);
	}

	@Override
	protected int getUploadType()
	{
		return 0;
	}

	@Override
	protected int getFileType()
	{
		return 0;
	}

	@Override
	protected <T> T unpackData(byte[] data)
	{
		// Unchecked cast: the caller's expected type must match what decodeResponse returns.
		return (T) decodeResponse("UploadPicInfoRsp", data);
	}

	public static long buildHead()
	{
		return System.currentTimeMillis();
	}

	public void setPicTitle(String picTitle)
	{
		this.picTitle = picTitle;
	}

	public void setPicDesc(String picDesc)
	{
		this.picDesc = picDesc;
	}

	public void setAlbumId(String albumId)
	{
		this.albumId = albumId;
	}

	public void setAlbumName(String albumName)
	{
		this.albumName = albumName;
	}

	public void setAlbumTypeId(int albumTypeId)
	{
		this.albumTypeId = albumTypeId;
	}

	public void setBitmapId(int bitmapId)
	{
		this.bitmapId = bitmapId;
	}

	public void setUploadType(int uploadType)
	{
		this.uploadType = uploadType;
	}

	public void setMultiPicInfo(MultiPicInfo info)
	{
		this.multiPicInfo = info;
	}

	public void setUpPicType(int upPicType)
	{
		this.upPicType = upPicType;
	}

	public void setBatchId(long batchId)
	{
		this.batchId = batchId;
	}

	public long getBatchId()
	{
		return this.batchId;
	}

	public void setExtendInfo(PicExtendInfo info)
	{
		this.extendInfo = info;
	}

	public boolean isWaterMark()
	{
		return this.waterMark;
	}

	public void setWaterMark(boolean waterMark)
	{
		this.waterMark = waterMark;
	}

	public boolean isKeepExif()
	{
		return this.keepExif;
	}

	public void setKeepExif(boolean keepExif)
	{
		this.keepExif = keepExif;
	}

	public int getUploadFlags()
	{
		return this.uploadFlags;
	}

	public void setUploadFlags(int flags)
	{
		this.uploadFlags = flags;
	}

	public String getRequestTag()
	{
		return this.requestTag;
	}

	public void setRequestTag(String tag)
	{
		this.requestTag = tag;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public void setSourceType(int sourceType)
	{
		this.sourceType = sourceType;
	}

	public void setFileData(byte[] fileData)
	{
		this.fileData = fileData;
	}

	public void setNeedFeeds(int isFeeds)
	{
		this.needFeeds = isFeeds;
	}

	public int getNeedFeeds()
	{
		return this.needFeeds;
	}

	@Override
	public void onStart()
	{
		// A second call returns at once, so UploadWorker can call this again after readThread
		// without redoing work.
		if (this.outputFile != null)
			return;
		File file = super.getFile();
		if ("image/gif".equalsIgnoreCase(ImageUtil.getMimeType(file.getAbsolutePath())))
		{
			// Limits are 5 MiB on network type 1, 2 MiB on type 2 and 800 KiB on type 3; other
			// types never keep a GIF unchanged. Example: a 1048576-byte GIF passes on types 1 and
			// 2 but not on type 3 (limit 819200) and is then re-encoded like any other image.
			int nettype = NetworkState.getInstance().getNetworkType();
			// small enough GIFs for the current network are uploaded unchanged
			if (((nettype == 1) && (file.length() < 5242880L)) || ((nettype == 3) && (file.length() < 819200L)) || ((nettype == 2) && (file.length() < 2097152L)))
			{
				this.outputFile = super.getFile();
				ImageUtil.ImageSize imageSize = ImageUtil.getImageSize(this.outputFile.getAbsolutePath());
				this.picWidth = imageSize.width;
				this.picHeight = imageSize.height;
				return;
			}
		}
		String path = file.getAbsolutePath();
		StringBuilder sb = new StringBuilder();
		// Needs UploadManager.setContext when storage is not mounted, since the cache directory
		// comes from that context.
		if ("mounted".equals(Environment.getExternalStorageState()))
			sb.append(Environment.getExternalStorageDirectory());
		else
			sb.append(UploadManager.getInstance().getContext().getCacheDir().getAbsolutePath());
		sb.append(File.separator).append("tencent/component/uploader");
		File dir = new File(sb.toString());
		if (!dir.exists())
			dir.mkdirs();
		// Named from a digest of the source path, so the same source always maps to the same temp
		// file.
		sb.append(File.separator).append(md5Hex(path.getBytes())).append(".qtmp");
		this.outputFile = new File(sb.toString());
		// A file already there for this path is reused without re-encoding, only its size is read.
		if (this.outputFile.exists())
		{
			ImageUtil.ImageSize imageSize = ImageUtil.getImageSize(this.outputFile.getAbsolutePath());
			this.picWidth = imageSize.width;
			this.picHeight = imageSize.height;
			return;
		}
		boolean needCompress = false;
		ImageUtil.ImageSize imageSize = ImageUtil.getImageSize(path);
		// ratio ≥ 1 means height is the long edge; edgeRatio below is then always at least 1.
		float ratio = (float) imageSize.height / imageSize.width;
		int longEdge = 0;
		int shortEdge = 0;
		if (ratio >= 1.0F)
		{
			longEdge = imageSize.height;
			shortEdge = imageSize.width;
		}
		else
		{
			longEdge = imageSize.width;
			shortEdge = imageSize.height;
		}
		float edgeRatio = (float) longEdge / shortEdge;

		switch (this.uploadType)
		{
		// Example 4000×3000: edge ratio 1.33 ≤ 2 and both edges exceed 1200, so it is scaled to
		// fit 1200×1200, giving 1200×900. A 1000×5000 strip has edge ratio 5 with edges inside
		// 1200 and 10000, so it is not scaled but is still decoded and re-saved below.
		case 0:
			if (edgeRatio <= 2.0F)
			{
				if ((shortEdge <= 1200) && (longEdge <= 1200))
					break;
				imageSize = computeScaledSize(imageSize.width, imageSize.height, 1200, 1200);
				needCompress = true;
			}
			else
			{
				if ((shortEdge <= 1200) && (longEdge <= 10000))
					break;
				if (ratio >= 1.0F)
					imageSize = computeScaledSize(imageSize.width, imageSize.height, 1200, 10000);
				else
					imageSize = computeScaledSize(imageSize.width, imageSize.height, 10000, 1200);
				needCompress = true;
			}
			break;
		// Same rules with 800 in place of 1200.
		case 2:
			if (edgeRatio <= 2.0F)
			{
				if ((shortEdge <= 800) && (longEdge <= 800))
					break;
				imageSize = computeScaledSize(imageSize.width, imageSize.height, 800, 800);
				needCompress = true;
			}
			else
			{
				if ((shortEdge <= 800) && (longEdge <= 10000))
					break;
				if (ratio >= 1.0F)
					imageSize = computeScaledSize(imageSize.width, imageSize.height, 800, 10000);
				else
					imageSize = computeScaledSize(imageSize.width, imageSize.height, 10000, 800);
				needCompress = true;
			}
			break;
		// Other upload types send the source file untouched.
		default:
			this.outputFile = super.getFile();
			return;
		}

		// Runs even when needCompress is false, so every image reaching this point is re-encoded.
		Bitmap bitmap = ImageUtil.decodeSampledBitmap(path, imageSize.width, imageSize.height, needCompress, this.uploadType);
		if (bitmap == null)
		{
			// A decode failure falls back to sending the source file.
			this.outputFile = super.getFile();
			return;
		}
		this.picWidth = bitmap.getWidth();
		this.picHeight = bitmap.getHeight();
		// 70 by default, 96 for upload type 0 on network type 1.
		int quality = 70;
		NetworkState.getInstance().isConnected();

		if ((NetworkState.getInstance().getNetworkType() == 1) && (this.uploadType == 0))
			quality = 96;
		if (this.keepExif)
		{
			int degrees = 0;
			try
			{
				ExifInterface oldExif = new ExifInterface(super.getFile().getAbsolutePath());
				if (oldExif != null)
				{
					// EXIF orientation values 6, 3 and 8 become 90, 180 and 270 degrees; any other
					// value leaves the bitmap as is. A 90 or 270 turn swaps the stored width and
					// height.
					switch (oldExif.getAttributeInt("Orientation", 0))
					{
					case 6:
						degrees = 90;
						break;
					case 3:
						degrees = 180;
						break;
					case 8:
						degrees = 270;
						break;
					}
					if (degrees != 0)
					{
						bitmap = rotateBitmap(bitmap, degrees);
						this.picWidth = bitmap.getWidth();
						this.picHeight = bitmap.getHeight();
					}
				}
			}
			catch (IOException e)
			{
				// An unreadable EXIF block only skips the rotation.
				e.printStackTrace();
			}
		}
		if (!ImageUtil.saveBitmap(bitmap, this.outputFile.getAbsolutePath(), quality))
		{
			// A failed save leaves no prepared file and skips the EXIF copy below.
			this.outputFile = null;
		}
		bitmap.recycle();
		// Copies selected tags only when a new file was written: missing ones are written as empty
		// strings, width and length are replaced by the prepared size, and any failure is printed
		// and ignored so the upload goes on without them.
		if ((this.outputFile != null) && (this.outputFile != super.getFile()))
		{
			try
			{
				ExifInterface oldExif = new ExifInterface(super.getFile().getAbsolutePath());
				ExifInterface newExif = new ExifInterface(this.outputFile.getAbsolutePath());
				String t = oldExif.getAttribute("Make");
				newExif.setAttribute("Make", t == null ? "" : t);
				t = oldExif.getAttribute("Model");
				newExif.setAttribute("Model", t == null ? "" : t);
				t = oldExif.getAttribute("Flash");
				newExif.setAttribute("Flash", t == null ? "" : t);
				t = oldExif.getAttribute("ImageWidth");
				newExif.setAttribute("ImageWidth", String.valueOf(this.picWidth));
				t = oldExif.getAttribute("ImageLength");
				newExif.setAttribute("ImageLength", String.valueOf(this.picHeight));
				t = oldExif.getAttribute("DateTime");
				newExif.setAttribute("DateTime", t == null ? "" : t);

				t = oldExif.getAttribute("GPSLatitude");
				newExif.setAttribute("GPSLatitude", t == null ? "" : t);
				t = oldExif.getAttribute("GPSLatitudeRef");
				newExif.setAttribute("GPSLatitudeRef", t == null ? "" : t);
				t = oldExif.getAttribute("GPSLongitude");
				newExif.setAttribute("GPSLongitude", t == null ? "" : t);
				t = oldExif.getAttribute("GPSLongitudeRef");
				newExif.setAttribute("GPSLongitudeRef", t == null ? "" : t);
				t = oldExif.getAttribute("GPSTimeStamp");
				newExif.setAttribute("GPSTimeStamp", t == null ? "" : t);
				t = oldExif.getAttribute("GPSDateStamp");
				newExif.setAttribute("GPSDateStamp", t == null ? "" : t);
				t = oldExif.getAttribute("FocalLength");
				newExif.setAttribute("FocalLength", t == null ? "" : t);
				t = oldExif.getAttribute("WhiteBalance");
				newExif.setAttribute("WhiteBalance", t == null ? "" : t);
				t = oldExif.getAttribute("GPSProcessingMethod");
				newExif.setAttribute("GPSProcessingMethod", t == null ? "" : t);

				newExif.saveAttributes();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public Bitmap rotateBitmap(Bitmap bitmap, int rotate)
	{
		Bitmap ret;
		if ((rotate == 0) || (bitmap == null))
		{
			return bitmap;
		}

		Matrix m = new Matrix();
		// Rotates about the centre with filtering. The input is recycled only when a new bitmap
		// came back; on OutOfMemoryError the input is returned unrotated.
		m.setRotate(rotate, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
		try
		{
			ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			if (bitmap != ret)
			{
				bitmap.recycle();
				bitmap = ret;
			}
		}
		catch (OutOfMemoryError ex)
		{
		}
		return bitmap;
	}

	/**
	 * Takes the smaller of the two ratios so both limits hold with the aspect kept, and never
	 * enlarges. Example 3000×15000 into 1200×10000: ratios 0.4 and 0.667, scale 0.4, giving
	 * 1200×6000; casts truncate.
	 */
	private ImageUtil.ImageSize computeScaledSize(int width, int height, int limitWidth, int limitHeight)
	{
		float widthRatio = (float) limitWidth / width;
		float heightRatio = (float) limitHeight / height;
		float scale = Math.min(widthRatio, heightRatio);
		if (scale < 1.0D)
			return new ImageUtil.ImageSize((int)(width * scale), (int)(height * scale));
		return new ImageUtil.ImageSize(width, height);
	}

	@Override
	public void onComplete()
	{
		// The reference comparison keeps the source file from being deleted when it was sent
		// directly.
		if ((this.outputFile != null) && (this.outputFile != super.getFile()))
		{
			this.outputFile.delete();
			this.outputFile = null;
		}
	}

	@Override
	public File getFile()
	{
		return this.outputFile;
	}

	@Override
	public byte[] getExtraData()
	{
		PicUploadControlInfo req = new PicUploadControlInfo();
		req.setIAlbumTypeID(this.albumTypeId);
		// albumId is passed as is here, unlike buildPayload, which turns null into an empty
		// string.
		req.setSAlbumID(this.albumId);
		return encodeRequest("PicUploadControlInfo", req);
	}

	private String nullToEmpty(String text)
	{
		if (text == null)
			return "";
		return text;
	}
}
