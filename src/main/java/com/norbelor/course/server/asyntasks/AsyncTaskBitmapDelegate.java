/*
 * Callbacks for a bitmap request's start, result or failure, each tagged with its request id and
 * bitmap index.
 */
package com.norbelor.course.server.asyntasks;

import android.graphics.Bitmap;

public interface AsyncTaskBitmapDelegate {

	public void onStart(int requestId, int bitmapIndex);

	public void onSuccess(int requestId, int bitmapIndex, Bitmap bm, String name);

	public void onFailure(int requestId, int bitmapIndex, String description);
}
