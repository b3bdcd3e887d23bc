/*
 * Downloads one image over HTTP on a background thread and decodes it into a Bitmap, optionally
 * subsampled toward a requested size. Callers set the size, then call excuteBitmap, which stores
 * the request and hands the task to the shared bitmap manager, which starts it when a slot is
 * free. Results and failures go to the delegate on the main thread. Every finish, including a
 * cancel, returns the slot to the manager.
 */
package com.norbelor.course.server.asyntasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.norbelor.course.server.ServerConfigs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncTaskBitmap extends AsyncTask<Void, Void, Bitmap> {

	private AsyncTaskBitmapDelegate asyncDelegate;
	private String urlRequest = "";
	private String dataParametter = "";
	private String name = "";
	private int idRequest = 0;
	private int indexBm = 0;
	private int reqWidth = -1, reqHeight = -1;

	public AsyncTaskBitmap(AsyncTaskBitmapDelegate listenner) {
		this.asyncDelegate = listenner;
	}

	/**
	 * Call this on the main thread, since the manager may execute the task at once. A task can be
	 * pushed only once, because a second execute would throw.
	 */
	public void excuteBitmap(int requestId, int bitmapIndex, String url, String parameters, String imageName) {

		this.urlRequest = url;
		this.idRequest = requestId;
		indexBm = bitmapIndex;
		dataParametter = parameters;
		name = imageName;
		AsyncTaskBitmapManager.getInstance().push(this);
	}

	@Override
	protected void onPreExecute() {
		if (asyncDelegate != null) {
			asyncDelegate.onStart(idRequest, indexBm);
		}
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return doBitmapExcute();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (asyncDelegate != null) {
			if (result != null) {
				asyncDelegate.onSuccess(idRequest, indexBm, result, name);

			} else {
				String err = isCancelled() ? "Request cancel" : "Get bitmap error";
				asyncDelegate.onFailure(idRequest, indexBm, err);
			}
		}

		AsyncTaskBitmapManager.getInstance().didComplete(this);
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		// A cancelled task never reaches onPostExecute on its own; with isCancelled set, a null
		// result tells the delegate "Request cancel" and frees the slot.
		onPostExecute(null);
	}

	/**
	 * Kept as a field so the finally block in doBitmapExcute can disconnect it whichever step
	 * failed.
	 */
	HttpURLConnection connection = null;

	private Bitmap doBitmapExcute() {
		Bitmap bm = null;

		try {
			URL url = new URL(urlRequest);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", "" + Integer.toString(dataParametter.getBytes().length));
			connection.setUseCaches(true);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setConnectTimeout(ServerConfigs.CONNECT_TIMEOUT);
			connection.setReadTimeout(ServerConfigs.SESSION_TIMEOUT);
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.writeBytes(dataParametter);
			wr.flush();
			wr.close();

			InputStream responseStream = connection.getInputStream();
			// Subsampling happens only when both sizes were set through
			// setRequireSizeBitmapResult; otherwise the response is decoded at full size in one
			// pass.
			if (reqWidth != -1 && reqHeight != -1) {
				// The response can be read once, so its bytes are kept for the two decode passes.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int count;
				while ((count = responseStream.read(chunk)) != -1) {
					bytes.write(chunk, 0, count);
				}
				byte[] image = bytes.toByteArray();
				InputStream secondPassStream = new ByteArrayInputStream(image);
				bm = decodeBitmapFromInputStream(new ByteArrayInputStream(image), secondPassStream);
				secondPassStream.close();
			} else {
				bm = BitmapFactory.decodeStream(responseStream);
			}
			responseStream.close();

		} catch (Exception e) {
			// Any network or decode error leaves bm null, which onPostExecute reports as a
			// failure.
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		// A cancel that arrives after the download finished still discards the bitmap.
		if (isCancelled()) {
			bm = null;
		}

		return bm;
	}

	/**
	 * Takes effect only if set before the task runs. Passing -1 for either value decodes at full
	 * size.
	 */
	public void setRequireSizeBitmapResult(int w, int h) {
		reqWidth = w;
		reqHeight = h;
	}

	private Bitmap decodeBitmapFromInputStream(InputStream originalInputStream, InputStream clonedInputStream) {
		final BitmapFactory.Options options = new BitmapFactory.Options();

		// First decode with inJustDecodeBounds=true to check dimensions
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(originalInputStream, null, options);

		// Calculate inSampleSize
		int scaleW = (int) Math.ceil((double) options.outWidth / reqWidth);
		int scaleH = (int) Math.ceil((double) options.outHeight / reqHeight);

		// Sampling applies only when the image is larger than requested in both directions, and it
		// uses the larger ratio. Example: a 1000x800 image with 200x200 requested gives scaleW 5
		// and scaleH 4, so inSampleSize is 5. A 300x100 image gives 2 and 1, so it is decoded at
		// full size.
		if (scaleH > 1 && scaleW > 1) {
			if (scaleH > scaleW) {
				options.inSampleSize = scaleH;
			} else {
				options.inSampleSize = scaleW;
			}

		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(clonedInputStream, null, options);
	}

}
