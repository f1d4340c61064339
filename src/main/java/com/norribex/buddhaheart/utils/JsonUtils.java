package com.norribex.buddhaheart.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns request parameters into the JSON text the backend reads from "params" and builds the
 * GET URLs of its services: http://host:9001/method?params=json.
 */
public class JsonUtils {

	private static final String PTX_HOST = "http://api.example:9001/";
	private static final String MEMBER_HOST = "http://api.example:9001/";
	private static final String MSG_HOST = "http://a.msg.service.example:9001/";
	private static final String APP_CENTER_HOST = "http://a.app.example:9001/";
	private static final String BILL_HOST = "http://a.bll.example:9001/";

	/**
	 * The JSON object of the map, URL-encoded (UTF-8) for the query string of a builder URL.
	 */
	public static String getJson(Map<String, String> map) {
		try {
			return URLEncoder.encode(getJSONObject(map), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return getJSONObject(map);
		}
	}

	/**
	 * The plain JSON object text of the map, for the "params" field of a POST form.
	 */
	public static String getJSONObject(Map<String, String> map) {
		return new JSONObject(map).toString();
	}

	/**
	 * The plain JSON object text of the map, for the "params" part of a multipart upload.
	 */
	public static String getJson2(Map<String, String> map) {
		return getJSONObject(map);
	}

	/** 普提心服务 */
	public static String getPtxUrl(String methodName, String json) {
		return PTX_HOST + methodName + "?params=" + json;
	}

	/** 会员服务 */
	public static String getMemberUrl(String methodName, String json) {
		return MEMBER_HOST + methodName + "?params=" + json;
	}

	/** 消息服务 */
	public static String getMsgUrl(String methodName, String json) {
		return MSG_HOST + methodName + "?params=" + json;
	}

	/** 应用中心 */
	public static String getAppCenterURL(String methodName, String json) {
		return APP_CENTER_HOST + methodName + "?params=" + json;
	}

	/** 账单服务 */
	public static String getBillUrl(String methodName, String json) {
		return BILL_HOST + methodName + "?params=" + json;
	}
}
