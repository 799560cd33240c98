/*
 * Sends byte payloads to a server with HTTP POST and keeps crash records (EupDataBean) in a local
 * store through AnalyticsDao. getInstance lazily builds one shared HttpUploadTransport from the
 * application context. Callers pass a URL, bytes, an APN name and an optional EupDao to request(),
 * which returns the response body or null. EupDao has two roles: its instances total the requests
 * and bytes that request() reports for each attempt, and its static methods turn beans into
 * AnalyticsRecord rows of type 1 or 2 by serializing them, then turn rows back into beans by
 * deserializing them. The store methods check for a missing context and return false, -1 or null
 * without touching the store.
 */
package com.tencent.feedback.upload;

import android.content.Context;
import android.net.Proxy;

import com.tencent.feedback.eup.EupDataBean;
import com.tencent.feedback.network.FeedbackLog;
import com.tencent.feedback.network.FeedbackUtil;
import com.tencent.feedback.network.db.AnalyticsDao;
import com.tencent.feedback.network.db.AnalyticsRecord;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Subclasses supply request(); the static instance field holds the single transport that
 * getInstance hands out.
 */
public abstract class UploadTransport {
    private static UploadTransport instance = null;

    /**
     * The HTTP implementation below posts data to the URL, uses the apn string to choose routing,
     * reports each attempt to eupDao when it is non-null, and returns the response bytes or null.
     */
    public abstract byte[] request(String urlAddressSrt, byte[] data, String apn, EupDao eupDao);

    /**
     * Per-instance traffic counters fed by request(), plus static helpers that convert EupDataBean
     * objects to and from AnalyticsRecord rows.
     */
    public static class EupDao {
        /**
         * Incremented once per send attempt, so retries and redirected posts each count.
         */
        public int requestCount = 0;

        /**
         * Sum of payload sizes over all attempts, so two attempts with a 100-byte body add 200.
         */
        public long requestBytes = 0;

        /**
         * Sum of the sizes passed to onResponse: a thrown attempt passes 0, and a response without
         * a positive Content-Length passes -1.
         */
        public long responseBytes = 0;

        public EupDao() {
        }

        protected EupDao(Uploader uploadHandler) {
            requestCount = 0;
            requestBytes = 0;
            responseBytes = 0;
        }

        /**
         * request() calls this before each execute, so it runs once per attempt rather than once
         * per logical upload.
         */
        public void onRequest(String url, long request_size, String apn) {
            FeedbackLog.debug("onRequest:" + url + " requestSize:" + request_size
                    + " apn" + apn);
            requestCount++;
            requestBytes += request_size;
        }

        public void onResponse(long responseSize) {
            FeedbackLog.debug("onResponse:" + responseSize);
            responseBytes += responseSize;
        }

        /**
         * Stores one bean as a new row with record type 2 when getReTP() is 2 and type 1
         * otherwise, using the serialized bean as the row data and copying its time and extra
         * fields into columns. After a successful insert, the generated row id is written back
         * through setCid. Returns false for null arguments or any throwable.
         */
        public static boolean insertEup(Context ctx, EupDataBean eDatas) {
            FeedbackLog.debug("EUPDAO.insertEUP() start");
            boolean r = false;
            if (ctx != null && eDatas != null) {
                try {
                    int reT = 2;
                    if (eDatas.getReTP() != 2) {
                        reT = 1;
                    }
                    AnalyticsRecord record = new AnalyticsRecord(reT, 0, eDatas.getExTM(),
                            FeedbackUtil.serialize(eDatas));
                    record.setExATS(eDatas.getExATS());
                    record.setExCS(eDatas.getExCS());
                    record.setExSH(eDatas.getExSH());

                    List<AnalyticsRecord> records = new ArrayList<AnalyticsRecord>();
                    records.add(record);
                    r = AnalyticsDao.insert(ctx, records);
                    if (r) {
                        eDatas.setCid(record.getId());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    FeedbackLog.error("insert fail!");
                    r = false;
                } finally {
                    FeedbackLog.debug("EUPDAO.insertEUP() end");
                }
            } else {
                FeedbackLog.warn("EUPDAO.insertEUP() have null args");
            }
            return r;
        }

        /**
         * Deletes rows of both record types through AnalyticsDao.delete, passing messageTS as the
         * last argument; returns -1 with no context, otherwise the DAO's result.
         */
        public static int deleteEup2(Context ctx, long timeC, long messageTS) {
            FeedbackLog.debug("EUPDAO.deleteEup() start");
            if (ctx == null) {
                FeedbackLog.warn("deleteEup() context is null arg");
                return -1;
            }

            return AnalyticsDao.delete(ctx, new int[]{1, 2}, -1, messageTS);
        }

        /**
         * Counts rows of record types 1 and 2, passing Long.MAX_VALUE as the last bound; -1 means
         * no context.
         */
        public static int querySum2(Context ctx) {
            FeedbackLog.debug("EUPDAO.querySum() start");
            if (ctx == null) {
                FeedbackLog.warn("querySum() context is null arg");
                return -1;
            }
            return AnalyticsDao.count(ctx, new int[]{2, 1}, -1, Long.MAX_VALUE);
        }

        /**
         * Reads up to numOfEups beans. An order of "asc" sorts ascending, and any other value,
         * including null, sorts descending. A recordType of 1 or 2 selects one type, and any
         * negative value selects both. Returns null for a null context, a numOfEups of 0, a
         * timeStart after a positive timeEnd, or a miniCount above a positive maxCount. For
         * example, timeStart 500 with timeEnd 100 returns null, while timeEnd 0 skips that check.
         */
        public static List<EupDataBean> queryEupRecent2(Context c,
                                                        int numOfEups, String order, int recordType,
                                                        String extraFilterForQuery, int miniCount, int maxCount, long timeStart, long timeEnd) {
            FeedbackLog.debug("EUPDAO.queryEupRecent() start");
            if (c == null || numOfEups == 0
                    || ((timeEnd > 0) && timeStart > timeEnd)
                    || (maxCount > 0 && miniCount > maxCount)) {
                FeedbackLog
                        .warn("context == null || limitNum == 0 || (timeEnd > 0 && timeStart > timeEnd) || (maxCount > 0 && miniCount > maxCount ,pls check");
                return null;
            }
            // 1 = ascending, 2 = descending
            int dt;
            if ("asc".equals(order)) {
                dt = 1;
            } else {
                dt = 2;
            }

            int[] queryType = null;

            if (recordType == 2) {
                queryType = new int[]{2};
            } else if (recordType == 1) {
                queryType = new int[]{1};
            } else if (recordType < 0) {
                queryType = new int[]{1, 2};
            } else {
                FeedbackLog
                        .warn("queryEupRecent() seletedRecordType unaccepted");
            }

            List<AnalyticsRecord> records = AnalyticsDao.query(c, queryType, -1, dt, -1L,
                    numOfEups, extraFilterForQuery, miniCount, maxCount, timeStart, timeEnd);

            if (records == null || records.size() <= 0) {
                return null;
            }

            List<EupDataBean> l = new ArrayList<EupDataBean>();

            // An explicit iterator lets decoded rows be removed during the loop, so afterwards
            // records holds only the rows that failed to deserialize or held another type.
            Iterator<AnalyticsRecord> rIterator = records.iterator();
            while (rIterator.hasNext()) {
                AnalyticsRecord record = rIterator.next();
                try {

                    Object obj = FeedbackUtil.deserialize(record.getData());
                    if (obj != null
                            && EupDataBean.class.isInstance(obj)) {
                        EupDataBean aDatas = EupDataBean.class
                                .cast(obj);
                        // The row id becomes the bean's cid, which insertOrUpdateEupList writes
                        // back as the record id.
                        aDatas.setCid(record.getId());

                        l.add(aDatas);
                        rIterator.remove();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    FeedbackLog.error("query have error!");
                }
            }

            // records that could not be read back are removed from the store
            if (records.size() > 0) {
                FeedbackLog.debug("there are error datas ,should be remove "
                        + records.size());

                // Example: 5 rows read and 4 decoded leaves 1 record, so one id is deleted, and
                // the 4 beans are still returned.
                Long[] db_ids = new Long[records.size()];
                for (int i = 0; i < records.size(); i++) {
                    db_ids[i] = records.get(i).getId();
                }
                AnalyticsDao.deleteByIds(c, db_ids);
            }
            FeedbackLog.debug("EUPDAO.queryEupRecent() end");
            return l;
        }

        /**
         * Writes each bean as a row using the same type mapping as insertEup, and sets the record
         * id from getCid() so beans read by queryEupRecent2 keep their row ids. Returns false for
         * a null context, a null or empty list, or any throwable.
         */
        public static boolean insertOrUpdateEupList(Context c,
                                                    List<EupDataBean> l) {
            FeedbackLog.debug("EUPDAO.insertOrUpdateEupList() start");
            boolean r = false;
            if (c != null && l != null && l.size() > 0) {
                try {
                    List<AnalyticsRecord> records = new ArrayList<AnalyticsRecord>();
                    for (EupDataBean aDatas : l) {
                        int reT = 1;
                        if (aDatas.getReTP() == 2) {
                            reT = 2;
                        }

                        AnalyticsRecord record = new AnalyticsRecord(reT, 0, aDatas.getExTM(),
                                FeedbackUtil.serialize(aDatas));
                        record.setExATS(aDatas.getExATS());
                        record.setExCS(aDatas.getExCS());
                        record.setExSH(aDatas.getExSH());
                        record.setId(aDatas.getCid());

                        records.add(record);
                    }

                    r = AnalyticsDao.insertOrUpdate(c, records);
                } catch (Throwable e) {
                    e.printStackTrace();
                    FeedbackLog.error("insert fail!");
                } finally {
                    FeedbackLog.debug("EUPDAO.insertOrUpdateEupList() end");
                }
            } else {
                FeedbackLog
                        .warn("context == null ||| list == null || list.size() <= 0,pls check");
            }
            return r;
        }
    }

    /**
     * Apache HttpClient implementation; each call to request builds its own client and parameters.
     */
    public static final class HttpUploadTransport extends UploadTransport {

        public HttpUploadTransport(Context context) {
            final Context c = context;

            c.getApplicationContext();

            c.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        /**
         * Posts the data and follows redirects by hand, allowing two attempts per target URL and
         * at most two redirects. Returns the full body only after a final 200, and null for any
         * other status or a thrown error. The apn value arrives here as proxy.
         */
        @Override
        public final byte[] request(final String urlAddressSrt,
                                    final byte[] data, final String proxy, final EupDao eupDao) {
            FeedbackLog.debug("do request start " + urlAddressSrt);
            byte[] res_data = null;
            HttpEntity resEntity = null;
            DataInputStream dis = null;
            HttpPost request = null;

            // Length reported to eupDao on every attempt; a null payload counts as 0 and is sent
            // as an empty body.
            long data_len = data == null ? 0 : data.length;

            try {
                ByteArrayEntity entity;

                FeedbackLog.debug("send bytes[] length:" + data_len);

                if (data != null) {
                    entity = new ByteArrayEntity(data);
                } else {
                    entity = new ByteArrayEntity("".getBytes());
                }

                // Connect timeout is 30 s, socket read timeout is 10 s, and the socket buffer is
                // 2000 bytes. Automatic redirects are turned off so that 3xx responses reach the
                // loop below, which posts the same body again to the Location.
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        30 * 1000);
                HttpConnectionParams.setSoTimeout(httpParameters, 10 * 1000);
                HttpConnectionParams.setSocketBufferSize(httpParameters, 2000);
                httpParameters.setBooleanParameter("http.protocol.handle-redirects", false);

                DefaultHttpClient mHttpClient = new DefaultHttpClient(
                        httpParameters);

                // set retry handler
                mHttpClient
                        .setHttpRequestRetryHandler(new HttpRequestRetryHandler() {

                            @Override
                            public boolean retryRequest(IOException exception,
                                                        int executionCount, HttpContext context) {
                                // Refusing retries makes each execute a single try, so only the
                                // loop decides how many attempts are made and each one is reported
                                // to eupDao.
                                return false;
                            }

                        });

                // An APN name containing "wap" in any case routes the client through the system
                // default proxy host and port.
                if (proxy != null && proxy.toLowerCase().contains("wap")) {

                    FeedbackLog.info("use proxy " + proxy);

                    String proxyHost = Proxy.getDefaultHost();
                    int proxyPort = Proxy.getDefaultPort();
                    HttpHost proxy_h = new HttpHost(proxyHost, proxyPort);

                    mHttpClient.getParams().setParameter(
                            ConnRoutePNames.DEFAULT_PROXY, proxy_h);
                }

                request = new HttpPost(urlAddressSrt);
                request.setEntity(entity);
                // total_for_count limits attempts at the current URL and is reset after each
                // redirect; total_redirect_count limits redirects to two.
                int total_for_count = 0;
                int total_redirect_count = 0;

                HttpResponse response = null;
                int res_code = 0;

                // Example traces: 500 then 500 ends after two attempts with res_code 500; 302 and
                // then 200 at the new location succeeds; 302 twice exits with res_code 302, which
                // is then treated as a failure.
                while (total_for_count < 2 && total_redirect_count < 2) {
                    FeedbackLog.debug("try time " + total_for_count);
                    total_for_count++;

                    if (eupDao != null) {
                        eupDao.onRequest(request.getURI().toString(),
                                data_len, proxy);
                    }

                    // A fresh context for each attempt makes the request line logged below the one
                    // just executed.
                    HttpContext context = new BasicHttpContext();
                    try {
                        response = mHttpClient.execute(request, context);
                    } catch (Throwable ee) {
                        // A thrown execute is reported as a 0-byte response and uses up one
                        // attempt, while res_code keeps its previous value, which starts at 0.
                        ee.printStackTrace();
                        if (eupDao != null) {
                            eupDao.onResponse(0);
                        }
                        continue;
                    }

                    FeedbackLog.debug("execute request:\n "
                            + ((HttpRequest) context
                                    .getAttribute(ExecutionContext.HTTP_REQUEST))
                                    .getRequestLine().toString());

                    res_code = response.getStatusLine().getStatusCode();
                    resEntity = response.getEntity();

                    if (eupDao != null) {
                        if (resEntity != null && resEntity.getContentLength() > 0) {
                            eupDao.onResponse((long) resEntity.getContentLength());
                        } else {
                            eupDao.onResponse(-1);
                        }
                    }

                    boolean doRedirect = false;
                    if (res_code == HttpStatus.SC_MOVED_PERMANENTLY
                            || res_code == HttpStatus.SC_MOVED_TEMPORARILY
                            || res_code == HttpStatus.SC_SEE_OTHER
                            || res_code == HttpStatus.SC_TEMPORARY_REDIRECT) {
                        doRedirect = true;
                    }
                    // Without a Location header the loop stops with res_code still holding the 3xx
                    // code, so the method returns null.
                    if (doRedirect) {
                        total_redirect_count++;
                        String locationUrl = "";

                        Header f_h = response.getFirstHeader("Location");
                        if (f_h != null) {
                            locationUrl = f_h.getValue();
                            FeedbackLog.debug("redirect code:" + res_code
                                    + " Location" + locationUrl);
                        } else {
                            FeedbackLog.error("redirect code:" + res_code
                                    + " Location is null! return");
                            break;
                        }

                        request.abort();
                        request = new HttpPost(locationUrl);
                        request.setEntity(entity);
                        // Resetting the attempt count gives the new URL its own two tries.
                        total_for_count = 0;
                    } else if (res_code == 200) {
                        // receive success
                        FeedbackLog.info("request success!");
                        break;
                    } else {
                        // error
                        request.abort();
                        // Any other status code retries the original URL, not a redirect target,
                        // with the same entity.
                        request = new HttpPost(urlAddressSrt);
                        request.setEntity(entity);
                    }
                }

                // The body is read only after a final 200; a 200 without an entity returns null.
                if (res_code == HttpStatus.SC_OK) {
                    if (resEntity == null) {
                        FeedbackLog.error("no response datas!");
                        return null;
                    }
                    FeedbackLog.info("get response and read!");
                    dis = new DataInputStream(resEntity.getContent());

                    ByteArrayOutputStream tmpO = new ByteArrayOutputStream();
                    int b = 0;
                    // Copies the body one byte at a time until the end of the stream.
                    while ((b = dis.read()) != -1) {
                        tmpO.write(b);
                    }
                    tmpO.flush();
                    res_data = tmpO.toByteArray();

                } else {
                    StatusLine statusLine = response.getStatusLine();
                    FeedbackLog.error("request failure!" + res_code + "\n"
                            + (statusLine != null ? statusLine.toString()
                            : "StatusLine == null"));
                    return null;
                }

                FeedbackLog.info("read end!");

            } catch (Throwable e) {
                // Any throwable, including a failed body read, is logged here and the method then
                // returns null.
                e.printStackTrace();
                FeedbackLog.error(e.getMessage());
            } finally {
                // The stream is closed and the request aborted on every path, including the early
                // returns above, which releases the connection.
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (Throwable thr) {
                        thr.printStackTrace();
                        FeedbackLog.error(thr.getMessage());
                    }
                }

                if (request != null) {
                    try {
                        request.abort();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        FeedbackLog.error(throwable.getMessage());
                    }
                }
            }

            FeedbackLog.debug("do request end");
            FeedbackLog.debug("received bytes[] length:"
                    + (res_data == null ? 0 : (long) res_data.length));
            return res_data;
        }

    }

    /**
     * Lazily creates the shared transport under the class lock. ctx must be non-null on the first
     * call, and contexts passed on later calls are ignored.
     */
    public static synchronized UploadTransport getInstance(Context ctx) {
        if (instance == null) {
            instance = new HttpUploadTransport(ctx.getApplicationContext());
        }
        return instance;
    }
}
