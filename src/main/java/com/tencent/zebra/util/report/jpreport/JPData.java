/*
 * Holds one report record of client and network-request measurements, with string constants for
 * report keys and their fixed values. JPReportManager fills a record through the setters and turns
 * it into JSON through the getters. toString prints every field for logging.
 */
package com.tencent.zebra.util.report.jpreport;

public class JPData {

	public static final String SINA_WEIBO_SOURCE = "sina_weibo";// 新浪微博
	public static final String XINLANG_SOURCE = "xinlang";

	// 客户端的参数信息包括
	public static final String TERMINAL_KEY = "terminal";
	/**
	 * These key names are the same strings JPReportManager.generateParams writes as JSON keys,
	 * though it spells them as literals rather than using these constants.
	 */
	public static final String TERMINALVER_KEY = "terminalver";
	public static final String REFER_KEY = "refer";
	public static final String NETWORK_KEY = "network";
	
	// 请求返回包相关内容包括
	public static final String UIN_KEY = "uin";	
	public static final String TIME_KEY = "time";	
	public static final String URL_KEY = "url";	
	public static final String SIZE_KEY = "size";	
	public static final String DELAY_KEY = "delay";	
	public static final String EXTEND_KEY = "extend";
	
	// 请求返回包相关的错误信息可以自定义
	public static final String ERRCODE_KEY = "errcode";	
	public static final String FLOW_KEY = "flow";	
	public static final String RETRY_KEY = "retry";	
	public static final String MSG_KEY = "msg";
	
	//terminal key value
	public static final String OS_ANDROID = "Android";
	
	//refer key value
	public static final String PHOTO = "photo";
	public static final String PICTURE = "picture";
	public static final String FONT = "font";
	public static final String WATERMARK = "watermark";
	public static final String SPLASH = "splash";
	public static final String BANNER = "banner";
	
	//source key value
	public static final String QQ = "QQ";
	public static final String FRIENDS = "friends";
	public static final String QZONE = "qzone";
	public static final String WECHAT = "wechart";
	public static final String TENCENT_WEIBO = "tencent_weibo";
	
	
	
	
	/**
	 * Nothing is set at construction, so an unset String stays null and an unset int stays 0,
	 * which is what gets reported for it.
	 */
	private String terminal;
	private String terminalver;
	/**
	 * JPReportManager stores its ACTION_UP value (0) here as an int, not one of the refer string
	 * constants above.
	 */
	private int refer;
	/**
	 * Set from QPUtil.getNetworkType, so the number's meaning comes from that helper.
	 */
	private int network;
	private String uin;
	/**
	 * Whole seconds: JPReportManager divides its millisecond start time by 1000 and casts, so
	 * 1234567 ms becomes 1234.
	 */
	private int time;
	private String url;
	private int size;
	/**
	 * Milliseconds between startCollecting and finishCollecting, truncated to int.
	 */
	private int delay;
	private String extend;
	
	/**
	 * The four fields below are the error-related part of the record; flow and retry are always
	 * written as 0 by JPReportManager.
	 */
	private int errcode;
	private String msg;
	private int flow;
	private int retry;
	public String getTerminal() {
		return terminal;
	}
	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
	public int getNetwork() {
		return network;
	}
	public void setNetwork(int network) {
		this.network = network;
	}
	public int getErrcode() {
		return errcode;
	}
	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}
	public String getUin() {
		return uin;
	}
	public void setUin(String uin) {
		this.uin = uin;
	}
	public String getTerminalver() {
		return terminalver;
	}
	public void setTerminalver(String terminalver) {
		this.terminalver = terminalver;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public int getDelay() {
		return delay;
	}
	public void setDelay(int delay) {
		this.delay = delay;
	}
	public int getFlow() {
		return flow;
	}
	public void setFlow(int flow) {
		this.flow = flow;
	}
	public int getRetry() {
		return retry;
	}
	public void setRetry(int retry) {
		this.retry = retry;
	}
	public String getExtend() {
		return extend;
	}
	public void setExtend(String extend) {
		this.extend = extend;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	

	public int getRefer() {
		return refer;
	}
	public void setRefer(int refer) {
		this.refer = refer;
	}
	/**
	 * Used only for debug logging; the report body is built by JPReportManager.generateParams, not
	 * from this text.
	 */
	@Override
	public String toString() {
		return "JPData [terminal=" + terminal + ", terminalver="
				+ terminalver + ", refer=" + refer + ", network=" + network
				+ ", uin=" + uin + ", time=" + time + ", url=" + url
				+ ", size=" + size + ", delay=" + delay + ", extend=" + extend
				+ ", errorcode=" + errcode + ", msg=" + msg + ", flow=" + flow
				+ ", retry=" + retry + "]";
	}
	
}
