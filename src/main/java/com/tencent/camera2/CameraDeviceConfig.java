/*
 * Holds per-device camera workarounds. It matches the running device's model string against XML
 * tables bundled as assets, copies the matched device type's attributes into the
 * CameraFeatureManager singleton, and stores them as strings in the deviceConfig_Preference
 * SharedPreferences so that loadConfigFromPrefs can restore them later. detectDeviceType has to
 * run before saveConfigToPrefs, because saving does nothing while the singleton's device type is
 * null; init runs detection and then either saving or partial-model matching. Other methods read
 * the CPU maximum frequency, the data-partition size and the preview pixel count to decide whether
 * the front-camera filter is closed. The methods are static and share state mainly through the
 * singleton and the preference file.
 */
package com.tencent.camera2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.tencent.bitmaputil.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CameraDeviceConfig {
	/**
	 * Each of these string constants has a value equal to its own name, and serves two roles: it
	 * is an attribute name read from the device-type XML and the key under which that attribute's
	 * raw text is stored in SharedPreferences. Changing a value changes both the asset format and
	 * the stored key, so the XML assets and preferences already saved on devices would no longer
	 * match.
	 */
	private static final String frontCameraReverseOritationWithFilter ="frontCameraReverseOritationWithFilter";
	private static final String frontCameraChangeOritationNoFilter="frontCameraChangeOritationNoFilter";
	private static final String pictureTakenRotate_MX="pictureTakenRotate_MX";
	private static final String pictureTakenRotate90_M9="pictureTakenRotate90_M9";
	private static final String zoomSupport="zoomSupport";
	private static final String equalPicAndPreviewSize="equalPicAndPreviewSize";
	private static final String clearPreviewCallback="clearPreviewCallback";
	private static final String useOriginalCamera="useOriginalCamera";
	private static final String useLargePreviewDiff="useLargePreviewDiff";
	private static final String frontCameraAdjust_U9200 = "frontCameraAdjust_U9200";
	private static final String playShutterBySoundPool = "playShutterBySoundPool";
	private static final String puzzleSizeAdjust = "puzzleSizeAdjust";			
	private static final String frontCameraReverseOritationAbove4="frontCameraReverseOritationAbove4";
	private static final String backCameraReverseOritationAbove4="backCameraReverseOritationAbove4";
	private static final String frontCameraCloseFlash="frontCameraCloseFlash";
	private static final String moto22SupportFrontCamera="moto22SupportFrontCamera";
	private static final String frontCameraAdjust_me860_22="frontCameraAdjust_me860_22";
	private static final String frontCameraAdjust_me860_23="frontCameraAdjust_me860_23";
	private static final String pictureTakenRotate90_moto_22="pictureTakenRotate90_moto_22";
	private static final String useSystemSound="useSystemSound";
	private static final String useMediaSound="useMediaSound";
	private static final String useRingSound="useRingSound";
	private static final String useOrignialAlways="useOrignialAlways";
	private static final String useEpsilon="useEpsilon";
	private static final String degradeVersion4="degradeVersion4";

	/**
	 * Attribute name read from tags in both model.xml and partmatch.xml; its value is one model
	 * fragment or a comma-separated list of fragments.
	 */
	private static final String model = "model";
	/**
	 * Boolean attributes and preferences are decoded with equals(trueValue), so only the exact,
	 * case-sensitive text "true" yields true; "TRUE", "1" or "yes" all decode as false.
	 */
	public static final String trueValue = "true";
	
	/**
	 * Integer attributes in this group and the ones below are parsed with Integer.valueOf before
	 * use, unlike the boolean flags, which are compared as text.
	 */
	private static final String backPhotoRotateDegree_40_180="backPhotoRotateDegree_40_180";
	private static final String backPhotoRotateDegree_40_270="backPhotoRotateDegree_40_270";
	private static final String frontPhotoRotateDegree_40_0="frontPhotoRotateDegree_40_0";
	private static final String frontPhotoRotateDegree_40_90="frontPhotoRotateDegree_40_90";
	private static final String frontPhotoRotateDegree_40_180="frontPhotoRotateDegree_40_180";
	private static final String frontPhotoRotateDegree_40_270="frontPhotoRotateDegree_40_270";
	
	private static final String backPhotoRotateDegree_23_0="backPhotoRotateDegree_23_0";
	private static final String backPhotoRotateDegree_23_90="backPhotoRotateDegree_23_90";
	private static final String backPhotoRotateDegree_23_180="backPhotoRotateDegree_23_180";
	private static final String backPhotoRotateDegree_23_270="backPhotoRotateDegree_23_270";
	private static final String frontPhotoRotateDegree_23_0="frontPhotoRotateDegree_23_0";
	private static final String frontPhotoRotateDegree_23_90="frontPhotoRotateDegree_23_90";
	private static final String frontPhotoRotateDegree_23_180="frontPhotoRotateDegree_23_180";
	private static final String frontPhotoRotateDegree_23_270="frontPhotoRotateDegree_23_270";

	private static final String frontNeedFlip="frontNeedFlip";
	private static final String s3Focus="s3Focus";
	private static final String unsupportGles20 = "unsupportGles20";
	
	private static final String useCpuAddFrame = "useCpuAddFrame";
	private static final String needResetSound = "needResetSound";
	
	private static final String delayStartPreview = "delayStartPreview";
	private static final String startPreviewSync = "startPreviewSync";
	
	private static final String disenableCancelAutoFocus = "disenableCancelAutoFocus";
	/**
	 * Set only in copyConfigAssets to the app's private files directory; no other method here
	 * reads it.
	 */
	private static File filesDir;
	
    /**
     * Preference key under which saveConfigToPrefs stores the matched device-type tag name and
     * from which loadConfigFromPrefs restores it.
     */
    private static final String devicetype = "devicetype";
    
	private static final String frontCameraPreviewRotate90="frontCameraPreviewRotate90";
	private static final String gpuTexture2DLitter12="gpuTexture2DLitter12";
	private static final String gpuWorkaroundForTU880="gpuWorkaroundForTU880";
	private static final String blueScreen="blueScreen";
	private static final String useCPUDecodeYUV="useCPUDecodeYUV";
	private static final String notCancelFocus="notCancelFocus";
	private static final String frontCameraEnabled="frontCameraEnabled";
	private static final String frontPreviewSize="frontPreviewSize";
	private static final String enabledTouchPictureTips="enabledTouchPictureTips";
	private static final String notUseSurfaceTexture = "notUseSurfaceTexture";

	private static final String frontNeedToFlip="frontNeedToFlip";
	
	private static final String frontPreviewOrientation23="frontPreviewOrientation23";
	private static final String previewOrientation23="previewOrientation23";
	private static final String cancelAutoFocusAfterTaptoFocus = "cancelAutoFocusAfterTaptoFocus";
	private static final String highCapabilityGPU = "highCapabilityGPU";
	private static final String useCopySurfaceTexture = "useCopySurfaceTexture";
	private static final String ignorePicSize = "ignorePicSize";
	private static final String noFrontCamera = "noFrontCamera";
	private static final String forceAreaFocus = "forceAreaFocus";
	
	private static final String adjustOrientation_0 = "adjustOrientation_0";
	private static final String adjustOrientation_90 = "adjustOrientation_90";
	private static final String adjustOrientation_180 = "adjustOrientation_180";
	private static final String adjustOrientation_270 = "adjustOrientation_270";

	private static final String backPhotoRotateDegree_40_0="backPhotoRotateDegree_40_0";
	private static final String backPhotoRotateDegree_40_90="backPhotoRotateDegree_40_90";

	
	//app内部使用常量
	public static final int statusOk = 20000;
	public static final int statusAccepted = 20001;
	public static final int statusRetry = 20002;
	public static final int statusTimeout = 20003;
	
	/**
	 * Name of the single SharedPreferences file used by every read and write in this class, so all
	 * the keys above share one namespace.
	 */
	public static final String devicePreferenceName = "deviceConfig_Preference";
	/**
	 * Set to true by saveConfigToPrefs once a device type has been matched and its attributes
	 * written.
	 */
	public static final String deviceConfigSaved = "deviceconfig_saved";

	/**
	 * Boolean key that init clears through clearCameraDaemonsUsed and markCameraDaemonsUsed sets.
	 */
	public static final String camerademonsUsed = "camerademons_used";

	/**
	 * Stores the versionName from getAppVersion at the moment the device config was saved.
	 */
	public static final String appVersion = "app_version";
	/**
	 * Integer key written by saveCameraStartFlag with whatever value the caller passes.
	 */
	public static final String cameraStartFlag = "camera_start_flag";
	
	
	/**
	 * Public because other classes use it as a preference key; this class writes it from
	 * applyFrontFilterRule, matchPartModel and saveConfigToPrefs.
	 */
	public static final String closeFrontFilter = "closeFrontFilter";
	/**
	 * Pixel-count thresholds for preview sizes: pixelLimitLow is 320*240*2 = 153600. For example,
	 * 640x480 gives 307200, which is above the low limit and below the high limit of 384000.
	 */
	private static final long pixelLimitHigh = 384000;
	private static final long pixelLimitLow = 320 * 240 *2;
	/**
	 * CPU thresholds in kHz, the unit of the cpufreq file read by getCpuMaxFreq: 800000 kHz is 800
	 * MHz and 600000 kHz is 600 MHz.
	 */
	private static final long cpuFreqHigh = 800000;
	private static final long cpuFreqLow = 600000;
	/**
	 * Megabyte thresholds; in this class they are compared with getStorageSizeMb, the total size
	 * of the data partition.
	 */
	private static final long memoryHighMb = 512;
	private static final long memoryLowMb = 256;

	private static final String falseValue = "false";
	/**
	 * Preference-only key: matchPartModel writes it and loadConfigFromPrefs reads it, and the
	 * device-type XML parse never touches it.
	 */
	private static final String partMatch = "partMatch";
	private static final String restrictPreviewData = "restrictPreviewData";
	private static final String supportAutoFocus = "supportAutoFocus";
	private static final String openFlashMode = "openFlashMode";
	private static final String delayDisplayGSLView = "delayDisplayGSLView";
	private static final String previewOritationNegative90 = "previewOritationNegative90";
	private static final String closeAutoFocusBeforeRelease = "closeAutoFocusBeforeRelease";
	/**
	 * Startup sequence. It first resolves the device type from model.xml and then branches on the
	 * singleton's closeFrontFilter flag: if it is set, the matched type's attributes are saved;
	 * otherwise partmatch.xml is checked for a partial model match.
	 */
	public static void init(Context context){
	    
	    // Logs the model string as both the tag and the message at error level, so it appears even
	    // when lower log levels are filtered.
	    Log.e(CameraFeatureManager.model, CameraFeatureManager.model);
	    CameraDeviceConfig.detectDeviceType(context, CameraFeatureManager.model);
	    
	   // When the device type is null, saveConfigToPrefs returns at once, so in this branch an
	   // unmatched device saves nothing.
	   if(CameraFeatureManager.getInstance().isCloseFrontFilter() == true)
	   {
		   saveConfigToPrefs(context);
	   }
	   else
	   {
		   CameraDeviceConfig.matchPartModel(context, CameraFeatureManager.device, CameraFeatureManager.model);
	   }
		
	    // This reads the flag again instead of reusing the earlier result, because
	    // saveConfigToPrefs can overwrite closeFrontFilter from the device-type attribute of the
	    // same name. A device whose XML sets it to false therefore still has its daemon flag
	    // cleared.
	    if(CameraFeatureManager.getInstance().isCloseFrontFilter() == false)
	    {
	      CameraDeviceConfig.clearCameraDaemonsUsed(context);
	    }
	    
	
		
	}

	/**********
	 * 判断是否是低配置机器
	 * 
	 * @return flag: false,低配置机器 ，true,非低配置机器
	 */
	public static boolean isCameraSupported(Context context,String trysize,String model,int width,int height){
		// Starts as true and is lowered only inside the unmatched-device branch below. A device
		// found in model.xml, or partially matched, is reported as supported without any hardware
		// checks.
		boolean flag = true;

		// Device-type detection reruns on every call and replaces the singleton's device type,
		// resetting it to null when no model.xml entry matches.
		CameraDeviceConfig.detectDeviceType(context,CameraFeatureManager.model);
		// Hardware checks apply only to devices that model.xml does not know. A matched type skips
		// everything below and returns true.
		if(CameraFeatureManager.getInstance().getDeviceType() == null)
		{
		   CameraDeviceConfig.matchPartModel(context, CameraFeatureManager.device, CameraFeatureManager.model);

		// matchPartModel only ever sets partMatch to true, so a true left on the singleton by an
		// earlier call also takes this branch.
		if(CameraFeatureManager.getInstance().isPartMatch() == true)
		{
			flag = true;
		}
		//动态判断
		else if(CameraFeatureManager.getInstance().isCloseFrontFilter() == false && com.tencent.gallery.config.CameraModeConfig.filterSupported == true)
		{
			// Filter enabled and supported: requires at least 380 MB of data-partition size and at
			// least 800000 kHz CPU. For example, 16000 MB with a 600000 kHz CPU fails the second
			// test, so flag becomes false. When the filter is supported but already closed,
			// neither this branch nor the next runs and flag stays true.
			if(CameraDeviceConfig.getStorageSizeMb() < 380L || Long.parseLong(CameraDeviceConfig.getCpuMaxFreq()) < cpuFreqHigh)
			{
			  flag = false;
			}
		}
		//静态判断
		else if(com.tencent.gallery.config.CameraModeConfig.filterSupported == false)
		{
			// Filter not supported: only the 380 MB storage floor is checked and the CPU frequency
			// is ignored.
			if(CameraDeviceConfig.getStorageSizeMb() < 380L)
			{
			 flag = false;
			}
		}
		}
		// Note that true here means the device is not treated as low-end.
		return flag;
	}
	
	/**
	 * Decides once from preview size and hardware whether the front filter stays on, and writes
	 * the decision to both the singleton and preferences. It does nothing if the filter is already
	 * closed, so once closed it is never reopened here.
	 */
	public static void applyFrontFilterRule(int width,int height,Context context)
	{
		if(CameraFeatureManager.getInstance().isCloseFrontFilter() == false)
		{
	       if (CameraFeatureManager.getInstance().isCloseFrontFilter() == false && com.tencent.gallery.config.CameraModeConfig.filterSupported == true)
	       {
		       // All three conditions must hold to keep the filter: a preview of more than 153600
		       // pixels, at least 512 MB of storage and at least 800000 kHz. For example, 640x480
		       // = 307200 on a 4096 MB, 1200000 kHz device keeps it; 320x240 = 76800 closes it
		       // regardless of hardware.
		       if (width*height > pixelLimitLow && CameraDeviceConfig.getStorageSizeMb() >= memoryHighMb && Long.parseLong(CameraDeviceConfig.getCpuMaxFreq()) >= cpuFreqHigh)
		       {
			      CameraFeatureManager.getInstance().setCloseFrontFilter(false);
			      CameraDeviceConfig.putStringPref(context, CameraDeviceConfig.closeFrontFilter, CameraDeviceConfig.falseValue);
		       }
		       else
		       {
			      // Closing the filter also sets notUseSurfaceTexture and persists both flags, so
			      // a later loadConfigFromPrefs restores the same pair.
			      CameraFeatureManager.getInstance().setCloseFrontFilter(true);
			      CameraFeatureManager.getInstance().setNotUseSurfaceTexture(true);
			      CameraDeviceConfig.putStringPref(context, CameraDeviceConfig.notUseSurfaceTexture, CameraDeviceConfig.trueValue);
			      CameraDeviceConfig.putStringPref(context, CameraDeviceConfig.closeFrontFilter, CameraDeviceConfig.trueValue);
		       }
	        }
		 }
	}

	/**********
	 * 分辨率调节
	 * 
	 * @param width,height
	 * @return void
	 */
	public static void adjustPreviewByPixels(int width,int height){
		// Adjusts only the in-memory flag; unlike applyFrontFilterRule, nothing is written to
		// preferences. The flag can only move from open to closed here.
		if(CameraFeatureManager.getInstance().isCloseFrontFilter() == false)
		{
		  // Small previews (at most 153600 pixels) close the filter if either storage is below 256
		  // MB or the CPU is below 600000 kHz. For example, 320x240 = 76800 with 200 MB storage
		  // closes it.
		  if((width * height) <= pixelLimitLow && (CameraDeviceConfig.getStorageSizeMb() < memoryLowMb || Long.parseLong(CameraDeviceConfig.getCpuMaxFreq()) < cpuFreqLow))
		   {
			 CameraFeatureManager.getInstance().setCloseFrontFilter(true);
		   }

		  // Large previews (at least 384000 pixels) close the filter under the stricter limits of
		  // 512 MB or 800000 kHz. For example, 640x600 = 384000 with a 700000 kHz CPU closes it.
		  // Sizes strictly between 153600 and 384000 pixels match neither rule and leave the flag
		  // unchanged.
		  if((width * height) >= pixelLimitHigh && (CameraDeviceConfig.getStorageSizeMb() < memoryHighMb || Long.parseLong(CameraDeviceConfig.getCpuMaxFreq()) < cpuFreqHigh))
		  {
			CameraFeatureManager.getInstance().setCloseFrontFilter(true);
		  }
		}
	}
	
	/**
	 * For each of the three XML assets, it writes a plain copy into the app's private files
	 * directory through writeFile and then has ConfigCipher produce an "encrypt_"-prefixed copy
	 * beside it. The path built from getParent and getName is the files directory itself, which is
	 * where openFileOutput writes. If an asset cannot be opened, result stays null and writeFile's
	 * own catch absorbs the failure.
	 */
	private static void copyConfigAssets(Context context) {
		String[] files = { "model.xml", "devicetype.xml", "partmatch.xml" };
		for (int i = 0; i < files.length; i++) {
			String result = null;
			try {
				InputStream is = context.getAssets().open(files[i]);
				result = readStream(is);
			} catch (Exception e) {

			}
			filesDir = context.getFilesDir();
			String path = filesDir.getParent() + File.separator
					+ filesDir.getName();
			String source = path + File.separator + files[i];
			String dest = path + File.separator + "encrypt_" + files[i];
			writeFile(context, files[i], result);
			com.tencent.camera2.crypto.ConfigCipher.encryptFile(source, dest);
		}
	}
	
	public static void saveConfigToPrefs(Context context) {
		CameraFeatureManager cf = CameraFeatureManager.getInstance();
		// Without a matched device type there is no tag to look for, so nothing is parsed and
		// deviceConfigSaved is not set.
		if(cf.getDeviceType() == null)
		{
		    return ;
		}
		// Every put below goes through this one editor and reaches storage in the single commit at
		// the end of the method.
		SharedPreferences prefs = context.getSharedPreferences(devicePreferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		InputStream is;
		try {
			String result;
			// useEncryptedConfig is true, so the encrypted asset is decrypted in memory and the
			// plain devicetype.xml branch does not run.
			if(useEncryptedConfig){
				result = new String(com.tencent.camera2.crypto.ConfigCipher.decrypt(context.getAssets().open(
						"encrypt_devicetype.xml")));
			}
			else{
				is = context.getAssets().open("devicetype.xml");
				result = readStream(is);
			}

			// The whole document is parsed from an in-memory string, so no asset stream stays open
			// during the loop.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(result));
			// The pull parser starts at START_DOCUMENT. Each pass handles the current event and
			// then advances with next(), and reaching END_DOCUMENT sets end so the loop stops.
			// Event types without a case, such as TEXT, fall through the switch untouched.
			int eventCode = xmlPullParser.getEventType();
			boolean end = false;
			while (!end) {
				// 像这样用个死循环，每一次让解析指针下移，如果指针指向结尾，则停止解析
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = xmlPullParser.getName();
					// Tag names are compared exactly with the device type that detectDeviceType
					// copied from model.xml. If several tags share that name, each is applied in
					// document order and later attribute values overwrite earlier ones.
					if (cf.getDeviceType().equals(tagName)) {
						// Each block below follows one pattern: an absent attribute leaves the
						// singleton field and the stored preference unchanged; a present one sets
						// the field and stores the raw attribute text under the same key, for
						// loadConfigFromPrefs to decode again.
						if (xmlPullParser.getAttributeValue(null, restrictPreviewData) != null) {
							Logger.debug("", restrictPreviewData);
							cf.setRestrictPreviewData(xmlPullParser.getAttributeValue(null,
									restrictPreviewData).equals(trueValue));
							ed.putString(restrictPreviewData,
									xmlPullParser.getAttributeValue(null,
											restrictPreviewData));
						}
						
						if (xmlPullParser.getAttributeValue(null, supportAutoFocus) != null) {
							Logger.debug("", supportAutoFocus);
							cf.setSupportAutoFocus(xmlPullParser.getAttributeValue(null,
									supportAutoFocus).equals(trueValue));
							ed.putString(supportAutoFocus,
									xmlPullParser.getAttributeValue(null,
											supportAutoFocus));
						}
						if (xmlPullParser.getAttributeValue(null,
								closeFrontFilter) != null) {
							Logger.debug("", closeFrontFilter);
							cf.setCloseFrontFilter(xmlPullParser.getAttributeValue(null,
									closeFrontFilter).equals(trueValue));
							ed.putString(closeFrontFilter,
									xmlPullParser.getAttributeValue(null,
											closeFrontFilter));
						}

						if (xmlPullParser.getAttributeValue(null,
								delayDisplayGSLView) != null) {
							Logger.debug("", delayDisplayGSLView);
							cf.setDelayDisplayGSLView(xmlPullParser.getAttributeValue(null,
									delayDisplayGSLView).equals(trueValue));
							ed.putString(delayDisplayGSLView,
									xmlPullParser.getAttributeValue(null,
											delayDisplayGSLView));
						}

						if (xmlPullParser.getAttributeValue(null,
								frontCameraReverseOritationWithFilter) != null) {
							Logger.debug("", frontCameraReverseOritationWithFilter);
							cf.setFrontCameraReverseOritationWithFilter(xmlPullParser.getAttributeValue(null,
									frontCameraReverseOritationWithFilter)
									.equals(trueValue));
							ed.putString(frontCameraReverseOritationWithFilter,
									xmlPullParser.getAttributeValue(
											null,
											frontCameraReverseOritationWithFilter));
						}

						if (xmlPullParser.getAttributeValue(null, zoomSupport) != null) {
							Logger.debug("", zoomSupport);
							cf.setZoomSupport(xmlPullParser.getAttributeValue(null,
									zoomSupport).equals(trueValue));
							ed.putString(zoomSupport,
									xmlPullParser.getAttributeValue(null,
											zoomSupport));
						}

						if (xmlPullParser.getAttributeValue(null,equalPicAndPreviewSize) != null) {
							Logger.debug("", equalPicAndPreviewSize);
							cf.setEqualPicAndPreviewSize(xmlPullParser.getAttributeValue(null,
									equalPicAndPreviewSize).equals(trueValue));
							ed.putString(equalPicAndPreviewSize,
									xmlPullParser.getAttributeValue(null,
											equalPicAndPreviewSize));
						}
						if (xmlPullParser.getAttributeValue(null, useLargePreviewDiff) != null) {
							Logger.debug("", useLargePreviewDiff);
							cf.setUseLargePreviewDiff(xmlPullParser.getAttributeValue(null,
									useLargePreviewDiff).equals(trueValue));
							ed.putString(useLargePreviewDiff,
									xmlPullParser.getAttributeValue(null,
											useLargePreviewDiff));
						}
						if (xmlPullParser.getAttributeValue(null, clearPreviewCallback) != null) {
							Logger.debug("", clearPreviewCallback);
							cf.setClearPreviewCallback(xmlPullParser.getAttributeValue(null,
									clearPreviewCallback).equals(trueValue));
							ed.putString(clearPreviewCallback,
									xmlPullParser.getAttributeValue(null,
											clearPreviewCallback));
						}

						if (xmlPullParser.getAttributeValue(null, useOriginalCamera) != null) {
							Logger.debug("", useOriginalCamera);
							cf.setUseOriginalCamera(xmlPullParser.getAttributeValue(null,
									useOriginalCamera).equals(trueValue));
							ed.putString(useOriginalCamera,
									xmlPullParser.getAttributeValue(null,
											useOriginalCamera));
						}

						if (xmlPullParser.getAttributeValue(null,
								puzzleSizeAdjust) != null) {
							Logger.debug("", puzzleSizeAdjust);
							cf.setPuzzleSizeAdjust(xmlPullParser.getAttributeValue(null,
									puzzleSizeAdjust).equals(trueValue));
							ed.putString(puzzleSizeAdjust,
									xmlPullParser.getAttributeValue(null,
											puzzleSizeAdjust));
						}
						if (xmlPullParser.getAttributeValue(null,
								frontCameraCloseFlash) != null) {
							Logger.debug("", frontCameraCloseFlash);
							cf.setFrontCameraCloseFlash(xmlPullParser.getAttributeValue(null,
									frontCameraCloseFlash).equals(trueValue));
							ed.putString(frontCameraCloseFlash,
									xmlPullParser.getAttributeValue(null,
											frontCameraCloseFlash));
						}
						if (xmlPullParser.getAttributeValue(null,moto22SupportFrontCamera) != null) {
							Logger.debug("", moto22SupportFrontCamera);
							cf.setMoto22SupportFrontCamera(xmlPullParser.getAttributeValue(null,
									moto22SupportFrontCamera).equals(trueValue));
							ed.putString(moto22SupportFrontCamera,
									xmlPullParser.getAttributeValue(null,
											moto22SupportFrontCamera));
						}
						if (xmlPullParser.getAttributeValue(null,frontCameraAdjust_me860_22) != null) {
							Logger.debug("", frontCameraAdjust_me860_22);
							cf.setFrontCameraAdjustMe860_22(xmlPullParser.getAttributeValue(null,
									frontCameraAdjust_me860_22).equals(trueValue));
							ed.putString(frontCameraAdjust_me860_22,
									xmlPullParser.getAttributeValue(null,
											frontCameraAdjust_me860_22));
						}
						
						if (xmlPullParser.getAttributeValue(null,useSystemSound) != null) {
							Logger.debug("", useSystemSound);
							cf.setUseSystemSound(xmlPullParser.getAttributeValue(null,
									useSystemSound).equals(trueValue));
							ed.putString(useSystemSound,
									xmlPullParser.getAttributeValue(null,
											useSystemSound));
						}
						
						if (xmlPullParser.getAttributeValue(null,useMediaSound) != null) {
							Logger.debug("", useMediaSound);
							cf.setUseMediaSound(xmlPullParser.getAttributeValue(null,
									useMediaSound).equals(trueValue));
							ed.putString(useMediaSound,
									xmlPullParser.getAttributeValue(null,
											useMediaSound));
						}
						
						
						if (xmlPullParser.getAttributeValue(null, useRingSound) != null) {
							Logger.debug("", useRingSound);
							cf.setUseRingSound(xmlPullParser.getAttributeValue(null,
									useRingSound).equals(trueValue));
							ed.putString(useRingSound,
									xmlPullParser.getAttributeValue(null,
											useRingSound));
						}
						
						
						if (xmlPullParser.getAttributeValue(null, useEpsilon) != null) {
							Logger.debug("", useEpsilon);
							cf.setUseEpsilon(xmlPullParser.getAttributeValue(null,
									useEpsilon).equals(trueValue));
							ed.putString(useEpsilon,
									xmlPullParser.getAttributeValue(null,
											useEpsilon));
						}
						
						if (xmlPullParser.getAttributeValue(null, frontCameraPreviewRotate90) != null) {
							Logger.debug("", frontCameraPreviewRotate90);
							cf.setFrontCameraPreviewRotate90(xmlPullParser.getAttributeValue(null,
									frontCameraPreviewRotate90).equals(trueValue));
							ed.putString(frontCameraPreviewRotate90,
									xmlPullParser.getAttributeValue(null,
											frontCameraPreviewRotate90));
						}
						if (xmlPullParser.getAttributeValue(null, gpuWorkaroundForTU880) != null) {
							Logger.debug("", gpuWorkaroundForTU880);
							cf.setGpuWorkaroundForTU880(xmlPullParser.getAttributeValue(null,
									gpuWorkaroundForTU880).equals(trueValue));
							ed.putString(gpuWorkaroundForTU880,
									xmlPullParser.getAttributeValue(null,
											gpuWorkaroundForTU880));
						}
						
						if (xmlPullParser.getAttributeValue(null, blueScreen) != null) {
							Logger.debug("", blueScreen);
							cf.setBlueScreen(xmlPullParser.getAttributeValue(null,
									blueScreen).equals(trueValue));
							ed.putString(blueScreen,
									xmlPullParser.getAttributeValue(null, blueScreen));
						}
						
						if (xmlPullParser.getAttributeValue(null, useCPUDecodeYUV) != null) {
							Logger.debug("", useCPUDecodeYUV);
							cf.setUseCPUDecodeYUV(xmlPullParser.getAttributeValue(null,
									useCPUDecodeYUV).equals(trueValue));
							ed.putString(useCPUDecodeYUV,
									xmlPullParser.getAttributeValue(null, useCPUDecodeYUV));
						}
						
						
						// Stored as a raw string on both the singleton and preferences, with no
						// parsing; ignorePicSize below is handled the same way.
						if (xmlPullParser.getAttributeValue(null, frontPreviewSize) != null) {
							Logger.debug("", notCancelFocus);
							cf.setFrontPreviewSize(xmlPullParser.getAttributeValue(null, frontPreviewSize));
							ed.putString(frontPreviewSize,
									xmlPullParser.getAttributeValue(null, frontPreviewSize));
						}
						if (xmlPullParser.getAttributeValue(null, frontCameraEnabled) != null) {
							Logger.debug("", frontCameraEnabled);
							cf.setFrontCameraEnabled(xmlPullParser.getAttributeValue(null,
									frontCameraEnabled).equals(trueValue));
							ed.putString(frontCameraEnabled,
									xmlPullParser.getAttributeValue(null, frontCameraEnabled));
						}
						
						if (xmlPullParser.getAttributeValue(null, enabledTouchPictureTips) != null) {
							Logger.debug("", enabledTouchPictureTips);
							cf.setEnabledTouchPictureTips(xmlPullParser.getAttributeValue(null,
									enabledTouchPictureTips).equals(trueValue));
							ed.putString(enabledTouchPictureTips,
									xmlPullParser.getAttributeValue(null, enabledTouchPictureTips));
						}
						
						if (xmlPullParser.getAttributeValue(null, notUseSurfaceTexture) != null) {
							Logger.debug("", notUseSurfaceTexture);
							cf.setNotUseSurfaceTexture(xmlPullParser.getAttributeValue(null,
									notUseSurfaceTexture).equals(trueValue));
							ed.putString(notUseSurfaceTexture,
									xmlPullParser.getAttributeValue(null, notUseSurfaceTexture));
						}
						
						// Integer attributes are parsed inside try. A non-numeric value such as
						// "abc" makes Integer.valueOf throw before either the setter or putString
						// runs, so neither the singleton nor preferences change for that key and
						// parsing carries on with the next attribute.
						if (xmlPullParser.getAttributeValue(null, frontPreviewOrientation23) != null) {
							Logger.debug("", frontPreviewOrientation23);
							try{
							cf.setFrontPreviewOrientation23(Integer.valueOf(xmlPullParser.getAttributeValue(null, frontPreviewOrientation23)));
							ed.putString(frontPreviewOrientation23,
									xmlPullParser.getAttributeValue(null, frontPreviewOrientation23));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, previewOrientation23) != null) {
							Logger.debug("", previewOrientation23);
							try{
							cf.setPreviewOrientation23(Integer.valueOf(xmlPullParser.getAttributeValue(null, previewOrientation23)));
							ed.putString(previewOrientation23,
									xmlPullParser.getAttributeValue(null, previewOrientation23));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_40_0) != null) {
							Logger.debug("", backPhotoRotateDegree_40_0);
							try{
							cf.setBackPhotoRotateDegree40_0(Integer.valueOf(xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_40_0)));
							ed.putString(backPhotoRotateDegree_40_0,
									xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_40_0));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_40_90) != null) {
							Logger.debug("", backPhotoRotateDegree_40_90);
							try{
							cf.setBackPhotoRotateDegree40_90(Integer.valueOf(xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_40_90)));
							ed.putString(backPhotoRotateDegree_40_90,
									xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_40_90));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						
						
						if (xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_40_180) != null) {
							Logger.debug("", backPhotoRotateDegree_40_180);
							try{
							cf.setBackPhotoRotateDegree40_180(Integer.valueOf(xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_40_180)));
							ed.putString(backPhotoRotateDegree_40_180,
									xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_40_180));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_40_270) != null) {
							Logger.debug("", backPhotoRotateDegree_40_270);
							try{
							cf.setBackPhotoRotateDegree40_270(Integer.valueOf(xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_40_270)));
							ed.putString(backPhotoRotateDegree_40_270,
									xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_40_270));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_40_0) != null) {
							Logger.debug("", frontPhotoRotateDegree_40_0);
							try{
							cf.setFrontPhotoRotateDegree40_0(Integer.valueOf(xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_40_0)));
							ed.putString(frontPhotoRotateDegree_40_0,
									xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_40_0));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						if (xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_40_90) != null) {
							Logger.debug("", frontPhotoRotateDegree_40_90);
							try{
							cf.setFrontPhotoRotateDegree40_90(Integer.valueOf(xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_40_90)));
							ed.putString(frontPhotoRotateDegree_40_90,
									xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_40_90));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_40_180) != null) {
							Logger.debug("", frontPhotoRotateDegree_40_180);
							try{
							cf.setFrontPhotoRotateDegree40_180(Integer.valueOf(xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_40_180)));
							ed.putString(frontPhotoRotateDegree_40_180,
									xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_40_180));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_40_270) != null) {
							Logger.debug("", frontPhotoRotateDegree_40_270);
							try{
							cf.setFrontPhotoRotateDegree40_270(Integer.valueOf(xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_40_270)));
							ed.putString(frontPhotoRotateDegree_40_270,
									xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_40_270));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						
						if (xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_23_0) != null) {
							Logger.debug("", backPhotoRotateDegree_23_0);
							try{
							cf.setBackPhotoRotateDegree23_0(Integer.valueOf(xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_23_0)));
							ed.putString(backPhotoRotateDegree_23_0,
									xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_23_0));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						
						if (xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_23_90) != null) {
							Logger.debug("", backPhotoRotateDegree_23_90);
							try{
							cf.setBackPhotoRotateDegree23_90(Integer.valueOf(xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_23_90)));
							ed.putString(backPhotoRotateDegree_23_90,
									xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_23_90));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_23_180) != null) {
							Logger.debug("", backPhotoRotateDegree_23_180);
							try{
							cf.setBackPhotoRotateDegree23_180(Integer.valueOf(xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_23_180)));
							ed.putString(backPhotoRotateDegree_23_180,
									xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_23_180));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_23_270) != null) {
							Logger.debug("", backPhotoRotateDegree_23_270);
							try{
							cf.setBackPhotoRotateDegree23_270(Integer.valueOf(xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_23_270)));
							ed.putString(backPhotoRotateDegree_23_270,
									xmlPullParser.getAttributeValue(null, backPhotoRotateDegree_23_270));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_23_0) != null) {
							Logger.debug("", frontPhotoRotateDegree_23_0);
							try{
							cf.setFrontPhotoRotateDegree23_0(Integer.valueOf(xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_23_0)));
							ed.putString(frontPhotoRotateDegree_23_0,
									xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_23_0));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_23_90) != null) {
							Logger.debug("", frontPhotoRotateDegree_23_90);
							try{
							cf.setFrontPhotoRotateDegree23_90(Integer.valueOf(xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_23_90)));
							ed.putString(frontPhotoRotateDegree_23_90,
									xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_23_90));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_23_180) != null) {
							Logger.debug("", frontPhotoRotateDegree_23_180);
							try{
							cf.setFrontPhotoRotateDegree23_180(Integer.valueOf(xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_23_180)));
							ed.putString(frontPhotoRotateDegree_23_180,
									xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_23_180));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_23_270) != null) {
							Logger.debug("", frontPhotoRotateDegree_23_270);
							try{
							cf.setFrontPhotoRotateDegree23_270(Integer.valueOf(xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_23_270)));
							ed.putString(frontPhotoRotateDegree_23_270,
									xmlPullParser.getAttributeValue(null, frontPhotoRotateDegree_23_270));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						// Boolean blocks from here on are also wrapped in try, although equals on
						// a value already checked for null does not throw.
						if (xmlPullParser.getAttributeValue(null, closeAutoFocusBeforeRelease) != null) {
							try{
							Logger.debug("", closeAutoFocusBeforeRelease);
							cf.setCloseAutoFocusBeforeRelease(xmlPullParser.getAttributeValue(null,
									closeAutoFocusBeforeRelease).equals(trueValue));
							ed.putString(closeAutoFocusBeforeRelease,
									xmlPullParser.getAttributeValue(null, closeAutoFocusBeforeRelease));
							}catch(Exception e)
							{
							  e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, cancelAutoFocusAfterTaptoFocus) != null) {
							Logger.debug("", cancelAutoFocusAfterTaptoFocus);
							try{
							cf.setCancelAutoFocusAfterTaptoFocus(xmlPullParser.getAttributeValue(null,
									cancelAutoFocusAfterTaptoFocus).equals(trueValue));
							ed.putString(cancelAutoFocusAfterTaptoFocus,
									xmlPullParser.getAttributeValue(null, cancelAutoFocusAfterTaptoFocus));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, highCapabilityGPU) != null) {
							Logger.debug("", highCapabilityGPU);
							try{
							cf.setHighCapabilityGPU(xmlPullParser.getAttributeValue(null,
									highCapabilityGPU).equals(trueValue));
							ed.putString(highCapabilityGPU,
									xmlPullParser.getAttributeValue(null, highCapabilityGPU));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, useCopySurfaceTexture) != null) {
							Logger.debug("", useCopySurfaceTexture);
							try{
							cf.setUseCopySurfaceTexture(xmlPullParser.getAttributeValue(null,
									useCopySurfaceTexture).equals(trueValue));
							ed.putString(useCopySurfaceTexture,
									xmlPullParser.getAttributeValue(null, useCopySurfaceTexture));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, ignorePicSize) != null) {
							Logger.debug("", ignorePicSize);
							try{
							cf.setIgnorePicSize(xmlPullParser.getAttributeValue(null, ignorePicSize));
							ed.putString(ignorePicSize,
									xmlPullParser.getAttributeValue(null, ignorePicSize));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, noFrontCamera) != null) {
							Logger.debug("", noFrontCamera);
							try{
							cf.setNoFrontCamera(xmlPullParser.getAttributeValue(null, noFrontCamera).equals(trueValue));
							ed.putString(noFrontCamera,
									xmlPullParser.getAttributeValue(null, noFrontCamera));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, forceAreaFocus) != null) {
							Logger.debug("", forceAreaFocus);
							try{
							cf.setForceAreaFocus(xmlPullParser.getAttributeValue(null, forceAreaFocus).equals(trueValue));
							ed.putString(forceAreaFocus,
									xmlPullParser.getAttributeValue(null, forceAreaFocus));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, adjustOrientation_0) != null) {
							Logger.debug("", adjustOrientation_0);
							try{
							cf.setAdjustOrientation0(Integer.valueOf(xmlPullParser.getAttributeValue(null, adjustOrientation_0)));
							ed.putString(adjustOrientation_0,
									xmlPullParser.getAttributeValue(null, adjustOrientation_0));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, adjustOrientation_90) != null) {
							Logger.debug("", adjustOrientation_90);
							try{
							cf.setAdjustOrientation90(Integer.valueOf(xmlPullParser.getAttributeValue(null, adjustOrientation_90)));
							ed.putString(adjustOrientation_90,
									xmlPullParser.getAttributeValue(null, adjustOrientation_90));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, adjustOrientation_180) != null) {
							Logger.debug("", adjustOrientation_180);
							try{
							cf.setAdjustOrientation180(Integer.valueOf(xmlPullParser.getAttributeValue(null, adjustOrientation_180)));
							ed.putString(adjustOrientation_180,
									xmlPullParser.getAttributeValue(null, adjustOrientation_180));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, adjustOrientation_270) != null) {
							Logger.debug("", adjustOrientation_270);
							try{
							cf.setAdjustOrientation270(Integer.valueOf(xmlPullParser.getAttributeValue(null, adjustOrientation_270)));
							ed.putString(adjustOrientation_270,
									xmlPullParser.getAttributeValue(null, adjustOrientation_270));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						if (xmlPullParser.getAttributeValue(null, frontNeedFlip) != null) {
							Logger.debug("", frontNeedFlip);
							try{
							cf.setFrontNeedFlip(xmlPullParser.getAttributeValue(null, frontNeedFlip).equals(trueValue));
							ed.putString(frontNeedFlip,
									xmlPullParser.getAttributeValue(null, frontNeedFlip));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						if (xmlPullParser.getAttributeValue(null, s3Focus) != null) {
							Logger.debug("", s3Focus);
							try{
							cf.setS3Focus(xmlPullParser.getAttributeValue(null, s3Focus)
									.equals(trueValue));
							ed.putString(s3Focus, xmlPullParser
									.getAttributeValue(null, s3Focus));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, unsupportGles20) != null) {
							Logger.debug("", unsupportGles20);
							try{
							cf.setUnsupportGles20(xmlPullParser.getAttributeValue(null, unsupportGles20)
									.equals(trueValue));
							ed.putString(unsupportGles20, xmlPullParser
									.getAttributeValue(null, unsupportGles20));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, useCpuAddFrame) != null) {
							Logger.debug("", useCpuAddFrame);
							try{
							cf.setUseCpuAddFrame(xmlPullParser.getAttributeValue(null, useCpuAddFrame)
									.equals(trueValue));
							ed.putString(useCpuAddFrame, xmlPullParser
									.getAttributeValue(null, useCpuAddFrame));
							}catch(Exception e)
							{
							 e.printStackTrace();
							}
						}
						
						if (xmlPullParser.getAttributeValue(null, needResetSound) != null) {
							Logger.debug("", needResetSound);
							try{
							cf.setNeedResetSound(xmlPullParser.getAttributeValue(null, needResetSound)
									.equals(trueValue));
							ed.putString(needResetSound, xmlPullParser
									.getAttributeValue(null, needResetSound));
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						
						// These two final flags have no try, matching the boolean blocks near the
						// top.
						if (xmlPullParser.getAttributeValue(null, startPreviewSync) != null) {
							Logger.debug("", startPreviewSync);
							cf.setStartPreviewSync(xmlPullParser.getAttributeValue(null, startPreviewSync)
									.equals(trueValue));
							ed.putString(startPreviewSync, xmlPullParser
									.getAttributeValue(null, startPreviewSync));
						}
						
						if (xmlPullParser.getAttributeValue(null, disenableCancelAutoFocus) != null) {
							Logger.debug("", disenableCancelAutoFocus);
							cf.setDisenableCancelAutoFocus(xmlPullParser.getAttributeValue(null, disenableCancelAutoFocus)
									.equals(trueValue));
							ed.putString(disenableCancelAutoFocus, xmlPullParser
									.getAttributeValue(null, disenableCancelAutoFocus));
						}
					}

					break;

				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.END_DOCUMENT:
					end = true;
					break;
				}
				// Advancing at the bottom of the loop means the first iteration handles the
				// START_DOCUMENT event already read before the loop.
				eventCode = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// These three entries are written even if parsing failed. devicetype records which tag the
		// stored attributes came from, and loadConfigFromPrefs restores it.
		ed.putBoolean(deviceConfigSaved, true);
		ed.putString(appVersion, getAppVersion(context));
		ed.putString(devicetype, cf.getDeviceType());
		// commit writes synchronously on the calling thread, so the preferences are on disk when
		// this method returns.
		ed.commit();
	}

	/**
	 * Rebuilds the singleton from preferences written earlier by saveConfigToPrefs,
	 * matchPartModel, applyFrontFilterRule and putStringPref. Keys that are absent leave the
	 * corresponding singleton field as it was.
	 */
	public static void loadConfigFromPrefs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				devicePreferenceName, Context.MODE_PRIVATE);
		CameraFeatureManager cf = CameraFeatureManager.getInstance();
		// Unlike the other keys, device type is always assigned, so it becomes null when no config
		// has been saved.
		cf.setDeviceType(prefs.getString(devicetype, null));
		// Each present string is decoded the same way the parser decoded the attribute:
		// equals(trueValue) for flags, and Integer.valueOf inside try for degree values.
		if (prefs.getString(partMatch, null) != null) {
			Logger.debug("", partMatch);
			cf.setPartMatch(prefs.getString(partMatch, null).equals(trueValue));
		}
		if (prefs.getString(restrictPreviewData, null) != null) {
			Logger.debug("", restrictPreviewData);
			cf.setRestrictPreviewData(prefs.getString(restrictPreviewData, null).equals(trueValue));
		}
		if (prefs.getString(supportAutoFocus, null) != null) {
			Logger.debug("", supportAutoFocus);
			cf.setSupportAutoFocus(prefs.getString(supportAutoFocus, null).equals(trueValue));
		}
		if (prefs.getString(closeFrontFilter, null) != null) {
			Logger.debug("", closeFrontFilter);
			cf.setCloseFrontFilter(prefs.getString(closeFrontFilter, null).equals(trueValue));
		}
		if (prefs.getString(delayDisplayGSLView, null) != null) {
			Logger.debug("", delayDisplayGSLView);
			cf.setDelayDisplayGSLView(prefs.getString(delayDisplayGSLView, null).equals(trueValue));
		}
		if (prefs.getString(frontCameraReverseOritationWithFilter, null) != null) {
			Logger.debug("", frontCameraReverseOritationWithFilter);
			cf.setFrontCameraReverseOritationWithFilter(prefs.getString(frontCameraReverseOritationWithFilter, null)
					.equals(trueValue));
		}
		if (prefs.getString(zoomSupport, null) != null) {
			Logger.debug("", zoomSupport);
			cf.setZoomSupport(prefs.getString(zoomSupport, null).equals(trueValue));
		}
		if (prefs.getString(equalPicAndPreviewSize, null) != null) {
			Logger.debug("", equalPicAndPreviewSize);
			cf.setEqualPicAndPreviewSize(prefs.getString(equalPicAndPreviewSize, null)
					.equals(trueValue));
		}
		if (prefs.getString(useLargePreviewDiff, null) != null) {
			Logger.debug("", useLargePreviewDiff);
			cf.setUseLargePreviewDiff(prefs.getString(useLargePreviewDiff, null).equals(trueValue));
		}
		if (prefs.getString(clearPreviewCallback, null) != null) {
			Logger.debug("", clearPreviewCallback);
			cf.setClearPreviewCallback(prefs.getString(clearPreviewCallback, null).equals(trueValue));
		}
		if (prefs.getString(useOriginalCamera, null) != null) {
			Logger.debug("", useOriginalCamera);
			cf.setUseOriginalCamera(prefs.getString(useOriginalCamera, null).equals(trueValue));
		}
		if (prefs.getString(puzzleSizeAdjust, null) != null) {
			Logger.debug("", puzzleSizeAdjust);
			cf.setPuzzleSizeAdjust(prefs.getString(puzzleSizeAdjust, null).equals(trueValue));
		}
		if (prefs.getString(frontCameraCloseFlash, null) != null) {
			Logger.debug("", frontCameraCloseFlash);
			cf.setFrontCameraCloseFlash(prefs.getString(frontCameraCloseFlash, null).equals(trueValue));
		}
		if (prefs.getString(moto22SupportFrontCamera, null) != null) {
			Logger.debug("", moto22SupportFrontCamera);
			cf.setMoto22SupportFrontCamera(prefs.getString(moto22SupportFrontCamera, null).equals(
					trueValue));
		}
		if (prefs.getString(frontCameraAdjust_me860_22, null) != null) {
			Logger.debug("", frontCameraAdjust_me860_22);
			cf.setFrontCameraAdjustMe860_22(prefs.getString(frontCameraAdjust_me860_22, null).equals(
					trueValue));
		}
		if (prefs.getString(useSystemSound, null) != null) {
			Logger.debug("", useSystemSound);
			cf.setUseSystemSound(prefs.getString(useSystemSound, null).equals(trueValue));
		}
		if (prefs.getString(useMediaSound, null) != null) {
			Logger.debug("", useMediaSound);
			cf.setUseMediaSound(prefs.getString(useMediaSound, null).equals(trueValue));
		}
		if (prefs.getString(useRingSound, null) != null) {
			Logger.debug("", useRingSound);
			cf.setUseRingSound(prefs.getString(useRingSound, null).equals(trueValue));
		}
		if (prefs.getString(useEpsilon, null) != null) {
			Logger.debug("", useEpsilon);
			cf.setUseEpsilon(prefs.getString(useEpsilon, null).equals(trueValue));
		}
		if (prefs.getString(frontCameraPreviewRotate90, null) != null) {
			Logger.debug("", frontCameraPreviewRotate90);
			cf.setFrontCameraPreviewRotate90(prefs.getString(frontCameraPreviewRotate90, null).equals(
					trueValue));
		}
		if (prefs.getString(gpuWorkaroundForTU880, null) != null) {
			Logger.debug("", gpuWorkaroundForTU880);
			cf.setGpuWorkaroundForTU880(prefs.getString(gpuWorkaroundForTU880, null).equals(trueValue));
		}
		if (prefs.getString(blueScreen, null) != null) {
			Logger.debug("", blueScreen);
			cf.setBlueScreen(prefs.getString(blueScreen, null).equals(trueValue));
		}
		if (prefs.getString(useCPUDecodeYUV, null) != null) {
			Logger.debug("", useCPUDecodeYUV);
			cf.setUseCPUDecodeYUV(prefs.getString(useCPUDecodeYUV, null).equals(
					trueValue));
		}
		if (prefs.getString(frontCameraEnabled, null) != null) {
			Logger.debug("", frontCameraEnabled);
			cf.setFrontCameraEnabled(prefs.getString(frontCameraEnabled, null).equals(trueValue));
		}
		// Restored as the raw string, matching how saveConfigToPrefs stored it.
		if (prefs.getString(frontPreviewSize, null) != null) {
			Logger.debug("", frontPreviewSize);
			cf.setFrontPreviewSize(prefs.getString(frontPreviewSize, null));
		}
		if (prefs.getString(enabledTouchPictureTips, null) != null) {
			Logger.debug("", enabledTouchPictureTips);
			cf.setEnabledTouchPictureTips(prefs.getString(enabledTouchPictureTips, null).equals(trueValue));
		}
		
		if (prefs.getString(notUseSurfaceTexture, null) != null) {
			Logger.debug("", notUseSurfaceTexture);
			cf.setNotUseSurfaceTexture(prefs.getString(notUseSurfaceTexture, null).equals(trueValue));
		}
		
		// The try keeps a non-numeric stored value from aborting the load; that key is skipped and
		// loading continues.
		if (prefs.getString(previewOrientation23, null) != null) {
			Logger.debug("", previewOrientation23);
			try{
			cf.setPreviewOrientation23(Integer.valueOf(prefs.getString(previewOrientation23, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}
		
		if (prefs.getString(frontPreviewOrientation23, null) != null) {
			Logger.debug("", frontPreviewOrientation23);
			try{
			cf.setFrontPreviewOrientation23(Integer.valueOf(prefs.getString(frontPreviewOrientation23, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}
		
		if (prefs.getString(backPhotoRotateDegree_40_0, null) != null) {
			Logger.debug("", backPhotoRotateDegree_40_0);
			try{
			cf.setBackPhotoRotateDegree40_0(Integer.valueOf(prefs.getString(backPhotoRotateDegree_40_0, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}
		
		if (prefs.getString(backPhotoRotateDegree_40_90, null) != null) {
			Logger.debug("", backPhotoRotateDegree_40_90);
			try{
			cf.setBackPhotoRotateDegree40_90(Integer.valueOf(prefs.getString(backPhotoRotateDegree_40_90, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}
		
		if (prefs.getString(backPhotoRotateDegree_40_180, null) != null) {
			Logger.debug("", backPhotoRotateDegree_40_180);
			try{
			cf.setBackPhotoRotateDegree40_180(Integer.valueOf(prefs.getString(backPhotoRotateDegree_40_180, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}
	
	    
	    if (prefs.getString(backPhotoRotateDegree_40_270, null) != null) {
			Logger.debug("", backPhotoRotateDegree_40_270);
			try{
			cf.setBackPhotoRotateDegree40_270(Integer.valueOf(prefs.getString(backPhotoRotateDegree_40_270, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}
	
	    if (prefs.getString(frontPhotoRotateDegree_40_0, null) != null) {
			Logger.debug("", frontPhotoRotateDegree_40_0);
			try{
			cf.setFrontPhotoRotateDegree40_0(Integer.valueOf(prefs.getString(frontPhotoRotateDegree_40_0, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}
	  
	    if (prefs.getString(frontPhotoRotateDegree_40_90, null) != null) {
			Logger.debug("", frontPhotoRotateDegree_40_90);
			try{
			cf.setFrontPhotoRotateDegree40_90(Integer.valueOf(prefs.getString(frontPhotoRotateDegree_40_90, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}
	 
	    if (prefs.getString(frontPhotoRotateDegree_40_180, null) != null) {
			Logger.debug("", frontPhotoRotateDegree_40_180);
			try{
			cf.setFrontPhotoRotateDegree40_180(Integer.valueOf(prefs.getString(frontPhotoRotateDegree_40_180, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}
	    if (prefs.getString(frontPhotoRotateDegree_40_270, null) != null) {
			Logger.debug("", frontPhotoRotateDegree_40_270);
			try{
			cf.setFrontPhotoRotateDegree40_270(Integer.valueOf(prefs.getString(frontPhotoRotateDegree_40_270, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}

		if (prefs.getString(backPhotoRotateDegree_23_0, null) != null) {
			Logger.debug("", backPhotoRotateDegree_23_0);
			try{
			cf.setBackPhotoRotateDegree23_0(Integer.valueOf(prefs.getString(backPhotoRotateDegree_23_0, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}
	
	    if (prefs.getString(backPhotoRotateDegree_23_90, null) != null) {
			Logger.debug("", backPhotoRotateDegree_23_90);
			try{
			cf.setBackPhotoRotateDegree23_90(Integer.valueOf(prefs.getString(backPhotoRotateDegree_23_90, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}
	 
	    if (prefs.getString(backPhotoRotateDegree_23_180, null) != null) {
			Logger.debug("", backPhotoRotateDegree_23_180);
			try{
			cf.setBackPhotoRotateDegree23_180(Integer.valueOf(prefs.getString(backPhotoRotateDegree_23_180, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}
	   
	    if (prefs.getString(backPhotoRotateDegree_23_270, null) != null) {
			Logger.debug("", backPhotoRotateDegree_23_270);
			try{
			cf.setBackPhotoRotateDegree23_270(Integer.valueOf(prefs.getString(backPhotoRotateDegree_23_270, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}
	
	    if (prefs.getString(frontPhotoRotateDegree_23_0, null) != null) {
			Logger.debug("", frontPhotoRotateDegree_23_0);
			try{
			cf.setFrontPhotoRotateDegree23_0(Integer.valueOf(prefs.getString(frontPhotoRotateDegree_23_0, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}
	  
	    if (prefs.getString(frontPhotoRotateDegree_23_90, null) != null) {
			Logger.debug("", frontPhotoRotateDegree_23_90);
			try{
			cf.setFrontPhotoRotateDegree23_90(Integer.valueOf(prefs.getString(frontPhotoRotateDegree_23_90, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}
	
	    if (prefs.getString(frontPhotoRotateDegree_23_180, null) != null) {
			Logger.debug("", frontPhotoRotateDegree_23_180);
			try{
			cf.setFrontPhotoRotateDegree23_180(Integer.valueOf(prefs.getString(frontPhotoRotateDegree_23_180, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}
	 
	    if (prefs.getString(frontPhotoRotateDegree_23_270, null) != null) {
			Logger.debug("", frontPhotoRotateDegree_23_270);
			try{
			cf.setFrontPhotoRotateDegree23_270(Integer.valueOf(prefs.getString(frontPhotoRotateDegree_23_270, null)));
			}catch(Exception e)
			{
			  e.printStackTrace();	
			}
		}
	    
	    if (prefs.getString(closeAutoFocusBeforeRelease, null) != null) {
			Logger.debug("", closeAutoFocusBeforeRelease);
			cf.setCloseAutoFocusBeforeRelease(prefs.getString(closeAutoFocusBeforeRelease, null).equals(trueValue));
		}
	    
	    if (prefs.getString(cancelAutoFocusAfterTaptoFocus, null) != null) {
			Logger.debug("", cancelAutoFocusAfterTaptoFocus);
			cf.setCancelAutoFocusAfterTaptoFocus(prefs.getString(cancelAutoFocusAfterTaptoFocus, null).equals(trueValue));
		}
	    
	    if (prefs.getString(highCapabilityGPU, null) != null) {
			Logger.debug("", highCapabilityGPU);
			cf.setHighCapabilityGPU(prefs.getString(highCapabilityGPU, null).equals(trueValue));
		}
	    
	    if (prefs.getString(useCopySurfaceTexture, null) != null) {
			Logger.debug("", useCopySurfaceTexture);
			cf.setUseCopySurfaceTexture(prefs.getString(useCopySurfaceTexture, null).equals(trueValue));
		}
	    
	    // Restored unparsed, as a string, the same as frontPreviewSize.
	    if (prefs.getString(ignorePicSize, null) != null) {
			Logger.debug("", ignorePicSize);
			cf.setIgnorePicSize(prefs.getString(ignorePicSize, null));
		}
	    
	    if (prefs.getString(noFrontCamera, null) != null) {
			Logger.debug("", noFrontCamera);
			cf.setNoFrontCamera(prefs.getString(noFrontCamera, null).equals(trueValue));
		}
	   
	    if (prefs.getString(forceAreaFocus, null) != null) {
			Logger.debug("", forceAreaFocus);
			cf.setForceAreaFocus(prefs.getString(forceAreaFocus, null).equals(trueValue));
		}
	    
	    
	    // These four integer reads have no try, so a non-numeric stored value would throw out of
	    // the method and leave the keys below unloaded. Values written by saveConfigToPrefs are
	    // stored only after Integer.valueOf has succeeded on them.
	    if (prefs.getString(adjustOrientation_0, null) != null) {
			Logger.debug("", forceAreaFocus);
			cf.setAdjustOrientation0(Integer.valueOf(prefs.getString(adjustOrientation_0, null)));
		}
	    
	    if (prefs.getString(adjustOrientation_90, null) != null) {
			Logger.debug("", forceAreaFocus);
			cf.setAdjustOrientation90(Integer.valueOf(prefs.getString(adjustOrientation_90, null)));
		}
	    
	    if (prefs.getString(adjustOrientation_180, null) != null) {
			Logger.debug("", forceAreaFocus);
			cf.setAdjustOrientation180(Integer.valueOf(prefs.getString(adjustOrientation_180, null)));
		}
	    
	    if (prefs.getString(adjustOrientation_270, null) != null) {
			Logger.debug("", forceAreaFocus);
			cf.setAdjustOrientation270(Integer.valueOf(prefs.getString(adjustOrientation_270, null)));
		}
	    
	    if (prefs.getString(frontNeedFlip, null) != null) {
			Logger.debug("", frontNeedFlip);
			cf.setFrontNeedFlip(prefs.getString(frontNeedFlip, null).equals(trueValue));
		}
		if (prefs.getString(s3Focus, null) != null) {
			Logger.debug("", s3Focus);
			cf.setS3Focus(prefs.getString(s3Focus, null).equals(trueValue));
		}
		if (prefs.getString(unsupportGles20, null) != null) {
			Logger.debug("", unsupportGles20);
			cf.setUnsupportGles20(prefs.getString(unsupportGles20, null).equals(trueValue));
		}
		if (prefs.getString(useCpuAddFrame, null) != null) {
			Logger.debug("", useCpuAddFrame);
			cf.setUseCpuAddFrame(prefs.getString(useCpuAddFrame, null).equals(trueValue));
		}
		if (prefs.getString(needResetSound, null) != null) {
			Logger.debug("", needResetSound);
			cf.setNeedResetSound(prefs.getString(needResetSound, null).equals(trueValue));
		}
		
		if (prefs.getString(startPreviewSync, null) != null) {
			Logger.debug("", startPreviewSync);
			cf.setStartPreviewSync(prefs.getString(startPreviewSync, null).equals(trueValue));
		}
		
		if (prefs.getString(disenableCancelAutoFocus, null) != null) {
			Logger.debug("", disenableCancelAutoFocus);
			cf.setDisenableCancelAutoFocus(prefs.getString(disenableCancelAutoFocus, null).equals(trueValue));
		}
	}
	
	/**
	 * Scans partmatch.xml for tags whose name occurs inside the device string and whose model
	 * attribute has a fragment occurring inside the model string, and sets partMatch on any hit.
	 * It never sets partMatch to false, so a value left by an earlier call persists.
	 */
	public static void matchPartModel(Context context, String device, String model)
	{
		CameraFeatureManager cf = CameraFeatureManager.getInstance();
		InputStream is;
		try {			
			String result;
			// The encrypted asset is read because useEncryptedConfig is true; the plain branch
			// reads partmatch.xml directly.
			if(useEncryptedConfig){
				result = new String(com.tencent.camera2.crypto.ConfigCipher.decrypt(context.getAssets().open(
						"encrypt_partmatch.xml")));
			}else{
				is = context.getAssets().open("partmatch.xml");
				result = readStream(is);
			}
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(result));
			int eventCode = xmlPullParser.getEventType();
			boolean end = false;
			while (!end) {
				// 像这样用个死循环，每一次让解析指针下移，如果指针指向结尾，则停止解析
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = xmlPullParser.getName();
					// Containment, not equality: a tag named "abc" matches a device string such as
					// "abcphone". Every start tag, including the root, is tested, but a tag
					// without a model attribute changes nothing.
					if(device.contains(tagName))
					{
					  if(xmlPullParser.getAttributeValue(null, CameraDeviceConfig.model) != null)
					  {
						 Logger.debug("", CameraDeviceConfig.model);
						 String modelArray = xmlPullParser.getAttributeValue(null, CameraDeviceConfig.model);
						 // A comma-separated list is checked fragment by fragment. For example,
						 // model="X1,X2" and model string "X2 Pro" hit on "X2". The loop does not
						 // stop at the first hit and scanning continues through the rest of the
						 // document.
						 if(modelArray.contains(","))
						 {
							 String[] modelArrays = modelArray.split(",");
							 for(int i=0; i<modelArrays.length;i++)
							 {
								 if(model.contains(modelArrays[i]))
								 {
									 cf.setPartMatch(true);
								 }
							 }
						 }
						 else
						 {
							 if(model.contains(modelArray))
							 {
								 cf.setPartMatch(true);
							 }
						 }
					  }				
					}
				
					break;

				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.END_DOCUMENT:
					end = true;
					break;
				}
				eventCode = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A match is persisted as partMatch "true" together with closeFrontFilter "false". The
		// singleton's closeFrontFilter field itself is not changed here; it takes that value only
		// on a later loadConfigFromPrefs.
		if(cf.isPartMatch() == true)
		{
  	      putStringPref(context, partMatch, trueValue);
  	      putStringPref(context, closeFrontFilter, falseValue);
		}
	}
	
	/**
	 * Finds the first tag in model.xml whose model attribute has a fragment contained in the model
	 * string, and records that tag's name as the device type. Document order decides ties, because
	 * the method returns at the first hit.
	 */
	public static void detectDeviceType(Context context, String model) {
		CameraFeatureManager cf = CameraFeatureManager.getInstance();
		InputStream is;
		try {
			String result; 
			if(useEncryptedConfig){
				result = new String(com.tencent.camera2.crypto.ConfigCipher.decrypt(context.getAssets().open(
						"encrypt_model.xml")));
			}else{
				is = context.getAssets().open("model.xml");
				result = readStream(is);
			}

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(result));
			int eventCode = xmlPullParser.getEventType();
			boolean end = false;
			while (!end) {
				// 像这样用个死循环，每一次让解析指针下移，如果指针指向结尾，则停止解析
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = xmlPullParser.getName();
					// The tag name is never compared with anything; the model attribute alone
					// decides the match. For example, <typeA model="M1,M2"> matches the model
					// string "M2-plus" and sets the device type to "typeA".
					if(xmlPullParser.getAttributeValue(null, CameraDeviceConfig.model) != null)
					{
						String modelArray = xmlPullParser.getAttributeValue(null, CameraDeviceConfig.model);
						if(modelArray.contains(","))
						{
							String[] modelArrays = modelArray.split(",");
							for(int i=0; i<modelArrays.length;i++)
							{
						       if(model.contains(modelArrays[i]))
						       {
							      // The return here skips the reset at the end of the method,
							      // which is what keeps a found type from being cleared.
							      cf.setDeviceType(tagName);
							      Logger.debug("***********setDeviceType", tagName);
							      return ;
						       }
							}
						}
						else
						{
							 if(model.contains(modelArray))
						     {
							   cf.setDeviceType(tagName);
							   Logger.debug("***********setDeviceType", tagName);
							   return ;
						     }
						}
					}
						
				
					break;

				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.END_DOCUMENT:
					end = true;
					break;
				}
				eventCode = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		// Reached on no match and on parse or read failure alike, so callers cannot tell a missing
		// entry from a broken asset; both leave the device type null.
		cf.setDeviceType(null);
	}

	/**
	 * Writes into the app's private files directory; MODE_PRIVATE replaces any existing file
	 * rather than appending. The text is encoded with the platform default charset. Failures are
	 * printed and otherwise ignored.
	 */
	public static void writeFile(Context context, String fileName,
			String fileContent) {
		try {
			FileOutputStream fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			fos.write(fileContent.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole private file in one read, sized by available(), and decodes it as UTF-8.
	 * Returns "" when the file cannot be opened or read.
	 */
	public static String readFile(Context context, String fileName) {
		String targetActuklUrl = "";
		try {
			FileInputStream fis = context.openFileInput(fileName);
			int length = fis.available();
			byte[] buffer = new byte[length];
			fis.read(buffer);
			targetActuklUrl = EncodingUtils.getString(buffer, "UTF-8");
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return targetActuklUrl;
	}

	/**
	 * Copies the stream one byte at a time until read returns -1, then decodes the bytes with the
	 * platform default charset. An IOException yields "", which the callers pass straight to the
	 * XML parser.
	 */
	private static String readStream(InputStream is) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int i = is.read();
			while (i != -1) {
				bo.write(i);
				i = is.read();
			}
			return bo.toString();
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Returns the package's versionName, or "" when it is null, empty or the package lookup
	 * throws, so callers storing it in preferences never receive null.
	 */
	public static String getAppVersion(Context context) {
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					0);

			version = info.versionName;
			if (version != null && version.length() > 0) {
				return version;
			} else {
				version = "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return version;
	}

	/****
	 * 获取cpu的主频信息
	 * 
	 * @return
	 */
	public static String getCpuMaxFreq() {
		String result = "";
		try {
			// Runs cat on the cpufreq file for CPU 0 as a separate process instead of opening the
			// sysfs path directly. The file holds the maximum frequency in kHz, such as
			// "1512000\n".
			String[] args = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			ProcessBuilder cmd = new ProcessBuilder(args);

			java.lang.Process process = cmd.start();
			InputStream is = process.getInputStream();
			byte[] buffer = new byte[24];
			while (is.read(buffer) != -1) {
				result = result + new String(buffer);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			// The fallback of 1000000 kHz is above cpuFreqHigh, so a failed read counts as a fast
			// CPU in every threshold check. Callers pass the result to Long.parseLong, so an empty
			// read returns the same fallback.
			return "1000000";
		}
		result = result.trim();
		// For example, "1512000\n" trims to "1512000", which callers parse as 1512000 kHz and
		// compare with cpuFreqHigh.
		return result.length() > 0 ? result : "1000000";
	}

	/**
	 * Sets lowStorage to true only when the data partition is at most 512 MB and the front filter
	 * is still open. For example, 400 MB with the filter open gives true, and the same 400 MB with
	 * the filter closed gives false.
	 */
	public static void updateLowMemoryFlag() {

		if (getStorageSizeMb() <= memoryHighMb && CameraFeatureManager.getInstance().isCloseFrontFilter() == false) {
			CameraFeatureManager.getInstance().setLowStorage(true);
		}
		else {
			CameraFeatureManager.getInstance().setLowStorage(false);
		}
	}

	/**
	 * Returns the total size of the data partition, not its free space. Block size and count are
	 * held in long variables, so the product is computed in 64 bits: 1,000,000 blocks of 4096
	 * bytes give 4,096,000,000 bytes, which is 3906 MB after both divisions.
	 */
	public static long getStorageSizeMb(){
		StatFs localStatFs = new StatFs(Environment.getDataDirectory()
				.getPath());
		long localBlockSize = localStatFs.getBlockSize();
		long localBlockCount = localStatFs.getBlockCount();
		return localBlockCount * localBlockSize / 1024L / 1024L;
	}
	
	public static long getMemTotalMb(){
		
		   try {  
		        // readProcLines is looked up by reflection on android.os.Process because it is not
		        // part of the public SDK; any reflection failure falls through to the catch blocks
		        // and the method returns 0.
		        Method m = Class.forName("android.os.Process")  
		                .getMethod("readProcLines", String.class,  
		                        String[].class, long[].class);  
	  
		        // The invoke call passes the file path, the field labels to find and the long
		        // array, and the values are read back from mMemInfoSizes after the call.
		        Object arglist[] = new Object[3];  
		        final String[] mMemInfoFields = new String[] { "MemTotal:", "MemFree:",  
		                "Buffers:", "Cached:" };  
		        final long[] mMemInfoSizes = new long[mMemInfoFields.length];  
		        mMemInfoSizes[0] = 30;  
		        mMemInfoSizes[1] = -30;  
		        arglist[0] = new String("/proc/meminfo");  
		        arglist[1] = mMemInfoFields;  
		        arglist[2] = mMemInfoSizes;  
	  
		        if (m != null) {  
		            m.invoke(null, arglist);  
		            for (int i = 0; i < mMemInfoSizes.length; i++) {  
		                Log.d("GetFreeMem", mMemInfoFields[i]+ " : " + mMemInfoSizes[i]/1024);  
		            }  
		        }
		        // /proc/meminfo reports sizes in kB, so dividing MemTotal by 1024 gives MB. For
		        // example, 2,000,000 kB becomes 1953 MB.
		        return mMemInfoSizes[0]/1024;
		    } catch (ClassNotFoundException e) {
		        e.printStackTrace();
		    } catch (SecurityException e) {
		        e.printStackTrace();
		    } catch (IllegalArgumentException e) {
		        e.printStackTrace();
		    } catch (IllegalAccessException e) {
		        e.printStackTrace();
		    } catch (InvocationTargetException e) {
		        e.printStackTrace();
		    } catch (NoSuchMethodException e) {
		        e.printStackTrace();
		    }
		   
		   return 0;
	}
	
	/**
	 * 
	 * <p>Title: saveCameraStartFlag</p>
	 * <p>Description: 保存相机启动标记 </p>   
	 * @param context
	 * @param value
	 */
	public static void saveCameraStartFlag(Context context, int value) {
		
		// Uses the same preference file as the device config, so this flag sits beside the keys
		// that saveConfigToPrefs writes.
		SharedPreferences prefs = context.getSharedPreferences(devicePreferenceName, Context.MODE_PRIVATE);	
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(cameraStartFlag, value);
		edit.commit();
	}
	
	public static void clearCameraDaemonsUsed(Context context) 
	{
		SharedPreferences prefs = context.getSharedPreferences(
				devicePreferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// init calls this whenever the front filter is open after detection and saving, resetting
		// the flag that markCameraDaemonsUsed sets.
		edit.putBoolean(camerademonsUsed, false);
		edit.commit();
	}
	
	public static void markCameraDaemonsUsed(Context context) 
	{
		SharedPreferences prefs = context.getSharedPreferences(
				devicePreferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(camerademonsUsed, true);
		edit.commit();
	}
	
    /**
     * Writes a single string into the device preferences that loadConfigFromPrefs reads, and
     * commits it synchronously before returning.
     */
    public static void putStringPref(Context context,String key, String value)
    {
    	// Mode 0 is the value of Context.MODE_PRIVATE, so this opens the same file as the other
    	// methods.
    	SharedPreferences perf_set = context.getSharedPreferences(devicePreferenceName, 0);
		SharedPreferences.Editor edit = perf_set.edit();
		edit.putString(key, value);
		edit.commit();
    }

    /**
     * Selects the encrypted assets decrypted by ConfigCipher in saveConfigToPrefs, matchPartModel
     * and detectDeviceType; it is auto-unboxed in each if. Static initializers finish before any
     * static method is first called from outside the class, so declaring it last does not leave it
     * null.
     */
    private static final Boolean useEncryptedConfig = true;
}
