/*
 * Downloads the file at the URL given to execute into a BCourse folder, which is on external
 * storage if present and otherwise in the app's files folder. It reports start, percent progress,
 * the finished file or an error message to the delegate. A partial wake lock held from
 * onPreExecute until finish or cancel keeps the CPU running. doInBackground returns null on
 * success and error text otherwise, and onPostExecute turns that into onSuccess or onFailure.
 */
package com.norbelor.course.server.asyntasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {
	private Context context;
	private PowerManager.WakeLock mWakeLock;
	private String file_name;
	/**
	 * Target file, set during the download or by cancelDownload and handed to onSuccess.
	 */
	private File f;
	private int file_id;
	/**
	 * Called on the main thread without a null check, so it must be set.
	 */
	public DownloadTaskDelegate downDelegate;

	public DownloadTask(Context context, int file_id, String file_name, DownloadTaskDelegate delegate) {
		this.context = context;
		this.downDelegate = delegate;
		this.file_id = file_id;
		this.file_name = file_name;
	}

	@Override
	protected String doInBackground(String... sUrl) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(sUrl[0]);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();

			// Any status other than 200 ends the task with a message such as "Server returned HTTP
			// 404 Not Found", and no file is created.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "Server returned HTTP " + connection.getResponseCode() + " "
						+ connection.getResponseMessage();

			}

			int fileLength = connection.getContentLength();
			input = connection.getInputStream();

			if (Environment.getExternalStorageDirectory().exists()) {
				File folder = new File(Environment.getExternalStorageDirectory() + "/BCourse");
				if (!folder.exists()) {
					folder.mkdir();
				}
				// Throws if the name leads outside the folder, and the catch turns that into an
				// error result.
				f = resolveInFolder(folder, file_name);

			} else {
				File folder = new File(context.getFilesDir().getAbsolutePath() + "/BCourse");
				if (!folder.exists()) {
					folder.mkdir();
				}
				f = resolveInFolder(folder, file_name);

			}

			output = new FileOutputStream(f);

			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {

				// Checked once per 4096-byte chunk. Returning null here stops writing; the file is
				// deleted, as cancelDownload may have run before it was created.
				if (isCancelled()) {
					input.close();
					f.delete();
					return null;
				}
				total += count;

				// Progress is skipped when the server sends no length. Example: 2048 of 8192 bytes
				// gives 25.
				if (fileLength > 0) {
					publishProgress((int) (total * 100 / fileLength));
				}

				output.write(data, 0, count);
			}

		} catch (Exception e) {
			// A partial file would later be taken for a downloaded one.
			if (output != null) {
				f.delete();
			}
			return e.toString();
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException ignored) {
			}

			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		mWakeLock.acquire();
		// Every callback passes 0 as the request id; file_id tells downloads apart.
		downDelegate.onStart(0, file_id);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		downDelegate.onUpdate(0, file_id, progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {

		mWakeLock.release();
		if (result != null) {
			downDelegate.onFailure(0, file_id, result);
		} else {
			downDelegate.onSuccess(0, file_id, f);
		}
	}

	@Override
	protected void onCancelled(String result) {
		// A cancelled task never reaches onPostExecute, so the wake lock is released here.
		mWakeLock.release();
	}

	/**
	 * Deletes the file for file_name from the same folder the download would use, then cancels
	 * with interruption. The name is checked the same way as in doInBackground.
	 */
	public void cancelDownload(String file_name) {
		File folder;
		if (Environment.getExternalStorageDirectory().exists()) {

			folder = new File(Environment.getExternalStorageDirectory() + "/BCourse");

		} else {

			folder = new File(context.getFilesDir().getAbsolutePath() + "/BCourse");
		}
		try {
			f = resolveInFolder(folder, file_name);
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		cancel(true);
	}

	/**
	 * Guards the folder boundary: a name such as "../x", whose canonical path falls outside the
	 * folder, throws IOException instead of returning a file.
	 */
	private static File resolveInFolder(File folder, String name) throws IOException {
		File file = new File(folder, name);
		String base = folder.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}
}
