/*
 * Keeps one pending ApiRequest and one ResultListener per action id in static maps, and routes
 * each JSON reply to the listener for the action id that the reply names. sendRequest wraps an
 * AppVersionInfo into an ApiRequest and calls startRequest, which stores the listener and builds
 * an HttpRequestThread. runRequest must be called afterwards to start that thread. requestThread
 * holds only the latest thread, so runRequest starts whichever request was prepared last.
 */
package com.ixrebex.xvideoplayer.api.request;

import android.content.Context;

import com.ixrebex.xvideoplayer.api.model.ApiRequest;
import com.ixrebex.xvideoplayer.api.model.AppVersionInfo;
import com.ixrebex.xvideoplayer.util.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {

	public static HashMap<String, ResultListener> callbacksByAction = new HashMap<String, ResultListener> ();
	public static HashMap<String, ApiRequest> requestsByAction = new HashMap<String, ApiRequest>();
	private static RequestManager instance;
	private static ResultListener currentCallback;
	public static Context appContext;

	private static HttpRequestThread requestThread;

	/**
	 * The request's name becomes the action id and its size becomes the code HttpRequestThread
	 * uses to choose the server. A fresh request id is written into its url field.
	 */
	public void sendRequest(AppVersionInfo request, Context context, ResultListener callBack) {
		if (request == null) {
			try {
				throw new NullPointerException("VSCommunityRequest request param is null");
			} catch (Exception e) {
                e.printStackTrace();
			}
		}
		appContext=context;
		LogUtil.debug("LoadingDialog call ", "show()" + request.getName());
		String requestId = NetworkUtil.createRequestId(context);
		request.setUrl(requestId);

		ApiRequest rentity = new ApiRequest();
		rentity.setActionId(request.getName());
		rentity.setData(request);
		rentity.setCode(request.getSize());
		if(requestsByAction.get(rentity.getActionId()) != null) {
			requestsByAction.remove(rentity.getActionId());
		}
		requestsByAction.put(rentity.getActionId(), rentity);
		startRequest(rentity.getActionId(), callBack);

	}



	private static void putCallback(String actionId, ResultListener callback) {
		if (callbacksByAction.get(actionId) != null) {
			callbacksByAction.remove(actionId);
		}

		callbacksByAction.put(actionId, callback);

	}

	public static RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

     public static void startRequest(String actionId, ResultListener resultListener) {
	
		 putCallback(actionId, resultListener);
		 requestThread = new HttpRequestThread(requestsByAction.get(actionId), new AsyncRequestTask.ResponseCallback() {

			 @Override
			 public void onResponse(String responseStr) {
				 try {
					 LogUtil.debug("VSCommunityRequest", "ResponseCallBack为" + responseStr);
					 // An empty body, which HttpRequestThread sends on failure or a non-200
					 // status, goes to the listener registered for this thread's action, with an
					 // empty action id and code 0.
					 if (responseStr == null || responseStr.length() == 0) {
						 currentCallback = callbacksByAction.get(actionId);
						 currentCallback.onResult("", 0, "");
						 return;
					 }

					 JSONObject jsonObject = new JSONObject(responseStr);
					 // The reply must carry actionId and retCode fields. If it is not JSON or
					 // lacks them, the JSONException is printed and no listener is called.
					 String responseActionId = jsonObject.getString("actionId");
					 int retCode = Integer.valueOf(jsonObject.getString("retCode"));

					 // Dispatch uses the action id from the reply, not the one captured above, so
					 // the result goes to whichever listener is registered under that id.
					 dispatchResult(responseActionId, retCode, responseStr);
				 } catch (JSONException e) {
					 e.printStackTrace();
				 }
			 }

		 });
	}

	/**
	 * Starts the thread from the last startRequest only when a network is available; otherwise
	 * nothing runs and no listener is called.
	 */
	public void runRequest(String actionId) {
		if (NetworkUtil.isNetworkAvailable(appContext, false)) {
			requestThread.start();
		}
	}

	/**
	 * An empty map or an unknown action id drops the result without notice.
	 */
	private static void dispatchResult(String actionId, int retCode, String result) {
		if (callbacksByAction.size() == 0) {
			return;
		}
		currentCallback = callbacksByAction.get(actionId);
		if (currentCallback == null) {
			return;
		}
		currentCallback.onResult(actionId, retCode, result);

	}

}
