/*
 * ChildActivities stands in for LocalActivityManager: it keeps one ActivityController per tab id
 * in start order, remembers which id is current and whether the group is resumed, and passes the
 * group's pause, resume, stop and destroy on to its children. RealActivityGroup answers
 * getCurrentActivity from that manager.
 */
package com.milelio.syb;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Activities inside an ActivityGroup's tabs, as a device runs them. Robolectric's own shadows of TabHost, its TabSpec
 * and ActivityGroup keep tabs in a list and start no tab's activity, and its ActivityThread can't launch an embedded
 * one. These shadows (named in robolectric.properties) let the framework's real TabHost and ActivityGroup run, and
 * start each tab's activity with Robolectric's ActivityController, as a child of its group.
 */
public class EmbeddedActivities {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivityGroup {
		@RealObject
		private ActivityGroup group;

		@Implementation
		@Override
		protected Activity getCurrentActivity() {
			return group.getLocalActivityManager().getCurrentActivity();
		}
	}

	@Implements(LocalActivityManager.class)
	public static class ChildActivities {
		private Activity parent;
		/**
		 * Set by dispatchResume and cleared by dispatchPause; a child is only resumed while this
		 * is true.
		 */
		private boolean resumed;
		private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
		private String currentId;

		@Implementation
		protected void __constructor__(Activity parent, boolean singleMode) {
			this.parent = parent;
		}

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> current = currentId == null ? null : children.get(currentId);
			ActivityController<? extends Activity> child = children.get(id);
			// Example: tabs A then B while resumed: starting B pauses A, then launches and resumes
			// B; going back to A pauses B and resumes the existing A. Starting the current id
			// again does nothing, and its new intent is not delivered.
			if (current != null && current != child && resumed) {
				current.pause();
			}
			if (child == null) {
				child = launch(id, intent);
				children.put(id, child);
			} else if (resumed && current != child) {
				child.resume();
			}
			currentId = id;
			// The caller takes the child's window to show its content.
			return child.get().getWindow();
		}

		private ActivityController<? extends Activity> launch(String id, Intent intent) {
			try {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				// mParent and mEmbeddedID are set by reflection before create, so the child sees
				// itself as embedded in the group from onCreate on; the shadow is given the parent
				// too.
				ActivityController<? extends Activity> child = Robolectric.buildActivity(type, intent);
				set(child.get(), "mParent", parent);
				((ShadowActivity) Shadow.extract(child.get())).setParent(parent);
				set(child.get(), "mEmbeddedID", id);
				// Created with no saved state; it is resumed now only if the group already is,
				// otherwise the group's next dispatchResume resumes the current child.
				child.create().start().postCreate(null);
				if (resumed) {
					child.resume();
				}
				return child;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}

		private static void set(Activity activity, String name, Object value) throws ReflectiveOperationException {
			// Looked up on Activity itself, where both fields are declared.
			Field field = Activity.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(activity, value);
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return currentId == null ? null : children.get(currentId).get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> child = children.get(id);
			return child == null ? null : child.get();
		}

		/**
		 * Nothing is restored, matching saveInstanceState, which saves nothing.
		 */
		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			// The flag is set first, so a child started later while the group is resumed is
			// resumed at launch.
			resumed = true;
			if (currentId != null) {
				children.get(currentId).resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (resumed && currentId != null) {
				children.get(currentId).pause();
			}
			resumed = false;
		}

		@Implementation
		protected void dispatchStop() {
			// Only the current child is stopped; the others are left in whatever state they had.
			if (currentId != null) {
				children.get(currentId).stop();
			}
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			ActivityController<? extends Activity> child = children.remove(id);
			if (child == null) {
				return null;
			}
			child.destroy();
			// Destroying the current child leaves no current id, so getCurrentActivity returns
			// null until another start.
			if (id.equals(currentId)) {
				currentId = null;
			}
			return child.get().getWindow();
		}

		@Implementation
		protected void removeAllActivities() {
			dispatchDestroy(true);
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// The ids are copied first because destroyActivity removes entries from the map while
			// it is being walked.
			for (String id : children.keySet().toArray(new String[0])) {
				destroyActivity(id, finishing);
			}
		}
	}
}
