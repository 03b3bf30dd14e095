/*
 * Hosts three session views, a timeline, a by-stage list and an alphabetical list, each an
 * activity placed in a TabHost tab. onCreate logs an analytics hit, registers this class as the
 * tab-change listener and calls setupTabs, which adds the tabs, spaces them out and calls
 * onTabChanged once so the first tab is styled. On every change each tab is repainted in the
 * normal colors, and then the current tab is repainted in the highlight colors with a TabDrawable.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCTabActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.LO;
import com.melvovio.tcanalytics.TCAnalytics;

public class FestivalSession extends TCTabActivity implements TabHost.OnTabChangeListener {
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.festival_session_tabs);

		super.onCreate(savedInstanceState);
		
		TCAnalytics.log(this, "/App/" + App.id + "/sessions", "2");

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setOnTabChangedListener(this);

		findViewById(R.id.sep).setBackgroundColor(LO.topTabBackgroundcolorHigh);
		
		setupTabs();
	}

	public void setupTabs() {
		// A TabHost found by id needs setup() before addTab.
		tabHost.setup();

		tabHost.addTab(newTab(getString(R.string.timeline),
				new Intent(this, TimeLine.class)));
		tabHost.addTab(newTab(getString(R.string.bystage),
				new Intent(this, SessionByStage.class)));
		tabHost.addTab(newTab(getString(R.string.alphabetically),
				new Intent(this, SessionListAll.class)));

		TabWidget tabWidget = tabHost.getTabWidget();
		int tabChildrenCount = tabWidget.getChildCount();

		for (int i = 0; i < tabChildrenCount; i++) { // space out the tabs
			View currentView = tabWidget.getChildAt(i);
			LinearLayout.LayoutParams currentLayout = (LinearLayout.LayoutParams) currentView
					.getLayoutParams();
			// setMargins takes pixels, so the gap does not scale with screen density.
			currentLayout.setMargins(5, 0, 5, 0);
		}

		tabWidget.requestLayout();
		// Styles the initial tab, which was selected before any change event fired.
		onTabChanged(tabHost.getCurrentTabTag());
	}
	
	public TabHost.TabSpec newTab(String text, Intent content) {
		View view = getLayoutInflater().inflate(R.layout.tab_layout, null);

		TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setText(text);

		// The displayed title is also the tab tag; onTabChanged ignores the tag anyway.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(text);
		tabSpec.setIndicator(view);
		tabSpec.setContent(content);

		return tabSpec;
	}

	@Override
	public void onTabChanged(String tabId) {
		int len = tabHost.getTabWidget().getTabCount();
		for (int i = 0; i < len; i++) {
			View tab = tabHost.getTabWidget().getChildTabViewAt(i);

			// The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left,
			// so only the top corners are rounded by 15.
			RoundRectShape roundRect = new RoundRectShape(new float[] { 15, 15,
					15, 15, 0, 0, 0, 0 }, null, null);
			ShapeDrawable d = new TabDrawable(roundRect,
					LO.topTabBackgroundcolor);
			tab.setBackgroundDrawable(d);
			((TextView) tab.findViewById(R.id.title)).setTextColor(LO.topTabTextColor);
		}

		// The current tab was already painted in the loop and is repainted here with the highlight
		// colors.
		View current = tabHost.getCurrentTabView();

		RoundRectShape roundRect = new RoundRectShape(new float[] { 15, 15, 15,
				15, 0, 0, 0, 0 }, null, null);
		ShapeDrawable d = new TabDrawable(roundRect,
				LO.topTabBackgroundcolorHigh);
		current.setBackgroundDrawable(d);
		((TextView) current.findViewById(R.id.title)).setTextColor(LO.topTabTextColorHigh);
	}

	/**
	 * Draws the shape twice in one color, first as a fill and then as a stroke outline, so the
	 * passed-in paint is never used.
	 */
	private class TabDrawable extends ShapeDrawable {

		private final Paint fillpaint, strokepaint;

		public TabDrawable(Shape s, int fill) {
			super(s);

			fillpaint = new Paint(this.getPaint());
			fillpaint.setColor(fill);

			// The stroke copies the fill color, so the outline matches the fill.
			strokepaint = new Paint(fillpaint);
			strokepaint.setStyle(Paint.Style.STROKE);
		}

		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
			shape.draw(canvas, fillpaint);
			shape.draw(canvas, strokepaint);
		}
	}
}
