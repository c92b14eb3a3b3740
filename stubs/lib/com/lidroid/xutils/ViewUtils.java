// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from the app's calls.
package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Binds an activity's @ViewInject fields to its views.
 */
public class ViewUtils {

	private ViewUtils() {
	}

	/** Sets each @ViewInject(id) field of the activity's class and its superclasses below Activity. */
	public static void inject(Activity activity) {
		// Only @ViewInject fields are set; xUtils's inject also binds event annotations like
		// @OnClick.
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					try {
						field.setAccessible(true);
						field.set(activity, activity.findViewById(inject.value()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
