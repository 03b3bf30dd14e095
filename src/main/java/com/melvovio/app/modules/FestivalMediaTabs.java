/*
 * Shows a row of tabs for one scope (event, venue or app), built from what the local database
 * holds: news rows, and a social record with Facebook, Twitter and photo album fields. Selecting a
 * tab highlights it, shows its page and reloads its content. News comes synchronously from the
 * database. Facebook and Twitter posts are fetched by AsyncTasks that publish items one by one
 * into list adapters on the UI thread. Album photos are fetched into a three-column grid. The All
 * type merges every source into the shared allList, with loadingFinished counting the loaders
 * still running, and the scroll callback grows an endless wall of photo tiles.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.FBActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.imageloader.ImageLoader;
import com.melvovio.app.views.ObservableScrollView;
import com.melvovio.app.views.ScrollViewListener;
import com.melvovio.tcanalytics.TCAnalytics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A tab's position in tabs is its identity everywhere: it is stored as the title's tag, kept in
 * selectedtab and captured as index by each loader.
 */
public class FestivalMediaTabs extends FBActivity implements ScrollViewListener, TabHost.OnTabChangeListener {

	/**
	 * Filled only in onCreate, in the order News, Facebook, Twitter, Photos, or with a single
	 * Empty tab when no source exists.
	 */
	List<Tab> tabs = new ArrayList<Tab>();

	/**
	 * This field is not read.
	 */
	List<Boolean> allFinished = new ArrayList<Boolean>();  

	/**
	 * PhotoWall pages hold a GridView instead of a ListView, All merges the other sources into one
	 * list, and Empty is the placeholder used when nothing is configured.
	 */
	public enum TabType {
		PhotoWall, Facebook, Twitter, News, All, Empty;
	}

	/**
	 * Holds one tab's title view and content page. Exactly one of lv and grid is set, and
	 * handleOnclick uses lv being null to pick the photo path. For a Twitter tab, param holds the
	 * search terms separated by ';'.
	 */
	public class Tab {

		public Tab(String name, TabType type, String param) {
			this.name = name;
			this.type = type;
			this.param = param;
		}

		public TextView tv;
		public ListView lv;
		public RelativeLayout sv;
		public LinearLayout page;
		public TabType type;
		public String param;
		public GridView grid;

		public String name;

		public void setTv(TextView tv) {
			this.tv = tv;
		}

		public void setLv(ListView lv) {
			this.lv = lv;
		}

		public void setSv(RelativeLayout sv) {
			this.sv = sv;
		}

		public void setPage(LinearLayout page) {
			this.page = page;
		}

		public void setGrid(GridView grid) {
			this.grid = grid;
		}
	}

	/**
	 * Stays -1 until onCreate calls handleOnclick(0).
	 */
	private int selectedtab = -1;
	/**
	 * Set when the All tab is opened again after an earlier load has finished. Loaders then fill a
	 * fresh allList without live refreshes, and the last loader to finish installs a new adapter
	 * over it.
	 */
	private boolean addToAllList = false;
	private List<TCListObject2> allList; 
	private TCListObject2.TCListObjectAdapter2 allAdapter;

	/**
	 * Sorts newest first by comparing object2 against object1, so an item at 10:00 comes before
	 * one at 09:00.
	 */
	Comparator<TCListObject2> timeComp = new Comparator<TCListObject2>() {
		@Override
		public int compare(TCListObject2 object1, TCListObject2 object2) {
			return object2.time.compareTo(object1.time);
		}
	};
	
	/**
	 * The social record's photostreamurl, used as the Graph object whose photos
	 * ParseWallPhotosTask requests.
	 */
	String albumid;
	/**
	 * The PhotoWall tab's grid, assigned in setupViews. onCreate adds at most one PhotoWall tab.
	 */
	GridView grid;

	/**
	 * The scope: the column ("eventid", "venueid" or "appid") and id from the "type" and "id" extras
	 * (as launcher module 1 gives them to SocialMediaTabs), else the current event.
	 */
	String scope, scopeid;

	/**
	 * The tabs list must be filled before setupViews builds views for it, and the views must exist
	 * before handleOnclick(0) styles and loads the first tab.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.festival_socialmediatabs);
		super.onCreate(savedInstanceState);

		Internet.required();
		
		TCAnalytics.log(this, "/App/" + App.id + "/news", "1");

		// Both fields depend only on whether a "type" extra is present. With it, the id is taken
		// from the "id" extra. Without it, the scope is the current event.
		scope = getIntent().hasExtra("type") ? getIntent().getStringExtra("type") : "eventid";
		scopeid = getIntent().hasExtra("type") ? getIntent().getStringExtra("id") : App.curEventId;

		// tco and social come from the same lookup. tco also supplies the twitter parameter and
		// the photo album id.
		TCObject tco = DB.getObject("social", scope, scopeid);
		albumid = tco.get("photostreamurl");

		TCObject social = DB.getObject("social", scope, scopeid);

		// A News tab appears only if news rows exist for this scope.
		if (DB.getSize("news", scope, scopeid) > 0) {
			tabs.add(new Tab(getString(R.string.cell_news), TabType.News, null));
		}

		if (social.has("facebookid")) {
			tabs.add(new Tab("Facebook", TabType.Facebook, null));
		}

		if(social.has("twitter")) {
			// The stored twitter value becomes the tab's param, and ParseTwitterTask runs one
			// search for each ';'-separated piece of it.
			tabs.add(new Tab("Twitter", TabType.Twitter, tco.get("twitter")));
		}

		// Builds one "from:" term per twitter metadata row of the app, with '#' changed to '@'.
		// For example, values "#a" and "#b" give "from:@a;from:@b;".
		List<TCObject> metadata = DB.getQueryFromDb("SELECT * FROM metadata WHERE appid = '"+App.id+"' AND key = 'twitter'");

		String twitter = "";

		for (TCObject twitterdata : metadata) {
			twitter += "from:" + twitterdata.get("value","").replace('#', '@') + ";";
		}

		if (tco.has("photostreamurl")) {
			tabs.add(new Tab("Photos", TabType.PhotoWall, null));
		}

		// With no source configured, a single Empty tab is shown, titled by the "title" extra or
		// else "News".
		if(tabs.size() == 0) {
			String title = "News";
			if(getIntent().hasExtra("title")) {
				title = getIntent().getStringExtra("title");
			}

			tabs.add(new Tab(title, TabType.Empty, null));

		}

		setupViews();

		// Index 0 always exists here, because the block above guarantees at least one tab.
		handleOnclick(0);

		findViewById(R.id.tabsseparator).setBackgroundColor(LO.topTabBackgroundcolorHigh);
	}

	/**
	 * Draws its shape twice, once filled and once outlined, with the same colour for both.
	 */
	private class TabDrawable extends ShapeDrawable {
		private final Paint fillpaint, strokepaint;

		public TabDrawable(Shape s, int fill) {
			super(s);
			// Copies the drawable's own paint so that colour changes stay local. onDraw ignores
			// the paint it is passed and uses these two instead.
			fillpaint = new Paint(getPaint());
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

	/**
	 * Works in two passes: one title view per tab goes into R.id.tabs, then one content page per
	 * tab goes into R.id.switcher. Every page is added, and updateLayout later hides all but the
	 * selected one.
	 */
	public void setupViews() {
		LinearLayout tabRoot = (LinearLayout) findViewById(R.id.tabs);

		//Creating the tabs
		RelativeLayout view;
		int i = 0;

		LayoutInflater li = getLayoutInflater(); 

		for(Tab tab : tabs) {
			view = (RelativeLayout) getLayoutInflater().inflate(R.layout.tab_layout, null);
			TextView tv = (TextView)view.findViewById(R.id.title); 

			tv.setText(tab.name);
			// The tag holds the tab's position, which the click listener parses back to select
			// that tab.
			tv.setTag(i);

			// Changing background programmatically
			RoundRectShape rr = new RoundRectShape(new float[] { 15, 15, 15, 15, 0, 0, 0, 0 }, null, null);
			ShapeDrawable sd = new TabDrawable(rr, LO.topTabBackgroundcolor);
			view.setBackgroundDrawable(sd);
			tv.setTextColor(LO.topTabTextColor);

			LinearLayout.LayoutParams currentLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);          currentLayout.setMargins(5, 0, 5, 0);
			view.setLayoutParams(currentLayout);

			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleOnclick(Integer.parseInt(v.getTag().toString()));
				}
			});

			tabRoot.addView(view);	
			tab.setTv(tv);
			i++;
		}
		tabRoot.requestLayout();

		LinearLayout listviewRoot = (LinearLayout) findViewById(R.id.switcher);

		//Creating the tabcontents
		for(Tab tab : tabs) {
			tab.setPage((LinearLayout)li.inflate(R.layout.mediatab_tabcontent, null));
			((TextView)tab.page.findViewById(R.id.loadingtext)).setTextColor(LO.textcolor); 
			
			// PhotoWall pages get a three-column grid. Every other type gets a ListView, which
			// handleOnclick relies on to choose between the list loaders and getPics.
			if (tab.type != TabType.PhotoWall) {
				ListView lv = (ListView) li.inflate(R.layout.mediatab_listview, null);
				tab.setLv(lv);
				tab.page.addView(lv);
			}
			else {
				grid = new GridView(this);
				grid.setNumColumns(3);
				grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				tab.page.addView(grid);
				tab.setGrid(grid);
			}

			listviewRoot.addView(tab.page);
		}

	}
	
	public void onTabChanged(String arg0) {

	}
	
	public void onAuthorize() {
	}

	/**
	 * Loads tweets for one tab. Each parsed tweet is handed to onProgressUpdate, so the list is
	 * only changed on the UI thread.
	 */
	private class ParseTwitterTask extends AsyncTask<Tab, TCListObject2, List<TCListObject2>> {

		int index;

		List<TCListObject2> twitterlist;

		TCListObject2.TCListObjectAdapter2 adapter;

		@Override
		protected void onPreExecute() {

			// The index is captured when the task starts and used by every callback. When launched
			// from the All tab, it points at the All tab, so results go to allList.
			index = selectedtab; 

			if (tabs.get(index).type != TabType.All) {
				twitterlist = new ArrayList<TCListObject2>();

				// On the first load, an adapter over the new empty list is attached so that tweets
				// appear as they arrive. On later loads, they are collected silently and
				// onPostExecute swaps in a new adapter.
				if(tabs.get(index).lv.getAdapter() == null) {
					adapter = new TCListObject2.TCListObjectAdapter2(twitterlist);
					tabs.get(index).lv.setAdapter(adapter);
				} else {
					addToList = true;
				}
			}

			super.onPreExecute();
		}

		boolean addToList = false;

		@Override
		protected List<TCListObject2> doInBackground(Tab... tab) {

			// For example, "a;b" produces two requests. Empty trailing pieces are dropped by
			// split.
			String[] twitterids = tab[0].param.split(";");

			for (String twitterid : twitterids) {
				try {
					String url = "http://search.twitter.com/search.json?q="+twitterid;
					String json = Internet.request(url,null);
					JSONObject jo = new JSONObject(json);
					if(jo.has("results")) {
						JSONArray ar = jo.getJSONArray("results");

						for (int i = 0; i < ar.length(); i++) {
							TCListObject2 t = new TCListObject2();
							JSONObject jobj = (JSONObject)ar.get(i);

							// The id is the text "false"; setAllOnClickListener opens no detail
							// screen for a news cell with that id, and tweet cells open nothing
							// there.
							t.id = "false";
							t.img = jobj.getString("profile_image_url");
							String text = jobj.getString("text");
							// fromHtml turns HTML entities in the tweet text and user name into
							// plain characters.
							text = Html.fromHtml(text).toString();
							t.params.put(R.id.sub2, text);
							String name = jobj.getString("from_user");
							name = Html.fromHtml(name).toString();
							t.params.put(R.id.text, name);
							String time = jobj.getString("created_at");
							t.params.put(R.id.sub1, Converter.timeToTimeAgo(time));

							// If the date cannot be parsed, time stays unset and the tweet is
							// still published.
							try {
								t.time = new Date(time);
							} catch (Exception e) {
								e.printStackTrace();
							}
							t.celLayout = R.layout.cell_tweetobject;
							publishProgress(t);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// twitterlist is filled by onProgressUpdate on the UI thread, not here.
			return twitterlist;
		}

		@Override
		protected void onProgressUpdate(TCListObject2... values) {

			// Outside the All tab, a first load adds, re-sorts newest first and refreshes on each
			// item. A reload only appends.
			if (tabs.get(index).type != TabType.All) {
				if (!addToList) {
					twitterlist.add(values[0]);
					adapter.sort(timeComp);
					adapter.notifyDataSetChanged();
				} else {
					twitterlist.add(values[0]);
				}
			} else {
				if (!addToAllList) {
					allList.add(values[0]);
					allAdapter.sort(timeComp);
					allAdapter.notifyDataSetChanged();
				} else {
					allList.add(values[0]);
				}
			}

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(List<TCListObject2> result) {
			if (tabs.get(index).type != TabType.All) {

				// A fresh adapter is attached at the end in every non-All case, so a reload's
				// collected list replaces what was shown.
				adapter = new TCListObject2.TCListObjectAdapter2(twitterlist);
				tabs.get(index).lv.setAdapter(adapter);

				// The empty message uses the shared R.id.empty view, so it is shown only if this
				// tab is still selected.
				if (twitterlist.size() == 0 && index == selectedtab) {
					UI.setText(R.id.empty, getString(R.string.emptyTwitter));
					UI.show(R.id.empty);
				}

				tabs.get(index).page.findViewById(R.id.loading).setVisibility(View.GONE);
			}

			if (tabs.get(index).type == TabType.All) {
				// Each All loader decrements the count. The one that reaches zero hides the
				// spinner and, on a reload, installs the adapter over the newly collected allList.
				loadingFinished--;
				if (loadingFinished == 0) {
					if (addToAllList) {
						allAdapter = new TCListObject2.TCListObjectAdapter2(allList);
						allAdapter.sort(timeComp);
						tabs.get(index).lv.setAdapter(allAdapter);
					}

					tabs.get(index).page.findViewById(R.id.loading).setVisibility(View.GONE);
				}
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Loads Facebook posts in the same pattern as ParseTwitterTask. The server's "getFacebook"
	 * call returns the feed JSON as a string under "0" and a token under "hash".
	 */
	private class ParseFacebookTask extends AsyncTask<Tab, TCListObject2, List<TCListObject2>> {

		List<TCListObject2> facebooklist;
		TCListObject2.TCListObjectAdapter2 adapter;

		int index;

		@Override
		protected void onPreExecute() {
			index = selectedtab;

			if (tabs.get(index).type != TabType.All) {

				facebooklist = new ArrayList<TCListObject2>();
				if(tabs.get(index).lv.getAdapter() == null) {
					adapter = new TCListObject2.TCListObjectAdapter2(facebooklist);
					tabs.get(index).lv.setAdapter(adapter);
				} else {
					addToList = true;
				}
			}

			super.onPreExecute();
		}

		boolean addToList = false;

		@Override
		protected List<TCListObject2> doInBackground(Tab... tab) {

			List<NameValuePair> postparams = new ArrayList<NameValuePair>();
			// Strips "id" from the scope column, so "eventid" becomes "event", "venueid" becomes
			// "venue" and "appid" becomes "app".
			postparams.add(new BasicNameValuePair("type", scope.replace("id", "")));
			postparams.add(new BasicNameValuePair("id", scopeid));

			try {
				JSONObject call = new JSONObject(Internet.request("getFacebook", postparams));
				// The feed arrives as a JSON string inside the response, so it is parsed a second
				// time.
				JSONObject jo = new JSONObject(call.getJSONObject("0").getString("json"));

				// The token is appended as access_token to photo picture URLs below.
				String hash = call.getString("hash");

				if (jo.has("data")) {
					JSONArray ar = jo.getJSONArray("data");

					int len = ar.length();
					for (int i = 0; i < len; i++) {
						JSONObject o = ar.getJSONObject(i);
						TCListObject2 f = new TCListObject2();

						String type = o.getString("type");
						JSONObject name = o.getJSONObject("from");

						// The poster's name becomes the item id, which the All click handler
						// passes on as the "id" extra.
						f.id = name.getString("name");

						// Each post type picks its cell layout and image. Links use the post
						// picture, else the poster's avatar, else the current event's logo. Videos
						// use only the post picture. Statuses use the avatar, else the logo.
						// Photos use object_id with the token.
						if (type.equals("link")) {
							f.celLayout = R.layout.cell_fblink;
							if (o.has("picture")) {
								f.img = o.getString("picture");
							} else if (o.has("from")) {
								JSONObject user = o.getJSONObject("from");
								if (user.has("id")) {
									f.img = "http://graph.facebook.com/" + user.getString("id") + "/picture";
								}
							} else {
								TCObject tco = DB.getObject("events", "id", App.curEventId);
								f.img = tco.get("eventlogo");
							}
						} else if (type.equals("video")) {
							f.celLayout = R.layout.cell_fbvideo;
							if (o.has("picture")) {
								f.img = o.getString("picture");
							}
						} else if (type.equals("status")) {
							f.celLayout = R.layout.cell_fbstatus;
							boolean haspic = false;
							if (o.has("from")) {
								JSONObject user = o.getJSONObject("from");
								if (user.has("id")) {
									f.img = "http://graph.facebook.com/" + user.getString("id") + "/picture";
									haspic = true;
								}
							}
							if(!haspic) {
								TCObject tco = DB.getObject("events", "id", App.curEventId);
								f.img = tco.get("eventlogo");
							}
						} else if(type.equals("photo")) {
							f.celLayout = R.layout.cell_fbphoto;
							f.img = "https://graph.facebook.com/" + o.getString("object_id") + "/picture?access_token="+hash;
						}

						// message takes precedence over description. With neither, sub1 is left
						// unset.
						if(o.has("message")) {
							f.params.put(R.id.sub1, o.getString("message"));
						}
						else if (o.has("description")) {
							f.params.put(R.id.sub1, o.getString("description"));
						}

						if(o.has("name")) {
							f.params.put(R.id.text, o.getString("name"));
						}
						else {
							f.params.put(R.id.text, null);
						}

						if(o.has("likes")) {
							JSONObject ob = o.getJSONObject("likes");
							String likes = ob.getString("count");
							// Drops the last three digits instead of rounding: "1234" becomes "1k"
							// and "98765" becomes "98k". Counts of three digits or fewer are kept
							// as they are.
							if(likes.length() > 3) likes = likes.substring(0, likes.length() - 3) + "k";

							f.params.put(R.id.totallike, likes);
						}
						else f.params.put(R.id.totallike, "0");

						if(o.has("comments")) {
							JSONObject ob = o.getJSONObject("comments");
							String comments = ob.getString("count");
							if(comments.length() > 3) comments = comments.substring(0, comments.length() - 3) + "k";

							f.params.put(R.id.totalcomment, comments);
						}
						else f.params.put(R.id.totalcomment, "0");

						if(o.has("created_time")) {
							// The pattern expects a numeric offset such as "+0000". A parse error
							// is caught by the outer catch, ending the loop, while posts already
							// published stay in the list.
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
							Date parsed = format.parse(o.getString("created_time"));
							f.time = parsed;
							f.params.put(R.id.timeago, Converter.dateToTimeAgo(parsed));
						}

						publishProgress(f);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return facebooklist;
		}

		@Override
		protected void onProgressUpdate(TCListObject2... values) {

			// Unlike the Twitter path, a single Facebook tab is not re-sorted, so posts keep the
			// feed's order.
			if (tabs.get(index).type != TabType.All) {
				if (!addToList) {
					facebooklist.add(values[0]);
					adapter.notifyDataSetChanged();
				} else {
					facebooklist.add(values[0]);
				}
			} else {
				if (!addToAllList) {
					allList.add(values[0]);
					allAdapter.sort(timeComp);
					allAdapter.notifyDataSetChanged();
				} else {
					allList.add(values[0]);
				}
			}

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(List<TCListObject2> result) {

			if (tabs.get(index).type != TabType.All) {
				adapter = new TCListObject2.TCListObjectAdapter2(facebooklist);
				tabs.get(index).lv.setAdapter(adapter);

				if (facebooklist.size() == 0 && index == selectedtab) {
					UI.setText(R.id.empty, getString(R.string.emptyFacebook));
					UI.show(R.id.empty);
				}

				tabs.get(index).page.findViewById(R.id.loading).setVisibility(View.GONE);
			}

			if (tabs.get(index).type == TabType.All) {
				loadingFinished--;

				if (loadingFinished == 0) {

					if (addToAllList) {
						allAdapter = new TCListObject2.TCListObjectAdapter2(allList);
						allAdapter.sort(timeComp);
						tabs.get(index).lv.setAdapter(allAdapter);
					}

					tabs.get(index).page.findViewById(R.id.loading).setVisibility(View.GONE);
				}
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Every click reloads the chosen tab. The shared empty message is hidden first so that a
	 * previous tab's message does not linger.
	 */
	public void handleOnclick(int id) {
		UI.hide(R.id.empty);
		selectedtab = id;

		//Updating the page according to the selected tab
		updateLayout();

		if (tabs.get(selectedtab).lv != null) {
			tabs.get(selectedtab).page.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			switch (tabs.get(selectedtab).type) {
			case PhotoWall:
				break;
			case Facebook:
				ParseFacebookTask facebooktask = new ParseFacebookTask();
				facebooktask.execute(tabs.get(selectedtab));
				break;
			case Twitter:
				ParseTwitterTask twitterTask = new ParseTwitterTask();
				twitterTask.execute(tabs.get(selectedtab));
				break;
			case News:
				parseNews(tabs.get(selectedtab));
				break;
			case All:
				// On the first visit, a new allList and adapter are attached for live updates. On
				// a later visit, a reload starts only when no loader is running (loadingFinished
				// is 0), and results are then collected silently.
				if (tabs.get(selectedtab).lv.getAdapter() == null) {
					loadingFinished = 0;
					allList = new ArrayList<TCListObject2>();
					allAdapter = new TCListObject2.TCListObjectAdapter2(allList);
					tabs.get(selectedtab).lv.setAdapter(allAdapter);
				} else if (loadingFinished == 0 && tabs.get(selectedtab).lv.getAdapter() != null) {
					addToAllList = true;
					allList = new ArrayList<TCListObject2>();
				}

				// One loader is started and counted for each News, Facebook and Twitter tab. The
				// AsyncTasks' onPostExecute runs on the UI thread only after this method returns,
				// so their decrements come after every increment.
				if (loadingFinished == 0) {
					int len = tabs.size();
					for (int i = 0; i < len; i++) {
						switch (tabs.get(i).type) {
						case News:
							parseNews(tabs.get(i));
							loadingFinished++;
							break;
						case Facebook:
							ParseFacebookTask facebooktaskall = new ParseFacebookTask();
							facebooktaskall.execute(tabs.get(i));
							loadingFinished++;
							break;
						case Twitter:
							ParseTwitterTask twitterTaskall = new ParseTwitterTask();
							twitterTaskall.execute(tabs.get(i));
							loadingFinished++;
							break;
						default:
							break;
						}
					}
				}
				break;
			case Empty:
				// nothing loads on this tab
				tabs.get(selectedtab).page.findViewById(R.id.loading).setVisibility(View.GONE);
				showEmptyBox();
				break;
			}
		}
		else getPics();

	}

	/**
	 * The number of All-tab loaders still running. Zero means none are in progress.
	 */
	private int loadingFinished; 

	/**
	 * Resets every tab to the normal colours and hides its page, then gives the selected tab the
	 * highlight colours and shows its page.
	 */
	public void updateLayout() {
		int len = tabs.size();

		for (int i = 0; i < len; i++) {
			Tab tab = tabs.get(i);
			RoundRectShape rr = new RoundRectShape(new float[] { 15, 15, 15, 15, 0, 0, 0, 0 }, null, null);
			ShapeDrawable sd = new TabDrawable(rr, LO.topTabBackgroundcolor);
			tab.tv.setBackgroundDrawable(sd);
			tab.tv.setTextColor(LO.topTabTextColor);
			tab.page.setVisibility(View.GONE);
		}

		Tab t = tabs.get(selectedtab);
		RoundRectShape rr = new RoundRectShape(new float[] { 15, 15, 15, 15, 0, 0, 0, 0 }, null, null);
		ShapeDrawable sd = new TabDrawable(rr, LO.topTabBackgroundcolorHigh);
		t.tv.setBackgroundDrawable(sd);
		t.tv.setTextColor(LO.topTabTextColorHigh);
		t.page.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the spinner, then fetches the album photos in the background.
	 */
	public void getPics() {
		tabs.get(selectedtab).page.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		ParseWallPhotosTask wallTask = new ParseWallPhotosTask();
		wallTask.execute();
	}

	/**
	 * Opens a screen based on the clicked allList entry's cell layout. The four Facebook layouts
	 * open FBPost. A news cell opens NewsDetail unless its id is "false". Any other layout opens
	 * nothing. The entry's id is passed as "id".
	 */
	private void setAllOnClickListener(int index) {
		tabs.get(index).lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int layoutId = allList.get(position).celLayout;

				Intent intent = null;

				switch (layoutId) {
				case R.layout.cell_fbphoto:
				case R.layout.cell_fbstatus:
				case R.layout.cell_fblink:
				case R.layout.cell_fbvideo:
					intent = new Intent(FestivalMediaTabs.this,FBPost.class);
					break;
				case R.layout.cell_newsobject:
					if(!allList.get(position).id.equals("false")) {
						intent = new Intent(FestivalMediaTabs.this, NewsDetail.class);
					}
				}

				Bundle b = new Bundle();
				b.putString("id", allList.get(position).id);

				if(intent != null) {
					intent.putExtras(b);
					startActivity(intent);
				}
			}

		});
	}

	private void showEmptyBox() {
		UI.setText(R.id.empty, getString(R.string.noitemsnews));
		UI.show(R.id.empty);

	}

	/**
	 * Runs on the UI thread and reads the scope's news rows newest first. Because index is
	 * selectedtab, items go to this tab's own list, or into allList when called from the All tab.
	 */
	private void parseNews(Tab tab) {
		final int index = selectedtab;

		final List<TCObject> news = DB.getListFromDb("news", scope, scopeid, "datum DESC");

		if (news.size() > 0) {
			final List<TCListObject2> newslist = new ArrayList<TCListObject2>();
			TCListObject2.TCListObjectAdapter2 adapter = new TCListObject2.TCListObjectAdapter2(newslist);
			if (tabs.get(index).type != TabType.All) {
				tabs.get(index).lv.setAdapter(adapter);
			}

			for (TCObject tco : news) {
				TCListObject2 tlo = new TCListObject2();

				String datum = tco.get("datum");
				// A datum that fails to parse falls back to the current time, so that item shows
				// as just posted and sorts to the top.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
				Date parsed = new Date();
				try {
					parsed = format.parse(datum);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				tlo.time = parsed;
				tlo.celLayout = R.layout.cell_newsobject;
				tlo.id = tco.get("id");

				tlo.setField(R.id.text, tco.get("title"));
				// Text longer than 120 characters is cut to its first 118 characters plus "...".
				// For example, 200 characters become 121. Text of 120 characters or fewer is kept
				// whole.
				tlo.setField(R.id.sub2, tco.get("txt").length()>120? tco.get("txt").substring(0, 118)+"..." : tco.get("txt"));
				tlo.setField(R.id.sub1, Converter.dateToTimeAgo(parsed));
				if (tco.get("image") != null) {
					tlo.img = tco.get("image");
				}
				tlo.defaultImage = R.drawable.icon;

				if (tabs.get(index).type != TabType.All) {
					newslist.add(tlo);
					adapter.notifyDataSetChanged();
				}
				else {
					allList.add(tlo);
					allAdapter.sort(timeComp);
					allAdapter.notifyDataSetChanged();
				}
			}

			if (tabs.get(index).type != TabType.All) {
				tabs.get(index).lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView adapter, View child, int position,
							long id) {
						// Each news row yields exactly one list item in the same order, so the
						// list position indexes news directly.
						Object o = news.get(position);
						if (o.getClass() == TCObject.class) {

							Intent intent = new Intent(FestivalMediaTabs.this, NewsDetail.class);
							Bundle b = new Bundle();
							TCObject tco = (TCObject) o;
							// Prefixing with "" turns the id into text before it is put in the
							// bundle.
							b.putString("id", "" + tco.get("id"));
							b.putString("title", getString(R.string.detail));
							intent.putExtras(b);
							startActivity(intent);

						}
					}
				});
			}
		} else if (tabs.get(index).type != TabType.All && index == selectedtab) {
			UI.setText(R.id.empty, getString(R.string.noitemsnews));
			UI.show(R.id.empty);
		}

		if (tabs.get(index).type != TabType.All) {
			tabs.get(index).page.findViewById(R.id.loading).setVisibility(View.GONE);
		}
		else {
			loadingFinished--;
			if (loadingFinished == 0) {
				if (addToAllList) {
					allAdapter = new TCListObject2.TCListObjectAdapter2(allList);
					allAdapter.sort(timeComp);
					tabs.get(index).lv.setAdapter(allAdapter);
				}

				tabs.get(index).page.findViewById(R.id.loading).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Pairs a full-size photo URL with its thumbnail URL.
	 */
	public class FBImage {
		public String img;
		public String thumb;

		public FBImage(String img, String thumb) {
			this.img = img;
			this.thumb = thumb;
		}

		public FBImage() {

		}
	}

	/**
	 * Requests the album's photos from the Graph endpoint and builds one FBImage per entry. Any
	 * exception yields an empty list, which onPostExecute reports as no photos.
	 */
	private class ParseWallPhotosTask extends AsyncTask<Void, FBImage, List<FBImage>> {
		int index;
		ImageLoader imageLoader;

		List<FBImage> imageList = new ArrayList<FBImage>();

		@Override
		protected void onPreExecute() {
			index = selectedtab;
			imageLoader = new ImageLoader();
			super.onPreExecute();
		}

		@Override
		protected List<FBImage> doInBackground(Void... params) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet("https://graph.facebook.com/" + albumid + "/photos");
				HttpResponse response = client.execute(get);
				InputStream content = response.getEntity().getContent();
				BufferedReader r = new BufferedReader(new InputStreamReader(content));
				String line;
				String json = "";
				// readLine strips line breaks, and the lines are joined without them, which the
				// JSON parser accepts.
				while((line = r.readLine()) != null) {
					json += line;
				}

				JSONObject jo = new JSONObject(json);
				JSONArray data = jo.getJSONArray("data");
				int len = data.length();

				for (int i = 0; i < len; i++) {
					FBImage fbi = new FBImage();
					JSONObject o = data.getJSONObject(i);
					fbi.img = o.getString("source");
					// The thumbnail URL is the source with every "_n" replaced by "_s", for
					// example "x_n.jpg" becomes "x_s.jpg".
					fbi.thumb = o.getString("source").replace("_n", "_s");

					imageList.add(fbi);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return new ArrayList<FBImage>();
			}			

			return imageList;
		}

		@Override
		protected void onPostExecute(List<FBImage> result) {
			tabs.get(index).page.findViewById(R.id.loading).setVisibility(View.GONE);
			if (result.size() > 0) {
				initalizeGridView(result);
			} else {
				UI.setText(R.id.empty, "No photos available...");
				UI.show(R.id.empty);
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * State of the scrolling photo wall: the container rl, its current size in px, the square tile
	 * side, and imgIndex, the next image to place, which wraps around.
	 */
	ObservableScrollView obv;
	RelativeLayout rl;
	int width, height;
	int imgIndex;
	int imgSide;

	List<FBImage> imageList;
	List<View> walllist;

	/**
	 * When the scroll position comes within 5 px of an edge, the wall grows by one row or column
	 * of tiles there. At the left and top, existing tiles are shifted by imgSide and the view is
	 * scrolled by the same amount, so the visible content stays in place.
	 */
	public void onScrollChanged(ObservableScrollView scrollview, int l, int t, int oldl, int oldt) {

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The viewport height is the screen height minus the title bar and the tab strip.
		int originalHeight = metrics.heightPixels - findViewById(R.id.title).getHeight() - findViewById(R.id.horizontalScrollView).getHeight();
		int originalWidth = metrics.widthPixels;

		if (l < 5) {
			width += imgSide;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rl.getLayoutParams();
			params.width = width;
			rl.setLayoutParams(params);

			obv.scrollBy(imgSide, 0);

			for (View v : walllist) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
				lp.leftMargin += imgSide;
				v.setLayoutParams(lp);
			}

			ImageView iv;

			// The extra tile covers a partial last row. For example, a height of 700 with a side
			// of 240 gives 700/240 + 1 = 3 tiles.
			int len = height/imgSide + 1;
			for (int y = 0; y < len; y++) {
				iv = addImageViewToLayout(0, (imgSide) * y);

				rl.addView(iv);
				walllist.add(iv);
			}
		}

		// l + originalWidth is the right edge of the viewport. Once it is within 5 px of the
		// wall's width, a column is appended at the far side.
		if (l + originalWidth > width - 5) {
			width += imgSide;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rl.getLayoutParams();
			params.width = width;
			rl.setLayoutParams(params);

			ImageView iv;

			int len = height/imgSide + 1;
			for (int y = 0; y < len; y++) {
				iv = addImageViewToLayout(width - imgSide, (imgSide) * y);

				rl.addView(iv);
				walllist.add(iv);
			}

		}

		if (t < 5) {
			height += imgSide;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rl.getLayoutParams();
			params.height = height;
			rl.setLayoutParams(params);

			for (View v : walllist) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
				lp.topMargin += imgSide;
				v.setLayoutParams(lp);
			}

			obv.scrollBy(0, imgSide);

			ImageView iv;
			// Rows use width/imgSide without an extra tile. For example, a width of 720 with a
			// side of 240 gives 3 tiles.
			int len = width / imgSide;
			for (int y = 0; y < len; y++) {
				iv = addImageViewToLayout((imgSide) * y, 0);

				rl.addView(iv);
				walllist.add(iv);
			}

		}

		if (t + originalHeight > height - 5) {
			height += imgSide;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rl.getLayoutParams();
			params.height = height;
			rl.setLayoutParams(params);

			ImageView iv;
			int len = width / imgSide;
			for (int y = 0; y < len; y++) {
				iv = addImageViewToLayout((imgSide) * y, height - imgSide);
				rl.addView(iv);
				walllist.add(iv);
			}
		}

	}

	/**
	 * Creates a square tile at margins x,y showing imageList[imgIndex]'s thumbnail, then advances
	 * imgIndex with wraparound. With 3 images, the tiles cycle through images 0, 1, 2, 0 and so
	 * on.
	 */
	public ImageView addImageViewToLayout(int x, int y) {
		ImageLoader imageLoader = new ImageLoader();
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setClickable(true);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgSide, imgSide);
		lp.leftMargin = x;
		lp.topMargin = y;
		iv.setLayoutParams(lp);

		// The index is captured before imgIndex advances, so each tile's listener opens its own
		// photo.
		final int photo = imgIndex;
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FestivalMediaTabs.this, Gallery.class);
				Bundle b = new Bundle();
				// Gallery receives every full-size URL joined with commas, with a trailing comma,
				// plus the tapped photo's index.
				String urls = "";
				for (FBImage fb : imageList) {
					urls += fb.img+",";
				}

				b.putString("urls", urls);
				b.putInt("index", photo);
				intent.putExtras(b);
				startActivity(intent);

			}
		});

		// The icon shows as a background until the loader binds the thumbnail.
		iv.setBackgroundResource(R.drawable.icon);

		imageLoader.bind(iv, imageList.get(imgIndex).thumb, null);

		imgIndex++;
		if (imageList.size() <= imgIndex) imgIndex = 0;
		return iv;
	}

	/**
	 * Sizes the wall to the viewport, sets the tile side to a third of the scroll view's width,
	 * and fills the area column by column. Partial tiles at the edges are included, because x runs
	 * while below width.
	 */
	public void initalizeScrollView(List<FBImage> list) {
		imageList = list;
		walllist = new ArrayList<View>();

		int numColumns = 3;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		height = metrics.heightPixels - findViewById(R.id.title).getHeight() - findViewById(R.id.horizontalScrollView).getHeight();
		width = metrics.widthPixels;

		rl.setLayoutParams(new FrameLayout.LayoutParams(width, height));

		imgIndex = 0;

		ImageView iv;

		imgSide = obv.getWidth()/numColumns;

		for (int x = 0; x < width; x+= imgSide) {
			for (int y = 0; y < height; y+= imgSide){

				iv = addImageViewToLayout(x,y);
				rl.addView(iv);
				walllist.add(iv);

			}
		}
	}

	/**
	 * The clicked grid position equals the index in list, so it is passed straight to Gallery
	 * along with all the full-size URLs.
	 */
	public void initalizeGridView(final List<FBImage> list) {
		grid.setAdapter(new ThumbsAdapter(list));

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(FestivalMediaTabs.this, Gallery.class);
				Bundle b = new Bundle();
				String urls = "";
				for (FBImage fb : list) {
					urls += fb.img + ",";
				}

				b.putString("urls", urls);
				b.putInt("index", position);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	/**
	 * Cells are squares one third of the screen width wide, matching the grid's three columns. A
	 * reused convertView is a LinearLayout whose child 0 is the ImageView.
	 */
	private class ThumbsAdapter extends BaseAdapter {
		int width;
		ImageLoader imageloader = new ImageLoader();
		List<FBImage> list;
		
		public ThumbsAdapter(List<FBImage> list) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			this.width = metrics.widthPixels / 3;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns 0 for every item. The click handler uses only the position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout linearLayout;
			ImageView view;

			if (convertView == null) {
				linearLayout = new LinearLayout(FestivalMediaTabs.this);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				linearLayout.setLayoutParams(lp);

				view = new ImageView(FestivalMediaTabs.this);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				linearLayout.addView(view);
				view.setLayoutParams(new LinearLayout.LayoutParams(width, width));
			} else {
				linearLayout = (LinearLayout) convertView;
				view = (ImageView) linearLayout.getChildAt(0);
			}

			// API 14 and later load the full-size image. Older versions load the smaller
			// thumbnail.
			if (Build.VERSION.SDK_INT >= 14) { //ICE_CREAM_SANDWICH and up
				imageloader.bind(view, list.get(position).img, null);
			} else {
				imageloader.bind(view, list.get(position).thumb, null);
			}

			return linearLayout;
		}
	}
}
