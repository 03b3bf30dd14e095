/*
 * Shows a two-page swipeable sponsor gallery and opens the selected sponsor's promo page in
 * Webview. The page-change listener writes the selected index into the shared page field, which
 * sponsorshow reads to pick the link; page starts at 0, matching the pager's first item.
 */
package com.melvovio.app.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;

import java.util.ArrayList;
import java.util.List;

public class SponsorViewPager extends TCActivity {

	private Activity activity;
	private ViewPager awesomePager;
	private ViewPagerAdapter awesomeAdapter;
	private List<String> locations = new ArrayList<String>();
	private int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.viewpager);
		super.onCreate(savedInstanceState);
		activity = this;

		// Hides the header, the other pager and the sponsor view of the viewpager layout; only
		// viewerpager is wired up here.
		findViewById(R.id.header).setVisibility(View.GONE);
		findViewById(R.id.pager).setVisibility(View.GONE);
		findViewById(R.id.sponsor).setVisibility(View.GONE);

		awesomeAdapter = new ViewPagerAdapter();
		awesomePager = (ViewPager) findViewById(R.id.viewerpager);

		awesomePager.setAdapter(awesomeAdapter);

		awesomePager.setOnPageChangeListener(new MyPageChangeListener());
	}

	// Opens the promo page belonging to the currently shown sponsor
	public void sponsorshow(View v) {
		// Any page index other than 0 or 1 opens nothing, but with getCount fixed at 2 those are
		// the only positions.
		if(page == 0) {
			Intent i = new Intent(this, Webview.class);
			i.putExtra("url", "http://shortlinks.example/sponsor-one");
			startActivity(i);
		} else if(page == 1) {
			Intent i = new Intent(this, Webview.class);
			i.putExtra("url", "http://shortlinks.example/sponsor-two");
			startActivity(i);
		}
	}

	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			page = position;
		}

	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			ImageView img;

			ViewPager viewPager = ((ViewPager) collection);

			// Every position inflates the same sponsorpromo layout; the view is added to the pager
			// and returned as that page's key.
			View view = activity.getLayoutInflater().inflate(
					R.layout.sponsorpromo, null);

			img = (ImageView) view.findViewById(R.id.sponsorimg);

			viewPager.addView(view);

			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object object) {
			ViewPager viewPager = ((ViewPager) collection);
			View view = (View) object;
			viewPager.removeView(view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison
			// matches each page to its view.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable p, ClassLoader c) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public Parcelable saveState() {
			// The adapter keeps no state, so nothing is saved and restoreState ignores its input.
			return null;

		}

		@Override
		public void startUpdate(View arg0) {

		}

	}
}
