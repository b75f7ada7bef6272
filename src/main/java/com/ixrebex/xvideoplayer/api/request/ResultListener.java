/*
 * Receives a routed reply: its action id, numeric return code and raw JSON body.
 */
package com.ixrebex.xvideoplayer.api.request;

public interface ResultListener {
	void onResult(String actionId, int retCode, String result);
}
