/*
 * Shows the sessions of the current event's session groups as a list, one group and one location
 * at a time. refreshUI reads the sesgroup and location indexes, reloads that group's sessions,
 * works out the distinct locations and the filtered rows, and redraws the header arrows and pager
 * dots. The click handlers and horizontal flings move those indexes within bounds and then call
 * refreshUI. The adapter reads filtered or list directly, so every change to them must be followed
 * by setListAdapter.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LineUp extends TCListActivity implements View.OnClickListener {
	/**
	 * sgs holds the event's session groups, list the sessions of the group at index sesgroup, and
	 * filtered the part of list whose location matches locations.get(location).
	 */
	private List<TCObject> list, filtered, sgs;
	/**
	 * Distinct location names of list, compared case-insensitively, in order of first appearance.
	 */
	private List<String> locations = new ArrayList<String>();
	/**
	 * Indexes into sgs and locations; both start at the first entry.
	 */
	private int sesgroup = 0, location = 0;
	private boolean showlocations = true;

	/**
	 * Swipe limits in pixels for distances and pixels per second for velocity, checked in onFling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Loaded before refreshUI, which indexes sgs by sesgroup.
		sgs = DB.getListFromDb("sessiongroups", "eventid",
				App.curEventId);
		// Starts empty so list is non-null even when refreshUI returns early for an event without
		// groups.
		list = new ArrayList<TCObject>();

		setContentView(R.layout.overview1);

		super.onCreate(savedInstanceState);
		getListView().setTextFilterEnabled(true);
		getListView().setFastScrollEnabled(true);
		refreshUI();

		gestureDetector = new GestureDetector(new MyGestureDetector());

		// One listener feeds touches from both header areas and the list into the same detector,
		// so a fling on any of them moves the view.
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		((LinearLayout) findViewById(R.id.linflip)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linflip)).setOnTouchListener(gestureListener);
		((RelativeLayout) findViewById(R.id.relflip)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.relflip)).setOnTouchListener(gestureListener);
		getListView().setOnTouchListener(gestureListener);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		TCObject s;
		// Take the row from the same list the adapter shows so that position matches the tapped
		// row.
		if (showlocations)
			s = filtered.get(position);
		else
			s = list.get(position);

		Intent intent = new Intent(this, ProgramDetail.class);
		Bundle b = new Bundle();
		b.putString("id", s.get("id"));

		intent.putExtras(b);

		startActivity(intent);
	}

	private void refreshUI() {
		// An event with no session groups shows no group and no sessions.
		if (sgs.isEmpty())
			return;
		TCObject sg = sgs.get(sesgroup);
		// Reloaded on every call, so list always reflects the group at sesgroup.
		list = DB.getListFromDb("sessiongroups_sessions",
				"sessiongroupid", sg.get("id"));

		UI.setText(R.id.header_center, sg.get("name"));

		if (!showlocations) {
			((ImageView) findViewById(R.id.header_left))
					.setImageResource(R.drawable.header_left);
			((ImageView) findViewById(R.id.header_right))
					.setImageResource(R.drawable.header_right);
			// The adapter ignores data-set observers, so setting it again is how the ListView
			// picks up the new contents.
			setListAdapter(adapter);
			UI.setText(R.id.name, sgs.get(sesgroup).get("name").toUpperCase());

			LinearLayout lin = (LinearLayout) findViewById(R.id.pager);
			// Cleared first so dots from the previous refresh don't pile up; the loop then adds
			// one dot per group, with pager_sel at sesgroup.
			lin.removeAllViews();
			for (int i = 0; i < sgs.size(); i++) {
				ImageView temp = new ImageView(this);
				if (i == sesgroup)
					temp.setImageResource(R.drawable.pager_sel);
				else
					temp.setImageResource(R.drawable.pager_def);
				lin.addView(temp);
			}

		} else {
			// Example: locations "Main", "main" and "Tent" give ["Main", "Tent"]; the first
			// spelling seen is kept.
			locations = new ArrayList<String>();
			for (TCObject se : list) {
				boolean exists = false;
				for (String s : locations)
					if (se.get("location").equalsIgnoreCase(s))
						exists = true;

				if (!exists) {
					locations.add(se.get("location"));
				}
			}
			if (locations.size() <= 1) {
				((ImageView) findViewById(R.id.stage_header_left))
						.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.stage_header_right))
						.setVisibility(View.GONE);
			} else {
				((ImageView) findViewById(R.id.stage_header_left))
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.stage_header_right))
						.setVisibility(View.VISIBLE);
			}

			// Matching ignores case, so with location 0 the sessions at both "Main" and "main"
			// land in filtered.
			filtered = new ArrayList<TCObject>();
			for (TCObject se : list)
				if (se.get("location").equalsIgnoreCase(
						locations.get(location)))
					filtered.add(se);

			// The arrow image appears only when there is a group to step to on that side.
			if (sesgroup == 0)
				((ImageView) findViewById(R.id.header_left))
						.setImageResource(R.drawable.header_left);
			else
				((ImageView) findViewById(R.id.header_left))
						.setImageResource(R.drawable.header_left_arrow);

			if (sesgroup == sgs.size() - 1)
				((ImageView) findViewById(R.id.header_right))
						.setImageResource(R.drawable.header_right);
			else
				((ImageView) findViewById(R.id.header_right))
						.setImageResource(R.drawable.header_right_arrow);

			setListAdapter(adapter);
			UI.setText(R.id.header_center, sg.get("name").toUpperCase());
			UI.setText(R.id.name, locations.isEmpty() ? "" : Converter
					.unicodeToString(locations.get(location)).toUpperCase());

			LinearLayout lin = (LinearLayout) findViewById(R.id.pager);
			lin.removeAllViews();
			for (int i = 0; i < locations.size(); i++) {
				ImageView temp = new ImageView(this);
				if (i == location)
					temp.setImageResource(R.drawable.pager_sel);
				else
					temp.setImageResource(R.drawable.pager_def);
				lin.addView(temp);
			}

			// These checks override the visibility set above: with three locations the left arrow
			// hides at 0 and the right at 2, and with one location both stay hidden.
			if (location == 0)
				UI.hide(R.id.stage_header_left);
			else
				UI.show(R.id.stage_header_left);
			if (location == locations.size() - 1)
				UI.hide(R.id.stage_header_right);
			else
				UI.show(R.id.stage_header_right);

		}
	}

	public void klikLinks(View v) {
		// Moving to another group resets location to 0 because the new group may have fewer
		// locations, and locations.get(location) would then be out of range.
		if (sesgroup > 0) {
			sesgroup--;
			location = 0;
			refreshUI();
		}
	}

	public void klikRechts(View v) {
		if (sesgroup < DB.getSize("sessiongroups",
				"eventid", App.curEventId) - 1) {
			sesgroup++;
			location = 0;
			refreshUI();
		}
	}

	/**
	 * Steps back to the previous location, or group when locations are off, never going below 0.
	 */
	public void stageklikLinks(View v) {
		if (showlocations) {
			if (location > 0) {
				location--;
			}
		} else {
			if (sesgroup > 0) {
				sesgroup--;
			}
		}

		refreshUI();
	}

	/**
	 * Steps forward, stopping at the last location or group.
	 */
	public void stageklikRechts(View v) {
		if (showlocations) {
			if (location < locations.size() - 1) {
				location++;
			}
		} else {
			if (sesgroup < sgs.size() - 1) {
				sesgroup++;
			}
		}

		refreshUI();
	}

	/**
	 * Same bounded step forward as stageklikRechts.
	 */
	public void klikSlideRechts(View v) {
		if (showlocations) {
			if (location < locations.size() - 1) {
				location++;
			}
		} else {
			if (sesgroup < sgs.size() - 1) {
				sesgroup++;
			}
		}

		refreshUI();
	}

	/**
	 * Same bounded step back as stageklikLinks.
	 */
	public void klikSlideLinks(View v) {
		if (showlocations) {
			if (location > 0) {
				location--;
			}
		} else {
			if (sesgroup > 0) {
				sesgroup--;
			}
		}

		refreshUI();
	}

	/**
	 * Serves rows from filtered when showlocations is set, else from list; getCount, getItem and
	 * onListItemClick must all make the same choice.
	 */
	private ListAdapter adapter = new ListAdapter() {
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			if (showlocations)
				return filtered.size();
			else
				return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			if (showlocations)
				return filtered.get(arg0);
			else
				return list.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			// All ids are 0, so clicks are resolved by position.
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and fills in the name, the start and end times joined
			// by " - ", and the image.
			TCObject se = (TCObject) getItem(position);

			LayoutInflater inflater = getLayoutInflater();
			View rowView = inflater.inflate(R.layout.cell_lineup, null);

			ImageView view = (ImageView) rowView.findViewById(R.id.img);
			((TextView) rowView.findViewById(R.id.name)).setText(Converter
					.unicodeToString(se.get("name")));
			((TextView) rowView.findViewById(R.id.sub)).setText(se
					.get("starttime") + " - " + se.get("endtime"));

			ImageLoader i = new ImageLoader();
			i.DisplayImage(se.get("imageurl"), view, R.drawable.icon);

			return rowView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	};

	// Horizontal swipes step through locations, or session groups when locations are off.
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A fling counts only if the finger drifted at most 250 px vertically and moved
				// more than 120 px sideways faster than 200 px/s. Example: x going from 400 to 250
				// at 500 px/s is a right-to-left swipe of 150 px and advances to the next
				// location.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (showlocations) {
						if (location < locations.size() - 1) {
							location++;
						}
					} else {
						if (sesgroup < sgs.size() - 1) {
							sesgroup++;
						}
					}

					refreshUI();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (showlocations) {
						if (location > 0) {
							location--;
						}
					} else {
						if (sesgroup > 0) {
							sesgroup--;
						}
					}

					refreshUI();
				}
			} catch (Exception e) {
			}
			// Returning false leaves the touch unconsumed, so the list still scrolls and takes
			// clicks.
			return false;
		}
	}

}
