/*
 * Shared queue that lets at most MAX_CONNECTIONS text requests run at once, starting waiting ones
 * in the order pushed. push adds a task and starts the oldest waiting one if under the limit.
 * didComplete drops a finished task and starts the next.
 */
package com.norbelor.course.server.asyntasks;

import android.os.AsyncTask;

import java.util.ArrayList;

public class AsyncTaskEntryManager {

    private static AsyncTaskEntryManager instance;
    public static final int MAX_CONNECTIONS = 20;

    private ArrayList<AsyncTask<Void, Void, String>> active = new ArrayList<AsyncTask<Void, Void, String>>();
    private ArrayList<AsyncTask<Void, Void, String>> queue = new ArrayList<AsyncTask<Void, Void, String>>();

    public static AsyncTaskEntryManager getInstance() {
        if (instance == null) {
            instance = new AsyncTaskEntryManager();
        }
        return instance;
    }

    public void push(AsyncTask<Void, Void, String> task) {
        queue.add(task);
        if (active.size() < MAX_CONNECTIONS) {
            startNext();
        }

    }

    /**
     * Starts at most one task per call, so each freed slot admits one waiting task.
     */
    private void startNext() {
        if (!queue.isEmpty()) {
            AsyncTask<Void, Void, String> task = queue.get(0);
            queue.remove(0);
            active.add(task);
            task.execute();
        }
    }

    public void didComplete(AsyncTask<Void, Void, String> task) {

        active.remove(task);
        startNext();
    }
}
