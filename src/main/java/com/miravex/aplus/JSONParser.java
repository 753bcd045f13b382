/*
 * Sends one HTTP request with the given pairs form-encoded and parses the whole reply as a JSON
 * object, returning an empty object on any failure instead of throwing.
 */
package com.miravex.aplus;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class JSONParser {

	// function get json from url
	// by making HTTP POST or GET method
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair pair : params) {
				if (query.length() > 0) {
					query.append('&');
				}
				// Names and values are URL-encoded in UTF-8 and pairs are joined with '&': pid=2
				// and Name=A B give pid=2&Name=A+B, and a null value is sent as an empty one.
				String value = pair.getValue() == null ? "" : pair.getValue();
				query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}

			HttpURLConnection connection;
			if (method.equals("POST")) {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = connection.getOutputStream();
				os.write(query.toString().getBytes("UTF-8"));
				os.close();
			} else {
				// Any method other than POST puts the pairs in the query string, and the '?' is
				// added even when there are no pairs.
				connection = (HttpURLConnection) new URL(url + "?" + query).openConnection();
			}

			InputStream is = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = is.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			is.close();
			// The bytes are gathered first and decoded once, so a multi-byte character split
			// across two 4096-byte reads still decodes correctly.
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("JSON Parser", "Error requesting " + url + ": " + e);
			// an empty reply has no success tag, so the callers take it as a failure
			return new JSONObject();
		}
	}
}
