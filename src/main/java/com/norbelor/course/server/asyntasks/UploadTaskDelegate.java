/*
 * Callbacks an UploadTask makes on the main thread as an upload starts, progresses, succeeds or
 * fails.
 */
package com.norbelor.course.server.asyntasks;

import java.io.File;

public interface UploadTaskDelegate {
    void onStart(int id, int _sid);

    void onUpdate(int id, int _sid, int progress);

    void onSuccess(int id, int _sid, File _file);

    void onFailure(int id, int _sid, String error);
}
