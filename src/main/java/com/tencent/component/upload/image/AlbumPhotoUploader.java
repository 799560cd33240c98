/*
 * Prepares a local photo for an album upload and supplies the request bodies that the
 * FileUploadTask base sends with it. onStart runs first and picks the file to send. Small GIFs,
 * failed decodes and size levels other than 0 to 2 use the source file. Otherwise the source is
 * downscaled, turned to match its EXIF orientation, saved to a temp file, and given selected EXIF
 * tags from the source. getFile hands that choice to the base, buildPayload and getExtraData
 * encode the album, title, description and user id, and onComplete deletes the temp file.
 */
package com.tencent.component.upload.image;

import FileUpload.UploadUppInfoV2Req;
import FileUpload.UppUploadControlReq;
import FileUpload.stPhotoSepcInfo;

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

public class AlbumPhotoUploader extends FileUploadTask
{
  private static final String uploadDir = "tencent/component/uploader";
  private static final String tempSuffix = ".qtmp";
  private static final String APP_ID = "photo_manager";
  private static final String EMPTY = "";
  /**
   * Levels 0 to 2 each pick a scaling box in onStart; any other value uploads the source
   * unchanged.
   */
  protected static final int SIZE_LEVEL_0 = 0;
  protected static final int SIZE_LEVEL_1 = 1;
  protected static final int SIZE_LEVEL_2 = 2;
  protected static final int SIZE_LEVEL_3 = 3;
  protected static final int SIZE_LEVEL_4 = 4;
  protected static final int SIZE_LEVEL_5 = 5;
  public int sizeLevel = 0;
  private String title = null;
  private String desc = null;
  private String albumId = null;
  private stPhotoSepcInfo photoSpecInfo = new stPhotoSepcInfo();
  /**
   * Null until onStart chooses a file. After that it is either the source file itself or a temp
   * file under the upload directory, and onComplete resets it only in the temp case.
   */
  private File outFile = null;

  /**
   * Pixel size of the chosen upload file; stays 0 when sizeLevel is outside 0 to 2.
   */
  int width = 0;
  int height = 0;

  @Override
  public void onStart() {
    int networkType = 0;
    // Set when the pixels were not rotated, so the output keeps the EXIF orientation tag
    boolean needRotateByExif = false;
    // A non-null outFile means onStart already ran for this task, so a repeat call keeps the
    // earlier choice and does no work.
    if (this.outFile == null) {
      String fullPath = ImageUtil.getMimeType(super.getFile().getAbsolutePath());

      // Small GIFs are sent unchanged; the size limit depends on the network type
      if (("image/gif".equalsIgnoreCase(fullPath)) && ((((networkType = NetworkState.getInstance().getNetworkType()) == 1) && (super.getFile().length() < 5242880L)) || ((networkType == 3) && (super.getFile().length() < 819200L)) || ((networkType == 2) && (super.getFile().length() < 2097152L)))) {
        // Reached only for GIFs under 5 MiB (5242880 bytes) on network type 1, under 800 KiB
        // (819200) on type 3, or under 2 MiB (2097152) on type 2. GIFs on any other network type
        // go through the re-encode path.
        this.outFile = super.getFile();

        ImageUtil.ImageSize size = ImageUtil.getImageSize(this.outFile.getAbsolutePath());
        this.width = size.width;
        this.height = size.height;
        return;
      }

      fullPath = super.getFile().getAbsolutePath();

      StringBuilder parent = new StringBuilder();

      // Temp files go under external storage when it reports "mounted", otherwise under the cache
      // dir of UploadManager's context.
      if ("mounted".equals(Environment.getExternalStorageState())) {
        parent.append(Environment.getExternalStorageDirectory());
      } else {
        parent.append(UploadManager.getInstance().getContext().getCacheDir().getAbsolutePath());
      }

      parent.append(File.separator).append("tencent/component/uploader");

      File d = new File(parent.toString());

      if (!d.exists()) {
        d.mkdirs();
      }

      parent.append(File.separator);
      // Naming the temp file by the MD5 of the source path lets a later run for the same path find
      // the earlier output and skip re-encoding.
      parent.append(md5Hex(fullPath.getBytes()));
      parent.append(".qtmp");

      this.outFile = new File(parent.toString());

      // An existing temp file is taken as already prepared, so only its dimensions are read.
      if (this.outFile.exists()) {
        ImageUtil.ImageSize size = ImageUtil.getImageSize(this.outFile.getAbsolutePath());
        this.width = size.width;
        this.height = size.height;
        return;
      }

      ImageUtil.ImageSize size = null;
      // Tall images (width/height < 0.5) get a tall box, wide ones (> 2.0) a wide box, and the
      // rest a square. For example, 3000x4000 at level 0 has a ratio of 0.75, so the 800x800 box
      // yields 600x800.
      switch (this.sizeLevel) {
      case 0:
        size = ImageUtil.getImageSize(fullPath);
        float per = (float) size.width / size.height;

        if (per < 0.5D) {
          size = scaleSize(size.width, size.height, 800, 4000);
        } else if (per > 2.0D) {
          size = scaleSize(size.width, size.height, 4000, 800);
        } else {
          size = scaleSize(size.width, size.height, 800, 800);
        }

        break;
      case 1:
        size = ImageUtil.getImageSize(fullPath);
        per = (float) size.width / size.height;

        if (per < 0.5D) {
          size = scaleSize(size.width, size.height, 1200, 7000);
        } else if (per > 2.0D) {
          size = scaleSize(size.width, size.height, 7000, 1200);
        } else {
          size = scaleSize(size.width, size.height, 1200, 1200);
        }

        break;
      case 2:
        size = ImageUtil.getImageSize(fullPath);
        per = (float) size.width / size.height;

        if (per < 0.5D) {
          size = scaleSize(size.width, size.height, 1600, 10000);
        } else if (per > 2.0D) {
          size = scaleSize(size.width, size.height, 10000, 1600);
        } else {
          size = scaleSize(size.width, size.height, 1600, 1600);
        }

        break;
      // The temp path is dropped and the source is sent untouched; width and height are not read.
      default:
        this.outFile = super.getFile();
        return;
      }

      // The size handed to decodeThumbnail is a target; the bitmap's actual size is what gets
      // recorded in width and height.
      Bitmap bmp = ImageUtil.decodeThumbnail(fullPath, size.width, size.height);

      if (bmp == null) {
        this.outFile = super.getFile();
      } else {
        this.width = bmp.getWidth();
        this.height = bmp.getHeight();

        // Quality 50 applies unless the network type is 1, which gets 96.
        int quality = 50;
        NetworkState.getInstance().isConnected();
        if (NetworkState.getInstance().getNetworkType() == 1) {
          quality = 96;
        }

        try {
          ExifInterface ei = new ExifInterface(super.getFile().getAbsolutePath());

          if (ei == null) {
            needRotateByExif = true;
          } else {
            // EXIF values 3, 6 and 8 stand for 180, 90 and 270 degrees. Mirrored values and
            // anything else map to 0 and leave the pixels alone.
            int orientation = ei.getAttributeInt("Orientation", 0);
            switch (orientation) {
            case 3:
              orientation = 180;
              break;
            case 6:
              orientation = 90;
              break;
            case 8:
              orientation = 270;
              break;
            case 4:
            case 5:
            case 7:
            default:
              orientation = 0;
            }

            // When the pixels are turned here the flag stays false, so the already-turned output
            // does not also receive the source's orientation tag.
            if (orientation != 0)
              bmp = rotateBitmap(bmp, orientation);
            else {
              needRotateByExif = true;
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
          needRotateByExif = true;
        }

        // A failed save nulls outFile, so getFile then returns null and the EXIF copy is skipped;
        // the bitmap is recycled either way.
        if (!ImageUtil.saveBitmap(bmp, this.outFile.getAbsolutePath(), quality)) {
          this.outFile = null;
        }
        bmp.recycle();

        if ((this.outFile != null) && (this.outFile != super.getFile()))
          try {
            ExifInterface src = new ExifInterface(super.getFile().getAbsolutePath());
            ExifInterface dest = new ExifInterface(this.outFile.getAbsolutePath());

            if (needRotateByExif) {
              int orientation = src.getAttributeInt("Orientation", 0);
              if (orientation != 0) {
                dest.setAttribute("Orientation", Integer.toString(orientation));
              }
            }

            // Each listed tag is copied, and a tag absent from the source is written as an empty
            // string. Any exception here is only printed, and the re-encoded file is still used.
            String d1 = src.getAttribute("Make");
            dest.setAttribute("Make", d1 != null ? d1 : "");
            d1 = src.getAttribute("Model");
            dest.setAttribute("Model", d1 != null ? d1 : "");
            d1 = src.getAttribute("Flash");
            dest.setAttribute("Flash", d1 != null ? d1 : "");
            d1 = src.getAttribute("DateTime");
            dest.setAttribute("DateTime", d1 != null ? d1 : "");
            d1 = src.getAttribute("GPSLatitude");
            dest.setAttribute("GPSLatitude", d1 != null ? d1 : "");
            d1 = src.getAttribute("GPSLatitudeRef");
            dest.setAttribute("GPSLatitudeRef", d1 != null ? d1 : "");
            d1 = src.getAttribute("GPSLongitude");
            dest.setAttribute("GPSLongitude", d1 != null ? d1 : "");
            d1 = src.getAttribute("GPSLongitudeRef");
            dest.setAttribute("GPSLongitudeRef", d1 != null ? d1 : "");
            d1 = src.getAttribute("GPSTimeStamp");
            dest.setAttribute("GPSTimeStamp", d1 != null ? d1 : "");
            d1 = src.getAttribute("GPSDateStamp");
            dest.setAttribute("GPSDateStamp", d1 != null ? d1 : "");
            d1 = src.getAttribute("FocalLength");
            dest.setAttribute("FocalLength", d1 != null ? d1 : "");
            d1 = src.getAttribute("WhiteBalance");
            dest.setAttribute("WhiteBalance", d1 != null ? d1 : "");
            d1 = src.getAttribute("GPSProcessingMethod");
            dest.setAttribute("GPSProcessingMethod", d1 != null ? d1 : "");

            dest.saveAttributes();
          } catch (Exception e) {
            e.printStackTrace();
          }
      }
    }
  }

  /**
   * Turns origin by alpha degrees about its centre with filtering. The input is recycled once a
   * distinct rotated bitmap exists. On OutOfMemoryError the unrotated input comes back, and 0 or
   * null returns the input as is.
   */
  public Bitmap rotateBitmap(Bitmap origin, int alpha)
  {
    if ((alpha == 0) || (origin == null)) {
      return origin;
    }

    Matrix m = new Matrix();
    m.setRotate(alpha, origin.getWidth() / 2.0F, origin.getHeight() / 2.0F);
    try {
      Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), m, true);
      if (origin != newBM) {
        origin.recycle();
        origin = newBM;
      }
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
    }
    return origin;
  }

  /**
   * Fits the source inside the box while keeping the aspect ratio, and never enlarges, since p >=
   * 1 returns the source size. For example, 1000x5000 in 800x4000 gives p = min(0.8, 0.8) = 0.8
   * and so 800x4000; the casts drop fractions.
   */
  private ImageUtil.ImageSize scaleSize(int srcWidth, int srcHeight, int maxWidth, int maxHeight)
  {
    float p = Math.min((float) maxWidth / srcWidth, (float) maxHeight / srcHeight);
    if (p < 1.0F) {
      return new ImageUtil.ImageSize((int)(srcWidth * p), (int)(srcHeight * p));
    }
    return new ImageUtil.ImageSize(srcWidth, srcHeight);
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public void setAlbumId(String id) {
    this.albumId = id;
  }

  @Override
  public void onComplete() {
    // Only a temp file is deleted, never the user's source, and clearing outFile lets a later
    // onStart rebuild it.
    if ((this.outFile != null) && (this.outFile != super.getFile())) {
      this.outFile.delete();
      this.outFile = null;
    }
  }

  private String nullToEmpty(String s) {
    return s == null ? "" : s;
  }

  /**
   * Null title, description and album id go out as empty strings. The user id is getUin() as a
   * decimal string and the type is fixed at 0.
   */
  @Override
  protected byte[] buildPayload()
  {
    UploadUppInfoV2Req req = new UploadUppInfoV2Req();
    req.setSTitle(nullToEmpty(this.title));
    req.setSDesc(nullToEmpty(this.desc));
    req.setSAlbumId(nullToEmpty(this.albumId));
    req.setIType(0);
    req.setPhotoSpecInfo(this.photoSpecInfo);
    req.setSUserId(Long.toString(getUin()));
    req.setSAppId(APP_ID);
    return encodeRequest("UploadUppInfoV2Req", req);
  }

  @Override
  protected int getFileType()
  {
    return 0;
  }

  @Override
  protected int getUploadType()
  {
    return 5;
  }

  /**
   * The unchecked cast means the caller's T must match what decodeResponse builds for
   * UploadUppInfoV2Rsp, otherwise a ClassCastException appears at the caller.
   */
  @Override
  protected <T> T unpackData(byte[] data)
  {
    return (T) decodeResponse("UploadUppInfoV2Rsp", data);
  }

  /**
   * Builds a control request carrying the same app id, album id and user id as the payload.
   */
  @Override
  public byte[] getExtraData()
  {
    UppUploadControlReq req = new UppUploadControlReq();
    req.setSAppId(APP_ID);
    req.setSAlbumId(this.albumId);
    req.setSUserId(Long.toString(getUin()));
    return encodeRequest("UppUploadControlReq", req);
  }

  /**
   * Overrides the base getFile so the base sends outFile. It is null before onStart, after a
   * failed save, and after onComplete removed a temp file.
   */
  @Override
  public File getFile()
  {
    return this.outFile;
  }
}
