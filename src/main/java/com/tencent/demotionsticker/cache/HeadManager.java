package com.tencent.demotionsticker.cache;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.h;
import com.google.gson.m;
import com.google.gson.n;
import com.tencent.demotionsticker.TextUtil;
import com.tencent.ibg.library.ApplicationHolder;

import java.util.LinkedList;
import java.util.List;

/**
 * Lazily created singleton holding head templates in config order and indexed by id.
 */
public class HeadManager {

    private SparseArray<HeadInfo> headsById;
    private List<HeadInfo> heads;

    private static HeadManager instance = null;

    public static HeadManager getInstance() {
        if (instance == null) {
            synchronized (HeadManager.class) {
                if (instance == null) {
                    instance = new HeadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads everything once, on the first getInstance call. Any exception is only printed; heads
     * read before it stay loaded, so the lists may be partial or empty.
     */
    private HeadManager() {
        headsById = new SparseArray<HeadInfo>();
        heads = new LinkedList<HeadInfo>();

        AssetManager am = ApplicationHolder.getApplication().getAssets();
        try {
            String jstHeadManagerConfig = TextUtil.readStream(am.open("rsc/head.js"));

            if (!TextUtils.isEmpty(jstHeadManagerConfig)) {

                h jArr = new n().a(jstHeadManagerConfig).r().c("head").s();

                int size = jArr.a();
                for (int i = 0; i < size; i++) {
                    m jobj = jArr.a(i).r();
                    HeadInfo item = new HeadInfo();
                    item.id = jobj.c("id").i();

                    item.maskUrl = jobj.c("mask").c();
                    item.displayUrl = jobj.c("display").c();

                    item.leftEyeX = jobj.c("leftEyeX").g();
                    item.leftEyeY = jobj.c("leftEyeY").g();
                    item.rightEyeX = jobj.c("rightEyeX").g();
                    item.rightEyeY = jobj.c("rightEyeY").g();

                    item.mouthX = jobj.c("mouthX").i();
                    item.mouthY = jobj.c("mouthY").i();
                    item.chinY = jobj.c("chinY").i();

                    item.rectLeft = jobj.c("rectLeft").i();
                    item.rectTop = jobj.c("rectTop").i();
                    item.rectRight = jobj.c("rectRight").i();
                    item.rectBottom = jobj.c("rectBottom").i();

                    // A repeated id replaces the earlier entry in headsById, but both remain in
                    // heads.
                    headsById.put(item.id, item);
                    heads.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live internal list, so changes by callers affect every later reader.
     */
    public List<HeadInfo> getHeads() {
        return heads;
    }

    /**
     * Returns null for an unknown id.
     */
    public HeadInfo getHead(int id) {
        return headsById.get(id);
    }
}
