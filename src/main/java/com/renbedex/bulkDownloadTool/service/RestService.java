/*
 * Sends HTTP requests to the e-signature REST API and turns the answers into fastjson objects or
 * files. Every public call goes through request. request opens the connection through
 * UserData.proxy or directly, adds the account's credential and writes the JSON body of a POST. It
 * returns the body bytes, or throws an IOException for any non-2xx status. Bodies are encoded and
 * decoded as UTF-8.
 */
package com.renbedex.bulkDownloadTool.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbedex.bulkDownloadTool.data.UserData;
import com.renbedex.bulkDownloadTool.utils.FileUtil;
import com.renbedex.bulkDownloadTool.utils.HttpURLConnectionUtil;
import com.renbedex.bulkDownloadTool.utils.StringUtil;
import com.renbedex.bulkDownloadTool.vo.AccountVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Calls the e-signature server's REST API with an account's credential, through UserData.proxy
 * when one is set.
 */
public class RestService {

	private static RestService restService;

	private RestService() {

	}

	public static RestService getInstance() {
		return restService == null ? restService = new RestService() : restService;
	}

	public JSONObject doGet(String url, AccountVo accountVo) throws IOException {
		// The whole body is read into memory before parsing; an error status throws in request and
		// never reaches the parser.
		return JSON.parseObject(new String(request("GET", url, accountVo, null), "UTF-8"));
	}

	public JSONArray doGetArray(String url, AccountVo accountVo) throws IOException {
		return JSON.parseArray(new String(request("GET", url, accountVo, null), "UTF-8"));
	}

	public JSONObject doPost(String url, AccountVo accountVo, String json) throws IOException {
		return JSON.parseObject(new String(request("POST", url, accountVo, json), "UTF-8"));
	}

	/**
	 * Saves the answer of a GET, such as a documents zip or an audit trail, to a file.
	 */
	public void doGetFile(String url, AccountVo accountVo, String filePath) throws IOException {
		FileUtil.writeByte(request("GET", url, accountVo, null), filePath);
	}

	/**
	 * A non-2xx answer raises an IOException that holds the status and the server's message.
	 */
	private byte[] request(String method, String url, AccountVo accountVo, String json) throws IOException {
		// The URL is normalised before it is logged and opened, so the log shows the address
		// actually called.
		url = StringUtil.removeSlashes(url);
		UserData.info(method + " " + url);
		// Proxy.NO_PROXY makes the connection go direct and ignore any system proxy settings.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(UserData.proxy == null ? Proxy.NO_PROXY : UserData.proxy);
		conn.setRequestMethod(method);
		HttpURLConnectionUtil.addCredential(conn, accountVo);
		if (json != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(json.getBytes("UTF-8"));
			os.close();
		}
		// getResponseCode sends the request and waits for the status. The body is then read from
		// the input stream on success or from the error stream otherwise.
		int status = conn.getResponseCode();
		boolean success = status >= 200 && status < 300;
		byte[] body = readAll(success ? conn.getInputStream() : conn.getErrorStream());
		UserData.info(method + " " + url + " -> " + status);
		if (!success) {
			String message = new String(body, "UTF-8");
			try {
				// A JSON error body gives its message field, e.g. "HTTP 404: Attachment Proof of
				// address.pdf has not been uploaded". If parsing fails, the raw body stays the
				// message.
				message = JSON.parseObject(message).getString("message");
			} catch (Exception e) {
				// not a JSON answer: the body is the message
			}
			throw new IOException("HTTP " + status + ": " + message);
		}
		return body;
	}

	private byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// getErrorStream can return null when there is no body; an empty array is returned in that
		// case.
		if (is == null) {
			return out.toByteArray();
		}
		byte[] buffer = new byte[8192];
		int read;
		while ((read = is.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		is.close();
		return out.toByteArray();
	}
}
