/*
 * Fetches per (sid, keyname) online watermark resources and records each result through
 * DataManager's online-resource store. A result is either a text value or a file downloaded into
 * STORY_CAM_DIR2/sid. requestOnline posts a GetPicUrlByKeys request on a background thread. It
 * stores the returned picUrl as content (keytype 1) or downloads it (keytype 2). downloadFile
 * fetches a given path from RES_SERVER_URL. A status per key moves IDLE to LOADING to READY, and
 * back to IDLE on request or download errors. Both entry points act only while the key is IDLE,
 * and getOnlineContent2 reads the stored result back.
 */
package com.tencent.zebra.logic.data;

import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;

import WMDBClientInterface.stGetPicUrlByKeysReq;
import WMDBClientInterface.stGetPicUrlByKeysRsp;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.qq.a.a.f;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.StringUtil;
import com.tencent.zebra.util.data.database.OnlineRes;
import com.tencent.zebra.util.download.DownloadListener;
import com.tencent.zebra.util.download.HttpDownloadTask;
import com.tencent.zebra.util.download.HttpRequestTask;
import com.tencent.zebra.util.download.JceUtils;
import com.tencent.zebra.util.download.ResponseListener;
import com.tencent.zebra.util.log.FileLogger;

import java.io.File;
import java.util.HashMap;

public class OnlineReqManager {

    private static final String TAG = "OnlineReqManager";
    /**
     * Created lazily by getInstance; release sets it back to null so the next getInstance builds a
     * fresh manager.
     */
    private static OnlineReqManager instance = null;

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_READY = 2;

    /**
     * Keyed by the int StringUtil.calStringInt returns for sid + "_" + keyname, so pairs giving
     * the same string share one status. For example, ("a_b", "c") and ("a", "b_c") both give
     * "a_b_c".
     */
    private SparseIntArray statusMap = new SparseIntArray();

    private OnlineReqManager() {
    }

    /**
     * The first call creates the instance and later calls return the same one. After release, the
     * next call returns a new manager whose status map is empty.
     */
    public static OnlineReqManager getInstance() {
        if (instance == null) {
            synchronized (OnlineReqManager.class) {
                if (instance == null) {
                    synchronized (OnlineReqManager.class) {
                        instance = new OnlineReqManager();
                    }
                }
            }
        }

        return instance;
    }

    /**
     * Listeners already running are inner objects of the old instance, so their later status
     * writes land in the old map, not in the one a new getInstance creates.
     */
    public synchronized void release() {
        statusMap.clear();
        statusMap = new SparseIntArray();
        instance = null;
    }

    /**
     * Returns the stored text for keytype 1, or the stored file path for keytype 2 only if that
     * file exists on disk. It returns null when there is no record, the record's sid or keyname
     * differ, its content is empty, or keytype is any other value.
     */
    public String getOnlineContent2(String sid, String keyname, int keytype) {
        OnlineRes onlineRes = DataManager.getInstance().getOnlineRes(sid, keyname);
        // For keytype 2 the record still needs non-empty content (the source url), not just a file
        // path, to pass this check.
        if (onlineRes != null && onlineRes.sid.equals(sid) && onlineRes.keyName.equals(keyname) && !TextUtils.isEmpty(onlineRes.content)) {
            FileLogger.debug(TAG, "getOnlineContent(), sid = " + sid + ", keyname = " + keyname + ", content = " + onlineRes.content + ", file = " + onlineRes.file);
            switch (keytype) {
                case 1:
                    return onlineRes.content;
                case 2:
                    if (new File(onlineRes.file).exists()) {
                        return onlineRes.file;
                    } else {
                        return null;
                    }
            }
        }

        return null;
    }

    /**
     * Keys never set report STATUS_IDLE through the default argument, which is what lets a first
     * request start.
     */
    public synchronized int getDownloadStatus(String sid, String keyname) {
        int i = StringUtil.calStringInt(sid + "_" + keyname);
        return statusMap.get(i, STATUS_IDLE);
    }

    /**
     * Synchronized on the instance like getDownloadStatus, so reads and writes of the
     * non-thread-safe SparseIntArray do not interleave.
     */
    private synchronized void setDownloadStatus(String sid, String keyname, int status) {
        int i = StringUtil.calStringInt(sid + "_" + keyname);
        statusMap.put(i, status);
    }

    /**
     * The url is RES_SERVER_URL + "/" + path; path "p/a.png" gives RES_SERVER_URL/p/a.png. A key
     * already LOADING or READY makes this method return without doing anything.
     */
    public void downloadFile(final String sid, final String keyname, final String filename, String path) {
        final String url = AddressUtil.RES_SERVER_URL + "/" + path;

        int status = getDownloadStatus(sid, keyname);
        if (status == STATUS_IDLE) {
            FileLogger.debug(TAG, "request(), regular online url request file, sid = " + sid + ", keyname = " + keyname + ", filename = " + filename + ", url = " + url);
            setDownloadStatus(sid, keyname, STATUS_LOADING);
            final OnlineRes onlineRes = DataManager.getInstance().getOnlineRes(sid, keyname);
            // A stored record whose file name exists under STORY_CAM_DIR2/sid counts as done, so
            // the key goes straight to READY and nothing is fetched.
            if (onlineRes != null && !TextUtils.isEmpty(onlineRes.file) && new File(DataManager.STORY_CAM_DIR2 + File.separator + sid + File.separator + onlineRes.file).exists()) {
                setDownloadStatus(sid, keyname, STATUS_READY);
            } else {
                // On completion the record stores the request url as content and the absolute file
                // path, marks READY and asks DataManager to refresh. A null file leaves the key at
                // LOADING. Errors return it to IDLE so a later call can retry.
                DownloadListener listener = new DownloadListener() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onComplete(File file) {
                        if (file != null) {
                            FileLogger.debug(TAG, "request() -> onSaveSuccess(), regular online url request, file = " + file.getAbsolutePath());
                            OnlineRes onlineRes = new OnlineRes();
                            onlineRes.sid = sid;
                            onlineRes.keyName = keyname;
                            onlineRes.content = url;
                            onlineRes.file = file.getAbsolutePath();
                            DataManager.getInstance().addOnlineRes(sid, keyname, onlineRes);

                            setDownloadStatus(sid, keyname, STATUS_READY);
                            DataManager.getInstance().requestRefresh();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        setDownloadStatus(sid, keyname, STATUS_IDLE);
                    }

                    @Override
                    public void onGetResponseFailed(Exception e, int statusCode) {
                        e.printStackTrace();
                        setDownloadStatus(sid, keyname, STATUS_IDLE);
                    }

                    @Override
                    public void onCloseReaderFailed(Exception e) {

                    }
                };
                // The task saves the file as filename inside the sid folder and runs on its own
                // thread, so downloadFile returns before the download ends.
                HttpDownloadTask task = new HttpDownloadTask(url, DataManager.STORY_CAM_DIR2 + File.separator + sid, filename, listener, false);
                Thread thread = new Thread(task);
                thread.start();
            }
        }
    }

    /**
     * Only an IDLE key starts the worker thread; any other status is just logged. Every later step
     * runs on that thread.
     */
    public void requestOnline(final String sid, final String keyname, final Object[] params, final int keytype) {
        int status = getDownloadStatus(sid, keyname);
        if (status == STATUS_IDLE) {
            FileLogger.debug(TAG, "request(), sid = " + sid + ", keyname = " + keyname + ", params = " + params + ", res not check");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The key becomes LOADING here, inside the worker, not before thread.start().
                    setDownloadStatus(sid, keyname, STATUS_LOADING);
                    FileLogger.debug(TAG, "request(), sid = " + sid + ", keyname = " + keyname + ", params = " + params);
                    stReqHeader header = JceUtils.buildHeader("WatermarkDB", "GetPicUrlByKeys", DataManager.getInstance().getCachedId(), DataManager.getInstance().getCachedPath());
                    stGetPicUrlByKeysReq req = new stGetPicUrlByKeysReq();
                    req.keys = new HashMap();
                    // Each param names a request key. "keyname" and "sid" take this call's own
                    // values, and every other name is looked up in WaterMarkDictionary. Empty
                    // values are left out, so params {"sid", "city"} with sid "s1" and an empty
                    // city value send {"sid": "s1"}. A non-String element throws
                    // ClassCastException on the worker thread.
                    if (params != null && params.length > 0) {
                        for (Object o : params) {
                            String param = (String) o;
                            String value;
                            if ("keyname".equals(param)) {
                                value = keyname;
                            } else if ("sid".equals(param)) {
                                value = sid;
                            } else {
                                value = WaterMarkDictionary.getInstance().getSingleLogicData(param);
                            }
                            FileLogger.debug(TAG, "request(), param = " + param + ", value = " + value);
                            if (!TextUtils.isEmpty(value)) {
                                req.keys.put(param, value);
                            }
                        }
                    }

                    f packetReq = new f();
                    packetReq.f("WatermarkDB");
                    packetReq.g("GetPicUrlByKeys");
                    ((com.qq.a.a.c) packetReq).a("UTF-8");
                    packetReq.a("stReqHeader", header);
                    packetReq.a("stGetPicUrlByKeysReq", req);

                    // These bytes become the body HttpRequestTask sends below.
                    byte[] reqBytes = packetReq.f();

                    // Only the byte[] overload handles a reply; the String overload does nothing.
                    ResponseListener listener = new ResponseListener() {
                        @Override
                        public void onGetResponseSucceed(String response, int statusCode) {

                        }

                        @Override
                        public void onGetResponseSucceed(byte[] response, int statusCode) {
                            // Branches that return without setting a status keep the key at
                            // LOADING, so later requestOnline calls for it only log. These are an
                            // empty reply, a missing header or nonzero iRet, a missing body, and
                            // an empty picUrl.
                            if (response != null && response.length != 0) {
                                FileLogger.debug(TAG, "request() -> onGetResponseSucceed(), statusCode = " + statusCode + ", response = " + response);
                                f packetRsp = JceUtils.buildPacket(response);
                                stRspHeader header = (stRspHeader) packetRsp.d("stRspHeader");
                                if (header != null && header.iRet == 0) {
                                    stGetPicUrlByKeysRsp req = (stGetPicUrlByKeysRsp) packetRsp.d("stGetPicUrlByKeysRsp");
                                    if (req == null) {
                                        FileLogger.debug(TAG, "request() -> onGetResponseSucceed(), rsp is empty");
                                    } else {
                                        String content = req.picUrl;
                                        FileLogger.debug(TAG, "request() -> onGetResponseSucceed(), content = " + content + ", keytype = " + keytype);
                                        if (!TextUtils.isEmpty(content)) {
                                            // isUpdated is true when the stored content equals the
                                            // new picUrl and either keytype is not 2 or the stored
                                            // file still exists. In that case nothing is written;
                                            // the key is marked READY and a refresh is requested.
                                            // For keytype 2 with the same url but a deleted file,
                                            // isUpdated stays false and the file is fetched again.
                                            boolean isUpdated = false;
                                            OnlineRes onlineRes = DataManager.getInstance().getOnlineRes(sid, keyname);
                                            if (onlineRes != null && content.equals(onlineRes.content)) {
                                                if (keytype != 2) {
                                                    isUpdated = true;
                                                } else if (new File(onlineRes.file).exists()) {
                                                    isUpdated = true;
                                                }
                                            }

                                            FileLogger.debug(TAG, "request() -> onGetResponseSucceed(), isUpdated = " + isUpdated);
                                            if (!isUpdated) {
                                                // Only keytypes 1 and 2 are handled; any other
                                                // keytype leaves the status unchanged.
                                                switch (keytype) {
                                                    // Text results keep the url itself as content with
                                                    // an empty file field.
                                                    case 1: {
                                                        OnlineRes onlineRes2 = new OnlineRes();
                                                        onlineRes2.sid = sid;
                                                        onlineRes2.keyName = keyname;
                                                        onlineRes2.content = content;
                                                        onlineRes2.file = "";
                                                        DataManager.getInstance().addOnlineRes(sid, keyname, onlineRes2);

                                                        setDownloadStatus(sid, keyname, STATUS_READY);
                                                        DataManager.getInstance().requestRefresh();
                                                        break;
                                                    }
                                                    case 2: {
                                                        if (content.startsWith("http://")) {
                                                            DownloadListener listener = new DownloadListener() {
                                                                @Override
                                                                public void onProgress(int progress) {

                                                                }

                                                                @Override
                                                                public void onComplete(File file) {
                                                                    // A missing or non-existent file leaves the key at
                                                                    // LOADING; only a saved file is recorded with its
                                                                    // absolute path.
                                                                    if (file != null && file.exists()) {
                                                                        FileLogger.debug(TAG, "request() -> onSaveSuccess(), online request, file = " + file.getAbsolutePath());
                                                                        OnlineRes onlineRes = new OnlineRes();
                                                                        onlineRes.sid = sid;
                                                                        onlineRes.keyName = keyname;
                                                                        onlineRes.content = content;
                                                                        onlineRes.file = file.getAbsolutePath();
                                                                        DataManager.getInstance().addOnlineRes(sid, keyname, onlineRes);

                                                                        setDownloadStatus(sid, keyname, STATUS_READY);
                                                                        DataManager.getInstance().requestRefresh();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError(Exception e) {
                                                                    e.printStackTrace();
                                                                    setDownloadStatus(sid, keyname, STATUS_IDLE);
                                                                }

                                                                @Override
                                                                public void onGetResponseFailed(Exception e, int statusCode) {
                                                                    e.printStackTrace();
                                                                    setDownloadStatus(sid, keyname, STATUS_IDLE);
                                                                }

                                                                @Override
                                                                public void onCloseReaderFailed(Exception e) {

                                                                }
                                                            };
                                                            String filename = content.substring(content.lastIndexOf("/") + 1);
                                                            String folderName = DataManager.STORY_CAM_DIR2 + File.separator + sid;
                                                            FileLogger.debug(TAG, "request(), download url = " + content + " to folder = " + folderName + " with name = " + filename);
                                                            HttpDownloadTask task = new HttpDownloadTask(content, folderName, filename, listener, false);
                                                            // run() is called directly, so the download blocks
                                                            // this worker thread rather than starting another
                                                            // one as downloadFile does.
                                                            task.run();
                                                        }
                                                        break;
                                                    }
                                                }
                                            } else {
                                                FileLogger.debug(TAG, "request(), onlineRes updated, content = " + DataManager.getInstance().getOnlineRes(sid, keyname) + ", notify to refresh");
                                                setDownloadStatus(sid, keyname, STATUS_READY);
                                                DataManager.getInstance().requestRefresh();
                                            }
                                        }
                                    }
                                } else {
                                    FileLogger.debug(TAG, "request() -> onGetResponseSucceed(), common header is empty");
                                }
                            }
                        }

                        @Override
                        public void onGetResponseFailed(Exception e, int statusCode) {
                            // A failed request resets the key to IDLE so a later requestOnline can
                            // retry.
                            e.printStackTrace();
                            setDownloadStatus(sid, keyname, STATUS_IDLE);
                        }

                        @Override
                        public void onCloseReaderFailed(Exception e) {

                        }
                    };
                    // The url is built for the same service and function named in the packet.
                    // run() here blocks the worker until the reply listener has finished.
                    String url = JceUtils.buildUrl("WatermarkDB", "GetPicUrlByKeys");
                    HttpRequestTask task = new HttpRequestTask(url, listener, reqBytes);
                    task.run();
                }
            });
            thread.start();
        } else {
            FileLogger.debug(TAG, "request(), sid = " + sid + ", keyname = " + keyname + ", params = " + params + ", res download status = " + status);
        }
    }

}
