/*
 * Runs one HTTP download through the base-class callbacks. It checks length and free space,
 * appends data to a temp file, and copies that file to the output path on success. onSuccess,
 * onCancel, onFailure and onRejected each delete the temp file. Every change to stage, progress or
 * error code is published as a status broadcast. The manager, ManagedTask and TaskEventHandler
 * also set stages through cancel and the mark methods.
 */
package com.oblaren.gdm.GBHFDM;

import android.content.Context;
import android.content.Intent;

import com.oblaren.download.HttpResponseInfo;
import com.oblaren.download.RequestConfig;
import com.oblaren.storage.FileCopyListener;
import com.oblaren.storage.FileStore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DownloadTask extends com.oblaren.download.DownloadTask {
	private final Context context;
	private final String key;
	private final FileStore storage;
	/**
	 * Used by onSuccess's copyFile, so copy progress updates this task's stage and byte count.
	 */
	private FileCopyListener copyListener = new DownloadProgressListener(this);
	private String tempDir;
	private String outputPath;
	private final String label;
	private int errorCode = 0;
	/**
	 * These fields are package-private so DownloadProgressListener can update them.
	 */
	long downloadedBytes = 0;
	int progress = 0, stage = 0;

	public DownloadTask(Context context, String key, RequestConfig config,
			FileStore storage, String tempDir, String output, String label) {
		super(config, null);

		assert storage != null;
		assert tempDir != null;
		assert output != null;

		this.context = context;
		this.key = key;
		this.storage = storage;
		this.tempDir = tempDir;
		this.outputPath = output;
		this.label = label;
	}

	/**
	 * Returns null if no SHA1 digest is available, in which case getTempFile builds the name
	 * "null.apk". The input is encoded with the platform default charset.
	 */
	private final String sha1(String text) {
		byte[] bytes = text.getBytes();
		try {
			MessageDigest digest = MessageDigest
					.getInstance("SHA1");
			digest.update(bytes);
			return toHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
		}
		return null;
	}

	/**
	 * Writes each byte as two lowercase hex digits, padding with a leading zero, so 0x0A gives
	 * "0a" and -1 gives "ff".
	 */
	private final String toHex(byte[] bytes) {
		String hex = "";
		for (int i = 0;; i++) {
			if (i >= bytes.length)
				return hex;
			String byteHex = Integer.toHexString(0xFF & bytes[i]);
			if (byteHex.length() == 1)
				hex = hex + "0";
			hex = hex + byteHex;
		}
	}

	/**
	 * The name depends only on the URL and output path, so a restarted task reuses the same temp
	 * file.
	 */
	private final String getTempFile() {
		String fileName = this.sha1(getUrl() + outputPath) + ".apk";
		return this.storage.joinPath(tempDir, fileName);
	}

	private final void deleteTempFile() {
		String path = getTempFile();
		if (path != null) {
			FileStore.deleteFile(path);
		}
	}

	final void broadcastStatus() {
		Intent intent = new Intent();
		intent.setAction("com.oblaren.gdm.GBHttpFileDownloadTask.action.status");
		intent.putExtra("packageName", this.context.getPackageName());
		intent.putExtra("key", key);
		intent.putExtra("url", getUrl());
		intent.putExtra("stage", stage);
		intent.putExtra("progress", progress);
		intent.putExtra("outputFilePath", outputPath);
		intent.putExtra("lastError", errorCode);
		intent.putExtra("label", label);
		context.sendBroadcast(intent);
	}

	/**
	 * Sets the final stage and error code without broadcasting; ManagedTask.start calls it when
	 * enqueueing fails.
	 */
	public final void cancel() {
		stage = 48;
		errorCode = -5;
	}

	@Override
	protected void onStart(Object tag) {
		stage = 16;
		errorCode = 0;
		downloadedBytes = 0;
		broadcastStatus();
	}

	@Override
	protected boolean onContentLength(Object tag, long length) {
		// A length of zero or less is refused with -6; too little free space gives -4.
		if (length <= 0) {
			errorCode = -6;
			return false;
		}
		if (storage.getAvailableSpace() < length) {
			errorCode = -4;
			return false;
		}
		storage.makeDir(this.tempDir);
		String path = getTempFile();
		// Deleting before creating ensures that appended chunks start from an empty file.
		FileStore.deleteFile(path);
		if (!FileStore.createFile(path)) {
			errorCode = -2;
			return false;
		}
		return true;
	}

	@Override
	protected boolean onResponse(Object tag,
			HttpResponseInfo responseInfo) {
		// An error page (a 404 with a body, say) is not the file.
		return responseInfo.getStatusCode() == 200;
	}

	@Override
	protected boolean onData(Object tag, byte[] data,
			long length) {
		if (!FileStore.appendBytes(getTempFile(), data, (int) length)) {
			errorCode = -2;
			return false;
		}

		// For example, 512 of 2048 bytes gives 25; a broadcast goes out only when the whole
		// percent changes.
		int percent = (int) (getBytesReceived() * 100 / getContentLength());
		if (percent != progress) {
			progress = percent;
			broadcastStatus();
		}
		return true;
	}

	/**
	 * Announces stage 1 when a cancel is requested; ManagedTask's cancelled flag is what the
	 * executor checks.
	 */
	public final void markCancelling() {
		stage = 1;
		broadcastStatus();
	}

	@Override
	protected void onDownloadStart(Object tag) {
		stage = 20;
		progress = 0;
		broadcastStatus();
	}

	public final void markTaskStarted() {
		stage = 61440;
		broadcastStatus();
	}

	/**
	 * Reports -3 if the base class did not succeed. Otherwise it copies the temp file in 4096-byte
	 * blocks and reaches stage 32. Any error ends with a stage-48 broadcast, and the temp file is
	 * removed either way.
	 */
	@Override
	protected void onSuccess(Object tag) {
		if (!isSuccessful()) {
			errorCode = -3;
		} else {
			if (!FileStore.copyFile(getTempFile(), this.outputPath, 4096,
					copyListener)) {
				errorCode = -2;
			} else {
				stage = 32;
				broadcastStatus();
			}
		}
		if (errorCode != 0) {
			stage = 48;
			broadcastStatus();
		}
		deleteTempFile();
	}

	public final void markTaskEnded() {
		stage = 61441;
		broadcastStatus();
	}

	@Override
	protected void onCancel(Object tag) {
		deleteTempFile();
		stage = 48;
		// -20 marks a cancelled download, and -1 in onFailure marks a failed one.
		errorCode = -20;
		broadcastStatus();
	}

	@Override
	protected void onFailure(Object tag) {
		deleteTempFile();
		stage = 48;
		errorCode = -1;
		broadcastStatus();
	}

	@Override
	protected void onRejected(Object tag) {
		// Keeps whatever error code was already set, such as one from onContentLength.
		deleteTempFile();
		stage = 48;
		broadcastStatus();
	}
}
