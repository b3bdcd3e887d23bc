/*
 * Callbacks for a text request's start, response body or failure message, keyed by request id.
 */
package com.norbelor.course.server.asyntasks;

public interface AsyncTaskEntryDelegate {

    public void onStart(int requestId);

    public void onSuccess(int requestId, String jssonData);

    public void onFailure(int requestId, String description);
}
