/*
 * Decides whether a URL has a bundled copy in the app's assets, and opens that copy. When the
 * class loads, the lines of httplocallist.txt are read into a list. isLocal checks a URL against
 * that list and remembers the answer for each URL string. openLocalAsset maps the URL's host and
 * path to a file under the httplocal asset folder.
 */
package com.tencent.demotionsticker.cache;

import android.content.Context;

import com.tencent.ibg.library.ApplicationHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalUrlResolver {

    private static Map<String, Boolean> resultCache = new HashMap<String, Boolean>(100);

    private static final String LOCAL_DIR = "httplocal";

    private static final String LIST_FILE = "httplocallist.txt";

    private static List<String> localUrls = new ArrayList<String>();

    static {
        // Runs when the class is first used, so the application must already be available by then;
        // a read error stops loading and keeps the lines read so far.
        loadLocalUrlList();
    }

    public static void loadLocalUrlList() {
        Context context = ApplicationHolder.getApplication();
        try {
            InputStream is = context.getAssets().open(LIST_FILE);

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                localUrls.add(line);
            }

            reader.close();
            is.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static InputStream openLocalAsset(String urlString) {
        URL url = null;
        InputStream input = null;

        try {
            url = new URL(urlString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (url != null) {
            String host = url.getHost();
            String path = url.getPath();
            // Host h with path /a/b.png gives httplocal/h/a/b.png; a malformed URL or a missing
            // asset returns null.
            String localFilePath = LOCAL_DIR + File.separator + host + path;
            try {
                input = ApplicationHolder.getApplication().getAssets().open(localFilePath);
            } catch (Exception exp) {
            }
        }

        return input;
    }
    
    
    public static boolean matchesLocalList(String urlString){
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (url != null) {
            String host = url.getHost();
            String path = url.getPath();

            Iterator<String> iterator = localUrls.iterator();
            while (iterator.hasNext()) {
                String item = iterator.next();
                // A list line matches if it contains both the host and the path anywhere as
                // substrings, so a line holding h and /a/b.png.bak also matches /a/b.png.
                if (item.contains(host) && item.contains(path)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    public static boolean isLocal(String url){
        
        // Results are remembered by exact string, false ones included, so an unparseable URL is
        // also cached as false.
        Boolean res = resultCache.get(url);
        if (res != null) {
            return res;
        }

        res = matchesLocalList(url);
        
        synchronized (resultCache) {
            resultCache.put(url, res);
        }

        return res;
    }
}
