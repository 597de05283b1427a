/*
 * Keeps one progress notification per download url and redraws it as the download moves on. A
 * single instance, created through getInstance(Context), holds a map from url to NotificationEntry
 * guarded by one lock. addNotification only stores an entry; nothing reaches the status bar until
 * showInitialState, updateState or refreshProgress calls notify. StatusReceiver turns status
 * broadcasts into those calls, and the buttons send cancel or restart broadcasts carrying the url
 * and package name. Nonzero progress reaches refreshProgress through ProgressThread's timer and
 * NotificationHandler, not straight from the receiver.
 */
package com.oblaren.download.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import com.oblaren.device.BuildInfo;
import com.oblaren.resources.ResourceStrings;
import com.oblaren.gbime.alph.ta.log.Logger;
import com.oblaren.gdm.GBHFDM.DownloadManagerHolder;
import com.oblaren.gdm.GBHFDM.GBHttpFileDownloadManager;

import java.util.Calendar;
import java.util.HashMap;

public final class DownloadNotifier {
	/**
	 * These are the four actions registered in the constructor; the cancel, restart and click
	 * actions are sent by this class's own PendingIntents.
	 */
	static final String ACTION_STATUS = "com.oblaren.gdm.GBHttpFileDownloadTask.action.status";
	static final String ACTION_CANCEL = "com.oblaren.winguo.hybrid3.downloadnotification.action.cancel";
	static final String ACTION_RESTART = "com.oblaren.winguo.hybrid3.downloadnotification.action.restart";
	static final String ACTION_CLICK = "com.oblaren.winguo.hybrid3.downloadnotification.action.click.notification";

	// 通知栏的布局和其中的控件
	private static final int LAYOUT_NOTIFICATION_PROGRESS = 2130903048;
	private static final int ID_PROGRESS_ICON = 2131558443;
	private static final int ID_PROGRESS = 2131558444;
	private static final int ID_STATE_TEXT = 2131558446;
	private static final int ID_PERCENT = 2131558447;
	private static final int ID_TIME = 2131558449;
	private static final int ID_TEXT = 2131558451;
	private static final int ID_ACTION_BUTTON = 2131558452;
	private static final int ID_CANCELLING_TEXT = 2131558453;

	/**
	 * 获取通知库(DownloadNotifier)的实例，尚未创建时创建一个
	 * @param context It is highly recommended to pass an application(Global) context.
	 * @return 实例
	 */
	public static final DownloadNotifier getInstance(Context context) {
		// Creation is lazy, and only the first caller's context is used. That first call must run
		// on a thread with a Looper, because the handler field is built with Handler's no-argument
		// constructor.
		if (instance == null) instance = new DownloadNotifier(context);
		return instance;
	}

	/**
	 * 获取通知库(DownloadNotifier)的实例
	 * @return 实例，尚未创建时为null
	 */
	public static final DownloadNotifier getInstance() {
		return instance;
	}

	/**
	 * 向通知栏中添加一个进度通知，同一个下载任务只用添加一次。
	 * @param url 要下载的资源的下载地址
	 * @param icon 未使用
	 * @param text 通知上显示的文本
	 * @param intent 点击通知时启动的Activity，为null时发送点击广播
	 * @return 是否添加了新的通知
	 */
	public final boolean addNotification(String url, int icon, String text, Intent intent) {
		// A url that is already present returns false and keeps its text and id. Otherwise the
		// entry takes nextId, so the first task gets id 0 and the next gets 1; ids are not reused
		// after removal.
		synchronized (this.lock) {
			boolean result;
			if (this.notifications.containsKey(url)) {
				result = false;
			} else {
				NotificationEntry entry = new NotificationEntry(this);
				entry.id = this.nextId;
				entry.text = text;
				entry.notification = this.createNotification(entry.id, url, intent);
				entry.notification.contentView.setTextViewText(ID_TEXT, text);
				this.notifications.put(url, entry);
				++this.nextId;
				result = true;
			}
			return result;
		}
	}

	private Notification createNotification(int id, String url, Intent intent) {
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		// Both the cancelling label and the action button start hidden; showInitialState reveals
		// the button later.
		notification.contentView = new RemoteViews(this.context.getPackageName(), LAYOUT_NOTIFICATION_PROGRESS);
		notification.contentView.setViewVisibility(ID_CANCELLING_TEXT, View.INVISIBLE);
		notification.contentView.setViewVisibility(ID_ACTION_BUTTON, View.INVISIBLE);
		setContentIntent(notification, id, url, intent);
		return notification;
	}

	/**
	 * @param url
	 * @param action It is just like "com.oblaren.winguo.hybrid3.downloadnotification.action.cancel"
	 * @return
	 */
	private Intent createIntent(String url, String action) {
		// StatusReceiver compares the packageName extra against its own package before it acts on
		// cancel or restart.
		Intent intent = new Intent(action);
		intent.putExtra("url", url);
		intent.putExtra("packageName", this.packageName);
		return intent;
	}

	private void setContentIntent(Notification notification, int id, String url, Intent intent) {
		// The entry id serves as request code, which keeps each task's click PendingIntent
		// separate. All tasks share the ACTION_CLICK action, so a shared request code with
		// FLAG_UPDATE_CURRENT would overwrite another task's url extra.
		if (intent == null) {
			Intent intentSpecial = new Intent(ACTION_CLICK);
			intentSpecial.putExtra("url", url);
			notification.contentIntent = PendingIntent.getBroadcast(
					this.context,
					id,
					intentSpecial,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			notification.contentIntent = PendingIntent.getActivity(this.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}

	/**
	 * 从通知栏中删除下载条目
	 * @param url 要下载的资源的下载地址
	 */
	public final void removeNotification(String url) {
		synchronized (this.lock) {
			NotificationEntry entry = this.notifications.get(url);
			if (entry != null) {
				// After removal, later updates for this url find no entry and do nothing; cancel
				// clears the shown notification by its id.
				entry.notification = null;
				this.notifications.remove(url);
				this.notificationManager.cancel(entry.id);
			}
		}
	}

	public void updateState(String url, String value, boolean showTicker, boolean hideProgress) {
		synchronized (this.lock) {
			NotificationEntry entry = this.notifications.get(url);
			// A null value or an unknown url is ignored.
			if (entry != null && value != null) {
				RemoteViews contentView = entry.notification.contentView;
				contentView.getLayoutId();
				// Hiding progress also swaps the status icon to the finished-download drawable.
				if (hideProgress) {
					// 隐藏进度信息
					contentView.setViewVisibility(ID_PERCENT, View.INVISIBLE);
					contentView.setViewVisibility(ID_PROGRESS, View.INVISIBLE);
					contentView.setViewVisibility(ID_PROGRESS_ICON, View.INVISIBLE);
					entry.notification.icon = android.R.drawable.stat_sys_download_done;
				}
				if (showTicker) {
					entry.notification.tickerText = value;
				}
				// Buttons are only changed on Honeycomb or later. States are told apart by
				// comparing value with the loaded texts, so callers must pass one of those fields.
				// Connecting and transferring leave the buttons as they are, and the cancelling
				// ticker shows the cancelling label. Copying and finished hide both, and any other
				// text, such as canceled or failed, gets a restart button.
				if (BuildInfo.isHoneycombOrLater()) {
					if (!value.equals(this.connectingText) && !value.equals(this.transferringText)) {
						if (value.equals(this.cancellingTickerText)) {
							contentView.setViewVisibility(ID_ACTION_BUTTON, View.INVISIBLE);
							contentView.setViewVisibility(ID_CANCELLING_TEXT, View.VISIBLE);
							entry.notification.contentView.setTextViewText(ID_CANCELLING_TEXT,
									cancellingText);
						} else if (value.equals(this.copyingText) || value.equals(this.finishedText)) {
							contentView.setViewVisibility(ID_ACTION_BUTTON, View.INVISIBLE);
							contentView.setViewVisibility(ID_CANCELLING_TEXT, View.INVISIBLE);
						} else {
							// 其余状态显示"重试"按钮
							contentView.setViewVisibility(ID_CANCELLING_TEXT, View.INVISIBLE);
							contentView.setViewVisibility(ID_ACTION_BUTTON, View.VISIBLE);
							contentView.setTextViewText(ID_ACTION_BUTTON, restartText);
							// The restart PendingIntent shares the entry id with the cancel one
							// but has a different action, so neither replaces the other.
							contentView.setOnClickPendingIntent(ID_ACTION_BUTTON,
									PendingIntent.getBroadcast(this.context,
											entry.id,
											this.createIntent(url, ACTION_RESTART),
											PendingIntent.FLAG_UPDATE_CURRENT));
						}
					}
				}
				// The state text is set on every accepted call after the button logic, and notify
				// reposts the whole entry under its id.
				contentView.setTextViewText(ID_STATE_TEXT, value);
				this.notificationManager.notify(entry.id, entry.notification);
			}
		}
	}

	/**
	 * Resets an entry to its starting look. On Honeycomb or later this adds a cancel button that
	 * sends ACTION_CANCEL; it also sets the connecting text, the first ticker, the downloading
	 * icon, the current time and 0 percent. The updateProgress call with 0 also makes the progress
	 * views visible again after a failed or canceled state hid them.
	 */
	final void showInitialState(String url) {
		synchronized (this.lock) {
			NotificationEntry entry = this.notifications.get(url);
			if (entry != null) {
				// 只有honeycomb及以后的版本才显示"取消"按钮
				if (BuildInfo.isHoneycombOrLater()) {
					entry.notification.contentView.setViewVisibility(ID_CANCELLING_TEXT, View.INVISIBLE);
					entry.notification.contentView.setViewVisibility(ID_ACTION_BUTTON, View.VISIBLE);
					entry.notification.contentView.setTextViewText(ID_ACTION_BUTTON,
							ResourceStrings.getStringByName(this.context, "downloadutils_notification_cancel_button"));
					entry.notification.contentView.setOnClickPendingIntent(ID_ACTION_BUTTON,
							PendingIntent.getBroadcast(
									this.context,
									entry.id,
									this.createIntent(url, ACTION_CANCEL),
									PendingIntent.FLAG_UPDATE_CURRENT));
				}
				entry.notification.contentView.setTextViewText(ID_STATE_TEXT, connectingText);
				entry.notification.tickerText = firstTickerText;
				entry.notification.icon = android.R.drawable.stat_sys_download;
				this.updateTime(entry);
				this.updateProgress(entry, 0);
				this.notificationManager.notify(entry.id, entry.notification);
			}
		}
	}

	private void updateTime(NotificationEntry entry) {
		// The hour is not padded but minutes are: 9 h 5 min gives "9:05", and 14 h 30 min gives
		// "14:30".
		int min = Calendar.getInstance().get(Calendar.MINUTE);
		String time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":";
		if (min < 10) {
			time += "0";
		}
		time += min;
		entry.notification.contentView.setTextViewText(ID_TIME, time);
	}

	/**
	 * 更新进度条
	 * @param entry 指向进度条的一项
	 * @param progress 进度, 0至100的整型数字。
	 */
	private void updateProgress(NotificationEntry entry, int progress) {
		// 只有progress小于0的时候什么都不做。
		if (progress >= 0) {
			// The drawn value is stored so that refreshProgress can compare the next value against
			// it.
			entry.progress = progress;
			// 显示进度信息。
			RemoteViews content = entry.notification.contentView;
			content.setViewVisibility(ID_PERCENT, View.VISIBLE);
			content.setViewVisibility(ID_PROGRESS, View.VISIBLE);
			content.setViewVisibility(ID_PROGRESS_ICON, View.VISIBLE);
			content.setTextViewText(ID_PERCENT, progress + "%");
			content.setProgressBar(ID_PROGRESS, 100, progress, false);
		}
	}

	final void refreshProgress(String url, int progress) {
		Logger.log(this, "refreshProgress begin...");
		synchronized (this.lock) {
			NotificationEntry entry = this.notifications.get(url);
			if (entry != null) {
				// 0 and 100 always redraw. Any other value needs a rise of at least one point over
				// the last drawn value: from 40, a new 40 or a drop to 30 is skipped, while 41 is
				// drawn.
				if (progress == 0 || progress == 100) {
					this.updateProgress(entry, progress);
					this.notificationManager.notify(entry.id, entry.notification);
				} else if (progress - entry.progress >= 1) { // 进度变化至少1%时才刷新
					this.updateProgress(entry, progress);
					this.notificationManager.notify(entry.id, entry.notification);
				}
			}
		}
	}

	/**
	 * StatusReceiver creates and starts a new one at each task start and interrupts it at progress
	 * 100 or on an error.
	 */
	ProgressThread progressThread;

	final GBHttpFileDownloadManager downloadManager;

	/**
	 * Built during construction with Handler's no-argument constructor, so refreshProgress calls
	 * posted by the timer run on the constructing thread's Looper.
	 */
	Handler handler = new NotificationHandler(this);

	final String packageName;
	private final String connectingText;
	private final String copyingText;
	final String transferringText;
	private final String firstTickerText; // ticker在通知条显示一下时会消失
	final String finishedText;
	private final String restartText;
	private final String cancellingText;
	final String canceledText;
	/**
	 * This and cancellingText are read from the same resource name, so the cancelling ticker that
	 * updateState compares against has that same text.
	 */
	final String cancellingTickerText;
	final String lackOfMemoryText;
	final String failedText;

	private final NotificationManager notificationManager;
	final Context context;
	/**
	 * Keyed by download url. Every read and write happens under lock, because the receiver, the
	 * handler and download starters all reach this map.
	 */
	private final HashMap<String, NotificationEntry> notifications = new HashMap<String, NotificationEntry>();
	private final Object lock = new Object();
	private int nextId = 0; // 不同的下载任务使用不同的ID
	/**
	 * 接收下载状态变化及通知栏按钮点击的接收器
	 */
	private BroadcastReceiver receiver = new StatusReceiver(this);
	private static DownloadNotifier instance = null;

	/**
	 * 创建通知库(DownloadNotifier)的一个新实例
	 * @param context It is recommended to pass an application(Global) context.
	 */
	private DownloadNotifier(Context context) {
		super();
		// Only the application context is kept, so the long-lived singleton does not hold an
		// Activity.
		this.context = context.getApplicationContext();
		this.notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.downloadManager = DownloadManagerHolder.getInstance();
		this.packageName = this.context.getPackageName();
		this.canceledText = ResourceStrings.getStringByName(this.context, "downloadutils_notification_state_canceled");
		this.cancellingText = ResourceStrings.getStringByName(this.context, "downloadutils_notification_state_cancelling");
		this.lackOfMemoryText = ResourceStrings.getStringByName(this.context, "downloadutils_notification_state_lack_of_memory");
		this.cancellingTickerText = ResourceStrings.getStringByName(this.context, "downloadutils_notification_state_cancelling");
		this.connectingText = ResourceStrings.getStringByName(this.context, "downloadutils_notification_state_connecting");
		this.copyingText = ResourceStrings.getStringByName(this.context, "downloadutils_notification_state_copying");
		this.transferringText = ResourceStrings.getStringByName(this.context, "downloadutils_notification_state_transfering");
		this.failedText = ResourceStrings.getStringByName(this.context, "downloadutils_notification_state_failed");
		this.finishedText = ResourceStrings.getStringByName(this.context, "downloadutils_notification_state_finished");
		this.restartText = ResourceStrings.getStringByName(this.context, "downloadutils_notification_state_restart");
		this.firstTickerText = ResourceStrings.getStringByName(this.context, "downloadutils_notification_first_ticker");

		// 初始化接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_STATUS);
		filter.addAction(ACTION_CANCEL);
		filter.addAction(ACTION_RESTART);
		filter.addAction(ACTION_CLICK);
		// Only apps signed like this one hold the permission, so no other app can cancel or restart.
		this.context.registerReceiver(this.receiver, filter, this.packageName + ".permission.DOWNLOAD", null);
	}
}
