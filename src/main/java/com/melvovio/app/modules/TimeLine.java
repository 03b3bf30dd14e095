/*
 * Draws one day of sessions as a horizontal time line. The day list is loaded once. day indexes
 * into it, and prev/next change day and call showDay. showDay clears the container and rebuilds
 * it. It finds the earliest start and latest end in minutes and rounds the start down to the hour.
 * It then adds an hour axis and one row per location. Each session is a block placed by its
 * minutes.
 */
package com.melvovio.app.modules;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;

import java.util.List;

/**
 * The current event's sessions of one day (session group, stepped with prev/next) on a time line:
 * an hour axis, then per stage (location) a row where each session spans its start to end time.
 * Times are "20h30" or "20:30"; an end before the start is past midnight. In a tab of
 * FestivalSession, which passes no title, the title bar is hidden.
 */
public class TimeLine extends TCActivity {
	/** Pixels per minute are this many dp. */
	private static final float SCALE = 2;
	List<TCObject> days;
	/**
	 * Index into days; prev and next are hidden at the ends, which keeps it in range.
	 */
	int day = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.timeline);
		super.onCreate(savedInstanceState);

		if (!getIntent().hasExtra("title"))
			UI.hide(R.id.title);
		findViewById(R.id.prevnext).setBackgroundColor(LO.sessionHeaderColor);
		UI.setTextColor(R.id.group, LO.sessionHeaderTextColor);

		days = DB.getListFromDb("sessiongroups", "eventid", App.curEventId, "order_value +0");
		showDay();
	}

	private void showDay() {
		findViewById(R.id.prev).setVisibility(day == 0 ? View.INVISIBLE : View.VISIBLE);
		// With no days, size - 1 is -1, so next is hidden as well as prev.
		findViewById(R.id.next).setVisibility(day >= days.size() - 1 ? View.INVISIBLE : View.VISIBLE);
		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		container.removeAllViews();
		// No session groups: the container stays empty and the group title is left unchanged.
		if (days.size() == 0)
			return;
		UI.setText(R.id.group, days.get(day).get("name"));

		List<TCObject> sessions = DB.getListFromDb("sessions", "sessiongroupid", days.get(day).get("id"), "location, starttime");
		if (sessions.size() == 0)
			return;
		// Starting at 1440 and 0, the first session always lowers first and raises last.
		int first = 24 * 60, last = 0;
		for (TCObject s : sessions) {
			first = Math.min(first, minutes(s.get("starttime")));
			// end() counts past midnight, so 23:00 to 01:00 gives 1500.
			last = Math.max(last, end(s));
		}
		// Rounds down to the hour: 20:30 (1230) becomes 1200, and the axis starts at 20:00.
		first = first / 60 * 60;
		// Two dp per minute; at density 1.5 that is 3 px, so an hour is 180 px.
		float px = SCALE * getResources().getDisplayMetrics().density;
		int width = (int) ((last - first) * px);

		FrameLayout axis = new FrameLayout(this);
		for (int m = first; m < last; m += 60) {
			// The modulo wraps hours after midnight: m = 1500 gives 25 % 24, shown as "1:00".
			TextView hour = block((m / 60 % 24) + ":00", LO.textcolor, 0);
			hour.setGravity(Gravity.LEFT);
			axis.addView(hour, place(m - first, 60, px));
		}
		container.addView(axis, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

		String stage = null;
		FrameLayout row = null;
		for (final TCObject s : sessions) {
			// A new row starts whenever the location changes, which relies on the query's ORDER BY
			// location. Sessions that overlap on one stage overlap on screen.
			if (!s.get("location", "").equals(stage)) {
				stage = s.get("location", "");
				TextView name = block(stage, LO.stageHeaderTextColor, 0);
				name.setGravity(Gravity.LEFT);
				container.addView(name);
				row = new FrameLayout(this);
				// Rows are a fixed 56 dp high; the blocks fill that height.
				container.addView(row, new LinearLayout.LayoutParams(width, (int) (56 * getResources().getDisplayMetrics().density)));
			}
			int start = minutes(s.get("starttime"));
			TextView cell = block(s.get("name") + "\n" + s.get("starttime", "").replace('h', ':') + " - " + s.get("endtime", "").replace('h', ':'),
					LO.sessionDateCellTextColor, LO.sessionDateCellColor);
			cell.setTextSize(12);
			cell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(SessionByStage.detail(TimeLine.this, s.get("id")));
				}
			});
			// With first = 1200, a 21:00-22:00 session is placed at 60 minutes and is 60 minutes
			// long.
			FrameLayout.LayoutParams lp = place(start - first, end(s) - start, px);
			lp.height = FrameLayout.LayoutParams.FILL_PARENT;
			row.addView(cell, lp);
		}
	}

	public void next(View v) {
		day++;
		showDay();
	}

	public void prev(View v) {
		day--;
		showDay();
	}

	private TextView block(String text, int color, int background) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setBackgroundColor(background);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(4, 4, 4, 4);
		return tv;
	}

	/** A place from minute "from" of the day's first hour, "length" minutes long, 1 px apart. */
	private static FrameLayout.LayoutParams place(int from, int length, float px) {
		// One pixel is taken off the width so adjacent blocks show a gap.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (length * px) - 1, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (from * px);
		return lp;
	}

	private static int minutes(String time) {
		// Splits on 'h' or ':': "20h30" gives 1230; a bare "20" gives 1200.
		String[] hm = time.split("[h:]");
		return Integer.parseInt(hm[0].trim()) * 60 + (hm.length > 1 ? Integer.parseInt(hm[1].trim()) : 0);
	}

	private static int end(TCObject s) {
		int start = minutes(s.get("starttime")), end = minutes(s.get("endtime"));
		// An end earlier than the start belongs to the next day, so 24 hours are added.
		return end < start ? end + 24 * 60 : end;
	}
}
