/*
 * Supplies the File that a cache entry is stored in.
 */
package com.tencent.demotionsticker.cache;

import java.io.File;

public interface CacheFileProvider {
    public File getFile();
}
