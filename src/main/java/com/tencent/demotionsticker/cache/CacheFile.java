/*
 * Maps a non-empty key to a file named by that key inside a ".cache" directory under the sticker
 * root, creating that directory when needed and keeping the File for this instance.
 */
package com.tencent.demotionsticker.cache;

import com.tencent.demotionsticker.StickerFileUtil;
import com.tencent.zebra.ui.common.EmptyChecks;

import java.io.File;

public class CacheFile implements CacheFileProvider {
    File cachedFile = null;
    String key = null;

    public CacheFile(String key) {
        if ( EmptyChecks.isEmpty( key ) ) {
            throw new IllegalArgumentException( "cache key cannot be empty" );
        }

        this.key = key;
    }

    @Override
    public File getFile() {
        if ( cachedFile == null ) {
            cachedFile = new File( getCacheDir(), key );
        }

        // This runs on every call, not just the first, so each lookup refreshes the file's
        // modification time.
        cachedFile.setLastModified( System.currentTimeMillis() );

        return cachedFile;
    }
    
    protected File getCacheDir() {
    	File cacheDir = new File( StickerFileUtil.getRootDir(), ".cache" );
        if ( !cacheDir.exists() )
            cacheDir.mkdirs();
        
        return cacheDir;
    }
}
