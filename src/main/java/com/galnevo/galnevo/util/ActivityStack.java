/*
 * Keeps one shared, last-in-first-out record of open activities, so screens can be finished all at
 * once or back down to a named screen. pushActivity creates the static stack on first use and
 * appends to it. The two "finish down to" methods keep reading the top through getTopActivity and
 * pass it to finishActivity, which both finishes the activity and drops it from the stack. Those
 * two methods turn BaseActivity.transitionEnabled off for the whole loop and back on afterwards.
 */
package com.galnevo.galnevo.util;

import android.app.Activity;

import com.galnevo.galnevo.activity.BaseActivity;

import java.util.Stack;

/**********************************************************
 * ClassName:  ActivityStack  
 * Module:    activity栈管理
 **********************************************************/
public class ActivityStack {
	// Activity堆栈列表
	private static Stack<Activity> activities = null;
	/**
	 * Created on the first getInstance call; the stack itself is static, so every instance shares
	 * it.
	 */
	private static ActivityStack instance;

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	/**
	 * 获取当前栈的size.
	 * 
	 * @return activity stack size
	 */
	public int getSize() {
		return activities.size();
	}

	/**
	 * 结束给定的Activity.
	 * 
	 * @param activity
	 *            activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			// Removing the entry means the next getTopActivity returns a different activity, which
			// the while loops below need in order to end.
			activities.remove(activity);
		}
	}

	public Activity getTopActivity() {
		Activity activity = null;
		try {
			// On an empty stack lastElement throws; the exception is caught so callers get null,
			// which is how the loops below detect the bottom.
			activity = activities.lastElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return activity;
	}

	public void pushActivity(Activity activity) {
		if (activities == null) {
			activities = new Stack<Activity>();
		}
		activities.add(activity);
	}

	/**
	 * 结束全部的Activity.
	 */
	public void finishAllActivities() {
		try {
			// Only calls finish(); the entries stay on the stack, unlike finishActivity.
			for (Activity activity : activities) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束某个类名上层的Activity.
	 * 
	 * @param className
	 *            the class which will finished except this class
	 */
	public void finishActivitiesAbove(String className) {
		BaseActivity.transitionEnabled = false;
		while (true) {
			Activity activity = getTopActivity();
			if (activity == null) {
				break;
			}
			// getName gives the fully qualified class name, so className must be in that form; the
			// matching activity and everything beneath it stay open.
			if (activity.getClass().getName().equals(className)) {
				break;
			}
			finishActivity(activity);
		}
		BaseActivity.transitionEnabled = true;
	}

	/**
	 * 结束在给定的类名中间的Activity.
	 * 
	 * @param classNames
	 *            the class which will finished except these class
	 */
	public void finishActivitiesExcept(String[] classNames) {
		BaseActivity.transitionEnabled = false;
		top: while (true) {
			Activity activity = getTopActivity();
			if (activity == null) {
				break;
			}
			for (int i = 0; i < classNames.length; i++) {
				if (activity.getClass().getName().equals(classNames[i])) {
					// The labelled break leaves the outer loop at the first top activity whose
					// class is listed, so anything below it stays open even if its class is not
					// listed.
					break top;
				}
			}
			finishActivity(activity);
		}
		BaseActivity.transitionEnabled = true;
	}
}
