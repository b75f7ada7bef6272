/*
 * Holds a relative URL, a status and a data object. getParamsJson serializes the data with Gson,
 * and AsyncRequestTask posts only when the status is 0.
 */
package com.ixrebex.xvideoplayer.api.request;

public class RequestEntity {

	private String url;
	private int status;
	private Object data;

	public String getUrl() {
		return url;
	}

	public int getStatus() {
		return status;
	}

	public String getParamsJson() {
		com.google.gson.Gson gson = new com.google.gson.Gson();
		return gson.toJsonTree(getData()).toString();
	}

	public Object getData() {
		return data;
	}
}
