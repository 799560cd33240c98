/*
 * Progress of a whole build: onKeyChanged marks its start and onItemUpdated reports an error.
 */
package com.tencent.demotionsticker;

/**
 * Progress of a build as a whole: its start (a title) and an error that ends it.
 */
public interface ItemUpdateListener {
    void onKeyChanged(String key, int count);

    void onItemUpdated(int type, int id, int code, int count);
}
