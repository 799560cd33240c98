/*
 * Records the timing and outcome of named network operations, queues the records in memory, keeps
 * them on disk between runs and uploads them to a report address. A caller gets a record from
 * createModel, runs its operation, then finishes the record with endCollecting or
 * endCollectingWithResult, which fills in version, OS, device, result and cost values and appends
 * it to the shared models queue. upload sends a single queued record as a URL query string, or up
 * to twenty records as batched form parameters, on a new thread. The response callbacks remove the
 * sent records on status 200 and reset sendingCount so the next upload can run. The constructor
 * pulls records from the disk store and saveModels pushes them back.
 */
package com.tencent.zebra.util.report.mmreport;

import android.text.TextUtils;

import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.download.HttpRequestTask;
import com.tencent.zebra.util.download.ResponseListener;
import com.tencent.zebra.util.log.FileLogger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MMReportManager implements ResponseListener {
    private static final String TAG = "MMReportManager";
    /**
     * Created lazily by the first getInstance call.
     */
    private static MMReportManager instance;
    /**
     * Records waiting for upload, oldest first; upload always sends from the head and the success
     * callback removes from the head, so records appended by addModel while a request is in flight
     * stay queued behind it.
     */
    private List<MMDataModel> models;
    /**
     * Number of models in the request now in flight; 0 when none is pending.
     */
    private int sendingCount = 0;
    public static final String TYPE_FLASH2GET = "net.flash2get";
    public static final String TYPE_GET_CATEGORY = "net.getcategory";
    public static final String TYPE_GET_LIBRARY_VER = "net.getlibraryver";
    public static final String TYPE_GET_WATERMARK = "net.getwatermark";
    public static final String TYPE_GET_WATERMARK_SCENE = "net.getwatermarkscene";
    public static final String TYPE_POI_FEEDBACK = "net.poifeedback";
    public static final String TYPE_POI_GET = "net.poiget";
    public static final String TYPE_POI_SEARCH = "net.poisearch";
    public static final String TYPE_RECOMMEND_GET = "net.recommendget";
    /**
     * isValidOperation accepts only these command ids, so createModel returns null for any other
     * type.
     */
    public static final String[] OPERATION_TYPES = {
            TYPE_FLASH2GET,
            TYPE_GET_CATEGORY,
            TYPE_GET_LIBRARY_VER,
            TYPE_GET_WATERMARK,
            TYPE_GET_WATERMARK_SCENE,
            TYPE_POI_FEEDBACK,
            TYPE_POI_GET,
            TYPE_POI_SEARCH,
            TYPE_RECOMMEND_GET
    };
    /**
     * Cap on records per request: both builders truncate to it, and upload caps sendingCount at it
     * so that the success callback removes only as many records as were sent.
     */
    private static final int MAX_BATCH_SIZE = 20;

    public MMReportManager() {
        init();
    }

    public static MMReportManager getInstance() {
        if (instance == null) instance = new MMReportManager();
        return instance;
    }

    /**
     * Moves records left on disk into the queue and then clears the disk store so they are not
     * loaded again; a null load leaves the store untouched.
     */
    private void init() {
        if (models == null) models = new ArrayList<>();
        List<MMDataModel> cacheData = readCache();
        if (cacheData != null) {
            models.addAll(cacheData);
            clearCache();
        }
    }

    /**
     * 保存上报数据到磁盘
     */
    public synchronized void saveModels() {
        // An empty queue writes nothing; the queue is not cleared here, so a second call before
        // clearModels appends the same records to disk again.
        if (models == null || models.size() == 0) return;
        appendToCache(models);
    }

    public void clearAll() {
        clearModels();
        clearCache();
    }

    /**
     * Returns the live queue, not a copy; changes made by the caller affect what upload sends.
     */
    public List<MMDataModel> getModels() {
        return models;
    }

    public synchronized void addModel(MMDataModel model) {
        models.add(model);
    }

    public void clearModels() {
        if (models.size() > 0) models.clear();
    }

    /**
     * 构建请求参数
     */
    public List<NameValuePair> buildParams(List<MMDataModel> models) {
        // Returns null for a null list and also for one or zero records, because result is only
        // created when there are at least two.
        if (models == null) return null;
        int size = models.size();
        // Only the first twenty records are encoded; the subList is a view over the caller's list.
        if (MAX_BATCH_SIZE < size) { models = models.subList(0, MAX_BATCH_SIZE); size = MAX_BATCH_SIZE; }
        List<NameValuePair> result = null;
        List<String> normalKeys = new ArrayList<>(10);
        normalKeys.add(MMDataModel.getApnkey());
        normalKeys.add(MMDataModel.getResultcodekey());
        normalKeys.add(MMDataModel.getFrequencykey());
        normalKeys.add(MMDataModel.getReleaseversionkey());
        normalKeys.add(MMDataModel.getAppidkey());
        normalKeys.add(MMDataModel.getSdkversionkey());
        normalKeys.add(MMDataModel.getDevicekey());
        normalKeys.add(MMDataModel.getCommandidkey());
        normalKeys.add(MMDataModel.getTmcostkey());
        normalKeys.add(MMDataModel.getStimekey());
        List<String> specialKeys = null;
        if (1 < size) {
            specialKeys = new ArrayList<>();
            result = new ArrayList<>();
            if (models != null || models.size() > 0) {
                MMDataModel tempModel = models.get(0);
                for (int i = 0; i < models.size(); i++) {
                    MMDataModel model = models.get(i);
                    // Each of the ten keys becomes special the first time any record's value
                    // differs from the first record's value, compared with MMDataModel.equals;
                    // once a key is special, its check is skipped for the later records.
                    if (!specialKeys.contains(MMDataModel.getApnkey()) && !MMDataModel.equals(tempModel.getValue(MMDataModel.getApnkey()), model.getValue(MMDataModel.getApnkey()))) specialKeys.add(MMDataModel.getApnkey());
                    if (!specialKeys.contains(MMDataModel.getResultcodekey()) && !MMDataModel.equals(tempModel.getValue(MMDataModel.getResultcodekey()), model.getValue(MMDataModel.getResultcodekey()))) specialKeys.add(MMDataModel.getResultcodekey());
                    if (!specialKeys.contains(MMDataModel.getFrequencykey()) && !MMDataModel.equals(tempModel.getValue(MMDataModel.getFrequencykey()), model.getValue(MMDataModel.getFrequencykey()))) specialKeys.add(MMDataModel.getFrequencykey());
                    if (!specialKeys.contains(MMDataModel.getReleaseversionkey()) && !MMDataModel.equals(tempModel.getValue(MMDataModel.getReleaseversionkey()), model.getValue(MMDataModel.getReleaseversionkey()))) specialKeys.add(MMDataModel.getReleaseversionkey());
                    if (!specialKeys.contains(MMDataModel.getAppidkey()) && !MMDataModel.equals(tempModel.getValue(MMDataModel.getAppidkey()), model.getValue(MMDataModel.getAppidkey()))) specialKeys.add(MMDataModel.getAppidkey());
                    if (!specialKeys.contains(MMDataModel.getSdkversionkey()) && !MMDataModel.equals(tempModel.getValue(MMDataModel.getSdkversionkey()), model.getValue(MMDataModel.getSdkversionkey()))) specialKeys.add(MMDataModel.getSdkversionkey());
                    if (!specialKeys.contains(MMDataModel.getDevicekey()) && !MMDataModel.equals(tempModel.getValue(MMDataModel.getDevicekey()), model.getValue(MMDataModel.getDevicekey()))) specialKeys.add(MMDataModel.getDevicekey());
                    if (!specialKeys.contains(MMDataModel.getCommandidkey()) && !MMDataModel.equals(tempModel.getValue(MMDataModel.getCommandidkey()), model.getValue(MMDataModel.getCommandidkey()))) specialKeys.add(MMDataModel.getCommandidkey());
                    if (!specialKeys.contains(MMDataModel.getTmcostkey()) && !MMDataModel.equals(tempModel.getValue(MMDataModel.getTmcostkey()), model.getValue(MMDataModel.getTmcostkey()))) specialKeys.add(MMDataModel.getTmcostkey());
                    if (!specialKeys.contains(MMDataModel.getStimekey()) && !MMDataModel.equals(tempModel.getValue(MMDataModel.getStimekey()), model.getValue(MMDataModel.getStimekey()))) specialKeys.add(MMDataModel.getStimekey());
                }
                // Keys whose value is the same in every record are sent once, with the first
                // record's value.
                normalKeys.removeAll(specialKeys);
                int normalSize = normalKeys.size();
                if (normalSize > 0) for (int i = 0; i < normalSize; i++)
                    result.add(new BasicNameValuePair(normalKeys.get(i), String.valueOf(tempModel.getValue(normalKeys.get(i)))));
                int specialSize = specialKeys.size();
                if (specialSize > 0) {
                    // The "key" parameter lists the special key names, comma separated, in the
                    // order they were found; the trailing comma is removed.
                    StringBuffer sb = new StringBuffer();
                    for (String specialkey : specialKeys) sb.append(specialkey + ",");
                    sb.deleteCharAt(sb.length() - 1);
                    result.add(new BasicNameValuePair("key", sb.toString()));
                    // Each value is named "record_keyposition", both 1-based: with 3 records and 2
                    // special keys the names are 1_1, 2_1, 3_1, 1_2, 2_2, 3_2.
                    for (int i = 0; i < specialSize; i++) {
                        String key = specialKeys.get(i);
                        for (int j = 0; j < size; j++) {
                            Object object = models.get(j).getValue(key);
                            result.add(new BasicNameValuePair(String.valueOf(j + 1) + "_" + String.valueOf(i + 1), String.valueOf(object)));
                        }
                    }
                }
                // count tells the receiver how many records the indexed names cover.
                result.add(new BasicNameValuePair("count", String.valueOf(size)));
            }
        }
        return result;
    }

    /**
     * 拼装请求的url字符串
     */
    public String buildQueryString(List<MMDataModel> models) {

        // Encodes only the first record: all ten keys as name=value pairs after "?", with null
        // values left empty and the others URL-encoded from String.valueOf.
        if (models == null) return null;
        List<MMDataModel> subModels;
        if (MAX_BATCH_SIZE < models.size()) subModels = models.subList(0, MAX_BATCH_SIZE);
        else subModels = models;
        List<String> normalKeys = new ArrayList<>(10);
        normalKeys.add(MMDataModel.getApnkey());
        normalKeys.add(MMDataModel.getResultcodekey());
        normalKeys.add(MMDataModel.getFrequencykey());
        normalKeys.add(MMDataModel.getReleaseversionkey());
        normalKeys.add(MMDataModel.getAppidkey());
        normalKeys.add(MMDataModel.getSdkversionkey());
        normalKeys.add(MMDataModel.getDevicekey());
        normalKeys.add(MMDataModel.getCommandidkey());
        normalKeys.add(MMDataModel.getTmcostkey());
        normalKeys.add(MMDataModel.getStimekey());
        StringBuffer sb = new StringBuffer();
        sb.append("?");
        // An empty list throws here; upload calls this only when exactly one record is queued.
        MMDataModel model = subModels.get(0);
        int size = normalKeys.size();
        for (int i = 0; i < size; i++) {
            sb.append(normalKeys.get(i));
            sb.append("=");
            sb.append(model.getValue(normalKeys.get(i)) != null ? URLEncoder.encode(String.valueOf(model.getValue(normalKeys.get(i)))) : "");
            sb.append("&");
        }
        // Drops the trailing "&" left by the loop.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * 从磁盘读取上报数据
     */
    public List<MMDataModel> readCache() {
        return MMDataStore.load();
    }

    /**
     * 清除磁盘缓存数据
     */
    public void clearCache() {
        MMDataStore.clear();
    }

    /**
     * 待缓存的数据还原为List<MMDataModel>，然后保存
     */
    public void appendToCache(List<MMDataModel> models) {
        // Reads the stored list, appends the given records and writes the whole list back; when
        // nothing is stored, the given list is written as it is.
        List<MMDataModel> temp = MMDataStore.load();
        if (temp != null) {
            temp.addAll(models);
            MMDataStore.save(temp);
        } else MMDataStore.save(models);

    }

    /**
     * 追加一条数据到缓存
     */
    public void cacheModel(MMDataModel model) {
        // Same read, append and write cycle for one record, starting from an empty list when
        // nothing is stored.
        List<MMDataModel> cacheModels = MMDataStore.load();
        if (cacheModels == null) cacheModels = new ArrayList<>();
        cacheModels.add(model);
        MMDataStore.save(cacheModels);
    }

    /**
     * 检测操作类型是否在操作列表中
     * @param operationType     操作类型
     */
    private boolean isValidOperation(String operationType) {
        // A null or empty type logs a warning and is rejected; any other type must exactly match
        // an entry of OPERATION_TYPES.
        boolean isValid = false;
        if (!TextUtils.isEmpty(operationType)) {
            for (String item : OPERATION_TYPES) {
                if (item.equals(operationType)) {
                    isValid = true;
                    break;
                }
            }
        } else {
            isValid = false;
            FileLogger.warn(TAG, "operation type is null");
        }
        return isValid;
    }

    /**
     * 创建一个数据模型
     */
    public MMDataModel createModel(String operationType, int frequency) {
        if (isValidOperation(operationType)) {
            MMDataModel model = new MMDataModel();
            // One reading serves both precisions: 1,500,000,123 ms is stored for the cost
            // calculation and 1,500,000 s, by integer division, as the start time.
            long currentTime = Calendar.getInstance().getTimeInMillis();
            Object apnValue = null;
            // Network type codes 0 to 3 map to labels; any other code leaves apnValue null.
            switch (QPUtil.getNetworkType(GlobalConfig.getContext())) {
                case 1:
                    apnValue = "wifi";
                    break;
                case 3:
                    apnValue = "2G";
                    break;
                case 2:
                    apnValue = "3G";
                    break;
                case 0:
                    apnValue = "unknow";
                    break;
            }
            model.addValue(MMDataModel.getApnkey(), apnValue);  //添加apn
            model.addValue(MMDataModel.getStimekey(), currentTime / 1000); //添加开始时间戳，秒级
            model.addValue(MMDataModel.getCommandidkey(), operationType);   //添加操作id
            model.addValue(MMDataModel.getFrequencykey(), frequency);   //添加上报频率
            model.setStimeInMillis(currentTime);    //添加开始时间戳，毫秒级
            model.setStime(currentTime / 1000); //设置开始时间戳，秒级
            return model;
        }
        return null;
    }

    /**
     * 结束收集操作，添加示例数据到上报数据模型列表中
     * @param resultCode    操作返回码
     */
    public void endCollecting(MMDataModel model, int resultCode) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Cost is the time since the millisecond start set by createModel: a start at 10,000 ms
        // and an end at 10,350 ms give a cost of 350.
        long costTime = currentTime - model.getStimeInMillis();
        String version = "AND_QZ_" + QPUtil.getAppVersionName(GlobalConfig.getContext());
        String sdkVersion = QPUtil.getOSVersion();
        String imei = QPUtil.getImei(GlobalConfig.getContext());
        model.addValue(MMDataModel.getReleaseversionkey(), version);    //添加应用版本号
        model.addValue(MMDataModel.getSdkversionkey(), sdkVersion); //添加系统版本号
        model.addValue(MMDataModel.getDevicekey(), imei);   //添加imei
        model.addValue(MMDataModel.getResultcodekey(), resultCode); //添加返回码
        model.addValue(MMDataModel.getTmcostkey(), costTime);   //添加操作耗时
        addModel(model);
    }

    /**
     * 从网络返回结果中分析错误码,结束收集数据,并添加示例数据到上报数据模型列表中
     */
    public void endCollectingWithResult(MMDataModel model, String result) {
        // A null or empty result records nothing, so the record is never queued.
        if(!TextUtils.isEmpty(result)) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            long costTime = currentTime - model.getStimeInMillis();
            JSONObject data = null;
            try {
                data = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Text that is not a JSON object leaves data null; the error is logged and the record
            // is dropped.
            if (data == null) {
                FileLogger.error(TAG, "collectingEnd result error --> null value");
                return;
            } else {
                // optInt gives 0 when "Ret" is missing or not a number.
                int resultCode = data.optInt("Ret");
                String version = "AND_QZ_" + QPUtil.getAppVersionName(GlobalConfig.getContext());
                String sdkVersion = QPUtil.getOSVersion();
                String imei = QPUtil.getImei(GlobalConfig.getContext());
                model.addValue(MMDataModel.getReleaseversionkey(), version);    //添加应用版本号
                model.addValue(MMDataModel.getSdkversionkey(), sdkVersion); //添加系统版本号
                model.addValue(MMDataModel.getDevicekey(), imei);   //添加imei
                model.addValue(MMDataModel.getResultcodekey(), resultCode); //添加返回码
                model.addValue(MMDataModel.getTmcostkey(), costTime);   //添加操作耗时
                addModel(model);
            }
        }
    }

    /**
     * 上报
     */
    public synchronized void upload() {
        List<NameValuePair> params = null;
        int modelSize = models.size();
        String url = AddressUtil.MM_REPORT_URL;

        // Only one request may be in flight: a nonzero sendingCount means the previous request has
        // not yet reached a callback.
        if(modelSize == 0 || sendingCount > 0) return;

        try {
            // With one record, the values go in the URL and params stays null; with more, the URL
            // is left bare and the values go in params.
            if (modelSize == 1) {    //单独调用上报接口
                String queryStr = buildQueryString(models);
                url += queryStr;
                FileLogger.debug(TAG, "nihao mmdatareport url: " + url);
            } else {    //批量调用上报接口
                params = buildParams(models);
                FileLogger.debug(TAG, "nihao mmdatareport params: " + params.toString());
            }
            // With 35 records queued, sendingCount is 20 and the other 15 wait for a later upload.
            sendingCount = Math.min(MAX_BATCH_SIZE, modelSize);
            // The request runs on its own thread and reports back through this listener; the
            // callbacks are synchronized on the same instance, so they wait until upload returns.
            new Thread(new HttpRequestTask(url, params, this)).start();
        } catch (Exception e) {
        }
    }

    @Override
    public synchronized void onGetResponseSucceed(String response, int status) {
        // Only status 200 takes the sent models (at most one batch) off the queue. Any other
        // status, or a failed request, leaves them for the next upload.
        if (200 == status) models.subList(0, Math.min(sendingCount, models.size())).clear();
        // Reset on every status so the next upload is not blocked.
        sendingCount = 0;
    }

    /**
     * Byte responses are ignored; the queue and sendingCount stay unchanged.
     */
    @Override
    public void onGetResponseSucceed(byte[] responseByte, int status) {

    }

    /**
     * The whole batch stays queued and sendingCount is cleared, so the next upload sends the same
     * records again.
     */
    @Override
    public synchronized void onGetResponseFailed(Exception e, int status) {
        sendingCount = 0;
    }

    /**
     * A failure to close the reader does not affect the queue.
     */
    @Override
    public void onCloseReaderFailed(Exception e) {

    }

}
