package com.melvovio.app;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.view.Window;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Part of the host, so that activity groups (ActivityGroup, TabActivity) work on Robolectric as on
 * a phone: their LocalActivityManager launches each child through the framework's ActivityThread.
 */
public class ActivityGroupShadows {

	/** ActivityThread asks whether the intent is for the SDK sandbox, which Robolectric's package manager cannot answer; the app's own intents never are. */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** Robolectric keeps an activity's parent in its shadow, so the group is told to the child's shadow too. */
	@Implements(LocalActivityManager.class)
	public static class Manager {
		@RealObject
		LocalActivityManager real;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			// @Direct runs the framework's own startActivity; calling it through real would land
			// in this shadow again.
			Window w = reflector(Real.class, real).startActivity(id, intent);
			// mParent is the group the manager was made for; without this the child's shadow has
			// no parent, and getParent() in the child is null.
			shadowOf(real.getActivity(id)).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
			return w;
		}
	}

	/**
	 * Calls through this interface reach LocalActivityManager's real code, not its shadow.
	 */
	@ForType(LocalActivityManager.class)
	interface Real {
		@Direct
		Window startActivity(String id, Intent intent);
	}

}
