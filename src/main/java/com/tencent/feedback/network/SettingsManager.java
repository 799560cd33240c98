/*
 * Keeps the feedback reporter's process-wide limits and switches in static fields, each
 * initialised with built-in defaults. The limits are grouped into seven immutable value classes:
 * exception counts, upload counts and sizes, upload limits, database limits, gray-release periods,
 * QLP intervals and debug flags. Code reads the current group through a static getter and holds
 * the returned object as a snapshot. A static setter logs the incoming group and, only when it is
 * non-null, swaps the whole object in. Because every field is final, a reader sees either the old
 * values or the new ones, never a mix.
 */
package com.tencent.feedback.network;

/**
 * 保存RQD后台设置结构
 */
public class SettingsManager
{

    /**
     * [数据结构说明]保存异常上传控制信息（支持热更新）
     */
    public static class ExceptionSetting
    {
        /**
         * Maximum number of exceptions, taken from the max_num constructor argument; the default
         * object sets it to 10.
         */
        public final int maxNum;

        public final int upNumWifi;

        /**
         * Receives the constructor argument named up_num_otherwifi, so the non-Wi-Fi count comes
         * from the third parameter; the default is 3.
         */
        public final int upNumNotWifi;

        public final int eupOverTime; // 单位：天

        /**
         * 构造函数
         * 
         * @param max_num
         *            最大异常个数
         * @param up_num_wifi
         *            WIFI下面上报异常
         * @param up_num_otherwifi
         *            GPRS以外网络上报异常
         * @param eup_overtime
         *            eup超时清除过期时间(日)
         */
        public ExceptionSetting(int max_num, int up_num_wifi, int up_num_otherwifi, int eup_overtime)
        {
            // Every field is final, so a setting is never edited in place. To change one value,
            // build a new object with all four values and pass it to setExceptionSetting.
            this.maxNum = max_num;
            this.upNumWifi = up_num_wifi;
            this.upNumNotWifi = up_num_otherwifi;
            this.eupOverTime = eup_overtime;
        }

        // 打印
        @Override
        public String toString()
        {
            // The setters build their "Update ..." log lines from these abbreviated labels, so
            // renaming a label changes the log text.
            StringBuffer sb = new StringBuffer();
            sb.append("sMaxN:").append(this.maxNum);
            sb.append(", upNWifi:").append(this.upNumWifi);
            sb.append(", upNNotWifi:").append(this.upNumNotWifi);
            sb.append(",eupOT:").append(this.eupOverTime);
            return sb.toString();
        }
    }

    /**
     * [数据结构说明]公共设置特征结构信息（支持热更新，没有Cold）
     */
    public static class CommonSetting
    {
        /**
         * 每次启动发送上传异常、合法数据总个数
         */
        public final int maxNumUp;

        /**
         * 指定每次通过Wifi发送上传数据总字节数
         */
        public final long upSizeWifi;

        /**
         * 指定每次通过<b>非</b>Wifi发送上传数据总字节数
         */
        public final long upSizeNotWifi;

        /**
         * 允许内存可以存储最大异常个数
         */
        public final int maxNumIn;

        /**
         * 指定内存中存储异常的最长时间（非启动后的时间）
         */
        public final long maxTimeIn;

        /**
         * 数据采集最长间隔
         */
        public final long maxDc;

        /**
         * 构造函数
         * 
         * @param max_num_up
         *            上报线程每次最大上报数
         * @param up_size_wifi
         *            wiif 流量变化
         * @param up_size_notwifi
         *            none wifi 流量变化
         * @param max_num_in
         *            内存异常最大个数
         * @param max_time_in
         *            内存中异常最长存储时间
         * @param max_dc
         *            数据采集最长间隔事件
         */
        public CommonSetting(int max_num_up, long up_size_wifi, long up_size_notwifi, int max_num_in, long max_time_in,
                long max_dc)
        {
            // The fields are assigned in a different order from the parameters, but each parameter
            // lands in its matching field. maxNumUp is the first argument and maxNumIn the fourth.
            // Both are int, so swapping them at a call site still compiles.
            this.maxNumIn = max_num_in;
            this.maxNumUp = max_num_up;
            this.upSizeNotWifi = up_size_notwifi;
            this.upSizeWifi = up_size_wifi;
            this.maxTimeIn = max_time_in;
            this.maxDc = max_dc;
        }

        // 打印
        @Override
        public String toString()
        {
            // The log order follows the field list, not the constructor's assignment order.
            StringBuffer sb = new StringBuffer();
            sb.append("MaxNUp:").append(this.maxNumUp);
            sb.append(", upSWifi:").append(this.upSizeWifi);
            sb.append(", upSNWifi:").append(this.upSizeNotWifi);
            sb.append(",MaxNIn:").append(this.maxNumIn);
            sb.append(",MaxTIn:").append(this.maxTimeIn);
            sb.append(",MaxDC:").append(this.maxDc);
            return sb.toString();
        }
    }

    /**
     * Pairs a per-run upload count with a time limit and is replaced as a unit through
     * setUploadLimitSetting. Its maxNumUp is kept apart from CommonSetting.maxNumUp, and the
     * defaults differ: 12 here, 50 there.
     */
    public static class UploadLimitSetting
    {
        /**
         * 每次启动发送上传异常、合法数据总个数
         */
        public final int maxNumUp;

        /**
         * The shown code gives no unit for this value; the default object passes 60000.
         */
        public final long maxTimeUp;

        public UploadLimitSetting(int max_num_up, long max_time_up){
            this.maxNumUp = max_num_up;
            this.maxTimeUp = max_time_up;
        }

        // 打印
        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append("MaxNUp:").append(this.maxNumUp);
            sb.append(",MaxTUp:").append(this.maxTimeUp);
            return sb.toString();
        }
    }

    /**
     * [数据结构说明]保存数据库处理控制信息（支持热更新）
     */
    public static class DbSetting
    {
        /**
         * 数据库最大存储空间
         */
        public final long dbMaxSize;

        /**
         * 异常存储最大天数（到时清理）
         */
        public final int dbOverTime;

        /**
         * 构造函数
         * 
         * @param db_max_size
         *            sql db max size
         * @param db_over_time
         *            sql db over time
         */
        public DbSetting(long db_max_size, int db_over_time)
        {
            // dbMaxSize is a long and dbOverTime an int, so the argument order is checked at
            // compile time only when the first value is a long literal or variable.
            this.dbMaxSize = db_max_size;
            this.dbOverTime = db_over_time;
        }

        // 打印
        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append("DBMS:").append(this.dbMaxSize);
            sb.append(",DBOT:").append(this.dbOverTime);
            return sb.toString();
        }
    }

    /**
     * [数据结构说明]异灰度测控信息结构（支持热更新）
     */
    public static class GraySetting
    {
        /**
         * 实时获取QLP间隔
         */
        public final long qlp;

        /**
         * 异常灰度发布周期总时间
         */
        public final long maxCp;

        /**
         * 异常灰度发布周期内的等分个数
         */
        public final int maxTc;

        /**
         * 升级灰度发布周期总时间(毫秒）
         */
        public final long upMaxCp;

        /**
         * 升级灰度发布周期内等分个数
         */
        public final int upMaxTc;

        // 构造函数
        public GraySetting(long qlp, long max_cp, int max_tc, long upMaxCp, int upMaxTc)
        {
            // The arguments are two period/count pairs, one for exceptions (max_cp, max_tc) and
            // one for upgrades (upMaxCp, upMaxTc). With the default (28800000, 60000, 1, 60000,
            // 1), each 60000 cycle has a single part.
            this.qlp = qlp;
            this.maxCp = max_cp;
            this.maxTc = max_tc;
            this.upMaxCp = upMaxCp;
            this.upMaxTc = upMaxTc;
        }

        // 打印
        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append("QLP:").append(this.qlp);
            sb.append(", MaxCP:").append(this.maxCp);
            sb.append(", MaxTC:").append(this.maxTc);
            sb.append(",UPMaxCP:").append(this.upMaxCp);
            sb.append(",UPMaxTC:").append(this.upMaxTc);
            return sb.toString();
        }
    }

    /**
     * [数据结构说明]QLP间隔设置信息结构（支持热更新）
     */
    public static class QlpSetting
    {
        public final long qlp;

        /**
         * Local interval stored beside qlp. The one-argument constructor fills it with 60000.
         */
        public final long localSp;
        

        // 构造函数
        public QlpSetting(long qlp, long localSp)
        {
            this.qlp = qlp;
            this.localSp = localSp;
        }

        /**
         * Convenience form for callers that only know the QLP interval. localSp falls back to
         * 60000, the same value the default qlpSetting passes explicitly.
         */
        public QlpSetting(long qlp)
        {
            this.qlp = qlp;
            this.localSp = 60000;
        }
        // 打印
        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append("QLP:").append(this.qlp);
            sb.append(",QLocalSP:").append(this.localSp);
            return sb.toString();
        }
    }

    /**
     * [数据结构说明]调试开关信息结构（支持热更新）
     */
    public static class DebugSetting
    {
        /**
         * 用于测试TS
         */
        public final boolean useTs;

        /**
         * 用于测试ZXS
         */
        public final boolean useZxs;
        
        /**
         * 用于THD
         */
        public final boolean useThd;

        /**
         * 用于打印大日志
         */
        public final boolean pLog;
        

        // 构造函数
        public DebugSetting(boolean useTs, boolean useZxs, boolean useThd,boolean pLog)
        {
            // The four flags are positional booleans, so the argument order (ts, zxs, thd, pLog)
            // is not checked at compile time.
            this.useTs = useTs;
            this.useZxs = useZxs;
            this.useThd = useThd;
            this.pLog = pLog;
        }

        // 打印
        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append("useTS:").append(this.useTs);
            sb.append(", useZXS:").append(this.useZxs);
            sb.append(", useTHD:").append(this.useThd);
            sb.append(",pLog:").append(this.pLog);
            return sb.toString();
        }
    }

    // hot 详细变量并进行同步
    private static ExceptionSetting exceptionSetting = new ExceptionSetting(10, 10, 3, 10);

    /**
     * Defaults: maxNumUp 50, upSizeWifi 60000, upSizeNotWifi 30000, maxNumIn 12, maxTimeIn 30000.
     * maxDc is 2048 * 1024 = 2,097,152.
     */
    private static CommonSetting commonSetting = new CommonSetting(50, 60000, 30000, 12, 30000, 2048 * 1024);
    
    /**
     * Defaults to 12 uploads and a time limit of 60000.
     */
    private static UploadLimitSetting uploadLimitSetting = new UploadLimitSetting(12,60000);

    /**
     * Default database limits: size 60000 and 7 days before stored exceptions are cleaned up.
     */
    private static DbSetting dbSetting = new DbSetting(60000, 7);

    /**
     * Defaults: QLP interval 28800000 and an exception gray cycle of 60000 with 1 part. The
     * upgrade cycle is also 60000 with 1 part.
     */
    private static GraySetting graySetting = new GraySetting(28800000, 60000, 1, 60000, 1);
    
    /**
     * 6*60*60000 evaluates to 21,600,000, with a local interval of 60000. This qlp value differs
     * from the 28800000 held in graySetting.qlp; the two are separate fields.
     */
    private static QlpSetting qlpSetting = new QlpSetting(6*60*60000, 60000);
    
    /**
     * All debug flags start false.
     */
    private static DebugSetting debugSetting = new DebugSetting(false,false,false, false);

    /**
     * 取得异常设置结构（支持不准确读取）
     * 
     * @return 异常设置结构
     */
    public static ExceptionSetting getExceptionSetting()
    {
        // The caller gets the shared object itself, not a copy. A later setExceptionSetting
        // replaces the static field but leaves any object a caller already holds unchanged.
        synchronized (SettingsManager.exceptionSetting)
        {
            return SettingsManager.exceptionSetting;
        }
    }

    /**
     * 取得公共设置结构（支持不准确读取）
     * 
     * @return 公共信息结构
     */
    public static CommonSetting getCommonSetting()
    {
        // Same contract as getExceptionSetting: the returned object is a fixed snapshot of all six
        // values.
        synchronized (SettingsManager.commonSetting)
        {
            return SettingsManager.commonSetting;
        }
    }
    
    public static UploadLimitSetting getUploadLimitSetting()
    {
        synchronized (SettingsManager.uploadLimitSetting)
        {
            return SettingsManager.uploadLimitSetting;
        }
    }

    /**
     * 取得DB处理的设置信息
     * 
     * @return 设置信息
     */
    public static DbSetting getDbSetting()
    {
        // Returns the current database limits. A caller that needs size and age together should
        // read both fields from one returned object rather than calling twice.
        synchronized (SettingsManager.dbSetting)
        {
            return SettingsManager.dbSetting;
        }
    }

    /**
     * 取得灰度测控设置信息
     * 
     * @return 灰度控制设置信息
     */
    public static GraySetting getGraySetting()
    {
        synchronized (SettingsManager.graySetting)
        {
            return SettingsManager.graySetting;
        }
    }
    
    public static QlpSetting getQlpSetting()
    {
        synchronized (SettingsManager.qlpSetting)
        {
            return SettingsManager.qlpSetting;
        }
    }

    // -------------------------------------------------------
    /**
     * 更新异常配置信息（为null时不更新）
     * 
     * @param exceptionSetting_
     *            异常设置信息
     */
    public static void setExceptionSetting(ExceptionSetting exceptionSetting_)
    {
        // The argument is logged before the null check, so passing null still writes "Update null"
        // to the log and then keeps the current setting.
        FeedbackLog.log("Update " + exceptionSetting_);
        if (exceptionSetting_ != null)
        {
            synchronized (SettingsManager.exceptionSetting)
            {
                FeedbackLog.debug("update ExceptionSetting");
                // The whole object is replaced, so every value in exceptionSetting_ takes effect
                // at once. Any value the caller did not mean to change must be copied from the
                // current object into the new one.
                SettingsManager.exceptionSetting = exceptionSetting_;
            }
        }
    }

    /**
     * 更新公共配置信息（为null时不更新）
     * 
     * @param commonSetting_
     *            公共信息
     */
    public static void setCommonSetting(CommonSetting commonSetting_)
    {
        FeedbackLog.log("Update " + commonSetting_);
        if (commonSetting_ != null)
        {
            synchronized (SettingsManager.commonSetting)
            {
                FeedbackLog.debug("update CommonSetting");
                // Readers that already fetched the old CommonSetting keep using it until they call
                // getCommonSetting again.
                SettingsManager.commonSetting = commonSetting_;
            }
        }
    }
    
    public static void setUploadLimitSetting(UploadLimitSetting s)
    {
        FeedbackLog.log("Update " + s);
        if (s != null)
        {
            synchronized (SettingsManager.uploadLimitSetting)
            {
                FeedbackLog.debug("update CommonSetting");
                // A null s was already filtered out above, so uploadLimitSetting never becomes
                // null through this method.
                SettingsManager.uploadLimitSetting = s;
            }
        }
    }

    /**
     * 更新DB处理配置信息（为null时不更新）
     * 
     * @param dbSetting
     *            DB处理信息
     */
    public static void setDbSetting(DbSetting dbSetting)
    {
        FeedbackLog.log("Update " + dbSetting);
        if (dbSetting != null)
        {
            synchronized (SettingsManager.dbSetting)
            {
                FeedbackLog.debug("update mDBSetting");
                // After this line getDbSetting returns the new object. The null check above means
                // the field is never cleared.
                SettingsManager.dbSetting = dbSetting;
            }
        }
    }

    /**
     * 更新灰度配置信息（为null时不更新）
     * 
     * @param g_setting_
     *            灰度控测信息
     */
    public static void setGraySetting(GraySetting g_setting_)
    {
        FeedbackLog.log("Update " + g_setting_);
        if (g_setting_ != null)
        {
            synchronized (SettingsManager.graySetting)
            {
                FeedbackLog.debug("update GraySetting");
                // Replaces both the exception and upgrade gray periods together, so a caller
                // updating only one pair must carry the other pair over from getGraySetting.
                SettingsManager.graySetting = g_setting_;
            }
        }
    }

    /**
     * 更新QLP配置信息（为null时不更新）
     * 
     * @param qlpSetting_
     *            QLP间隔设置
     */
    public static void setQlpSetting(QlpSetting qlpSetting_)
    {
        FeedbackLog.log("Update " + qlpSetting_);
        if (qlpSetting_ != null)
        {
            synchronized (SettingsManager.qlpSetting)
            {
                FeedbackLog.debug("update mRQDSetting");
                // A QlpSetting built with the one-argument constructor resets localSp to 60000
                // here, whatever value was in effect before.
                SettingsManager.qlpSetting = qlpSetting_;
            }
        }
    }
    
    /**
     * 更新调试配置信息（为null时不更新）
     * 
     * @param setting_
     *            调试开关设置
     */
    public static void setDebugSetting(DebugSetting setting_)
    {
            // Uses logFormat with %s, so a null argument is logged as "null" and then ignored by
            // the check below.
            FeedbackLog.logFormat("Deb Set %s", setting_);
        if ( setting_ != null)
        {
            synchronized (SettingsManager.debugSetting)
            {
                FeedbackLog.logFormat("Update Deb Set");
                // All four debug flags switch together with the new object.
                SettingsManager.debugSetting = setting_;
            }
        }
    }
}
