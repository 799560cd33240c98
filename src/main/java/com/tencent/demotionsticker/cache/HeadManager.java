/*
 * Loads the head templates from the bundled asset rsc/head.js and serves them both as an ordered
 * list and by numeric id. All parsing happens in the singleton's constructor, so the first
 * getInstance call needs the application available from ApplicationHolder. Both collections hold
 * the same HeadInfo objects.
 */
package com.tencent.demotionsticker.cache;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.demotionsticker.TextUtil;
import com.tencent.ibg.library.ApplicationHolder;

import java.util.LinkedList;
import java.util.List;

public class HeadManager {

    private SparseArray<HeadInfo> headsById;
    private List<HeadInfo> heads;

    private static HeadManager instance = null;

    /**
     * In this double-checked creation, the second null test inside the lock stops two threads that
     * both saw null from each building an instance.
     */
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

    private HeadManager() {
        headsById = new SparseArray<HeadInfo>();
        heads = new LinkedList<HeadInfo>();

        AssetManager am = ApplicationHolder.getApplication().getAssets();
        try {
            String jstHeadManagerConfig = TextUtil.readStream(am.open("rsc/head.js"));

            if (!TextUtils.isEmpty(jstHeadManagerConfig)) {

                // Expects a top-level object whose "head" member is an array; any other shape
                // throws into the catch and leaves both collections empty.
                JsonArray jArr = new JsonParser().parse(jstHeadManagerConfig).getAsJsonObject().get("head").getAsJsonArray();

                int size = jArr.size();
                for (int i = 0; i < size; i++) {
                    JsonObject jobj = jArr.get(i).getAsJsonObject();
                    HeadInfo item = new HeadInfo();
                    // Every key read here is required: a missing one throws, which ends the loop,
                    // so only the entries parsed before it are kept.
                    item.id = jobj.get("id").getAsInt();

                    item.maskUrl = jobj.get("mask").getAsString();
                    item.displayUrl = jobj.get("display").getAsString();

                    item.leftEyeX = jobj.get("leftEyeX").getAsFloat();
                    item.leftEyeY = jobj.get("leftEyeY").getAsFloat();
                    item.rightEyeX = jobj.get("rightEyeX").getAsFloat();
                    item.rightEyeY = jobj.get("rightEyeY").getAsFloat();

                    item.mouthX = jobj.get("mouthX").getAsInt();
                    item.mouthY = jobj.get("mouthY").getAsInt();
                    item.chinY = jobj.get("chinY").getAsInt();

                    item.rectLeft = jobj.get("rectLeft").getAsInt();
                    item.rectTop = jobj.get("rectTop").getAsInt();
                    item.rectRight = jobj.get("rectRight").getAsInt();
                    item.rectBottom = jobj.get("rectBottom").getAsInt();

                    // A repeated id replaces the earlier entry in the id map, while the list keeps
                    // both entries.
                    headsById.put(item.id, item);
                    heads.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the internal list itself, so callers share it and any change they make is visible
     * here.
     */
    public List<HeadInfo> getHeads() {
        return heads;
    }

    public HeadInfo getHead(int id) {
        return headsById.get(id);
    }
}
