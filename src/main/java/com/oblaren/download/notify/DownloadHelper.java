/*
 * Shows download toasts and starts download tasks. loadMessages must run first so the static toast
 * texts are filled. startDownload then does three things: when the manager's hasTask returns
 * nonzero, it adds a task whose save path comes from the KeyValueStore; it registers a progress
 * notification with DownloadNotifier; and it starts the task. Error codes returned by the manager
 * choose which toast text is shown.
 */
package com.oblaren.download.notify;

import android.content.Context;
import android.widget.Toast;

import com.oblaren.download.RequestConfig;
import com.oblaren.resources.ResourceStrings;
import com.oblaren.download.util.storage.KeyValueStore;
import com.oblaren.gdm.GBHFDM.DownloadManagerHolder;
import com.oblaren.gdm.GBHFDM.GBHttpFileDownloadManager;

public final class DownloadHelper {
	/**
	 * Toast texts, all null until loadMessages has run.
	 */
	private static String downloadBeginText;
	private static String fileIoErrorText;
	private static String notEnoughMemoryText;
	private static String downloadErrorText;
	private static String pleaseWaitText;
	private static String noSdcardText;

	/**
	 * Reads the path stored under fileName in the same store name that startDownload uses;
	 * StatusReceiver passes this path to the installer.
	 */
	public static String readValue (String fileName)
	{
		return new KeyValueStore ().getValue ("OblarenKeyboardDownload", fileName);
	}

	public static void loadMessages(Context context) {
		noSdcardText=  ResourceStrings.getStringByName(context, "downloadutils_toast_no_sdcard");
		notEnoughMemoryText = ResourceStrings.getStringByName(context, "downloadutils_toast_not_enough_memory");
		fileIoErrorText = ResourceStrings.getStringByName(context, "downloadutils_toast_file_io_error");
		pleaseWaitText = ResourceStrings.getStringByName(context, "downloadutils_toast_please_wait");
		downloadBeginText = ResourceStrings.getStringByName(context, "downloadutils_toast_download_begin");
		downloadErrorText = ResourceStrings.getStringByName(context, "downloadutils_toast_download_error");
	}

	/**
	 * Only -4 and -2 get their own text; every other code, including 0, falls back to the generic
	 * download error text.
	 */
	public final static void showErrorToast(Context context, int lastError) {
		switch (lastError) {
		case -4:
			Toast.makeText(context, notEnoughMemoryText, Toast.LENGTH_SHORT).show();
			break;
		case -2:
			Toast.makeText(context, fileIoErrorText, Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(context, downloadErrorText, Toast.LENGTH_SHORT).show();
		} // switch(lastError) 结束
	}

	/**
	 * -7 shows the please-wait text; any other code shows the generic download error text.
	 */
	public final static void showStatusToast(Context context, String url, int errorCode) {
		switch (errorCode) {
		case -7:
			Toast.makeText(context, pleaseWaitText, Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(context, downloadErrorText, Toast.LENGTH_SHORT).show();
		} // switch(errorCode) 结束
	}

	/**
	 * 开始下载.
	 *@param packageName 未使用
	 *@param notifyText 通知上显示的文本
	 *@param url 下载的URL
	 *@param fileName 下载后文件保存的文件名。
	 *@return 任务是否成功启动
	 */
	public final static boolean startDownload(Context context, String packageName, String notifyText, String url, String fileName) {
		boolean result = true;
		// getInstance() returns null unless getInstance(Context) has already run, so the notifier
		// must exist before this call.
		DownloadNotifier notifier = DownloadNotifier.getInstance();
		GBHttpFileDownloadManager manager = DownloadManagerHolder.getInstance();
		int errorCode = 0;
		String tmpDir = ".OblarenKeyboardDownloadTemp";
		if (manager.hasTask(url) != 0) {
			KeyValueStore store = new KeyValueStore ();
			store.init ("OblarenKeyboardDownload");
			String pathStr = store.getValue("OblarenKeyboardDownload", fileName);
			// With no stored path, no task is added, no notification is registered and nothing is
			// started.
			if (pathStr == null) {
				Toast.makeText(context, noSdcardText, Toast.LENGTH_SHORT).show();
				return false;
			}
			errorCode = manager.addTask("com.oblaren.winguo.hybrid3.download.key.app", new RequestConfig(url, false, 1000 * 10),
						tmpDir, pathStr, true, notifyText);
			// Only -1 and -2 abort here; any other nonzero code from addTask falls through, and
			// the task is still started.
			if (errorCode != 0) {
				switch (errorCode) {
				case -2:
					Toast.makeText(context, downloadErrorText, Toast.LENGTH_SHORT).show();
					return false;
				case -1:
					Toast.makeText(context, downloadErrorText, Toast.LENGTH_SHORT).show();
					return false;
				} // switch(errorCode) 结束
			}
		}
		// 添加UI通知。
		notifier.addNotification(url, -1, notifyText, null);

		// The notification registered just above, before startTask, gives status broadcasts for
		// this url an entry to update. A repeat call for the same url keeps the first entry and
		// its text.
		errorCode = manager.startTask(url);

		if (errorCode != 0) {
			showStatusToast(context, notifyText, errorCode);

			// 未能正常启动任务。
			result = false;
		} else
			Toast.makeText(context, downloadBeginText, Toast.LENGTH_SHORT).show();

		return result;
	}
}
