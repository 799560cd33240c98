/*
 * The constructor reads the whole asset once into a set of lowercased names. isInBlackList then
 * trims and lowercases the device's model the same way, so each check costs one lookup. An asset
 * that can't be read leaves the set empty.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Device models the camera refuses to run on, read from the asset "blacklist.txt" (one model per
 * line, as Build.MODEL gives it, case ignored). Without that asset no model is blocked.
 */
public class BlackList {

    private static final String ASSET = "blacklist.txt";

    private final Set<String> models = new HashSet<String>();

    public BlackList(Context context) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines are skipped, and trimming drops stray spaces and a trailing
                    // carriage return.
                    if (line.trim().length() > 0) {
                        models.add(line.trim().toLowerCase(Locale.US));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // no list: nothing is blocked
        }
    }

    public boolean isInBlackList() {
        // A null model is never blocked.
        return Build.MODEL != null && models.contains(Build.MODEL.trim().toLowerCase(Locale.US));
    }

    @Override
    public String toString() {
        return "BlackList{model=" + Build.MODEL + ", blocked=" + isInBlackList() + "}";
    }
}
