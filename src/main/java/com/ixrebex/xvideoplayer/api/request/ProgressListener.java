/*
 * Listener for a request's start and for int progress values during it.
 */
package com.ixrebex.xvideoplayer.api.request;

public interface ProgressListener {

	void onProgress(int percent);

	void onStart();
}
