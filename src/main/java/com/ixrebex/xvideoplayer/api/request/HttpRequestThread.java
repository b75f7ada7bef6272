/*
 * Sends one ApiRequest as an encrypted POST on its own thread and delivers the body to a
 * ResponseCallback from that same thread. run first picks the URL from the request's code and
 * action id. It then encrypts the request's JSON with TripleDesCipher, posts it, reads the reply
 * and calls the callback. The responded flag records that the callback already got a result, so an
 * exception after that point does not send a second, empty response.
 */
package com.ixrebex.xvideoplayer.api.request;

import com.ixrebex.xvideoplayer.MyApplication;
import com.ixrebex.xvideoplayer.api.ServerUrls;
import com.ixrebex.xvideoplayer.api.model.ApiRequest;
import com.ixrebex.xvideoplayer.crypto.TextEncoder;
import com.ixrebex.xvideoplayer.crypto.TripleDesCipher;
import com.ixrebex.xvideoplayer.util.LogUtil;
import com.ixrebex.xvideoplayer.util.UserPrefs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestThread extends Thread {

	private AsyncRequestTask.ResponseCallback responseCallback;
	private ProgressListener progressListener;
	private ApiRequest requestEntity = null;
	/**
	 * Set just before the callback runs. The catch block reads it to decide whether to send "",
	 * then resets it to false.
	 */
	private      boolean responded          = false;

	public HttpRequestThread(ApiRequest param, AsyncRequestTask.ResponseCallback callBackObj) {
		requestEntity = param;
		this.responseCallback = callBackObj;
	}

	@Override
	public void run() {
		super.run();
		String url ="";
		 // Code 0 goes to the sso base plus "1.0.1"; any other code goes to the zone base, which
		 // already ends in a version. Example: code 5 with action "/x.htm" gives getZoneUrl() +
		 // "/x.htm".
		 if(requestEntity.getCode() == 0) {
			 // For the shuffle-info action the host depends on the UserPrefs ad-URL flag. The
			 // chosen URL is stored with setAdUrlPath before the request is sent.
			 if(requestEntity.getActionId().equals("/shuffleClient/getShuffleInfo.htm")){
				 if( UserPrefs.isAdUrl(MyApplication.getInstance()))
					url = ServerUrls.getSsoUrl() + "1.0.1" + requestEntity.getActionId();
				 else
					url = "http://tsso.appbackend.example:88/zone/1.0.1" + requestEntity.getActionId();
				 UserPrefs.setAdUrlPath(MyApplication.getInstance(),url);
			 }
			 else
				url = ServerUrls.getSsoUrl() + "1.0.1" + requestEntity.getActionId();
		}
		else
			 url = ServerUrls.getZoneUrl() + requestEntity.getActionId();

	    try{
			String desKey = "YOUR_DES_KEY";
			String priKey = TextEncoder.encode(desKey, 3, "UTF-8");

			String paraJson = requestEntity.toJson();
			byte[] threeDesValue = TripleDesCipher.encrypt(priKey.getBytes("UTF-8"), paraJson.getBytes("UTF-8"));
			// 创建URL对象
			URL u = new URL(url);
			// 获取HttpURLConnection对象
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			// A 15-second connect timeout, half the one in AsyncRequestTask.
			conn.setConnectTimeout(15 * 1000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// 设置请求方式
			conn.setRequestMethod("POST");
			// 设置为长连接
			conn.setRequestProperty("Connection", "Keep-Alive");
			// 设置字符编码
			conn.setRequestProperty("Charset", "UTF-8");
			// 设置长度
			conn.setRequestProperty("Content-Length", String.valueOf(threeDesValue.length));
			// 设置发送的数据为二进制串
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// 连接
			conn.connect();
			// 获取输出流
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// 发送数据
			dos.write(threeDesValue);
			dos.flush();
			dos.close();
			String response = "";
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream =  conn.getInputStream();
				// available() only estimates how many bytes can be read without blocking; it is
				// not the body size and is only logged.
				LogUtil.debug("VsCommunityHttpRequestThread filesize size", String.valueOf(inputStream.available()));
				response = readResponse(inputStream);
				LogUtil.debug("input url", response);
				System.out.println("连接成功，response[" + response + "]");
			} else {
				// For a non-200 status the error body is not read, so the callback gets "", the
				// same value it gets on failure.
				response = readResponse(null);
				LogUtil.debug("input url", response);
				System.out.println("连接失败，response[" + response + "]");
			}

			// Without a callback the response is only logged and responded stays false.
			if (responseCallback == null) {
				LogUtil.warn("VsCommunityHttpRequestThread", "VsCommunityHttpRequestThread _responseListener error by not init");
			}else {
				responded = true;
				responseCallback.onResponse(response);
			}
		} catch (Exception e) {
			LogUtil.warn("ShuffleAdTest", "thread Exception");
			// If the exception came before the callback ran, the callback still gets "" so the
			// caller hears back once.
			if(!responded) {
				LogUtil.warn("ShuffleAdTest", "thread Exception ResponseCallBack");
				responseCallback.onResponse("");
			}
			responded = false;
			e.printStackTrace();
			 LogUtil.warn("VsCommunityHttpRequestThread", "VsCommunityHttpRequestThread Exception");
		}
	}

	/**
	 * Reports each chunk's byte count to progressListener, not a percentage, and only logs the
	 * running total. A null stream gives "". The body is decoded with the platform default
	 * charset.
	 */
	private String readResponse(InputStream is) throws IOException {
		if(is == null ) {
			LogUtil.debug("error", "inStream is null");
			return "";
		}
		int downSize = 0;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = is.read(buffer)) != -1) {
			byteArrayOutputStream.write(buffer, 0, len);
			if(progressListener != null) {
					progressListener.onProgress(len);
			}
			downSize += len;
			LogUtil.debug("VsCommunityHttpRequestThread downLoad size", String.valueOf(downSize));
		}
		byte[] mydata = byteArrayOutputStream.toByteArray();

		String responseStr = new String(mydata);

		return responseStr;
	}
}
