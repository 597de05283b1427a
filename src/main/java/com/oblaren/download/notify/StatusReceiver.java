/*
 * Handles the broadcasts for DownloadNotifier. Status broadcasts carry a stage code that selects
 * the notification update. The start stage builds the initial view and a new ProgressThread, and
 * progress goes either to updateState or to that thread. Progress 100 and the error stage stop the
 * thread, and the finish and error stages set a final text. Cancel and restart broadcasts from the
 * notification buttons are passed to the download manager.
 */
package com.oblaren.download.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblaren.download.util.device.DeviceSettings;
import com.oblaren.install.AppInstaller;
import com.oblaren.gbime.alph.ta.log.Logger;

class StatusReceiver extends BroadcastReceiver {
	final DownloadNotifier owner;

	StatusReceiver(DownloadNotifier notifier) {
		super();
		this.owner = notifier;
	}

	private final void interruptProgressThread() {
		// Skips a missing or already-interrupted thread.
		if (this.owner.progressThread != null && !this.owner.progressThread.isInterrupted()) {
			this.owner.progressThread.interrupt();
		}
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		String action = intent.getAction();
		String url;
		String packageName;
		if (action.equals(DownloadNotifier.ACTION_STATUS)) {
			packageName = intent.getStringExtra("packageName");
			url = intent.getStringExtra("url");

			// 不是本应用的下载任务，移除通知。
			if (!this.owner.packageName.equals(packageName)) {
				// A missing packageName extra also fails this check, so that url's notification is
				// removed.
				this.owner.removeNotification(url);
				return;
			}

			int stage = intent.getIntExtra("stage", 0);
			int value;
			switch (stage) {
			case 1:
				this.owner.updateState(url, this.owner.cancellingTickerText, false, true);
				break;
			case 20:
				value = intent.getIntExtra("progress", 0);
				Logger.log(this, "mProgress: " + value);
				if (value == 0) {
					// 从零开始时显示正在传输。
					this.owner.updateState(url, this.owner.transferringText, false, false);
				} else { // 由定时器经handler刷新进度
					// progressThread must already exist; it is created when stage 61440 arrives.
					this.owner.progressThread.setUrl(url);
					this.owner.progressThread.setProgress(value);
					if (value == 100) {
						interruptProgressThread();
					}
				}
				break;
			case 32:
				this.owner.updateState(url, this.owner.finishedText, true, true);
				// Installation only runs when the device setting holds a file name. The stored
				// path for that name is looked up with DownloadHelper.readValue.
				String packageFileName = DeviceSettings.getValue(c, "OblaRenIME_Main_Package_File_Name");
				if (packageFileName != null) {
					AppInstaller.installApk(c, DownloadHelper.readValue(packageFileName));
				}
				break;
			case 48:
				value = intent.getIntExtra("lastError", 0);
				this.interruptProgressThread();
				// -20 shows the canceled text without a toast. -4 and -2 show their texts plus a
				// toast, and any other code shows the failed text with no toast.
				switch (value)
				{
				case -20:
					this.owner.updateState(url, this.owner.canceledText, true, true);
					break;
				case -4:
					this.owner.updateState(url, this.owner.lackOfMemoryText, true, true);
					DownloadHelper.showErrorToast(c, value);
					break;
				case -2:
					this.owner.updateState(url, this.owner.failedText, true, true);
					DownloadHelper.showErrorToast(c, value);
					break;
				default:
					this.owner.updateState(url, this.owner.failedText, true, true);
				}
				break;
			case 61440:
				// 任务开始，显示初始状态并启动定时刷新进度的线程。
				this.owner.showInitialState(url);
				this.owner.progressThread = new ProgressThread(this.owner);
				this.owner.progressThread.start();
				break;
			} // switch结束
		} else if (action.equals(DownloadNotifier.ACTION_CANCEL)) {
			packageName = intent.getStringExtra("packageName");
			if (!this.owner.packageName.equals(packageName)) {
				return;
			}
			url = intent.getStringExtra("url");
			this.owner.downloadManager.cancelTask(url);
		} else if (action.equals(DownloadNotifier.ACTION_RESTART)) {
			packageName = intent.getStringExtra("packageName");
			if (!this.owner.packageName.equals(packageName)) {
				return;
			}
			url = intent.getStringExtra("url");
			// When the manager refuses a restart, a toast is shown; -7 gets the please-wait text.
			int errorCode = this.owner.downloadManager.startTask(url);
			if (errorCode != 0) {
				DownloadHelper.showStatusToast(this.owner.context, "", errorCode);
			}
		} else if (action.equals(DownloadNotifier.ACTION_CLICK)) {
			intent.getStringExtra("url");
		}
	}

}
