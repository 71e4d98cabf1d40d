/*
 * Downloads a file over HTTP to a local path on a background thread while a non-cancelable dialog
 * shows the percentage, then checks its MD5 digest and reports a boolean result to a callback on
 * the UI thread. A single shared instance keeps the URL, path, expected digest, connection and
 * streams in fields that both the calling thread and the worker thread read and write. start calls
 * stop first, so any earlier download is torn down and its file deleted before a new dialog opens
 * and a worker thread runs run. The worker streams until the started flag is cleared, and its
 * finally block closes everything, clears state and posts the outcome.
 */
package com.brinovio.eapilpanorama.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPFirmDownLoadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class DownloadManager implements Runnable {

	public interface DownloadManagerCallback {
		/**
		 * Receives true only if the flag was still set at the end, progress reached 100 and the
		 * digest matched or none was given.
		 */
		void onFinish(boolean result);
	};

	private static DownloadManager mDownloadManager;

	private DownloadManagerCallback mDownloadManagerCallback;
	private EPFirmDownLoadDialog pdialog;
	private String lastUrl;
	private String lastFilepath;
	private String lastMD5;
	private boolean started = false;
	private int progress = 0;
	private HttpURLConnection connection = null;
	private FileOutputStream fileOutputStream = null;
	private InputStream inputStream = null;
	private Activity currentActivity;
	private Thread mDownloadThread;

	public synchronized static DownloadManager getInstance() {
		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManager();
		}
		return mDownloadManager;
	}

	private DownloadManager() {
	}

	public void setCallback(DownloadManagerCallback callback) {
		mDownloadManagerCallback = callback;
	}

	public boolean isDownloading() {
		// Reflects whether the dialog is showing, not whether the worker thread is alive.
		return pdialog != null && pdialog.isShowing();
	}

	public void start(Activity activity, String url, String path, String md5) {

		// Tears down the previous download first, so only one worker uses the shared fields at a
		// time.
		stop();

		// With an empty path or URL the method returns after stopping, showing no dialog and
		// giving no callback.
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(url)) {
			return;
		}

		currentActivity = activity;

		lastUrl = url;
		lastFilepath = path;
		lastMD5 = md5;

		pdialog = new EPFirmDownLoadDialog(currentActivity, "video");
		pdialog.setCancelable(false);
		pdialog.setCanceledOnTouchOutside(false);
		pdialog.setCanceledOnTouchOutside(false);
		pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancels from a dialog that has since been replaced are ignored.
				if (dialog == pdialog) {
					stop();
				}
			}
		});
		Log.e("epdriver", "show dialog");
		pdialog.show();

		started = true;
		mDownloadThread = new Thread(this);
		mDownloadThread.start();
	}

	public synchronized void stop() {
		stopInternal();
	}

	private void stopInternal() {
		// Captured before the fields are cleared at the end, so the file can still be deleted.
		final String filepath = lastFilepath;

		if (started) {
			started = false;
		}

		if (isDownloading()) {
			pdialog.cancel();
		}

		// Cleared before the join, so a worker that has not yet reached its final check posts no
		// callback or toast.
		currentActivity = null;
		
		Log.e("epdriver", "stop start");
		if (mDownloadThread != null && mDownloadThread.isAlive()
				&& !mDownloadThread.isInterrupted()) {
			try {
				// Closing the output and disconnecting can unblock a worker stuck in a network
				// read, so the join below can return.
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				// the input stream is left for the download thread to close
				if (inputStream != null) {
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {

			}

			try {
				mDownloadThread.interrupt();
				mDownloadThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.e("epdriver", "stop end");

		// Removes the file left at the previous path, if one was still set.
		deleteFileWithThread(filepath);

		lastFilepath = null;
		lastUrl = null;
		lastMD5 = null;
	}

	private void deleteFileWithThread(final String filepath) {
		if (TextUtils.isEmpty(filepath)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File tmp = new File(filepath);
				if (tmp.exists()) {
					tmp.delete();
				}
			}
		}).start();
	}

	/**
	 * Masks each byte to 0..255 and writes two lowercase hex digits, e.g. -1 becomes "ff" and 10
	 * becomes "0a".
	 */
	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	@Override
	public void run() {
		// Snapshots taken because the finally block clears these fields.
		final String expectedMD5 = lastMD5;
		final String downloadPath = lastFilepath;
		boolean digestMatches = false;
		try {
			Log.e("brinovio",
					"download file from " + lastUrl + " to " + lastFilepath);
			URL url = new URL(lastUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(5 * 1000);
			connection.setReadTimeout(5 * 1000);
			connection.connect();

			// Checking the flag after each blocking step lets stop abort before any file is
			// written.
			if (!started) {
				return;
			}

			int length = connection.getContentLength();
			if (!started) {
				return;
			}

			inputStream = connection.getInputStream();
			if (!started) {
				return;
			}
			Log.e("epdriver", "lastFilepath:" + lastFilepath);
			File myFile = new File(lastFilepath);
			if (myFile.exists()) {
				myFile.delete();
			}
			fileOutputStream = new FileOutputStream(myFile);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] data = new byte[1024];
			long total = 0;
			int current = 0;
			int temp_Len = 0;
			while (started && (temp_Len = inputStream.read(data)) != -1) {
				total += temp_Len;
				// The long product avoids int overflow; with length 2048, a first 1024-byte chunk
				// gives 1024*100/2048 = 50, and an unknown length (-1) stays at 0.
				current = length > 0 ? (int) (total * 100 / length) : 0;
				this.progress = current;
				fileOutputStream.write(data, 0, temp_Len);
				digest.update(data, 0, temp_Len);
				if (currentActivity != null) {
					currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Reads the field when the runnable runs, so it may show a newer value
							// than when posted.
							pdialog.updateLoadingVideo(progress);
						}
					});
				}
			}
			if (started) {
				if (length <= 0) {
					// With no known length, a read that ended while still started counts as
					// complete.
					this.progress = 100;
				}
				String actualMD5 = toHex(digest.digest());
				// An empty expected digest skips the check; otherwise the comparison ignores case
				// and surrounding whitespace.
				digestMatches = TextUtils.isEmpty(expectedMD5)
						|| actualMD5.equalsIgnoreCase(expectedMD5.trim());
				if (!digestMatches) {
					Log.e("brinovio", "md5 mismatch for " + downloadPath);
				}
			}
		} catch (Exception e) {
			Log.e("brinovio", "", e);
		} finally {

			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {

			}

			// A fully read file whose digest does not match is removed.
			if (started && progress >= 100 && !digestMatches) {
				deleteFileWithThread(downloadPath);
			}

			final boolean success = started && progress >= 100 && digestMatches;

			// Cleared before posting, so the runnable normally shows the failure toast on failure
			// and cancels the dialog; if a new start has set the flag by then, both are skipped.
			started = false;

			lastFilepath = null;
			lastUrl = null;
			lastMD5 = null;
			progress = 0;

			if (currentActivity != null) {
				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mDownloadManagerCallback != null) {
							mDownloadManagerCallback.onFinish(success);
						}

						if (success) {
							pdialog.updateLoadingVideo(100);
							ShowToast
									.makeTextAnim(
											EPApplication.getInstance(),
											R.string.ep_tx_download_alarm_success,
											2000, R.style.anim_view,
											R.drawable.ep_shape_toast_green_bg);
						} else if (!started) {
							ShowToast.makeTextAnim(EPApplication
									.getInstance(),
									R.string.ep_tx_download_alarm_faield, 2000,
									R.style.anim_view, R.drawable.ep_shape_toast__bg);
						}
						if (!started) {
							pdialog.cancel();
						}
					}
				});
			}
		}

	}

}
