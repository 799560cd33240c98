/*
 * Holds one report record as a flat set of string, int and long fields, where an empty string or
 * the sentinel -999 means the field was not set. A record is built empty through create, which
 * sets the opl codes, or parsed from JSON by the string constructor.
 * createWithCurrentWatermarkInfo additionally pulls the current watermark's ids from the
 * DataManager, WatermarkDataManager and WaterMarkDictionary singletons. The record leaves as a
 * JSONObject through toJsonString, or as two name-to-value maps through fillMap, which reads the
 * fields by reflection and drops unset ones.
 */
package com.tencent.zebra.util.report;

import android.text.TextUtils;

import com.tencent.ibg.camera.ui.activity.BaseCameraActivity;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportInfo {
	
	/**
	 * Sentinel for unset numeric fields; fillMap compares int and long fields against it and
	 * leaves matching ones out of the map.
	 */
	private static final int INVALID_VALUE = -999;
	private String resolution = "";
	private String market = "";
	private int opl1 = INVALID_VALUE;
	private int opl2 = INVALID_VALUE;
	private int opl3 = INVALID_VALUE;
	/**
	 * Long field compared to the int sentinel through widening, so an unset uin also stays -999
	 * and is skipped by fillMap.
	 */
	private long uin = INVALID_VALUE;
	private String qzoneid = "";
	private String otheraccounts = "";
	private String optime = "";
	private String net = "";
	private String categoryid = "";
	private String wmid = "";//watermark id
	private String sceneid = "";
	private String textid = "";
	private String eventid = "";
	private String wmspecial = "";
	private String wmspecialnum = "";
	private String refer = ""; //refer
	private String camera = "";//camera
	private String flashlight = "";//flashlight
	private int ret = INVALID_VALUE;//判断成功失败（ret)
	private String initialsize="";
	private String country = "";
	private String language = "";
	private String delayTime = "";
	private String filterid = "";
	private String stampid = "";   //贴纸Id
	private String opuniqueid = ""; //操作唯一ID
	private String stickerid = ""; //贴纸id
	private String stickersetid = ""; //贴纸集id
	private String stickerhead = ""; //头饰贴纸
	private String stickertype = "";
	
	public void setStickertype(String stickertype) {
		this.stickertype = stickertype;
	}
	
	public String getStickertype() {
		return stickertype;
	}
	
	public String getOpuniqueid() {
		return opuniqueid;
	}

	public void setOpuniqueid(String opuniqueid) {
		this.opuniqueid = opuniqueid;
	}
	
	public String getStickerid(){
		return stickerid;
	}
	
	public void setStickerid(String stickerid) {
		this.stickerid = stickerid;
	}
	
	public String getStickersetid() {
		return stickersetid;
	}
	
	public void setStickersetid(String stickersetid) {
		this.stickersetid = stickersetid;
	}
	
	public String getStickerhead() {
		return stickerhead;
	}
	
	public void setStickerhead(String stickerhead) {
		this.stickerhead = stickerhead;
	}
	
	public String getStampid() {
		return stampid;
	}
	
	public void setStampid(String stampid) {
		this.stampid = stampid;
	}
	
	public String getInitialsize(){
		return initialsize;
	}
	
	public void setInitialsize(String initialsize){
		this.initialsize = initialsize;
	}
	
	public ReportInfo(){}
	
	/**
	 * Parses a record from a JSON string holding every key read below. JSONObject.getString and
	 * getInt throw JSONException for a missing key, so a string lacking any one of them, for
	 * example "stickerhead", fails the whole construction. initialsize, stickerid and stickersetid
	 * are not read here and keep their defaults.
	 */
	public ReportInfo(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (null != json) {
			resolution = json.getString("resolution");
			market = json.getString("market");
			opl1 = json.getInt("opl1");
			opl2 = json.getInt("opl2");
			opl3 = json.getInt("opl3");
			uin = json.getLong("uin");
			qzoneid = json.getString("qzoneid");
			otheraccounts = json.getString("otheraccounts");
			optime = json.getString("optime");
			net = json.getString("net");
			categoryid = json.getString("categoryid");
			wmid = json.getString("wmid");
			sceneid = json.getString("sceneid");
			textid = json.getString("textid");
			eventid = json.getString("eventid");
			wmspecial = json.getString("wmspecial");
			wmspecialnum = json.getString("wmspecialnum");
			refer = json.getString("refer");
			camera = json.getString("camera");
			flashlight = json.getString("flashlight");
			ret = json.getInt("ret");
			
			country = json.getString("country");
			language = json.getString("language");
			delayTime=json.getString("delayTime");
			filterid=json.getString("filterid");
			stampid=json.getString("stampid");
			opuniqueid=json.getString("opuniqueid");
			stickertype=json.getString("stickertype");
			stickerhead=json.getString("stickerhead");
		}
	}
	
	/**
	 * Builds the JSON form with the same keys the string constructor reads, so
	 * toJsonString().toString() can be parsed back by it. Null or empty strings are written as "",
	 * while numeric fields are written unchanged, so an unset opl3 appears as -999.
	 */
	public JSONObject toJsonString() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("resolution", TextUtils.isEmpty(resolution) ? "" : resolution);
		json.put("market", TextUtils.isEmpty(market) ? "" : market);
		json.put("opl1", opl1);
		json.put("opl2", opl2);
		json.put("opl3", opl3);
		json.put("uin", uin);
		json.put("qzoneid", TextUtils.isEmpty(qzoneid) ? "" : qzoneid);
		json.put("otheraccounts", TextUtils.isEmpty(otheraccounts) ? ""
				: otheraccounts);
		json.put("optime", TextUtils.isEmpty(optime) ? "" : optime);
		json.put("net", TextUtils.isEmpty(net) ? "" : net);
		json.put("categoryid", TextUtils.isEmpty(categoryid) ? "" : categoryid);
		json.put("wmid", TextUtils.isEmpty(wmid) ? "" : wmid);
		json.put("sceneid", TextUtils.isEmpty(sceneid) ? "" : sceneid);
		json.put("textid", TextUtils.isEmpty(textid) ? "" : textid);
		json.put("eventid", TextUtils.isEmpty(eventid) ? "" : eventid);
		json.put("wmspecial", TextUtils.isEmpty(wmspecial) ? "" : wmspecial);
		json.put("wmspecialnum", TextUtils.isEmpty(wmspecialnum) ? "" : wmspecialnum);
		json.put("refer", TextUtils.isEmpty(refer) ? "" : refer);
		json.put("camera", TextUtils.isEmpty(camera) ? "" : camera);
		json.put("flashlight", TextUtils.isEmpty(flashlight) ? "" : flashlight);
		json.put("ret", ret);
		
		json.put("country", TextUtils.isEmpty(country) ? "" : country);
		json.put("language", TextUtils.isEmpty(language) ? "" : language);
		json.put("delayTime", TextUtils.isEmpty(delayTime) ? "" : delayTime);
		json.put("filterid", TextUtils.isEmpty(filterid) ? "" : filterid);
		json.put("stampid", TextUtils.isEmpty(stampid) ? "" : stampid);
		json.put("opuniqueid", TextUtils.isEmpty(opuniqueid) ? "" : opuniqueid);
		json.put("stickertype", TextUtils.isEmpty(stickertype) ? "" : stickertype);
		json.put("stickerhead", TextUtils.isEmpty(stickerhead) ? "" : stickerhead);
		
		return json;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public int getOpl1() {
		return opl1;
	}

	public void setOpl1(int opl1) {
		this.opl1 = opl1;
	}

	public int getOpl2() {
		return opl2;
	}

	public void setOpl2(int opl2) {
		this.opl2 = opl2;
	}

	public int getOpl3() {
		return opl3;
	}

	public void setOpl3(int opl3) {
		this.opl3 = opl3;
	}

	public long getUin() {
		return uin;
	}

	public void setUin(long uin) {
		this.uin = uin;
	}

	public String getQzoneid() {
		return qzoneid;
	}

	public void setQzoneid(String qzoneid) {
		this.qzoneid = qzoneid;
	}

	public String getOtheraccounts() {
		return otheraccounts;
	}

	public void setOtheraccounts(String otheraccounts) {
		this.otheraccounts = otheraccounts;
	}

	public String getOptime() {
		return optime;
	}

	public void setOptime(String optime) {
		this.optime = optime;
	}

	public String getNet() {
		return net;
	}

	public void setNet(String net) {
		this.net = net;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getWmid() {
		return wmid;
	}

	public void setWmid(String wmid) {
		this.wmid = wmid;
	}

	public String getSceneid() {
		return sceneid;
	}

	public void setSceneid(String sceneid) {
		this.sceneid = sceneid;
	}

	public String getTextid() {
		return textid;
	}

	public void setTextid(String textid) {
		this.textid = textid;
	}

	public String getEventid() {
		return eventid;
	}

	public void setEventid(String eventid) {
		this.eventid = eventid;
	}

	public String getWmspecial() {
		return wmspecial;
	}

	public void setWmspecial(String wmspecial) {
		this.wmspecial = wmspecial;
	}
	
	public String getWmspecialnum() {
		return wmspecialnum;
	}

	public void setWmspecialnum(String wmspecialnum) {
		this.wmspecialnum = wmspecialnum;
	}

	public String getRefer() {
		return refer;
	}

	public void setRefer(String refer) {
		this.refer = refer;
	}

	public String getCamera() {
		return camera;
	}

	public void setCamera(String camera) {
		this.camera = camera;
	}

	public String getFlashlight() {
		return flashlight;
	}

	public void setFlashlight(String flashlight) {
		this.flashlight = flashlight;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}
	
	/**
	 * Reflects over this class's declared fields and prints each non-static, non-final one as
	 * name=value; for example, "ReportInfo###resolution=;market=;opl1=3;...". This excludes
	 * INVALID_VALUE, prints empty strings as "name=;", and leaves out only fields whose value is
	 * null.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName()).append("###");
		try {
			Field[] fields = this.getClass().getDeclaredFields();
			if (fields == null || fields.length == 0) {
				return sb.toString();
			}
			for (Field f : fields) {
				if (f != null) {
					// The original accessibility flag is saved so the finally block can restore it
					// whether the read succeeds or throws.
					boolean accessible = f.isAccessible();
					try {
						if (!Modifier.isFinal(f.getModifiers())) {
							if (!Modifier.isStatic(f.getModifiers())) {
								f.setAccessible(true);
								Object value = f.get(this);
								if (value != null) {
									sb.append(f.getName()).append("=")
											.append(value).append(";");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						f.setAccessible(accessible);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Copies set fields into the caller's maps under their field names. Non-empty strings go to
	 * mapStr; int and long fields not equal to -999 go to mapInt as decimal strings. For example,
	 * create(3, 7) yields "opl1"->"3" and "opl2"->"7" with no "opl3". Existing keys are
	 * overwritten, and an exception on one field is printed without stopping the loop.
	 */
	public void fillMap(HashMap<String, String> mapInt,HashMap<String, String> mapStr) {
		try {
			Field[] fields = this.getClass().getDeclaredFields();
			if (fields == null || fields.length == 0) {
				return;
			}
			for (Field f : fields) {
				if (f != null) {
					boolean accessible = f.isAccessible();
					try {
						// Unlike toString, this loop does not filter static or final fields, but
						// the static INVALID_VALUE is an int equal to the sentinel, so it is never
						// added.
						f.setAccessible(true);
							if (isString(f)) {
								String value = (String) f.get(this);
								if (!TextUtils.isEmpty(value)) {
									mapStr.put(f.getName(), value);
								}
							} else if (isInt(f)) {
								int value = f.getInt(this);
								if (value != INVALID_VALUE) {
									mapInt.put(f.getName(), String.valueOf(value));
								}
							} else if (isLong(f)) {
								long value = f.getLong(this);
								if (value != INVALID_VALUE) {
									mapInt.put(f.getName(), String.valueOf(value));
								}
							}
						
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						f.setAccessible(accessible);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a record from the three operation codes. An opl3 of -1 means the code is absent, so
	 * opl3 stays -999 and fillMap omits it.
	 */
	public static ReportInfo create(int opl1, int opl2, int opl3){
		ReportInfo info = new ReportInfo();
		try {
			info.setOpl1(opl1);
			info.setOpl2(opl2);
			if(opl3!=-1){
				info.setOpl3(opl3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Two-code form; passes -1 so opl3 stays unset.
	 */
	public static ReportInfo create(int opl1, int opl2){
		return create(opl1, opl2, -1);
	}
	
	/**
	 * Takes the current watermark sid as wmid, then derives the watermark-related ids from it. Any
	 * failure is printed, and the record is still returned with the opl codes set.
	 */
	public static ReportInfo createWithCurrentWatermarkInfo(int opl1, int opl2){
		ReportInfo info = create(opl1, opl2);
		try {
			info.setWmid(WatermarkDataManager.getInstance().getCurrentSid());
			fillWatermarkInfo(info, info.getWmid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Fills category, scene, text, event and special ids for one watermark id and returns at once
	 * if wmid is empty. Each lookup sits in its own try block, so a failure in one leaves earlier
	 * fields set and later lookups still run.
	 */
	private static void fillWatermarkInfo(ReportInfo info,String wmid){
		if(info == null || TextUtils.isEmpty(wmid)){
			return;
		}
		//set category id
		try {
			// The category id is the value DataManager maps this sid to.
			info.setCategoryid(DataManager.getInstance().getTidBySid(wmid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//scene id text id
		if(BaseCameraActivity.navigationView!=null){
		}
		try {
			// Resource path index 0 is used as the dictionary key for the scene; only a String
			// value is stored, and any other type leaves sceneid untouched.
			String scene_data_key=DataManager.getInstance().getResourcePath(wmid, 0);
			if(!TextUtils.isEmpty(scene_data_key)){
			Object ojb=WaterMarkDictionary.getInstance().getSingleLogicData(scene_data_key);
			if(ojb instanceof String){
				info.setSceneid((String)ojb);
			}
			}

			// Resource path index 1 is the text key. If the dictionary has nothing under it, the
			// key with "String" appended is tried instead; that fallback is used only when the
			// first lookup returns null.
			String text_data_key=DataManager.getInstance().getResourcePath(wmid, 1);
			if(!TextUtils.isEmpty(text_data_key)){
			Object ojb=null;
			String text=null;
		
			ojb=WaterMarkDictionary.getInstance().getSingleLogicData(text_data_key);
			if(ojb==null){
				ojb=WaterMarkDictionary.getInstance().getSingleLogicData(text_data_key+"String");
				if(ojb instanceof String){
					text=(String)ojb;
				}
			}else if(ojb instanceof String){
				text=(String)ojb;
			}
			
			// textid ends as "0" when there is no text or the text matches an entry of the
			// dictionary list, "2" when it matches only the recommended sampling list, and "1"
			// otherwise. For example, "Hello" found only in longSampling_list gives "2".
			if(TextUtils.isEmpty(text)){
				info.setTextid("0");
			} else {
				info.setTextid("1");
				// Both lists are fetched before any comparison, using the same wmid and text key
				// as the text lookup.
				List<String> longSampling_list=DataManager.getInstance().getWatermarkRecomData(wmid, "", text_data_key);
				List<String> long_list=WaterMarkDictionary.getInstance().getListData(wmid, text_data_key);
				if(long_list!=null&&long_list.size()>0){
					for(String str:long_list){
						if(text.equals(str)){
							info.setTextid("0");
							break;
						}
					}
				}	
				// The sampling list is consulted only if the dictionary list gave no match, so a
				// text present in both lists yields "0".
				if(!info.getTextid().equals("0")){
					//长采样集合
					if(longSampling_list!=null&&longSampling_list.size()>0){
						for(String str:longSampling_list){
							if(text.equals(str)){
								info.setTextid("2");
								break;
							}
						}
					}
				}	
			}
		 
		  }
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Anniversary watermarks report whether the last chosen item was ever updated:
			// updateTime 0 gives "0", and any other value gives "1". Index 0 is read for
			// memorialDay and 1 for babymemorialDay. A null item leaves eventid as it was.
			if("memorialDay".equals(wmid)){
				MemorialDayHistoryItem item=DataManager.getInstance().getLastChosenAnniversary(0);
				if(item!=null){
					if(item.updateTime==0){
						info.setEventid("0");
					} else {
						info.setEventid("1");
					}
				}
			} else if("babymemorialDay".equals(wmid)){
				MemorialDayHistoryItem item=DataManager.getInstance().getLastChosenAnniversary(1);
				if(item!=null){
					if(item.updateTime==0){
						info.setEventid("0");
					} else {
						info.setEventid("1");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 try {
	        	// For decibelIcon, a String stored under the "db" key becomes wmspecialnum, with
	        	// wmspecial set to "0"; a missing or non-String value leaves both fields empty.
	        	if("decibelIcon".equals(wmid)){
	        		Object ojb=null;
	        		ojb=WaterMarkDictionary.getInstance().getSingleLogicData("db");
	    			   if(ojb instanceof String){
	    				   info.setWmspecial("0");
	    				   info.setWmspecialnum((String)ojb);
	    			   }
	        	}
		    }catch (Exception e){e.printStackTrace();}
	}
	
	/**
	 * The three type checks pick which map fillMap uses. Fields of any other type would be
	 * skipped, and here every field is a String, int or long.
	 */
	private boolean isString(Field field) {
		if (null == field)
			return false;
		return field.getType().equals(String.class);
	}

	private boolean isInt(Field field) {
		if (null == field)
			return false;
		// Matches the boxed and the primitive type, and fillMap then reads the value with
		// Field.getInt.
		return field.getType().equals(Integer.class)
				|| field.getType().equals(int.class);
	}

	private boolean isLong(Field field) {
		if (null == field)
			return false;
		// Same as isInt for 64-bit fields, which fillMap reads with Field.getLong and puts into
		// mapInt.
		return field.getType().equals(Long.class)
				|| field.getType().equals(long.class);
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getFilterID() {
		return filterid;
	}

	public void setfilterID(String ID) {
		this.filterid = ID;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(String delayTime) {
		this.delayTime = delayTime;
	}
}
