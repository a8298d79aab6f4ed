/*
 * Keeps a process-wide list of open activities behind a lazily created singleton, so any screen
 * can close one screen, close all of them, or end the app. Screens add themselves when created.
 * finishAllActivity finishes every listed screen that is still running and empties the list.
 * AppExit does that first and then kills the process.
 */
package com.tordalia.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the open screens: every BaseActivtiy joins it in onCreate and leaves in onDestroy.
 */
public class ActivityStack {

	private static ActivityStack instance;
	private List<Activity> activities = new ArrayList<Activity>();

	private ActivityStack() {
	}

	/**
	 * Synchronized so that two threads asking at the same moment cannot build two registries.
	 */
	public static synchronized ActivityStack getActivityManager() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		// A copy, because a finished activity may leave the list while this loop runs.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/**
	 * Ending the process also closes the activity groups, which never join the registry.
	 */
	public void AppExit() {
		finishAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
