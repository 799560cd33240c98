/*
 * Prepares a picture for upload and supplies the fixed request bodies the FileUploadTask base
 * sends with it. onStart runs first and chooses the file. It sends small GIFs and undecodable
 * sources unchanged, and otherwise downscales by sizeLevel into a temp file keyed by the MD5 of
 * the source path. It turns the pixels only when rotateByExif is set, and copies selected EXIF
 * tags plus the new dimensions. getFile exposes the choice and onComplete deletes the temp file
 * afterwards.
 */
package com.tencent.component.upload.image;

import FileUpload.PicUploadControlInfo;
import FileUpload.UploadUppInfoReq;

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

public class PicUploader extends FileUploadTask
{
  private static final String uploadDir = "tencent/component/uploader";
  private static final String tempSuffix = ".qtmp";
  /**
   * Read once in onStart: 0 to 2 choose a scaling box, and other values upload the source as is.
   */
  private int sizeLevel = 0;
  /**
   * Null until onStart; afterwards either the source file or a temp file, and only the temp case
   * is cleared by onComplete.
   */
  private File outFile = null;
  private int width = 0;
  private int height = 0;
  /**
   * Only when this is true does onStart read the EXIF orientation and turn the pixels; the
   * orientation tag itself is never copied to the output.
   */
  private boolean rotateByExif = false;

  @Override
  protected byte[] buildPayload()
  {
    // Only the app id is set; no title, album or user fields are filled in this class.
    UploadUppInfoReq req = new UploadUppInfoReq();
    req.appid = "diyidi";
    return encodeRequest("UploadUppInfoReq", req);
  }

  @Override
  protected int getFileType()
  {
    return 0;
  }

  @Override
  protected int getUploadType()
  {
    return 6;
  }

  /**
   * T must match the object decodeResponse builds for UploadUppInfoRsp, or the unchecked cast
   * fails at the caller.
   */
  @Override
  protected <T> T unpackData(byte[] data)
  {
    return (T) decodeResponse("UploadUppInfoRsp", data);
  }

  @Override
  public void onStart() {
    int networkType = 0;

    // Repeat calls after a file was chosen do nothing.
    if (this.outFile == null) {
      String mimeType = ImageUtil.getMimeType(super.getFile().getAbsolutePath());

      // Small GIFs are sent unchanged; the size limit depends on the network type
      if (("image/gif".equalsIgnoreCase(mimeType)) && ((((networkType = NetworkState.getInstance().getNetworkType()) == 1) && (super.getFile().length() < 5242880L)) || ((networkType == 3) && (super.getFile().length() < 819200L)) || ((networkType == 2) && (super.getFile().length() < 2097152L)))) {
        // GIFs below 5 MiB on network type 1, 800 KiB on type 3 or 2 MiB on type 2 are sent
        // untouched; larger ones and other network types are re-encoded.
        this.outFile = super.getFile();

        ImageUtil.ImageSize size = ImageUtil.getImageSize(this.outFile.getAbsolutePath());
        this.width = size.width;
        this.height = size.height;
      } else {
        String fullPath = super.getFile().getAbsolutePath();

        StringBuilder parent = new StringBuilder();

        // External storage is used when mounted, otherwise the cache dir of UploadManager's
        // context.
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
        // Keying the temp name on the MD5 of the source path makes another run for the same path
        // reuse the earlier output.
        parent.append(md5Hex(fullPath.getBytes()));
        parent.append(".qtmp");

        this.outFile = new File(parent.toString());

        // An existing temp file is reused as is, and only its dimensions are read.
        if (this.outFile.exists()) {
          ImageUtil.ImageSize size = ImageUtil.getImageSize(this.outFile.getAbsolutePath());
          this.width = size.width;
          this.height = size.height;
        } else {
          ImageUtil.ImageSize size = null;
          // Tall images (ratio < 0.5), wide ones (> 2.0) and the rest each get their own box. For
          // example, 4000x1000 at level 1 has ratio 4.0, so the 7000x1200 box gives p = min(1.75,
          // 1.2) = 1.2 and, since that is >= 1, the source size.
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
          // The temp path is abandoned and the original is sent, with width and height left
          // unread.
          default:
            this.outFile = super.getFile();
            return;
          }

          // The bitmap's real size, not the requested one, becomes width and height and later the
          // EXIF image size tags.
          Bitmap bmp = ImageUtil.decodeThumbnail(fullPath, size.width, size.height);

          // An undecodable source is uploaded as the original file.
          if (bmp == null) {
            this.outFile = super.getFile();
          } else {
            this.width = bmp.getWidth();
            this.height = bmp.getHeight();

            // JPEG-style quality is 50 by default and 96 on network type 1.
            int quality = 50;
            NetworkState.getInstance().isConnected();
            if (NetworkState.getInstance().getNetworkType() == 1) {
              quality = 96;
            }

            if (this.rotateByExif) {
              try {
                ExifInterface ei = new ExifInterface(super.getFile().getAbsolutePath());

                if (ei != null) {
                  int orientation = ei.getAttributeInt("Orientation", 0);
                  // EXIF 3, 6 and 8 become 180, 90 and 270 degrees; mirrored and unknown values
                  // become 0, so nothing is turned.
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

                  if (orientation != 0) {
                    bmp = rotateBitmap(bmp, orientation);
                  }
                }
              } catch (IOException e) {
                e.printStackTrace();
              }

            }

            // If saving fails outFile becomes null, getFile returns null and no tags are copied.
            if (!ImageUtil.saveBitmap(bmp, this.outFile.getAbsolutePath(), quality)) {
              this.outFile = null;
            }
            bmp.recycle();

            // Tags are written only into a successfully saved temp file, never into the source.
            if ((this.outFile != null) && (this.outFile != super.getFile()))
              try {
                ExifInterface src = new ExifInterface(super.getFile().getAbsolutePath());
                ExifInterface dest = new ExifInterface(this.outFile.getAbsolutePath());

                String d1 = src.getAttribute("Make");
                dest.setAttribute("Make", d1 != null ? d1 : "");
                d1 = src.getAttribute("Model");
                dest.setAttribute("Model", d1 != null ? d1 : "");
                d1 = src.getAttribute("Flash");
                dest.setAttribute("Flash", d1 != null ? d1 : "");
                // Unlike the other tags, the width and length are set from the re-encoded bitmap
                // rather than copied from the source.
                d1 = src.getAttribute("ImageWidth");
                dest.setAttribute("ImageWidth", String.valueOf(this.width));
                d1 = src.getAttribute("ImageLength");
                dest.setAttribute("ImageLength", String.valueOf(this.height));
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
                // Any exception while copying is printed and the saved temp file is still
                // uploaded.
                dest.saveAttributes();
              } catch (Exception e) {
                e.printStackTrace();
              }
          }
        }
      }
    }
  }

  /**
   * Turns origin by alpha degrees about its centre, recycling the input once a new bitmap is made.
   * It returns the input unrotated on OutOfMemoryError, on 0 degrees or on null.
   */
  public Bitmap rotateBitmap(Bitmap origin, int alpha)
  {
    if ((alpha == 0) || (origin == null)) {
      return origin;
    }

    Matrix m = new Matrix();
    m.setRotate(alpha, origin.getWidth() / 2.0F, origin.getHeight() / 2.0F);
    try
    {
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
   * Shrinks to fit the box with the aspect ratio kept and never enlarges. For example, 3000x4000
   * in 800x800 uses p = min(0.267, 0.2) = 0.2, giving 600x800.
   */
  private ImageUtil.ImageSize scaleSize(int srcWidth, int srcHeight, int maxWidth, int maxHeight)
  {
    float p = Math.min((float) maxWidth / srcWidth, (float) maxHeight / srcHeight);
    if (p < 1.0F) {
      return new ImageUtil.ImageSize((int)(srcWidth * p), (int)(srcHeight * p));
    }
    return new ImageUtil.ImageSize(srcWidth, srcHeight);
  }

  @Override
  public void onComplete()
  {
    // Deletes only a temp file, leaving the source intact, and resets outFile so a new onStart can
    // rebuild it.
    if ((this.outFile != null) && (this.outFile != super.getFile())) {
      this.outFile.delete();
      this.outFile = null;
    }
  }

  /**
   * Replaces the base getFile so uploads use outFile, which is null before onStart and after a
   * failed save or cleanup.
   */
  @Override
  public File getFile()
  {
    return this.outFile;
  }

  @Override
  public byte[] getExtraData()
  {
    // The control info is encoded as created here, with no fields set by this class.
    PicUploadControlInfo info = new PicUploadControlInfo();
    return encodeRequest("PicUploadControlInfo", info);
  }
}
