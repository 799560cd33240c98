/*
 * Keeps the avatar files in one folder under DataManager.STORY_CAM_DIR2 and lists them for the
 * grid. Deleting a file also keeps the fragment's picked path in step with what is on disk.
 */
package com.tencent.zebra.ui.avatar;

import com.tencent.zebra.logic.data.DataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** The cropped avatars, kept as files in one folder. */
public class AvatarFileManager {
    public static File getAvatarDir() {
        File dir = new File(DataManager.STORY_CAM_DIR2, "avatar");
        // mkdirs runs on every access, so the folder exists before any caller writes into it.
        dir.mkdirs();
        return dir;
    }

    /** Slot 0 is the "add" tile (an empty path); then the avatars, newest first. */
    public static ArrayList<String> getAvatarPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        paths.add("");
        File[] files = getAvatarDir().listFiles();
        // listFiles gives null when the folder can't be read, and the list then holds only the add
        // tile.
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File first, File second) {
                    // The arguments are reversed so that later modification times sort first.
                    return Long.compare(second.lastModified(), first.lastModified());
                }
            });
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    /** Deletes the avatar file; when it was the picked avatar, no avatar stays picked. */
    public static boolean deleteAvatar(AvatarMgrFragment fragment, String path) {
        boolean deleted = new File(path).delete();
        // Only a successful delete of the picked file clears the pick.
        if (deleted && path.equals(fragment.getPickAvatarPath())) {
            fragment.clearPickAvatarPath();
        }
        return deleted;
    }
}
