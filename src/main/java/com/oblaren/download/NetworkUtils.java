/*
 * Classifies the active Android connection and probes whether a URL answers. getNetworkType reads
 * ConnectivityManager and, on mobile, the preferred-APN row and the network's extra info to pick a
 * NetworkType. checkUrl first asks isNetworkAvailable, then opens an HTTP connection and reports
 * through GBNetStateCallback.onState: 0 for HTTP 200, -1 with no active network, -2 when the URL
 * string can't be parsed, and -3 for any other response code or exception. All methods are static,
 * and the only shared state is the public preferredApnUri.
 */
package com.oblaren.download;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.oblaren.gbime.alph.ta.log.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

	// ====================For WAP.========================================
	public static Uri preferredApnUri = Uri.parse("content://telephony/carriers/preferapn"); // 从content://telephony/carriers表读取

	/**
	 * 获得当前网络类型
	 */
	public static NetworkType getNetworkType(Context context) {
		Cursor c = null;
		try {
			// The result stays TYPE_OTHER_NET unless the mobile branch finds a WAP APN name, so
			// TYPE_NET_WORK_DISABLED is never returned, not even when there is no active network.
			NetworkType type = NetworkType.TYPE_OTHER_NET;
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isAvailable()) {
				return NetworkType.TYPE_OTHER_NET;
			}

			int connectionType = networkInfo.getType();
			if (connectionType == ConnectivityManager.TYPE_WIFI) {
				return NetworkType.TYPE_OTHER_NET;
			} else if (connectionType == ConnectivityManager.TYPE_MOBILE) {
				// On mobile, the preferred APN's "user" column is checked first. A value starting
				// with "ctwap" wins over the extra-info name check below, which still runs when the
				// APN table can't be read or has no such row or column.
				try {
					c = context.getContentResolver().query(preferredApnUri, null, null, null, null);
					if (c != null && c.moveToFirst()) {
						String user = c.getString(c.getColumnIndex("user"));
						if (!TextUtils.isEmpty(user)) {
							if (user.startsWith("ctwap")) {
								return NetworkType.TYPE_CT_WAP;
							}
						}
					}
				} catch (Exception e) {
				}
				String apnName = networkInfo.getExtraInfo();
				if (apnName == null) {
					return NetworkType.TYPE_OTHER_NET;
				}

				// Lower-casing makes the match ignore case, so "CMWAP" becomes TYPE_CM_CU_WAP; any
				// other name, including "ctwap" seen here, leaves TYPE_OTHER_NET.
				apnName = apnName.toLowerCase();
				if (apnName.equals("cmwap") || apnName.equals("3gwap") || apnName.equals("uniwap")) {
					type = NetworkType.TYPE_CM_CU_WAP;
				}
			}
			return type;
		} catch (Exception e) {
			e.printStackTrace();
			return NetworkType.TYPE_OTHER_NET;
		} finally {
			// The close has its own catch, so a cursor still null (Wi-Fi, no network, failed
			// query) or a failing close cannot replace the value already being returned.
			try {
				c.close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * httpGet探测 网络连通状态
	 */
	public static void checkUrl(final Context context, final String urlStr, final GBNetStateCallback callback) {
		try {
			// A MalformedURLException from the URL constructor is reported here as -2.
			checkUrl(context, new URL(urlStr), callback);
		} catch (Exception e) {
			callback.onState(-2);
		}
	}

	/**
	 * httpGet探测 网络连通状态
	 */
	public static void checkUrl(final Context context, final URL url, final GBNetStateCallback callback) {
		if (!isNetworkAvailable(context)) {
			Logger.log("GBNetworkUtils", "isNetworkAvailable false");
			callback.onState(-1);
			return;
		}
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			// The 3000 ms connect and read limits bound how long the calling thread blocks, since
			// the probe runs synchronously.
			urlConnection.setConnectTimeout(3000);
			urlConnection.setReadTimeout(3000);
			urlConnection.connect();
			if (urlConnection.getResponseCode() == 200) {
				callback.onState(0);
			} else {
				callback.onState(-3);
			}
			System.out.println("ResponseCode: " + urlConnection.getResponseCode());
		} catch (Exception e) {
			callback.onState(-3);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Any active network counts as available; unlike getNetworkType, this doesn't consult
		// isAvailable.
		return networkInfo != null;
	}
}
