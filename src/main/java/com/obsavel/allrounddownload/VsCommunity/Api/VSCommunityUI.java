/*
 * Declares UI hooks for initial setup and for updates carrying an HTTP status.
 */
package com.obsavel.allrounddownload.VsCommunity.Api;

public interface VSCommunityUI {

	void OnVideoShowInitUI();

	void OnVideoShowUpdateUI(int RcHttpStatus);

}
