/*
 * Shows the user's personal program in two tabs, Sessions and Exhibitors, each a list built from
 * the persprog table joined to sessions or exhibitors. onCreate builds the tabs through setupTabs,
 * and onResume rebuilds both lists each time the screen shows. In each list a tap opens the item's
 * detail screen, and a long press asks for confirmation, removes the persprog row and rebuilds
 * that list. onTabChanged repaints every tab header with TabDrawable, giving the current tab the
 * highlight colors from LO.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;

import java.util.ArrayList;
import java.util.List;

public class PersonalProgramma extends TCActivity implements TabHost.OnTabChangeListener {
	/**
	 * Set in onCreate; the tab and list methods rely on it being non-null.
	 */
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs.
		setContentView(R.layout.personal_programma);
		super.onCreate(savedInstanceState);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// The listener is registered before any tab is added, so onTabChanged also runs on later
		// tab switches.
		tabHost.setOnTabChangedListener(this);
		findViewById(R.id.sep).setBackgroundColor(LO.topTabBackgroundcolorHigh);
		setupTabs();
	}

	public void setupTabs() {
		// setup must run before addTab on a TabHost that was found by id.
		tabHost.setup();
		TabHost.TabSpec spec;
		// The label doubles as the tab tag, and the content is the id of a view inside the layout.
		spec = newTab("Sessions", R.id.sessions);
		tabHost.addTab(spec);
		setupSessions();
		spec = newTab("Exhibitors", R.id.exhibitors);
		tabHost.addTab(spec);
		setupExhibitors();

		TabWidget tabWidget = tabHost.getTabWidget();
		int tabChildrenCount = tabWidget.getChildCount();
		// 5 pixels of left and right margin separate the tab headers; requestLayout applies the
		// changed params.
		for (int i = 0; i < tabChildrenCount; i++) {
			View currentView = tabWidget.getChildAt(i);
			LinearLayout.LayoutParams currentLayout = (LinearLayout.LayoutParams) currentView.getLayoutParams();
			currentLayout.setMargins(5, 0, 5, 0);
		}
		tabWidget.requestLayout();

		// Paints the headers once both tabs exist, so the initial colors appear before any tab
		// switch.
		if (tabHost.getTabWidget().getTabCount() > 0)
			onTabChanged(tabHost.getCurrentTabTag());
	}
	
	@Override
	public void onResume(){
		// The lists are rebuilt so that changes made in the detail screens show up.
		setupSessions();
		setupExhibitors();
		super.onResume();
	}

	public TabHost.TabSpec newTab(String text, int content) {
		// Each header is a tab_layout view whose title TextView holds the label, which
		// onTabChanged later recolors.
		View view = getLayoutInflater().inflate(R.layout.tab_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setText(text);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(text);
		tabSpec.setIndicator(view);
		tabSpec.setContent(content);
		return tabSpec;
	}

	public void setupSessions() {
		ListView lv = (ListView) findViewById(R.id.lvsessions);
		List<Object> list = new ArrayList<Object>();
		
		// Only sessions that have a persprog row appear, as raw TCObject rows.
		list.addAll(DB.getQueryFromDb("SELECT sessions.* FROM persprog INNER JOIN sessions ON persprog.sessionid == sessions.id"));
		
		// With no rows the list is hidden and the empty image and description show; otherwise they
		// are cleared, since this method runs again after each removal.
		if(list.size() == 0){
			lv.setVisibility(View.GONE);
			((ImageView)findViewById(R.id.sessionsivempty)).setImageResource(R.drawable.info_personal_program);
			((TextView)findViewById(R.id.sessionstvempty)).setText(getString(R.string.persprogdescription));
		} else {
			lv.setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.sessionsivempty)).setImageDrawable(null);
			((TextView)findViewById(R.id.sessionstvempty)).setText("");
		}
		
		// A new adapter is built on each call rather than the old one being updated.
		SessionsPerSeparator.SessionAdapter adapter = new SessionsPerSeparator.SessionAdapter(list, R.drawable.icon);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Object clicked = arg0.getAdapter().getItem(arg2);
				// Only TCObject items open SessionDetail, passing the session id and the program
				// detail title.
				if (clicked.getClass() == TCObject.class) {
					TCObject tco = (TCObject) clicked;
					final Intent intent = new Intent(PersonalProgramma.this, SessionDetail.class);
					Bundle b = new Bundle();
					b.putString("id", tco.get("id"));
					b.putString("title", getResources().getString(R.string.programdetail));
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The row is captured as final so that the dialog's Yes handler can remove it
				// later.
				final TCObject clicked = (TCObject) arg0.getAdapter().getItem(arg2);
				new AlertDialog.Builder(PersonalProgramma.this)
						.setMessage("Are you sure you want to remove " + clicked.get("name") + " from your personal programma?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Removes by sessionid, then rebuilds the list so the row
								// disappears.
								DB.remove("persprog", "sessionid", clicked.get("id"));
								setupSessions();
							}
						}).setNegativeButton("No", null).show();
				// Returning true consumes the long press, so the normal click does not also fire.
				return true;
			}
		});
	}

	public void setupExhibitors() {
		ListView lv = (ListView) findViewById(R.id.lvexhibitors);
		// Exhibitors reach the list as TCListObject rows that take id, name and image from each
		// database row.
		List<TCObject> list = DB.getQueryFromDb("SELECT exhibitors.* FROM persprog INNER JOIN exhibitors ON persprog.exhibitorid == exhibitors.id");
		List<TCListObject> temp = new ArrayList<TCListObject>();
		for (TCObject tco : list) {
			temp.add(new TCListObject(tco, "id", "name", null, null, "image"));
		}
		if(list.size() == 0){
			lv.setVisibility(View.GONE);
			((ImageView)findViewById(R.id.exhibitorsivempty)).setImageResource(R.drawable.info_personal_program);
			((TextView)findViewById(R.id.exhibitorstvempty)).setText(getString(R.string.persprogdescription));
		} else {
			lv.setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.exhibitorsivempty)).setImageDrawable(null);
			((TextView)findViewById(R.id.exhibitorstvempty)).setText("");
		}
		TCListObject.TCListObjectAdapter adap = new TCListObject.TCListObjectAdapter(temp, 0);
		lv.setAdapter(adap);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The TCListObject id is the exhibitor id, sent to ExhibitorDetail with the
				// program detail title.
				TCListObject tco = (TCListObject) arg0.getAdapter().getItem(arg2);
				final Intent intent = new Intent(PersonalProgramma.this, ExhibitorDetail.class);
				Bundle b = new Bundle();
				b.putString("id", tco.getId());
				b.putString("title", getResources().getString(R.string.programdetail));
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				final TCListObject clicked = (TCListObject) arg0.getAdapter().getItem(arg2);
				new AlertDialog.Builder(PersonalProgramma.this)
						.setMessage("Are you sure you want to remove " + clicked.getText() + " from your personal programma?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Removes by exhibitorid and rebuilds only this tab's list.
								DB.remove("persprog", "exhibitorid", clicked.getId());
								setupExhibitors();
							}
						}).setNegativeButton("No", null).show();
				return true;
			}
		});
	}

	/**
	 * Builds an attendee list the same way, from persprog rows joined to attendees, using the
	 * lvattendees list and the attendee empty views, and opens AttendeeDetail on a tap.
	 */
	public void setupAttendees() {
		ListView lv = (ListView) findViewById(R.id.lvattendees);
		List<TCObject> list = DB.getQueryFromDb("SELECT attendees.* FROM persprog INNER JOIN attendees ON persprog.attendeeid == attendees.id");
		List<TCListObject> temp = new ArrayList<TCListObject>();
		for (TCObject tco : list) {
			temp.add(new TCListObject(tco, "id", "name", null, null, "image"));
		}
		if(list.size() == 0){
			lv.setVisibility(View.GONE);
			((ImageView)findViewById(R.id.attendeesivempty)).setImageResource(R.drawable.info_personal_program);
			((TextView)findViewById(R.id.attendeestvempty)).setText(getString(R.string.persprogdescription));
		}
		TCListObject.TCListObjectAdapter adap = new TCListObject.TCListObjectAdapter(temp, 0);
		lv.setAdapter(adap);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				TCListObject tco = (TCListObject) arg0.getAdapter().getItem(arg2);
				final Intent intent = new Intent(PersonalProgramma.this, AttendeeDetail.class);
				Bundle b = new Bundle();
				b.putString("id", tco.getId());
				b.putString("title", getResources().getString(R.string.programdetail));
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				final TCListObject clicked = (TCListObject) arg0.getAdapter().getItem(arg2);
				new AlertDialog.Builder(PersonalProgramma.this)
						.setMessage("Are you sure you want to remove " + clicked.getText() + " from your personal programma?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Removes by attendeeid, then rebuilds this list.
								DB.remove("persprog", "attendeeid", clicked.getId());
								setupAttendees();
							}
						}).setNegativeButton("No", null).show();
				return false;
			}
		});
	}

	public void onTabChanged(String tabId) {
		int len = tabHost.getTabWidget().getTabCount();
		// Every tab first gets the normal background and text color; the current one is then
		// repainted with the highlight colors.
		for (int i = 0; i < len; i++) {
			View tab = tabHost.getTabWidget().getChildTabViewAt(i);

			// Corner radii go in x,y pairs from the top-left clockwise, so the top corners are
			// rounded at 15 and the bottom corners stay square.
			float[] rad = new float[] { 15, 15, 15, 15, 0, 0, 0, 0 };
			RoundRectShape bg = new RoundRectShape(rad, null, null);
			ShapeDrawable drawable = new TabDrawable(bg, LO.topTabBackgroundcolor);
			tab.setBackgroundDrawable(drawable);

			((TextView) tab.findViewById(R.id.title)).setTextColor(LO.topTabTextColor);
		}
		// getCurrentTabView returns the header of the selected tab, which is the one named by
		// tabId.
		View current = tabHost.getCurrentTabView();

		float[] rad = new float[] { 15, 15, 15, 15, 0, 0, 0, 0 };
		RoundRectShape bg = new RoundRectShape(rad, null, null);
		ShapeDrawable drawable = new TabDrawable(bg, LO.topTabBackgroundcolorHigh);
		current.setBackgroundDrawable(drawable);

		((TextView) current.findViewById(R.id.title)).setTextColor(LO.topTabTextColorHigh);
	}
	
	/**
	 * Fills the shape and then strokes its outline in the same color, ignoring the paint passed to
	 * onDraw.
	 */
	private class TabDrawable extends ShapeDrawable {
		private final Paint fillpaint, strokepaint;

		public TabDrawable(Shape s, int fill) {
			super(s);

			// Copies the drawable's own paint and sets the fill color; the stroke paint copies
			// that and switches to outline style.
			fillpaint = new Paint(this.getPaint());
			fillpaint.setColor(fill);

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
