/*
 * Initializes the ActiveAndroid database library once per process, before any activity starts.
 */
package com.norbelor.course.activity;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.app.Application;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ActiveAndroid.initialize(this);

	}
}
