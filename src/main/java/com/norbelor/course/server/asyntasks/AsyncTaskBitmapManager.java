/*
 * Shared queue that caps running bitmap tasks at MAX_CONNECTIONS. push queues a task and starts it
 * if a slot is free. Each task's didComplete frees its slot and starts the oldest waiting task, so
 * tasks start in first-in order.
 */
package com.norbelor.course.server.asyntasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.ArrayList;

public class AsyncTaskBitmapManager {

	private static AsyncTaskBitmapManager instance;
	public static final int MAX_CONNECTIONS = 20;

	private ArrayList<AsyncTask<Void, Void, Bitmap>> active = new ArrayList<AsyncTask<Void, Void, Bitmap>>();
	private ArrayList<AsyncTask<Void, Void, Bitmap>> queue = new ArrayList<AsyncTask<Void, Void, Bitmap>>();

	public static AsyncTaskBitmapManager getInstance() {
		if (instance == null) {
			instance = new AsyncTaskBitmapManager();
		}
		return instance;
	}

	public void push(AsyncTask<Void, Void, Bitmap> task) {
		queue.add(task);
		if (active.size() < MAX_CONNECTIONS) {
			startNext();
		}

	}

	private void startNext() {
		if (!queue.isEmpty()) {
			AsyncTask<Void, Void, Bitmap> task = queue.get(0);
			queue.remove(0);
			active.add(task);
			task.execute();
		}
	}

	/**
	 * Must be called once per finished task, or its slot stays taken.
	 */
	public void didComplete(AsyncTask<Void, Void, Bitmap> task) {

		active.remove(task);
		startNext();
	}
}
