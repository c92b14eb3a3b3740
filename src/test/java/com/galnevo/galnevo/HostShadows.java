/*
 * Shadows that let Robolectric run TabHost and LocalActivityManager closer to Android, so tabbed
 * screens are built and driven. RealTabHost and RealTabSpec define no methods, so the real TabHost
 * code runs. EmbeddedActivities keeps one controller per tab id, tracks the current tab and
 * whether the host is resumed, and moves the current tab's lifecycle with the host's dispatch
 * calls. TabChild sends a tab's finish to the host through mParent, which EmbeddedActivities sets
 * on each tab it builds.
 */
package com.galnevo.galnevo;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host glue for Robolectric (named in robolectric.properties): its default shadows of TabHost only
 * record the tabs, and its ActivityThread can't start an embedded activity. These let TabHost run
 * its own code and let LocalActivityManager start, show and drive each tab's activity, as
 * Android does.
 */
public class HostShadows {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** A tab's finish() finishes the tab host, its parent, as Android's Activity does. */
    @Implements(Activity.class)
    public static class TabChild extends ShadowActivity {
        @Implementation
        protected void finish() {
            // An activity without a parent finishes as usual.
            Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
            if (parent != null) {
                parent.finishFromChild(realActivity);
            } else {
                super.finish();
            }
        }
    }

    /** Starts each embedded activity with Robolectric's controller and passes on the lifecycle. */
    @Implements(LocalActivityManager.class)
    public static class EmbeddedActivities {
        @RealObject
        private LocalActivityManager real;
        /**
         * Controllers by tab id in start order; a tab once built is kept and reused when shown
         * again.
         */
        private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
        private String current;
        /**
         * Whether the host has been resumed and not paused since; tabs are started and resumed
         * only while it is.
         */
        private boolean resumed;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> controller = started.get(id);
            // Showing the current tab again returns its window with no lifecycle change.
            if (controller != null && id.equals(current)) {
                return controller.get().getWindow();
            }
            // The tab being left is paused, as on a tab switch in Android.
            if (current != null && resumed) {
                started.get(current).pause();
            }
            if (controller == null) {
                controller = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                // the tab host is each tab's parent, as on Android: a tab's finish() finishes it
                ReflectionHelpers.setField(controller.get(), "mParent", ReflectionHelpers.getField(real, "mParent"));
                controller.create();
                started.put(id, controller);
                // A tab built while the host runs is started at once; otherwise dispatchResume
                // starts it later.
                if (resumed) {
                    controller.start().postCreate(null);
                }
            }
            current = id;
            // live() keeps a tab from resuming once the host is finishing.
            if (resumed && live()) {
                controller.resume();
            }
            return controller.get().getWindow();
        }

        /** Whether the current tab may run: a tab's finish() finishes the host, so only the host's state counts. */
        private boolean live() {
            Activity parent = ReflectionHelpers.getField(real, "mParent");
            // current is null until a tab has been shown.
            return current != null && !parent.isFinishing();
        }

        @Implementation
        protected void dispatchCreate(Bundle state) {
        }

        @Implementation
        protected void dispatchResume() {
            // The current tab is taken through start, postCreate and resume, as a tab shown during
            // the host's onCreate has only been created.
            if (!resumed && live()) {
                ActivityController<? extends Activity> controller = started.get(current);
                controller.start().postCreate(null).resume();
            }
            resumed = true;
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            if (resumed && current != null) {
                started.get(current).pause();
            }
            resumed = false;
        }

        @Implementation
        protected void dispatchStop() {
            if (current != null) {
                // Only the current tab is stopped; tabs left earlier stay paused.
                started.get(current).stop();
            }
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> controller : started.values()) {
                // Every tab built, shown or not, is destroyed and forgotten.
                controller.destroy();
            }
            started.clear();
        }
    }
}
