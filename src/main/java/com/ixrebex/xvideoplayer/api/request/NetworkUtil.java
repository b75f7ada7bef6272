/*
 * Two static helpers for the request layer: a connectivity check that can show a toast when
 * offline, and a generator of request ids.
 */
package com.ixrebex.xvideoplayer.api.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.crypto.Md5Digest;
import com.ixrebex.xvideoplayer.util.DeviceUtil;
import com.ixrebex.xvideoplayer.util.ToastUtil;

import java.util.Random;

public class NetworkUtil {

	private static String cachedSign;
	private static String cachedNonce;
	
	public static boolean isNetworkAvailable(Context context, boolean showNotice) {
		if (context == null) {
			return false;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// A null context returns false before any system service lookup. Otherwise there must be
		// an active network that reports isAvailable.
		boolean result = activeNetInfo != null && activeNetInfo.isAvailable();
		if (!result && showNotice) {
			ToastUtil.showToast(context.getResources().getString(R.string.network_connect_error));
		}
		return result;
	}

	public static String createRequestId(Context ctx) {
		// The id joins nanoTime, a random int in 0..99999 and the DeviceUtil MAC address, for
		// example "123456789" + "4217" + mac, then hashes the result with Md5Digest.hash.
		String sid = currentNanoTime() +String.valueOf(new Random().nextInt(100000))+ DeviceUtil.getMacAddress(ctx);
		sid = Md5Digest.hash(sid, "UTF-8");
		return sid;
	}

	private static String currentNanoTime() {
		return String.valueOf(System.nanoTime());
	}
}
