/*
 * Callbacks for a file download's start, progress percent, finished file or error, keyed by
 * request id and file id.
 */
package com.norbelor.course.server.asyntasks;

import java.io.File;

public interface DownloadTaskDelegate {
	public void onStart(int requestId, int file_id);

	public void onSuccess(int requestId, int file_id, File res);

	public void onFailure(int requestId, int file_id, String description);

	public void onUpdate(int requestId, int file_id, int progress);
}
