/*
 * Pages horizontally through one level of a group hierarchy stored in the local database, or hands
 * off to a list, catalog or web view when the level calls for it. onCreate picks the rows:
 * top-level groups (parentid "0") when there is no extra, child groups of the given parentid, or,
 * when there are none, the catalog rows of the catalog group sharing the group's name. The rows
 * reach the inner adapter through the shared items and aantalpages fields, so both are set before
 * the adapter is attached. Tapping a page starts another GroupSwipe with that row's id, descending
 * one level.
 */
package com.melvovio.app.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;

import java.util.List;

public class GroupSwipe extends TCActivity{

	private ViewPager awesomePager;
	private ViewPagerAdapter awesomeAdapter;
	private List<TCObject> items;
	private Activity activity;
	private int aantalpages = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.viewpagerswipe);
		super.onCreate(savedInstanceState);
		findViewById(R.id.btn_share).setVisibility(View.GONE);
		findViewById(R.id.header).setVisibility(View.GONE);
		findViewById(R.id.pager).setVisibility(View.GONE);

		String parentid = getIntent().getStringExtra("parentid");
		if(getIntent().hasExtra("parentid")){
			items = DB.getListFromDb("groups", "parentid", parentid);

			if(items.size() > 0){
				// Only the first child's displaytype decides whether the whole level is shown as a
				// list.
				if(items.get(0).get("displaytype").equalsIgnoreCase("list")){
					finish();
					Intent i = new Intent(this,  GroupList.class);
					i.putExtra("parentid", parentid);
					// GroupList lists the catalog rows whose type is this group's name
					i.putExtra("module", DB.getObject("groups", "id", parentid).get("name"));
					startActivity(i);
				}
			} else {
				TCObject group = DB.getObject("groups", "id", getIntent().getStringExtra("parentid"));
				TCObject cataloggroup = DB.getObject("cataloggroups", "name", group.get("name"));
				List<TCObject> catalog = DB.getListFromDb("catalog",  "cataloggroupid", cataloggroup.get("id"));

				if(catalog.size() > 0){
					items = catalog;
				} else {
					// No child groups and no catalog rows: if parentid names a real group, it is
					// also tried as a catalog item id, whose imageurl opens in the web view;
					// otherwise the activity just closes.
					if(group.has("id")) {

						TCObject catalogitem = DB.getObject("catalog",  "id", getIntent().getStringExtra("parentid"));
						if(catalogitem.has("id")){
							finish();
							Intent i = new Intent(this, Webview.class);
							i.putExtra("url", catalogitem.get("imageurl"));
							startActivity(i);

						} else {
							finish();
						}
					} else {
						finish();
					}
				}
			}
		} else {
			items = DB.getListFromDb("groups", "parentid", "0");
		}

		// nothing to page through; the activity has already been finished
		if(items == null){
			return;
		}

		activity = this;
		// The page count is fixed here, and getCount never rereads items.
		aantalpages =items.size();
		awesomeAdapter = new ViewPagerAdapter();
		awesomePager = (ViewPager) findViewById(R.id.viewerpager);
		awesomePager.setAdapter(awesomeAdapter);
		// A negative margin lets neighbouring pages overlap the current one by 120 pixels.
		awesomePager.setPageMargin(-120);

	}

	private class ViewPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return aantalpages;
		}


		@Override
		public Object instantiateItem(View collection, int position) {

			ViewPager vPager = (ViewPager) collection;
			View view = activity.getLayoutInflater().inflate(R.layout.program, null);
			((LinearLayout) view.findViewById(R.id.linmain)).setGravity(Gravity.CENTER_HORIZONTAL);
			final TCObject item = items.get(position);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each tap opens a new instance rather than reusing this one, so back
					// navigation climbs the hierarchy.
					Intent intent = new Intent(GroupSwipe.this, GroupSwipe.class);
					intent.putExtra("parentid", item.get("id"));
					startActivity(intent);
				}
			});
			((TextView) view.findViewById(R.id.name)).setText(item.get("name"));
			vPager.addView(view);
			return view;
		}



		@Override
		public boolean isViewFromObject(View view, Object object) {

			// instantiateItem returns the page view itself as its key, so identity is the match.
			return view == object;
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null means no adapter state is kept when the pager saves its state.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			ViewPager vPager = (ViewPager) arg0;
			View view = (View) arg2;
			vPager.removeView(view);
		}

	}
}
