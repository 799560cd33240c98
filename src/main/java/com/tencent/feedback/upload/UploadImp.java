/*
 * Sends one upload request to a server address chosen from the stored upload strategy, then
 * decodes the reply and applies any strategy updates it carries. upload() builds the request
 * bytes, picks the URL by the data type's prefix, waits briefly for a network, sends through the
 * shared UploadTransport and, only on a zero result code, passes the reply to processResponse.
 * That method corrects the gateway IP and server time offset, decodes the payload and hands it to
 * dispatchResponse, which routes commands to ResponseHandler. ResponseHandler writes upload or
 * security settings into StrategyManager and saves them; it also offers static helpers that read
 * logcat output.
 */
package com.tencent.feedback.upload;

import android.content.Context;

import com.qq.a.a.f;
import com.qq.taf.jce.JceInputStream;
import com.tencent.feedback.eup.LimitedList;
import com.tencent.feedback.network.ProductInfo;
import com.tencent.feedback.network.FeedbackLog;
import com.tencent.feedback.network.FeedbackUtil;
import com.tencent.feedback.network.NetworkUtils;
import com.tencent.feedback.network.strategy.SecurityStrategy;
import com.tencent.feedback.network.strategy.StrategyManager;
import com.tencent.feedback.network.strategy.UploadStrategy;

import common.MixPackage;
import common.RequestPackage;
import common.ResponsePackage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import strategy.SecurityStrategyPackage;
import strategy.UploadStrategyPackage;

/**
 * @brief 上传控制
 * 
 */
public final class UploadImp  implements Uploader{

    /**
     * Created lazily by getInstance under the class lock and kept for the life of the process.
     */
    private static UploadImp instance = null;
    private Context context = null;
    private UploadTransport sender = null;

    private Listener listener = null;

    private ResponseHandler speedHandler = null;

    /**
     * Built once in the constructor; receives every command other than 0, 9 and 10.
     */
    private ResponseHandler commonHandler = null;

    /**
     * Both the transport and the handler are given the application context, so neither keeps a
     * reference to the caller's context.
     */
    private UploadImp(Context appContext) {

        this.context = appContext;
        sender = UploadTransport.getInstance(context.getApplicationContext());
        commonHandler = new ResponseHandler(context.getApplicationContext());
 
    }

    /**
     * Only the first caller's context is ever used; later calls return the same instance whatever
     * context they pass, and the lock stops two threads from building two instances.
     */
    public synchronized static UploadImp getInstance(Context context) {
        if (instance == null) {
            instance = new UploadImp(context.getApplicationContext());
        }
        return instance;
    }
    
    private synchronized Listener getListener(){
        return null;
    }

    /**
     * Returns null as written, so command 9 reaches no handler in dispatchResponse.
     */
    private synchronized ResponseHandler getSpeedHandler() {
        return null;
    }


    /**
     * Returns null as written, so the second dispatch in dispatchResponse is skipped.
     */
    private synchronized ResponseHandler getSecondaryHandler() {
        return null;
    }

    private synchronized ResponseHandler getCommonHandler() {
        return commonHandler;
    }

    /**
     * Every path, including the early return when there is no network, ends in the finally block,
     * so finishListener is called exactly once per call when it is non-null.
     */
    @Override
    public final void upload(AbstractUploadDatas uploadDatas, OnUploadFinshed finishListener, Object extras) {
        
        FeedbackLog.debug("RQDUploadImp.doUpload() start");
        
        OnUploadFinshed.UploadResult result = null;
        String message = null;

        try {

            // A null input is reported as UploadError, while a null request package below is
            // reported as UploadFail.
            if (uploadDatas == null) {
                FeedbackLog.error("uploadDatas == null");

                result = OnUploadFinshed.UploadResult.UploadError;
                message = "uploadDatas is null";
            }

            else {

                // get the request package from the to-be-send datas
                RequestPackage reqPacked = uploadDatas.getRequestPackage(true);

                if (reqPacked == null) {
                    FeedbackLog.warn("RequestPackage == null");

                    result = OnUploadFinshed.UploadResult.UploadFail;
                    message = "RequestPackage is null";

                }

                // reques for the package data , if the reqPacked is avaiable & avoid to send null data
                else {

                    FeedbackLog.debug("RequestPacket:\n" + reqPacked.toString());

                    // fill jce package
                    f upPacket = new f();
                    upPacket.c(1);

                    upPacket.f("test");
                    upPacket.g("test");

                    // The request is stored under the key "detail", the same key the reply is read
                    // from after the response arrives.
                    upPacket.a("detail", reqPacked);
                    byte[] sended = upPacket.f();
                    
                    String uploadUrl = null;
                    
                    // get the request url by type
                    if((uploadDatas.getType()+"").startsWith("Gray")){
                        // A type whose string form starts with "Gray" uses the gray URL; one
                        // starting with "RQD" uses the normal URL; any other type leaves uploadUrl
                        // null and ends as UploadError.
                        uploadUrl =  StrategyManager.getInstance(context).getUploadStrategy(context).getGrayUploadUrl();
                    }
                    
                    else if((uploadDatas.getType()+"").startsWith("RQD")){
                        uploadUrl =  StrategyManager.getInstance(context).getUploadStrategy(context).getUploadUrl();
                    }

                    if (uploadUrl == null) {

                        message = "can't upload data type:" + uploadDatas.getType();
                        FeedbackLog.error(message);

                        result = OnUploadFinshed.UploadResult.UploadError;

                    }

                    else {
                        
                        boolean networkAvail = false;
                        
                        int tryTime = 0;

                        // Connectivity is checked before the counter is tested, so a connected
                        // device never sleeps. Traced offline: check fails, 0<2 so sleep; check
                        // fails, 1<2 so sleep; check fails, 2<2 is false and the loop exits. That
                        // is three checks and at most two 2-second sleeps.
                        while (!(networkAvail = NetworkUtils.isConnected(context)) && tryTime++ < 2) {
                            FeedbackLog.printf("network unable try time %d", tryTime);
                            Thread.sleep(2000);
                        }

                        // check if network avaible
                        if (!networkAvail) {
                            FeedbackLog.printf("Error network unable , should not upload , return !");

                            message = "";
                            // Returning inside try still runs finally, so the listener gets a null
                            // result and an empty message.
                            return;
                        }

                        String networkName = NetworkUtils.getNetworkName(context);

                        // provide the bytes counter
                        UploadTransport.EupDao eupDataDao = new UploadTransport.EupDao(this);
                        FeedbackLog.printf("request start");
                        
                        long startTime = System.currentTimeMillis();
                        
                        // The EupDao receives the byte counts of the exchange; a null return means
                        // no usable reply and becomes UploadError below.
                        byte[] responseDatas = sender.request(uploadUrl, sended, networkName, eupDataDao);
                        
                        long endTime = System.currentTimeMillis();
                        
                        FeedbackLog.printf("request end sended:%d , received:%d", sended==null?0:sended.length , responseDatas==null?0:responseDatas.length);

                        if (getListener() != null) {
                            // The counts are only read when a listener exists, which getListener
                            // as written never supplies.
                            long requestBytes = eupDataDao.requestBytes;
                            long responseBytes = eupDataDao.responseBytes;
                        }

                        // process response
                        if (responseDatas == null) {

                            FeedbackLog.error("response received is null");

                            result = OnUploadFinshed.UploadResult.UploadError;
                            message = "received response null";
                        }

                        else {

                            f rsPacket = new f();

                            rsPacket.a(responseDatas);

                            ResponsePackage rpp = (ResponsePackage) rsPacket.d("detail");

                            // Only result 0 counts as success; any other code is UploadFail and
                            // the reply is not processed further.
                            result = (rpp.result == 0) ? OnUploadFinshed.UploadResult.UploadOk
                                    : OnUploadFinshed.UploadResult.UploadFail;

                            if (result == OnUploadFinshed.UploadResult.UploadOk) {

                                processResponse(uploadDatas, rpp, extras);

                            }

                            message = "";
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including an interruption during the retry sleep or a failure while
            // reading the reply, is turned into UploadError.
            e.printStackTrace();
            result = OnUploadFinshed.UploadResult.UploadError;
            message = "throw error";
        } finally {

            if (finishListener != null) {
                // The type passed is null when uploadDatas was null, so listeners must accept a
                // null type.
                finishListener.onUploadFinished(uploadDatas == null ? null : uploadDatas.getType(), result, message);
            }

            FeedbackLog.printf("UploadResult type:%s result:%b ,message:%s", uploadDatas == null ? null : uploadDatas.getType()
                    .toString(), result == OnUploadFinshed.UploadResult.UploadOk, message);

            FeedbackLog.debug("RQDUploadImp.doUpload() end");

        }

    }

    /**
     * Steps run in a fixed order: notify the upload data, correct gateway IP and server time, then
     * decode and dispatch the payload, so strategy handlers run after the time offset is already
     * updated.
     */
    private void processResponse(AbstractUploadDatas uploadData, ResponsePackage rpp, Object extras) {

        FeedbackLog.debug("RQDUploadImp.processResponse() start");

        if (rpp == null) {
            return;
        }

        FeedbackLog.debug("rpp:" + rpp.toString());

        // Tells the upload data whether the reply's result code is 0, before any payload is
        // handled.
        uploadData.onUploadDone(rpp.getResult() == 0);

        FeedbackLog.debug("received response so process it! first fit the srcIp and server time!");

        // first fit the srcip and server time
        ProductInfo info = ProductInfo.getInstance();
        if (info != null) {
            info.setGatewayIp(rpp.getSrcGatewayIp());
            // Server times below this threshold are ignored and leave the stored offset unchanged.
            // Otherwise offset = server time minus local time; a server 1500 ms ahead of the
            // device gives +1500.
            if (rpp.getServerTime() >= 946656000000L) {
                FeedbackLog.info("server time is ok! fix it!");
                Date serverDate = new Date();
                info.setServerTimeOffset(rpp.getServerTime() - serverDate.getTime());
            }
            FeedbackLog.debug("fix gate ip " + info.getGatewayIp());
            FeedbackLog.debug("fix server time " + info.getServerTimeOffset());
        }

        byte[] sbuffer = rpp.getSBuffer();
        if (sbuffer != null) {

            byte zipType = rpp.getZipType();
            byte secureType = rpp.getEncryType();

            // The payload is undone using the zip and encryption types the reply declares; a null
            // result means nothing is dispatched.
            sbuffer = FeedbackUtil.decodeData(sbuffer, zipType, secureType, "<RESPONSE_DECRYPT_KEY>");

            // dispatch received
            if (sbuffer != null) {
                // Dispatch errors are caught here so a bad strategy payload cannot turn an already
                // successful upload into UploadError.
                try {
                    dispatchResponse(rpp.getCmd(), sbuffer, extras);

                } catch (Throwable e) {
                    FeedbackLog.error("process received error");
                    e.printStackTrace();
                }
            }

            FeedbackLog.debug("RQDUploadImp.processResponse() end");

        }
    }

    /**
     * Command 0 or null data stops at once; 10 is a container of nested commands; 9 goes to the
     * speed handler; everything else goes to the common and then the secondary handler.
     */
    private void dispatchResponse(int type, byte[] resposeDatas, Object extras) {
        FeedbackLog.debug("dispatch2OnRecevied start");

        if (resposeDatas == null || type == 0) {
            // require no data
            FeedbackLog.debug("process responseDatas == null or CMD_RESPONSE_NO_DATA");
            return;
        }

        else if (type == 10) {
            FeedbackLog.debug("process CMD_RESPONSE_ALL_STRATEGY");

            MixPackage mixPacket = new MixPackage();
            JceInputStream jceis = new JceInputStream(resposeDatas);
            mixPacket.readFrom(jceis);

            // Each map entry is dispatched recursively with its key as the command, so one reply
            // can update several strategies; a nested entry with key 10 would be unpacked again
            // the same way.
            Map<Integer, byte[]> mixDatas = mixPacket.getMixMap();

            if (mixDatas != null && mixDatas.size() > 0) {
                for (Integer cmdInt : mixDatas.keySet()) {
                    byte[] datas = mixDatas.get(cmdInt);
                    dispatchResponse(cmdInt, datas, extras);
                }
            }

        }

        // hand by srart speed monitor
        else if (type == 9) {

            FeedbackLog.debug("process CMD_RESPONSE_SPEEDMONITOR_STRATEGY");

            ResponseHandler speedHandler = getSpeedHandler();

            if (speedHandler != null) {
                speedHandler.onCommand(type, resposeDatas);
            }

        }

        else {

            FeedbackLog.debug("process common received");

            // dispath
            ResponseHandler commonHandler = getCommonHandler();
            if (commonHandler != null) {
                commonHandler.onCommand(type, resposeDatas);
            }

            // second dispatch
            ResponseHandler secondaryHandler = getSecondaryHandler();
            if (secondaryHandler != null) {
                secondaryHandler.onCommand(type, resposeDatas);
            }

        }

        FeedbackLog.debug("dispatch2OnRecevied end");

    }

    public static class ResponseHandler {
        Context context = null;

        public ResponseHandler(Context context) {
            super();
            this.context = context;
        }
        
        public ResponseHandler(){
            
        }
        
        /**
         * Reads the logcat output, filtered by the given tag if any, keeping at most limitNum lines.
         */
        public static byte[] getLogcatDatas(String containString, int limitNum) {

            FeedbackLog.info("LogcatManager.getLogDatas() start + count:" + limitNum);
            
            // Limits outside 1 to 300 fall back to 50: 0 and 500 both become 50, while 300 is
            // kept.
            if(limitNum <= 0 || limitNum > 300){
                limitNum = 50;
            }

            LimitedList<String> logLinesList = new LimitedList<String>(limitNum);

            byte[] byteResult = null;

            ArrayList<String> cmdList = new ArrayList<String>();
            cmdList.clear();

            // "-d" dumps the current log and exits instead of following it, and "-v time" prefixes
            // each line with a timestamp; "-s" with the tag restricts output to that tag.
            cmdList.add("logcat");
            cmdList.add("-d");
            cmdList.add("-v");
            cmdList.add("time");

            if (containString != null && containString.length() > 0) {
                cmdList.add("-s");
                cmdList.add(containString);
            }


            String[] cmds = new String[cmdList.size()];
            cmdList.toArray(cmds);

            // exec method
            execCommand(cmds, logLinesList);

            // If the command failed or printed nothing, the list is empty and null is returned.
            if (logLinesList.size() > 0) {

                FeedbackLog.info("get log success in list size:" + logLinesList.size());

                StringBuffer logSb = new StringBuffer();
                try {
                	for(String line:logLinesList)
                        logSb.append(line + "\n");
                    logLinesList.clear();
                    
                    // Each kept line is followed by a newline and the whole text is encoded as
                    // UTF-8; an encoding failure yields null.
                    byteResult = logSb.toString().getBytes("utf-8");
                    logSb.setLength(0);

                } catch (Throwable e) {
                    e.printStackTrace();
                    byteResult = null;
                    FeedbackLog.error("change to byte[] failed");
                }

                finally {
                    FeedbackLog.info("LogcatManager.getLogDatas() end");
                }
            }

            return byteResult;
        }

        /**
         * Only commands 0, 7 and 8 do anything; any other command is ignored without logging.
         */
        public void onCommand(int command, byte[] resposeDatas) {
            switch (command) {

                case 0:
                    FeedbackLog.info("no data response!");
                    break;

                case 8:
                    FeedbackLog.info("process CMD_RESPONSE_UPLOAD_STRATEGY");
                    onUploadStrategy(resposeDatas);
                    break;
                case 7:
                    FeedbackLog.info("process CMD_RESPONSE_SECURITY_STRATEGY");
                    onSecurityStrategy(resposeDatas);
                    break;
            }
        }

        /**
         * Requires both data and a context; a handler made with the no-argument constructor has a
         * null context and ignores every strategy.
         */
        protected void onUploadStrategy(byte[] resposeDatas) {

            FeedbackLog.debug("RQDUploadImp.onUploadStrategy() start");

            if (resposeDatas != null && context != null) {

                UploadStrategyPackage usp = new UploadStrategyPackage();

                JceInputStream jceIs = new JceInputStream(resposeDatas);
                
                usp.readFrom(jceIs);

                FeedbackLog.debug(usp.toString());

                StrategyManager strategyManager = StrategyManager.getInstance(context);
                UploadStrategy _upstra = strategyManager.getUploadStrategy(context);
                
                // Every field change happens under the strategy object's own lock, so the update
                // is applied as one step; saving happens after the lock is released.
                synchronized(_upstra){
                    _upstra.setMaxPackageSize(usp.getMaxPackageSize());
                    // All three module flags are cleared first, so modules missing from the map
                    // stay disabled: a map of {1:true} enables crash reporting only, leaving gray
                    // and eup off.
                    _upstra.setEupEnabled(false);
                    _upstra.setGrayEnabled(false);
                    _upstra.setCrashEnabled(false);
                    
                    Map<Integer, Boolean> moduleInfo = usp.getModuleStrategy();

                    if (moduleInfo != null) {

                        Boolean crashbool = moduleInfo.get(1);
                        Boolean grayBool = moduleInfo.get(2);
                        Boolean eupBool = moduleInfo.get(3);
                        
                        if( crashbool != null)
                            _upstra.setCrashEnabled( crashbool.booleanValue());
                        
                        if( grayBool != null)
                            _upstra.setGrayEnabled( grayBool.booleanValue());
                        
                        if( eupBool != null)
                            _upstra.setEupEnabled( eupBool.booleanValue());
                        

                    }
                    
                    _upstra.setTestCount(usp.getTestCount());
                    _upstra.setUploadServer( usp.getUploadServer());
                    _upstra.setUploadStrategy( usp.getUploadStrategy());
                }
                
                // Persists the updated strategy so it survives restarts of the process.
                strategyManager.saveUploadStrategy(context, _upstra);
                
                FeedbackLog.info("update succeed!");

                FeedbackLog.debug("RQDUploadImp.onUploadStrategy() end");
            }

        }

        /**
         * With a list, standard output is read line by line until end of stream without waiting
         * for exit; without one, the call waits for the process to finish. Returns true whenever
         * no exception was thrown, whatever the exit code, and false for a null or empty command
         * array.
         */
        public static boolean execCommand(String[] cmds, LimitedList<String> returnList) {

            boolean success = false;
            if (cmds == null || cmds.length <= 0) {
                return success;
            }

            try {
                Process p = Runtime.getRuntime().exec(cmds);
                if (returnList != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        returnList.add(line);
                    }
                    reader.close();
                } else {
                    p.waitFor();
                }

                success = true;
            } catch (Throwable e) {
                FeedbackLog.error(e.getMessage());
            }

            return success;
        }

        /**
         * Follows the same pattern as onUploadStrategy: decode, replace algorithm, key and zip
         * setting under the strategy's lock, then save; it also needs a non-null context.
         */
        protected void onSecurityStrategy(byte[] resposeDatas) {

            FeedbackLog.debug("RQDUploadImp.onSecurityStrategy() start");

            if (resposeDatas != null && context != null) {

                // create the package
                SecurityStrategyPackage sp = new SecurityStrategyPackage();

                // read data from response data
                JceInputStream jceIs = new JceInputStream(resposeDatas);

                sp.readFrom(jceIs);

                // the key itself is not logged
                FeedbackLog.debug("encry algorithm:" + sp.getEncryAlgorithm() + " zip algorithm:" + sp.getZipAlgorithm());

                StrategyManager strategyManager = StrategyManager.getInstance(context);
                SecurityStrategy _secstra = strategyManager.getSecurityStrategy(context);
                
                synchronized (_secstra) {

                    _secstra.setEncryAlgorithm(sp.getEncryAlgorithm());
                    _secstra.setEncryKey(sp.getEncryKey());
                    _secstra.setZipAlgorithm(sp.getZipAlgorithm());

                }
                
                strategyManager.saveSecurityStrategy(context, _secstra);
                
                FeedbackLog.info("update succeed!");

                FeedbackLog.debug("RQDUploadImp.onSecurityStrategy() end");
            }

        }

    }

    /**
     * Declares no methods; the listener is only checked for presence in upload.
     */
    public static interface Listener {

    }

}
