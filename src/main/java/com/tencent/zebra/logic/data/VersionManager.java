/*
 * Keeps the app's version numbers in a private preferences file and runs one-off upgrade steps
 * when they rise. init must run before the other methods, since it sets the context, handler,
 * current codes and preferences they read. saveVersions reads each stored version, hands old and
 * new values to an upgrade hook, then stores the current values, so each hook only acts on the
 * first launch after a change. Per-category content versions are written by the setters and read
 * back as one stVersions; push requests get all zeros instead.
 */
package com.tencent.zebra.logic.data;

import WMDBClientInterface.stVersions;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.tencent.mojime.R;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

public class VersionManager {
	public static final String PREFS_NAME = "prefs_versions";
	public static final String PREFS_PUSH_VERSION = "prefs_push_version";
	
	/**
	 * Value read when a key has never been stored; being below every real version code, a missing
	 * entry compares as older and so triggers every upgrade step.
	 */
	public static final int NO_VERSION = -1;

	public static final int DEFAULT_VERSION = 1;

	private static final String TAG = "VersionManager";

	private static VersionManager INSTANCE;

	private static final String ASSET_PATCH_DIR = "wm_patch";
	
	/**
	 * Compared with the stored preset version in saveVersions; raising this constant makes the
	 * next launch rebuild the local preset data once.
	 */
	private static final int LOCAL_PRESET_VERSION = 5;

	private Context context;

	private Handler handler;

	private static final String KEY_WM_CORE_VERSION = "prefs_wm_core_version";
	private static final String KEY_APP_VERSION = "prefs_app_version";
	private static final String KEY_LOCAL_PRESET_WM_VERSION = "prefs_local_preset_wm_version";

	/**
	 * Set equal to appVersionCode in init, so the stored core version moves in step with the app
	 * version code.
	 */
	private int latestVersion;
	private int appVersionCode;

	private static final String KEY_WM_VERSION = "prefs_wm_version";
	private static final String KEY_WM_RES_VERSION = "prefs_wm_res_version";
	private static final String KEY_FLASH_SCREEN_VERSION = "prefs_flash_screen_version";
	private static final String KEY_AD_VERSION = "prefs_ad_version";
	private static final String KEY_OP_VERSION = "prefs_op_version";
	private static final String KEY_WM_INT_VERSION = "prefs_wm_int_version";
	private static final String KEY_WM_ADV_VERSION = "prefs_wm_adv_version";
	
    /**
     * These are compared with the previously stored app version code in onAppVersionUpgrade2; each
     * cleanup runs when that old code is at or below its threshold.
     */
    private static final int UPGRADE_THRESHOLD_6 = 6;

    private static final int UPGRADE_THRESHOLD_10 = 10;

	private static final int UPGRADE_THRESHOLD_12 = 12;

    private static final int UPGRADE_THRESHOLD_17 = 17;

    private static final int UPGRADE_THRESHOLD_18 = 18;
	
	private SharedPreferences prefs;

	/**
	 * Creates the instance lazily; it has no preferences or context until init is called.
	 */
	public static VersionManager getInstance() {
		if (INSTANCE == null) {
			synchronized (VersionManager.class) {
				if (INSTANCE == null) {
					synchronized (VersionManager.class) {
						INSTANCE = new VersionManager();
					}
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Drops the context and the shared instance; the next getInstance returns a fresh object that
	 * needs init again.
	 */
	public void release() {
		this.context = null;
		INSTANCE = null;
	}

	/**
	 * The current app version code is read once here and used both as the app version and as
	 * latestVersion.
	 */
	public void init(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.appVersionCode = QPUtil.getAppVersionCode(context);
		this.latestVersion = appVersionCode;
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * True on a first run too, since a missing key reads as -1; for example a stored 12 against a
	 * current 13 gives true, and once saveVersions has stored 13 it gives false, so call this
	 * before saveVersions.
	 */
	public boolean isAppUpgrade() {
		return prefs.getInt(KEY_APP_VERSION, NO_VERSION) < appVersionCode;
	}

	public void saveVersions() {
		if (prefs != null) {
			// Every hook is given the old value before the editor below overwrites it; writing
			// first would make old and new equal and skip the upgrade work.
			int lastWMCoreVersion = prefs.getInt(KEY_WM_CORE_VERSION, NO_VERSION);
			onWmCoreVersionUpgrade(lastWMCoreVersion, latestVersion);
			// A missing app version reads as -1 here. A first run therefore passes both cleanup
			// thresholds and is reported as a first install, not as an upgrade.
			int lastAppVersion = prefs.getInt(KEY_APP_VERSION, NO_VERSION);
			onAppVersionUpgrade2(lastAppVersion, appVersionCode);
			int lastLocalPresetWMVersion = prefs.getInt(KEY_LOCAL_PRESET_WM_VERSION, NO_VERSION);
			// The new value is the fixed LOCAL_PRESET_VERSION, so a first run (-1 < 5) also
			// rebuilds the preset data.
			onLocalPresetVersionUpgrade(lastLocalPresetWMVersion, getLocalPresetVersion());
			SharedPreferences.Editor editor = prefs.edit().putInt(KEY_WM_CORE_VERSION, latestVersion) //
					.putInt(KEY_APP_VERSION, appVersionCode) //
					.putInt(KEY_LOCAL_PRESET_WM_VERSION, getLocalPresetVersion());
			// apply writes to disk asynchronously and exists only from Gingerbread on; older
			// systems fall back to the blocking commit.
			if (Util.hasGingerbread()) {
				editor.apply();
			} else {
				editor.commit();
			}
		}
	}

	private void onWmCoreVersionUpgrade(int oldVersion, int newVersion) {
		FileLogger.debug(TAG, "onWmCoreVersionUpgrade, oldVersion = " + oldVersion //
				+ ", newVersion = " + newVersion);
	}

	/**
	 * Runs the app-upgrade steps in order: first-install report, preference cleanups by threshold,
	 * asset patching, then the upgrade report.
	 */
	@SuppressWarnings("deprecation")
    private void onAppVersionUpgrade2(int oldVersion, int newVersion) {
        FileLogger.debug(TAG, "onAppVersionUpgrade(), oldVersion = " + oldVersion //
                + ", newVersion = " + newVersion);
        // 旧版本号为-1时按首次安装上报
        if (oldVersion == NO_VERSION) {
            ReportInfo reportInfo = ReportInfo.create(1, 2);
            reportInfo.setRefer(DataReport.getInstance().getLauchMode());
            DataReport.getInstance().report(reportInfo);
        }
        // 版本升级时，清除一些无用的记录
        if (oldVersion <= UPGRADE_THRESHOLD_6) {
            // 旧版本号不超过6时，清除上次选择的时间戳
            context.getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE).edit()
                    .remove("last_chosen_anni_time").commit(); 
        }
        if (oldVersion <= UPGRADE_THRESHOLD_10) {
            // 旧版本号不超过10时，清除缓存的版本信息和闪屏时间
            context.getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE).edit()
                    .remove("cur_ver_id").remove("push_ver")
                    .remove("recom_ver").remove("flash_ver")
                    .remove("scene_ver").remove("share_ver")
                    .remove("splash_start_time")
                    .remove("splash_end_time").commit();
            // The last watermark selection is held in a different preferences file, so it needs
            // its own editor.
            SharedPreferences.Editor editor = context.getSharedPreferences("setting_infos",
                    Context.MODE_PRIVATE).edit();
            // 清除上次的水印选择状态
            editor.remove("key_pref_wm_last_tid");
            editor.remove("key_pref_wm_last_sid");
            if (Util.hasGingerbread()) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
        // 旧版本不高于1.3时，用assets中的补丁文件覆盖已存在的旧文件
        if(null != context && oldVersion <= context.getResources().getInteger(R.integer.app_version_code_1_3)){
            try {
                String[] files = context.getAssets().list(ASSET_PATCH_DIR);
                int index = -1;
                File fileTo = null;
                for(String file: files){
                    FileLogger.debug(TAG, "onAppVersionUpgrade(), patch file = " + file
                            + ", check if need to patch or not");
                    if((index  = file.lastIndexOf(".")) != -1){
                        String recource = file.substring(0, index);
                        fileTo = new File(DataManager.STORY_CAM_DIR2 + File.separator  + recource + File.separator+file);
                        if(fileTo.exists()){
                            FileLogger.debug(TAG, "onAppVersionUpgrade(), old file exist = " + fileTo.getAbsolutePath() 
                                    + " patch with file = " + file
                                    + ", check if need to patch or not");
                            // The old file is deleted and recreated empty before copying; a failed
                            // copy is only printed and the loop goes on to the next asset.
                            fileTo.delete();
                            fileTo.createNewFile();
                            InputStream in = null;
                            FileOutputStream out = null;
                            try {
                                // Copies in 1 KB chunks until read returns -1 at end of stream.
                                byte[] data = new byte[1024];
                                int length = -1;
                                in= context.getAssets().open(ASSET_PATCH_DIR+File.separator+file);
                                out = new FileOutputStream(fileTo);
                                while((length = in.read(data)) != -1) {
                                    out.write(data, 0, length);
                                }
                                out.flush();
                                FileLogger.debug(TAG, "onAppVersionUpgrade(), file = " + fileTo.getAbsolutePath() 
                                        + " patch with asset patch file = " + file);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (in != null) in.close();
                                    if (out != null) out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }            
        }
        
        // Only a real upgrade is reported: a first install (-1) is excluded by the first test and
        // an equal or lower version by the second; e.g. old 12 and new 13 reports.
        if (oldVersion > 0 && oldVersion < newVersion) {
            ReportInfo reportInfo = ReportInfo.create(1, 5);
            reportInfo.setRefer(DataReport.getInstance().getLauchMode());
            DataReport.getInstance().report(reportInfo);
        }
	}

	/**
	 * When the stored preset version is lower, the handler set in init (if any) gets message
	 * 10038, then DataManager rebuilds the local preset data.
	 */
	private void onLocalPresetVersionUpgrade(int oldVersion, int newVersion) {

		FileLogger.debug(TAG, "onLocalPresetVersionUpgrade, oldVersion = " + oldVersion //
				+ ", newVersion = " + newVersion);
		if (oldVersion < newVersion) {
			if (handler != null) {
				handler.obtainMessage(10038).sendToTarget();
			}

			DataManager.getInstance().initLocalPreData();
		}
	}

	/**
	 * 获取最新的WMCore版本号
	 * @return 最新的WMCore的版本号
	 */
	public int getLatestVersion() {
		return latestVersion;
	}
	
	/**
	 * 获取最新的app的版本号
	 * @return 最新的app的版本号
	 */
	public int getAppVersionCode() {
		return appVersionCode;
	}

	/**
	 * 获取最新的本地预置内容的版本号
	 * @return 获取最新的本地预置内容的版本号
	 */
	public int getLocalPresetVersion() {
		return LOCAL_PRESET_VERSION;
	}

	/**
	 * A push request or a manager without preferences gets all eight versions as 0; otherwise each
	 * stored value is returned, with 0 for keys never written.
	 */
	protected stVersions getVersions(boolean isPush) {
		stVersions version = new stVersions();
		if (isPush || prefs == null) {
			version.setWatermarkVersion(0);
			version.setWmResourceVersion(0);
			version.setFlashSceenVersion(0);
			version.setAndroidPushVersion(0);
			version.setAdVersion(0);
			version.setOpVersion(0);
			version.setWatermarkVersionInt(0);
			version.setWatermarkVersionAdv(0);
		} else {
			if (prefs != null) {
				version.setWatermarkVersion(prefs.getInt(KEY_WM_VERSION, 0));
				version.setWmResourceVersion(prefs.getInt(KEY_WM_RES_VERSION, 0));
				version.setFlashSceenVersion(prefs.getInt(KEY_FLASH_SCREEN_VERSION, 0));
				version.setAndroidPushVersion(prefs.getInt(PREFS_PUSH_VERSION, 0));
				version.setAdVersion(prefs.getInt(KEY_AD_VERSION, 0));
				version.setOpVersion(prefs.getInt(KEY_OP_VERSION, 0));
				version.setWatermarkVersionInt(prefs.getInt(KEY_WM_INT_VERSION, 0));
				version.setWatermarkVersionAdv(prefs.getInt(KEY_WM_ADV_VERSION, 0));
			}
		}
		return version;
	}

	/**
	 * Writes seven of the eight versions; the resource version is not among them and is stored
	 * only by setWmResVersion. A null argument is ignored.
	 */
	protected void setVersions(stVersions version) {
		if (version == null) {
			return;
		}
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit().putInt(KEY_WM_VERSION, version.getWatermarkVersion()) //
					.putInt(KEY_FLASH_SCREEN_VERSION, version.getFlashSceenVersion()) //
					.putInt(PREFS_PUSH_VERSION, version.getAndroidPushVersion()) //
					.putInt(KEY_AD_VERSION, version.getAdVersion()) //
					.putInt(KEY_OP_VERSION, version.getOpVersion()) //
					.putInt(KEY_WM_INT_VERSION, version.getWatermarkVersionInt()) //
					.putInt(KEY_WM_ADV_VERSION, version.getWatermarkVersionAdv());
			// commit in background
			if (Util.hasGingerbread()) {
				editor.apply();
			} else {
				editor.commit();
			}
		}
	}

	/**
	 * The single-value setters use commit, which blocks until written, unlike the apply used by
	 * setVersions.
	 */
	protected void setWmResVersion(int version) {
		if (prefs != null) {
			prefs.edit().putInt(KEY_WM_RES_VERSION, version).commit();
		}
	}

	protected void setAdVersion(int version) {
		if (prefs != null) {
			prefs.edit().putInt(KEY_AD_VERSION, version).commit();
		}
	}

	protected void setOpVersion(int version) {
		if (prefs != null) {
			prefs.edit().putInt(KEY_OP_VERSION, version).commit();
		}
	}

	protected void setFlashScreenVersion(int version) {
		if (prefs != null) {
			prefs.edit().putInt(KEY_FLASH_SCREEN_VERSION, version).commit();
		}
	}

	// type: 0 普通水印, 1 网络水印, 2 广告水印
	protected void setWmVersionByType(int type, int version) {
		if (prefs != null) {
			if (type == 0) {
				prefs.edit().putInt(KEY_WM_VERSION, version).commit();
			} else if (type == 1) {
				prefs.edit().putInt(KEY_WM_INT_VERSION, version).commit();
			} else if (type == 2) {
				prefs.edit().putInt(KEY_WM_ADV_VERSION, version).commit();
			}
		}
	}

	/**
	 * Stored under the public PREFS_PUSH_VERSION key, which getVersions reads back as the Android
	 * push version.
	 */
	protected void setPushVersion(int version) {
		if (prefs != null) {
			prefs.edit().putInt(PREFS_PUSH_VERSION, version).commit();
		}
	}

	/**
	 * The new theme selection from the configuration service; see DataManager.requestConfiguration.
	 */
	public void requestDemotionData(String imei, com.tencent.zebra.logic.filter.LoadCallback callback) {
		DataManager.getInstance().requestConfiguration(imei, callback);
	}

	/**
	 * The app-update check with the given request fields; see DataManager.checkAppUpdate.
	 */
	public void requestConfiguration(List<NameValuePair> params, com.tencent.zebra.logic.model.LoadCallback callback) {
		DataManager.getInstance().checkAppUpdate(params, callback);
	}
}
