package com.melvovio.app;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Part of the device: Robolectric's own shadows of TabActivity, TabHost and TabSpec keep tabs in
 * lists of their own and never show a tab's content. These shadows replace them without
 * implementing anything, so the framework's real tab code runs (indicators in the TabWidget, the
 * content view or the activity of an Intent, started by the LocalActivityManager). They are
 * listed in robolectric.properties.
 */
public class RealTabs {

	/**
	 * Extends ShadowViewGroup so the host keeps the usual view group shadow.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Extends ShadowActivity so the activity shadow's other behaviour still applies to tab
	 * activities.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}
}
