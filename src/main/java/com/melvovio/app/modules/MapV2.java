/*
 * Shows a floor plan inside a WebView that loads a local HTML page, and marks exhibitors,
 * sub-maps, sponsors and sessions on it. onCreate picks the map record, collects the markable
 * items into mapItems and loads the page; once the page finishes loading, setupPage sizes the
 * plan, hands over the image paths and draws any markers requested by the intent. A tap on the
 * page comes back through the "demo" bridge, is turned into map coordinates, and the nearest item
 * is found. Depending on that item's type, a session popup opens, a child map is started, or the
 * header links to a detail screen. The width and height fields convert between page pixels and map
 * units, so they must be set before any marker is drawn.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MapV2 extends TCActivity {
	/**
	 * Markable items for the current map, filled once by fillMarkerList and searched by
	 * showClosest.
	 */
	private List<MapItem> mapItems = new ArrayList<MapItem>();
	String msgToSend = "test";
	String mapid = "0";
	WebView myBrowser;
	/**
	 * Displayed plan size in page pixels, set in setupPage; clicked, showMarker and showBigMarker
	 * all scale by these fields and the map's own width and height.
	 */
	float width;
	float height;
	TCObject map;
	String d_name;
	/**
	 * Nearest item from the last showClosest call, kept in a field so the listeners created there
	 * can still read it later.
	 */
	MapItem dichtst;

	
	@Override
	public void onBackPressed() {
		// While the popup is visible, Back only closes it and does not leave the screen.
		if(findViewById(R.id.popup).getVisibility()==View.VISIBLE)
			UI.hide(R.id.popup);
		else
			super.onBackPressed();
	}
	
	public void onCreate(android.os.Bundle savedInstanceState) {
		setContentView(R.layout.map);
		super.onCreate(savedInstanceState);
		
		TCAnalytics.log(this, "/App/"+App.id+"/floorplan", "1", App.curEventId);

		
		// With exactly one map row, that row is used whatever extras were passed. Otherwise the
		// "type" and "id" extras choose the row, defaulting to "appid" and "0".
		if(DB.getSize("map")==1){
			map = DB.getFirstObject("map");
		}else{
			String type="appid";
			String id = "0";
			Intent in = getIntent();
			if(in.hasExtra("type"))
				type = in.getStringExtra("type");
			if(in.hasExtra("id"))
				id = in.getStringExtra("id");
		
			if(type.equalsIgnoreCase("id"))
				map = DB.getObject("map", type, id);
			else
				map = DB.getObject("map", type, id);
		}

		// mapid has to be set here, before fillMarkerList, because that method filters exhibitors,
		// sponsors, sessions and child maps by it.
		mapid = map.get("id", "0");
		
		
		UI.setTitle(map.get("title"));
		
		myBrowser = (WebView) findViewById(R.id.webView);

		fillMarkerList();

		myBrowser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		myBrowser.setScrollbarFadingEnabled(true);
		
		// Allow the webview to call public functions
		myBrowser.addJavascriptInterface(new MyJavaScriptInterface(), "demo");
		// Allow JavaScript on the web page
		myBrowser.getSettings().setJavaScriptEnabled(true);
		// Allow zoom
		myBrowser.getSettings().setBuiltInZoomControls(true);

		// Set up the page once the HTML has finished loading
		myBrowser.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// Runs only after the HTML has loaded, so the page's script functions exist when
				// setupPage calls them through loadUrl.
				setupPage();
			}
		});
		// Load our local (in assets folder) HTML file
		myBrowser.loadUrl("file:///android_asset/floorplan.html");
	}
	
	public void setupPage(){
		// Without either of the first two images, only the "no map" view is shown, and no sizing,
		// images or markers are sent to the page.
		if(!map.has("image1") && !map.has("image2")){
			UI.show(R.id.nomap);
		}else{
			// Posted to the WebView's queue, so the measured size is read when this runs rather
			// than right away.
			myBrowser.post(new Runnable() {
				@Override
				public void run() {
					// Portrait or square plans are fitted to half the measured width, landscape
					// plans to half the measured height. Example: a 1000x2000 plan in a
					// 720-pixel-wide view gives width 360 and height (int)(360/1000*2000) = 720.
					if(Integer.parseInt(map.get("width"))<=Integer.parseInt(map.get("height"))){
						width = (myBrowser.getMeasuredWidth()/2);
						height = (int) (width / Float.parseFloat(map.get("width")) * Float.parseFloat(map.get("height")));
					}else{
						height = (myBrowser.getMeasuredHeight()/2);
						width= (int) (height / Float.parseFloat(map.get("height")) * Float.parseFloat(map.get("width")));
					}
					
					// The page receives half of each computed size, with 2 pixels added to the
					// height. For 360x720 it gets "362.0px" and "180.0px".
					String js = "javascript:setDimensions(\""+((height/2.0f)+2f)+"px\" , \""+(width/2.0f)+"px\")";
					myBrowser.loadUrl(js);

					// Posted again so it runs after the dimensions are set. The marker requested
					// by the "x" and "y" extras is then scaled with the new width and height. The
					// extras are parsed as floats and rounded.
					myBrowser.post(new Runnable() {
						@Override
						public void run() {
							if(getIntent().hasExtra("x") && getIntent().hasExtra("y")){
								int x = Math.round(Float.parseFloat(getIntent().getStringExtra("x")));
								int y = Math.round(Float.parseFloat(getIntent().getStringExtra("y")));
								showMarker(x, y);
							}
						}
					});
				}
			});
			
			// All four image slots are sent, whether or not the map row has a value for each.
			FastImageLoader fil = new FastImageLoader();
			myBrowser.loadUrl("javascript:setImg1(\""+fil.getPath(map.get("image1"))+"\")");
			myBrowser.loadUrl("javascript:setImg2(\""+fil.getPath(map.get("image2"))+"\")");
			myBrowser.loadUrl("javascript:setImg3(\""+fil.getPath(map.get("image3"))+"\")");
			myBrowser.loadUrl("javascript:setImg4(\""+fil.getPath(map.get("image4"))+"\")");
			
			// Items stay empty unless a group id is passed. If both "parentid" and "groupitemsid"
			// are present, the second overwrites the first. With a single map the group's items
			// are taken as they are; otherwise they are joined with exhibitors and kept only when
			// the exhibitor belongs to this map.
			List<TCObject> items = new ArrayList<TCObject>();
			String id ="";
			if(getIntent().hasExtra("parentid")){
				id = getIntent().getStringExtra("parentid");
				if(DB.getSize("map")==1)
					items = DB.getListFromDb("groupitems", "groupid", id);
				else	 
					items = DB.getQueryFromDb("SELECT * FROM groupitems " +
							"INNER JOIN exhibitors ON exhibitors.id == groupitems.itemid " +
							"WHERE exhibitors.mapid == '"+escapeSql(mapid)+"' " +
							"AND groupid == '"+escapeSql(id) +"'");
			}
			
			if(getIntent().hasExtra("groupitemsid")){
				id = getIntent().getStringExtra("groupitemsid");
				if(DB.getSize("map")==1)
					items = DB.getListFromDb("groupitems", "groupid", id);
				else	 
					items = DB.getQueryFromDb("SELECT * FROM groupitems " +
							"INNER JOIN exhibitors ON exhibitors.id == groupitems.itemid " +
							"WHERE exhibitors.mapid == '"+escapeSql(mapid) +"' " +
							"AND groupid == '"+escapeSql(id)+"'");
			}
			// Every item is drawn with the big marker, posted after the sizing above so the markers
			// use the width and height it computes.
			final List<TCObject> shown = items;
			myBrowser.post(new Runnable() {
				@Override
				public void run() {
					for(TCObject item:shown){
						showItem(item);
					}
				}
			});
			
			

		}
	};

	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Registered as "demo" in onCreate, so the page can call clicked with a tap position in page
	 * pixels.
	 */
	private class MyJavaScriptInterface {
		MyJavaScriptInterface() {}

		/**
		 * This is called from the page through the "demo" interface, on a thread other than the UI
		 * thread. Its work touches views, so it goes through runOnUiThread.
		 */
		public void clicked(final int x, final int y, boolean scroll) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myBrowser.loadUrl("javascript:clear()");
			
					// Converts page pixels back to map units, the reverse of showMarker. Example:
					// x=180 with width 360 on a 1000-unit-wide map gives mapX 500.
					int mapX = (int) ((x / width) * Integer.parseInt(map.get("width")));
					int mapY = (int) ((y / height) * Integer.parseInt(map.get("height")));
			
					showClosest(mapX, mapY);
				}
			});
		}
	}

	/**
	 * Each itemtable value selects the database table to load the item from. Any other value
	 * leaves child null, and no marker is drawn.
	 */
	private void showItem(TCObject item){
		String table = item.get("itemtable");
		String id = item.get("itemid");
		
		TCObject child = null;
		if(table.equals("exhibitor"))
			child = DB.getObject("exhibitors", "id", id);
		else if(table.equals("catalog"))
			child = DB.getObject("catalog", "id", id);
		else if(table.equals("event"))
			child = DB.getObject("events","id", id);
		else if(table.equals("newsitem"))
			child = DB.getObject("news","id", id);
		else if(table.equals("session"))
			child = DB.getObject("sessions","id", id);		
		else if(table.equals("attendee"))
			child = DB.getObject("attendees","id", id);
		else if(table.equals("sponsor"))
			child = DB.getObject("sponsors","id", id);
		else if(table.equals("venue"))
			child = DB.getObject("venues","id", id);
		else if(table.equals("map"))
			child = DB.getObject("map","id", id);
		
		if(child!=null){
			try {
				// Uses the child's x1/y1 columns. A missing or non-numeric value throws and is
				// caught, so that item is skipped.
				int x = Math.round(Float.parseFloat(child.get("x1")));
				int y = Math.round(Float.parseFloat(child.get("y1")));
				showBigMarker(x,y);
			} catch (Exception e) { e.fillInStackTrace(); }

		}
	}
	
	// Finds the map item nearest to the given map coordinates and shows its details
	private void showClosest(int x, int y) {
		Point p = new Point(x, y);

		dichtst=null;
		d_name="";
		String d_type = "";

		// Starting value for the search; the first item replaces it whenever the list is not
		// empty.
		double d_dist = Double.MAX_VALUE;
		myBrowser.loadUrl("javascript:clear()");

		
		
		if (mapItems.size() > 0) {
			d_dist = distance(p, mapItems.get(0).getPoint());
			d_name = mapItems.get(0).getName();
			d_type = mapItems.get(0).getType();
			dichtst = mapItems.get(0);
		}
		// Linear scan using a strict comparison, so on equal distances the earliest item in
		// mapItems wins.
		for (int i = 0; i < mapItems.size(); i++) {
			if (i != 0) {
				double temp = distance(p, mapItems.get(i).getPoint());
				if (d_dist > temp) {
					d_dist = temp;
					d_type = mapItems.get(i).getType();
					d_name = mapItems.get(i).getName();
					dichtst = mapItems.get(i);
				}
			}
		}

		final String fin_name = d_name;
		// With no items, nothing beyond the clear call happens.
		if(dichtst!=null){
			if (d_type.equals("session")) {
				// Loads every session that shares the nearest item's location, ordered by the
				// group's order_value and then by start time. The alias sgname carries the group
				// name.
				final List<TCObject> sessions = DB.getQueryFromDb("SELECT sessions.*, sessiongroups.name AS sgname FROM sessions " +
						"JOIN sessiongroups ON sessions.sessiongroupid = sessiongroups.id " +
						"WHERE sessions.location = '"+escapeSql(dichtst.vars.get("location"))+"' " +
						"ORDER BY sessiongroups.order_value, sessions.starttime;");
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMarker(dichtst.getPoint().x, dichtst.getPoint().y);
						UI.show(R.id.popup);
						
						((ImageView)findViewById(R.id.close)).setImageDrawable(UI.getColorOverlay(R.drawable.popupclose, LO.seperatorBackgroundColor));
						((TextView)findViewById(R.id.location)).setText(dichtst.vars.get("location"));
						
						// The popup is shown first and hidden again when the location has no
						// sessions.
						if(sessions.size()==0)
							UI.hide(R.id.popup);
						
						((TextView)findViewById(R.id.head)).setText(dichtst.vars.get("location")+"   >");
					};
				});
				
				
				// When App.typeid is "10", rows are built as TCListObject2 cells with a group-name
				// header string inserted before each run of sessions.
				if (App.typeid.equals("10")) {
					List<Object> list = new ArrayList<Object>();
					
					String prevgroup ="";
					for (TCObject session : sessions) {
						TCListObject2 tlo = new TCListObject2();
						
						// The header is added when the group name changes, compared
						// case-insensitively. Groups A, A, B give "A", s1, s2, "B", s3.
						if(!session.get("sgname", "").equalsIgnoreCase(prevgroup)){
							list.add(session.get("sgname", ""));
							prevgroup = session.get("sgname", "");
						}

						tlo.celLayout = R.layout.cell_festlistview;
						tlo.id = session.get("id");
						tlo.setField(R.id.text,session.get("name"));
						tlo.setField(R.id.sub1, session.get("starttime") + " - " + session.get("endtime"));
						tlo.img = session.get("imagethumb", "thumb");
						tlo.defaultImage=R.drawable.icon;
						tlo.arrow = true;
						list.add(tlo);
					}
					

					final TCListObject2.TCListObjectAdapter2 tca = new TCListObject2.TCListObjectAdapter2(list);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((ListView) findViewById(R.id.list)).setAdapter(tca);
							findViewById(R.id.list).setBackgroundColor(LO.backgroundColor);
						}
					});
				} else {
					// For other app types, each session group of the current event is queried for
					// sessions at this location. Groups with none are left out; the others
					// contribute their name followed by their sessions.
					final List<TCObject> groups = DB.getListFromDb("sessiongroups",
							"eventid", App.curEventId, "order_value +0");
					List<Object> list = new ArrayList<Object>();
					
					
					for (TCObject group:groups) {
						List<TCObject> sess = DB.getListFromDb("sessions","location = '"+escapeSql(dichtst.vars.get("location"))+"' AND sessiongroupid", group.get("id"), "order_value +0");
						if(sess.size()>0){
							list.add(group.get("name"));
							list.addAll(sess);
						}
					}
					
					final SessionsPerSeparator.SessionAdapter adapter = new SessionsPerSeparator.SessionAdapter(list,R.drawable.icon);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((ListView) findViewById(R.id.list)).setAdapter(adapter);
						}
					});
				}
				((ListView) findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(
							android.widget.AdapterView<?> av, View v, int i, long l) {
						// Rows are either cell objects, TCObject sessions, or group-name strings.
						// Strings match neither class check below, so tapping a header does
						// nothing.
						Object o = ((ListView) findViewById(R.id.list)).getAdapter().getItem(i);

						// Exact class comparison: cell objects open ArtistDetail for app type "10"
						// and SessionDetail otherwise.
						if (o.getClass() == TCListObject2.class) {
							Intent intent;

							if (App.typeid.equals("10")) {
								intent = new Intent(MapV2.this, ArtistDetail.class);
							}else {
								intent = new Intent(MapV2.this, SessionDetail.class);
							}
							Bundle b = new Bundle();
							b.putString("id", ((TCListObject2) o).id);
							b.putString("title", "detail");
							intent.putExtras(b);
							MapV2.this.startActivity(intent);
						}
						if (o.getClass() == TCObject.class){
							TCObject tco = (TCObject) o;
							Intent intent = new Intent(MapV2.this, SessionDetail.class);
							Bundle b = new Bundle();
							b.putString("id", tco.get("id"));
							b.putString("title", getResources().getString(R.string.detail));
							intent.putExtras(b);
							MapV2.this.startActivity(intent);
						}
					};
				});
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TextView location = (TextView) findViewById(R.id.location);
						if(sessions.size()>0)
							location.setText(sessions.get(0).get("location"));
						location.setTextColor(LO.stageHeaderTextColor);
						// The line-up cell background is tiled in both directions when present;
						// otherwise the plain background color is used.
						BitmapDrawable bg = (BitmapDrawable) LO.lineupCellBg;
						if(bg!=null){
							bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
							findViewById(R.id.innerpopup).setBackgroundDrawable(bg);
						}else
							findViewById(R.id.innerpopup).setBackgroundColor(LO.backgroundColor);
						
					}
				});
				
			}else if (d_type.equals("map")) {
				// A child map opens a new instance of this screen with type "id", which onCreate
				// uses to look up that map row when more than one map exists.
				Intent mapIntent = new Intent(getApplicationContext(), MapV2.class);
				mapIntent.putExtra("title", dichtst.name);

				mapIntent.putExtra("type", "id");
				mapIntent.putExtra("id", "" + dichtst.getId());
				startActivity(mapIntent);
			} else {
				// Exhibitors and sponsors are marked, and the header shows the item's name
				// followed by an arrow.
				showMarker(dichtst.getPoint().x, dichtst.getPoint().y);
				if (dichtst.getName().equalsIgnoreCase(fin_name)) {
					final TextView tv = (TextView) findViewById(R.id.head);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv.setText(d_name+"   >");
						}
					});

					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							Intent intent = null;
							// Only exhibitor and sponsor items lead to a detail screen; for any
							// other type the tap does nothing.
							if (dichtst.getType().equals("exhibitor"))
								intent = new Intent(getApplicationContext(), ExhibitorDetail.class);
							if (dichtst.getType().equals("sponsor"))
								intent = new Intent(getApplicationContext(), SponsorDetail.class);
							
							if(intent!=null){
								intent.putExtra("name", fin_name);
								intent.putExtra("id", ""+dichtst.getId());
								intent.putExtra("title", "INFO");
								startActivity(intent);
							}
						}
					});
					
					Bundle b = getIntent().getExtras();
					// A "name" extra, when present, overrides the header text and is then removed
					// from the bundle.
					if (b.containsKey("name")) {
						tv.setText(b.getString("name") + "   >");
						b.remove("name");
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A hidden header slides down from 100 pixels above over 500 ms and
							// stays in place. A header that is already visible is left as it is.
							if (tv.getVisibility() == View.GONE) {
								TranslateAnimation slide = new TranslateAnimation(0, 0, -100, 0);
								slide.setDuration(500);
								slide.setFillAfter(true);
								tv.setVisibility(View.VISIBLE);
								tv.startAnimation(slide);
							}
						}
					});
				}
			}
		}
	}
	
	public void hidePopup(View v){
		UI.hide(R.id.popup);
	}

	/**
	 * Each source table keeps its position in different columns: exhibitors use x1/y1, maps x/y
	 * (defaulting to "0"), sponsors x/y, and sessions xpos/ypos. Rows at (0,0), or rows whose
	 * position or id fails to parse, are skipped silently.
	 */
	private void fillMarkerList(){
		Intent in = getIntent();
		String type="appid";
		String id = "0";
		if(in.hasExtra("type"))
			type = in.getStringExtra("type");
		if(in.hasExtra("id"))
			id = in.getStringExtra("id");
		
		List<TCObject> list;
		
		// With a single map, every exhibitor, child map, sponsor and session row is used
		// unfiltered. Otherwise each is limited to this mapid; for maps the parentId column is
		// used.
		if(DB.getSize("map")==1)
			list = DB.getListFromDb("exhibitors");
		else	 
			list = DB.getListFromDb("exhibitors", "mapid", mapid);
		
		for(TCObject tco:list){
			try {
				Point p = new Point();
				p.x = Math.round(Float.parseFloat(tco.get("x1")));
				p.y = Math.round(Float.parseFloat(tco.get("y1")));
				if(!p.equals(0, 0))
					mapItems.add(new MapItem(Integer.parseInt(tco.get("id")), p, tco.get("name"), "exhibitor"));
				
					
			} catch (Exception e) { }
		}
		
		if(DB.getSize("map")==1)
			list = DB.getListFromDb("map");
		else	 
			list = DB.getListFromDb("map", "parentId", mapid);
		

		for(TCObject tco:list){
			try {
				Point p = new Point();
				p.x = Math.round(Float.parseFloat(tco.get("x","0")));
				p.y = Math.round(Float.parseFloat(tco.get("y","0")));
				if(!p.equals(0, 0)){
					mapItems.add(new MapItem(Integer.parseInt(tco.get("id")), p, tco.get("title"), "map"));
				}
			} catch (Exception e) { }
		}

		if(DB.getSize("map")==1)
			list = DB.getListFromDb("sponsors");
		else	 
			list = DB.getListFromDb("sponsors", "mapid", mapid);
		
		for(TCObject tco:list){
			try {
				Point p = new Point();
				p.x = Math.round(Float.parseFloat(tco.get("x")));
				p.y = Math.round(Float.parseFloat(tco.get("y")));
				if(!p.equals(0, 0)){
					mapItems.add(new MapItem(Integer.parseInt(tco.get("id")), p, tco.get("name"), "sponsor"));
				}
			} catch (Exception e) { }
		}
		
		if(DB.getSize("map")==1)
			list = DB.getListFromDb("sessions");
		else	 
			list = DB.getListFromDb("sessions", "mapid", mapid);
		
		for(TCObject tco:list){
			try {
				Point p = new Point();
				p.x = Math.round(Float.parseFloat(tco.get("xpos")));
				p.y = Math.round(Float.parseFloat(tco.get("ypos")));
				if(!p.equals(0, 0)){
					// Only session items fill vars. showClosest later reads "location" from it to
					// query the sessions held there.
					MapItem mi = new MapItem(Integer.parseInt(tco.get("id")), p, tco.get("name"), "session");
					
					mi.vars.put("t1", tco.get("starttime")); 
					mi.vars.put("t2", tco.get("endtime"));
					mi.vars.put("text", tco.get("name"));
					mi.vars.put("sub1", tco.get("speaker"));
					mi.vars.put("location", tco.get("location"));
					mi.vars.put("xpos", tco.get("xpos"));
					mi.vars.put("ypos", tco.get("ypos"));
					
					mapItems.add(mi);
				}
			} catch (Exception e) { }
		}
	}
	
	private void showMarker(final int x,final int y){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Scales map units to page pixels. Example: x=500 on a 1000-unit map with width
				// 360 gives 180.
				myBrowser.loadUrl("javascript:show(\"" + (int) (x / Float.parseFloat(map.get("width")) * width) + "\", \"" + (int) (y / Float.parseFloat(map.get("height")) * height) + "\")");
			}
		});
	}
	
	private void showBigMarker(final int x,final int y){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uses the same scaling as showMarker, but calls the page's showBig function
				// instead.
				myBrowser.loadUrl("javascript:showBig(\"" + (int) (x / Float.parseFloat(map.get("width")) * width) + "\", \"" + (int) (y / Float.parseFloat(map.get("height")) * height) + "\")");
			}
		});
		
	}

	/**
	 * A markable point with its database id, display name and source type ("exhibitor", "map",
	 * "sponsor" or "session").
	 */
	private class MapItem {
		private int id;
		private Point p;
		private String name;
		private String type;
		public HashMap<String, String> vars = new HashMap<String, String>();;

		public MapItem(int id, Point p, String name, String type) {
			this.id = id;
			this.p = p;
			this.name = name;
			this.type = type;
		}

		public int getId() {
			return id;
		}

		public Point getPoint() {
			return p;
		}

		public String getName() {
			return name;
		}
		public String getType() {
			return type;
		}
	}

	/**
	 * Euclidean distance between the two points. For example, (0,0) and (3,4) give 5.0.
	 */
	public double distance(Point a, Point b) {
		int x;
		int y;
		x = a.x - b.x;
		y = a.y - b.y;

		return Math.sqrt((double) x * x + y * y);
	}

}
