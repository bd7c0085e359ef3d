/*
 * Collects request parameters in insertion order and renders them as a UTF-8 form-encoded string.
 * HttpUtils uses that string as a GET query or as a POST body.
 */
package com.caltedor.policeaffairs.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按表单格式（UTF-8）编码
 */
public class RequestParams {
	/**
	 * LinkedHashMap keeps the put order in the output. Putting a key again replaces its value but
	 * keeps its first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, int value) {
		params.put(key, String.valueOf(value));
	}

	/** 编码后的参数串，如 a=1&b=%E4%B8%AD */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				// A null value still produces "key=" with nothing after the equals sign.
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch should not be reached; if it
			// is, the part built so far is returned.
			e.printStackTrace();
		}
		return sb.toString();
	}
}
