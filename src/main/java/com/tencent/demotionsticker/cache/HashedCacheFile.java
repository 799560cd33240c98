/*
 * Places the cache file two directory levels deep, using the lowercase MD5 hex of the key, and
 * leaves the modification time untouched.
 */
package com.tencent.demotionsticker.cache;

import android.text.TextUtils;

import java.io.File;

public class HashedCacheFile extends CacheFile {
    public HashedCacheFile(String cacheKey) {
        super(cacheKey );
    }

    @Override
    public File getFile() {
        if ( cachedFile == null ) {
            String md5 = DigestUtil.md5HexOfString( key );
            // 第一级两个字符，第二集两个字符，一层就是256个目录
            String cachePath = TextUtils.join( File.separator,  new String[] { md5.substring( 0, 2 ) ,  md5.substring( 2, 4 ) ,  md5 } );
            // For a hash that begins with 3f9a, the path is 3f/9a/ followed by the full hash.
            cachedFile = new File( getCacheDir(), cachePath );
        }

        return cachedFile;
    }
}
