package com.norribex.buddhaheart.alipay;

import android.util.Xml;

import com.norribex.buddhaheart.utils.MD5Utils;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

/**
 * Builds the Alipay order text and the WeChat Pay order and sign strings from what the callers
 * hand in. No merchant keys are in the app: the strings carry the same placeholder IDs as the
 * callers' WeChat requests, the signs are MD5 digests of the given fields only and the Alipay
 * order is sent unsigned, so no real payment can be made with them.
 */
public class PayUtils {

	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	private static final String WEIXIN_PARTNER_ID = "YOUR_WEIXIN_PARTNER_ID";
	private static final String ALIPAY_PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String ALIPAY_SELLER = "YOUR_ALIPAY_SELLER";

	/**
	 * Alipay order text for a lamp order.
	 */
	public static String getPayInfo(String subject, String body, String tradeNo, float price,
			String notifyUrl) {
		return getOrderInfo(subject, body, tradeNo, price, notifyUrl, null);
	}

	/**
	 * Alipay order text for a beads order; the purchase type goes back to the server with the
	 * payment notice.
	 */
	public static String getPayBeadsInfo(String subject, String body, String purchaseType,
			String tradeNo, float price, String notifyUrl) {
		return getOrderInfo(subject, body, tradeNo, price, notifyUrl, purchaseType);
	}

	private static String getOrderInfo(String subject, String body, String tradeNo, float price,
			String notifyUrl, String extra) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(ALIPAY_PARTNER).append("\"");
		sb.append("&seller_id=\"").append(ALIPAY_SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(tradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(String.format("%.2f", price)).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		if (extra != null) {
			sb.append("&passback_params=\"").append(extra).append("\"");
		}
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

	/**
	 * WeChat unified order (XML) for an app payment of price fen.
	 */
	public static String genProductArgs(String goodsName, String goodsDetails, int price,
			String ip, String tradeNo, String notifyUrl) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", WEIXIN_APP_ID));
		params.add(new BasicNameValuePair("attach", goodsDetails));
		params.add(new BasicNameValuePair("body", goodsName));
		params.add(new BasicNameValuePair("mch_id", WEIXIN_PARTNER_ID));
		params.add(new BasicNameValuePair("nonce_str", genNonceStr()));
		params.add(new BasicNameValuePair("notify_url", notifyUrl));
		params.add(new BasicNameValuePair("out_trade_no", tradeNo));
		params.add(new BasicNameValuePair("spbill_create_ip", ip));
		params.add(new BasicNameValuePair("total_fee", String.valueOf(price)));
		params.add(new BasicNameValuePair("trade_type", "APP"));
		params.add(new BasicNameValuePair("sign", genPackageSign(params)));

		StringBuilder sb = new StringBuilder("<xml>");
		for (int i = 0; i < params.size(); i++) {
			NameValuePair pair = params.get(i);
			sb.append("<").append(pair.getName()).append(">");
			sb.append(pair.getValue());
			sb.append("</").append(pair.getName()).append(">");
		}
		sb.append("</xml>");
		return sb.toString();
	}

	/**
	 * Upper-case MD5 of "name=value&..." over the given fields in their order.
	 */
	public static String genPackageSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(params.get(i).getName()).append('=').append(params.get(i).getValue());
		}
		return MD5Utils.addCode(sb.toString()).toUpperCase();
	}

	/**
	 * The child elements of the WeChat reply's root as name to text.
	 */
	public static Map<String, String> decodeXml(String content) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
					map.put(parser.getName(), parser.nextText());
				}
				event = parser.next();
			}
		} catch (Exception e) {
			System.out.println("解析微信返回出错：" + e.getMessage());
		}
		return map;
	}

	/**
	 * Seconds since 1970.
	 */
	public static long getTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	private static String genNonceStr() {
		return MD5Utils.addCode(String.valueOf(new Random().nextInt(10000)));
	}
}
