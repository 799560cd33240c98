/*
 * Recursively deletes directory trees and checks that a path lies under DataManager.STORY_CAM_DIR2
 * and exists. The String overload rejects null or empty paths and hands off to the File overload,
 * which empties a directory depth-first before deleting it.
 */
package com.tencent.zebra.util;

import android.text.TextUtils;

import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.util.log.FileLogger;

import java.io.File;

public final class FileUtil
{
  private static final String TAG = "FileUtil";

  public static boolean deleteDirectory(String path)
  {
    if (TextUtils.isEmpty(path))
      return false;
    return deleteDirectory(new File(path));
  }

  public static boolean deleteDirectory(File file)
  {
    boolean deleted = false;
    if (file != null)
    {
      if (file.exists())
      {
        FileLogger.debug(TAG, "deleteDirectory for path = " + file.getAbsolutePath());
        File[] files = file.listFiles();
        // listFiles gives null for a plain file, which is then deleted directly.
        if (files == null)
          return file.delete();
        for (int i = 0; i < files.length; i++)
        {
          if (files[i].isDirectory())
            deleteDirectory(files[i]);
          else
            files[i].delete();
        }
      }
      // Failed child deletes are ignored, so a leftover child makes this final delete, and the
      // result, false.
      deleted = file.delete();
    }
    return deleted;
  }

  public static boolean isSdcardFileLegal(String path)
  {
    return (path != null) && (path.startsWith(DataManager.STORY_CAM_DIR2)) && (new File(path).exists());
  }
}
