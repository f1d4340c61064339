package com.norribex.buddhaheart.alipay;

/**
 * The result text of an Alipay payment, "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {

	private String resultStatus = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		String[] parts = rawResult.split(";");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.startsWith("resultStatus=")) {
				resultStatus = getValue(part, "resultStatus=");
			}
		}
	}

	/**
	 * The text between the braces after key.
	 */
	private String getValue(String part, String key) {
		String value = part.substring(key.length());
		if (value.startsWith("{") && value.endsWith("}")) {
			value = value.substring(1, value.length() - 1);
		}
		return value;
	}

	/**
	 * "9000" paid, "8000" being processed, other codes not paid.
	 */
	public String getResultStatus() {
		return resultStatus;
	}
}
