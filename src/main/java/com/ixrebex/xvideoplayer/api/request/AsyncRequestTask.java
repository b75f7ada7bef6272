/*
 * Runs one encrypted POST on an AsyncTask worker thread and hands the raw response text to a
 * callback on the UI thread. doInBackground passes the RequestEntity to executeRequest, which
 * posts only when the entity's status is 0. postRequest serializes the entity's data to JSON,
 * encrypts it with TripleDesCipher under a key string run through TextEncoder, and sends the bytes
 * as an octet-stream body. The result then flows through onPostExecute and handlePostResult to
 * responseCallback, while onPreExecute and onProgressUpdate report to progressListener.
 */
package com.ixrebex.xvideoplayer.api.request;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.ixrebex.xvideoplayer.crypto.TextEncoder;
import com.ixrebex.xvideoplayer.crypto.TripleDesCipher;
import com.ixrebex.xvideoplayer.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncRequestTask extends AsyncTask<RequestEntity, Integer, String> {

    /**
     * Receives one of three things: the response body, "" when the status was not 0, or a fixed
     * error text when posting threw.
     */
    public interface ResponseCallback {
        void onResponse(String responseStr);
    }

	private ResponseCallback responseCallback;
	private ProgressListener progressListener;

	

	/**
	 * The URL is RequestUrls.urlPrefix joined to the entity's relative URL. Any exception while
	 * encrypting, connecting or reading is caught here and turned into the fixed string returned
	 * at the end.
	 */
	private String postRequest(RequestEntity rentity) {
		String url = RequestUrls.withPrefix(rentity.getUrl());
		LogUtil.error("VideoShowAsyncRequestEntity", "post =====>" + url);
		try {
			// 第一步获取私钥
			String privateKey = "YOUR_DES_KEY";
			privateKey = TextEncoder.encode(privateKey, 3, "UTF-8");
			// 第二步获取paraJson
			String paraJson = rentity.getParamsJson();
			System.out.println("paraJson[" + paraJson + "]");
			// 第三步 三层加密算法获取
			byte[] threeDesValue = TripleDesCipher.encrypt(privateKey.getBytes("UTF-8"), paraJson.getBytes("UTF-8"));

			// 字节码转为String
			String text= new String(threeDesValue, "utf-8");

			// The decoded text is used only in this log line; the raw threeDesValue bytes are what
			// get written to the connection.
			System.out.println("threeDesValue["+text+"]");
			// 创建URL对象
			URL u = new URL(url);
			// 获取HttpURLConnection对象
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			// Only a 30-second connect timeout is set, so reading the response waits as long as
			// the platform default allows.
			conn.setConnectTimeout(30 * 1000);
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
			// Closing the output ends the request body; getResponseCode below then waits for the
			// server's status.
			dos.flush();
			dos.close();
			String response = "";
			// For a status of 400 or above, HttpURLConnection.getInputStream throws, so that case
			// ends in the catch block and the fixed error string.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				response = readStream(conn.getInputStream());
				System.out.println("连接成功，response[" + response + "]");
			} else {
				response = readStream(conn.getInputStream());
				System.out.println("连接失败，response[" + response + "]");
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Exception error post is my";
	}

	/**
	 * Reads to the end of the stream in 1 KB chunks and decodes the bytes with the platform
	 * default charset.
	 */
	private String readStream(InputStream is) throws IOException {
		ByteArrayOutputStream bops = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		while ((len = is.read(data)) != -1) {
			bops.write(data, 0, len);
		}
		byte[] mydata = bops.toByteArray();
		String responseStr = new String(mydata);

		return responseStr;
	}

	@Override
	protected String doInBackground(RequestEntity... params) {

		return executeRequest(params);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(String result) {
		handleCancelled(result);
	}

	@Override
	protected void onPostExecute(String result) {
		handlePostResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		handleProgress(values);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@SuppressLint("NewApi")
	protected void handleCancelled(String result) {
		super.onCancelled(result);
	}

	/**
	 * Runs on the UI thread after doInBackground. Without a callback the result is logged and
	 * dropped.
	 */
	protected void handlePostResult(String result) {
		super.onPostExecute(result);
		if (responseCallback == null) {
			LogUtil.error("VideoShowAsyncRequestEntity", "_ActionApiInterFace OnVideoShowInitUI error by not init");
			return;
		}
       
		responseCallback.onResponse(result);
	
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (progressListener != null) {
			progressListener.onStart();
			LogUtil.error("VideoShowAsyncRequestEntity", "VSCommunityUI OnVideoShowInitUI error by  callback");
		}
	}

	/**
	 * Only the first published value reaches the listener; without a listener the update is logged
	 * and ignored.
	 */
	protected void handleProgress(Integer... values) {
		super.onProgressUpdate(values);
		if (progressListener == null) {
			LogUtil.error("VideoShowAsyncRequestEntity", "VSCommunityUI _VideoShowUpdateUI  error by  not init");
			return;
		}
		
		progressListener.onProgress(values[0]);
		
	}

	/**
	 * Only params[0] is used. Any status other than 0 returns "" without a network call, and
	 * handlePostResult passes that on unchanged.
	 */
	protected String executeRequest(RequestEntity... params) {
		RequestEntity request = params[0];

		String res = "";

		// only status 0 is sent as a POST request
		if (request.getStatus() == 0)
		{

			res = postRequest(request);

		}
		return res;
	}

	
	
}
