/*
 * Shows a venue map as four tiled images inside a WebView and marks the map item nearest to a tap
 * or to coordinates passed in the intent. onCreate builds the page with setHtml and loads
 * positioned exhibitors, sponsors and sessions into mapItems. Taps in the page reach
 * DemoJavaScriptInterface, which posts showMarkers to the main-thread handler. showMarkers finds
 * the nearest item, draws a pointer there through the page's show function, and then either fills
 * the session popup list or sets up the head label that opens an exhibitor or sponsor detail
 * screen.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Map extends TCActivity {
   /**
    * Every exhibitor, sponsor and session with a parseable, non-origin position; showMarkers
    * searches this list.
    */
   private List<MapItem> mapItems = new ArrayList<MapItem>();
   /**
    * Nearest item found by the latest showMarkers call; the head label's click listener reads it
    * at click time.
    */
   MapItem dichtst = null;
   /**
    * Created during activity construction, so it is bound to the main thread; JavaScript callbacks
    * post through it to reach the UI.
    */
   Handler handler = new Handler();

   protected void onCreate(Bundle savedInstanceState) {
      // The layout is set before the superclass runs so that the title and WebView lookups below
      // find their views.
      setContentView(R.layout.map);
      super.onCreate(savedInstanceState);
      findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);
      webview = (WebView) findViewById(R.id.webView);
      webview.setWebChromeClient(new MyWebChromeClient());
      webview.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");

      WebSettings webSettings = webview.getSettings();
      webSettings.setJavaScriptEnabled(true); // we need it
      // allow to zoom
      webSettings.setBuiltInZoomControls(true);
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setUseWideViewPort(true);
      webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
      webview.setScrollbarFadingEnabled(false);
      // The page is built before mapItems is filled; it needs only the map row, not the items.
      setHtml();

      // Defaults used when the intent has no filter extras; the same pair is read again in setHtml
      // to pick the map row.
      String type = "appid";
      String tableid = "0";

      Intent in = getIntent();
      if (in.hasExtra("type")) type = in.getStringExtra("type");
      if (in.hasExtra("id")) tableid = in.getStringExtra("id");

      List<TCObject> list = DB.getListFromDb("exhibitors", type, tableid);

      // Any row whose coordinate or id is missing or not an integer throws and is skipped by the
      // empty catch.
      for (TCObject tco : list) {
         try {
            Point p = new Point();
            p.x = Integer.parseInt(tco.get("x1"));
            p.y = Integer.parseInt(tco.get("y1"));

            // A position of (0,0) means the item is not placed on the map, so it is left out of
            // the search.
            if (!p.equals(0, 0))
               mapItems.add(new MapItem(Integer.parseInt(tco.get("id")), p, tco.get("name"), "exhibitor"));
         } catch (Exception e) {
         }
      }

      list = DB.getListFromDb("sponsors", type, tableid);

      for (TCObject tco : list) {
         try {
            Point p = new Point();
            p.x = Integer.parseInt(tco.get("x"));
            p.y = Integer.parseInt(tco.get("y"));

            if (!p.equals(0, 0))
               mapItems.add(new MapItem(Integer.parseInt(tco.get("id")), p, tco.get("name"), "sponsor"));
         } catch (Exception e) {
         }
      }


      list = DB.getListFromDb("sessions", type, tableid);

      for (TCObject tco : list) {
         try {
            Point p = new Point();
            // Session positions may be fractional and are rounded, e.g. "12.6" becomes 13.
            p.x = Math.round(Float.parseFloat(tco.get("xpos")));
            p.y = Math.round(Float.parseFloat(tco.get("ypos")));
            if (!p.equals(0, 0)) {
               // Only session items carry vars; the popup branch of showMarkers reads their
               // location.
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
         } catch (Exception e) {
         }
      }

      final Bundle b = getIntent().getExtras();
      if (b != null) {
         // Posted so the marker is drawn after onCreate returns rather than in the middle of it.
         handler.post(new Runnable() {
            @Override
            public void run() {
               if(b.containsKey("x")) {
                  String x = b.getString("x");
                  String y = b.getString("y");
                  // Fractions are cut off rather than rounded, e.g. "120.7" becomes 120.
                  if (x.contains(".")) x = x.split("\\.")[0];
                  if (y.contains(".")) y = y.split("\\.")[0];
                  showMarkers(Integer.parseInt(x), Integer.parseInt(y));
               }
            }
         });
      }
   }

   private WebView webview;
   private String html;
   private int displayWidth = 0;
   private int displayHeight = 0;

   private void setHtml() {
      try {

         String type = "appid";
         String tableid = "0";

         Intent in = getIntent();
         if (in.hasExtra("type")) type = in.getStringExtra("type");
         if (in.hasExtra("id")) tableid = in.getStringExtra("id");

         TCObject obj = DB.getObject("map", type, tableid);

         // Each image gets half the page in one direction so that the four images form a 2x2 grid.
         // A map 2000 wide and 1000 high is sized by height (50% each, body 100% high); a taller
         // map is sized by width.
         String dimension = "width: 50%;";
         String windowheight = "";
         if (Integer.parseInt(obj.get("width")) >= Integer.parseInt(obj.get("height"))) {
            windowheight = "height: 100%;";
            dimension = "height: 50%;";
         }

         // The no-map notice is shown when neither of the first two images is set; the page is
         // still built.
         if (!obj.has("image1") && !obj.has("image2")) {
            UI.show(R.id.nomap);
         }

         FastImageLoader fil = new FastImageLoader();

         html = "";
         html += "<html><head><style>*{padding: 0;margin:0;-webkit-tap-highlight-color: rgba(255, 255, 255, 0);} body{white-space: nowrap; background-color: #FFF; " + windowheight + "} .point{position:absolute; z-index: -1; } img{" + dimension + "}</style></head><body>";
         // Absolute layer that show() fills with pointer images; clear() empties it.
         html += "<div id='holder' class='point'></div>";

         if (obj != null) {
            // img1 and img2 form the top row and img3 and img4 the bottom row, split by the br
            // tag.
            html += "<img id='img1' src='file://" + fil.getPath(obj.get("image1")) + "' onclick='jsclick1(event);' />";
            html += "<img id='img2' src='file://" + fil.getPath(obj.get("image2")) + "' onclick='jsclick2(event);' /><br />";
            html += "<img id='img3' src='file://" + fil.getPath(obj.get("image3")) + "' onclick='jsclick3(event);' />";
            html += "<img id='img4' src='file://" + fil.getPath(obj.get("image4")) + "' onclick='jsclick4(event);' />";
         }

         // Javascript code
         html += "<script language=\"javascript\">";
         // Pointer image size in pixels, used by show() to anchor the pointer.
         html += "width = 86;";
         html += "height = 104;";
         html += "h = document.getElementById('holder');";
         html += "function clear() { if(h != null) h.innerHTML = ''; }";
         String marker = "android.resource://com.melvovio.app/drawable/pointer";
         if(LO.navigationMarker != null) {
            marker = "file://" + fil.getPath(LO.navigationMarker);
         }
         // Places the pointer so its bottom centre sits on the point: (200,300) gives left 157 and
         // top 196.
         html += "function show(x, y) { x = x - width/2; y = y - height; h.innerHTML += '<img class=\"point\" src=\"" + marker + "\" style=\"left: ' + x + 'px; top: ' + y + 'px;\"></img>'; }";
         // displayWidth and displayHeight are still 0 when this string is built, so the centring
         // offsets are 0.
         html += "function scroll(x, y) { var sx = x-" + (displayWidth / 2) + "; var sy = y+ptr.height -" + ((displayHeight + 0) / 2) + "; window.scrollTo(sx, sy); }";
         // Each handler turns an offset within one image into a whole-map offset by adding the
         // sizes of the images to its left or above. A click at (30,40) in img4, with img3 500
         // wide and img2 400 high, reports (530,440).
         html += "function jsclick1(event) { window.demo.clicked(event.offsetX, event.offsetY, false); }";
         html += "function jsclick2(event) { window.demo.clicked(event.offsetX+document.getElementById('img1').width, event.offsetY, false); }";
         html += "function jsclick3(event) { window.demo.clicked(event.offsetX, event.offsetY+document.getElementById('img1').height, false); }";
         html += "function jsclick4(event) { window.demo.clicked(event.offsetX+document.getElementById('img3').width, event.offsetY+document.getElementById('img2').height, false); }";
         html += "</script>";

         html += "</body></html>";

         this.webview.loadDataWithBaseURL("fake://NIETNODIG", this.html, "text/html", "UTF-8", null);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Runs on the main thread. It is reached through handler posts from onCreate and from the
    * JavaScript bridge.
    */
   public void showMarkers(int x, int y) {
      Point p = new Point(x, y);

      dichtst = null;
      String d_name = "";
      String d_type = "";
      double d_dist = Double.MAX_VALUE;

      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            // On the main thread this runs at once, so old pointers are cleared before the new
            // show call.
            webview.loadUrl("javascript:clear()");
         }
      });

      // ZOEK DICHTSTBIJZIJNDE
      if (mapItems.size() > 0) {
         // The first item seeds the search. With no items dichtst stays null and d_type stays
         // empty, so no branch below runs.
         d_dist = distance(p, mapItems.get(0).getPoint());
         d_name = mapItems.get(0).getName();
         d_type = mapItems.get(0).getType();
         dichtst = mapItems.get(0);
      }

      for (int i = 0; i < mapItems.size(); i++)
         if (i != 0) {
            double temp = distance(p, mapItems.get(i).getPoint());
            Log.d("MelvoVio", mapItems.get(i).getName() + ": " + temp);
            // A strict comparison keeps the earlier item when distances tie.
            if (d_dist > temp) {
               d_dist = temp;
               d_type = mapItems.get(i).getType();
               d_name = mapItems.get(i).getName();
               dichtst = mapItems.get(i);
            }
         }

      final String fin_name = d_name;


      // INFOBALK
      if (d_type.equals("session")) {
         // show flexi bar
         webview.loadUrl("javascript:show(" + dichtst.getPoint().x + "," + dichtst.getPoint().y + ");");
         // Session hit: the popup lists every session at the same location, not just the nearest
         // one.
         UI.show(R.id.popup);

         ((TextView) findViewById(R.id.location)).setText(dichtst.vars.get("location"));

         // quotes are doubled so the location is a valid SQL string literal
         String stage = dichtst.vars.get("location");
         // Rows are ordered by group order_value and then by start time, so each group's sessions
         // arrive together.
         List<TCObject> sessions = DB.getQueryFromDb("SELECT sessions.*, sessiongroups.name AS sgname FROM sessions JOIN sessiongroups ON sessions.sessiongroupid = sessiongroups.id WHERE sessions.location = '" + (stage == null ? null : stage.replace("'", "''")) + "' ORDER BY sessiongroups.order_value, sessions.starttime;");
         if(sessions.size() != 0) {
            List<Object> list = new ArrayList<Object>();
            String prevgroup = "";
            for (TCObject session : sessions) {
               TCListObject2 tlo = new TCListObject2();

               // A plain String header row is added whenever the group name changes (ignoring
               // case), before the first session of that group.
               if(!session.get("sgname", "").equalsIgnoreCase(prevgroup)){
                  list.add(session.get("sgname", ""));
                  prevgroup = session.get("sgname", "");
               }

               tlo.celLayout = R.layout.cell_festlistview;

               tlo.id = session.get("id");
               tlo.setField(R.id.text, session.get("name"));
               tlo.setField(R.id.sub1, session.get("starttime") + " - " + session.get("endtime"));
               tlo.img = session.get("imagethumb", "thumb");
               tlo.defaultImage=R.drawable.icon;
               tlo.arrow = true;

               list.add(tlo);
            }

            TCListObject2.TCListObjectAdapter2 tca = new TCListObject2.TCListObjectAdapter2(list);

            ((ListView)findViewById(R.id.list)).setAdapter(tca);
            ((ListView)findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  ListAdapter la = ((ListView) findViewById(R.id.list)).getAdapter();

                  // Header rows are Strings, so only session rows open a detail screen.
                  if (la.getItem(position).getClass() == TCListObject2.class) {
                     Intent intent;
                     // App type "10" opens artist details; any other type opens session details.
                     if (App.typeid.equals("10")){
                        intent = new Intent(Map.this, ArtistDetail.class);
                     }
                     else{
                        intent = new Intent(Map.this, SessionDetail.class);
                     }
                     Bundle b = new Bundle();
                     b.putString("id", ((TCListObject2) la.getItem(position)).id);
                     b.putString("title", "detail");
                     intent.putExtras(b);
                     startActivity(intent);
                  }
               }

            });

            TextView location = (TextView)findViewById(R.id.location);
            // Replaces the text set above with the location of the first listed session.
            location.setText(sessions.get(0).get("location"));
            location.setTextColor(LO.stageHeaderTextColor);

            // The cast assumes LO.lineupCellBg is a bitmap; the background is tiled in both
            // directions, and a plain colour is used when it is null.
            BitmapDrawable bg = (BitmapDrawable) LO.lineupCellBg;
            if(bg != null) {
               bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
               findViewById(R.id.innerpopup).setBackgroundDrawable(bg);
            } else {
               findViewById(R.id.innerpopup).setBackgroundColor(LO.backgroundColor);
            }

            ImageView close = (ImageView) findViewById(R.id.close);
         } else {
            // No sessions match the location, so the popup is hidden.
            UI.hide(R.id.popup);
         }

      } else if (dichtst != null) {
         // Exhibitor or sponsor hit: draw the pointer and show its name in the head label.
         webview.loadUrl("javascript:show(" + dichtst.getPoint().x + "," + dichtst.getPoint().y + ");");

         if (dichtst.getName().equalsIgnoreCase(fin_name)) {
            final TextView tv = (TextView) findViewById(R.id.head);
            tv.setText(d_name + "   >");

            // A new listener is set on each call; it opens ExhibitorDetail or SponsorDetail
            // according to dichtst's type, and does nothing for other types.
            tv.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  Intent i = null;
                  if (dichtst.getType().equals("exhibitor"))
                     i = new Intent(getApplicationContext(), ExhibitorDetail.class);
                  if (dichtst.getType().equals("sponsor"))
                     i = new Intent(getApplicationContext(), SponsorDetail.class);

                  if (i != null) {
                     i.putExtra("name", fin_name);
                     i.putExtra("id", dichtst.getId() + "");
                     i.putExtra("title", "INFO");
                     startActivity(i);
                  }
               }
            });

            // A "name" extra from the launching intent replaces the label text and is then removed
            // from the bundle b.
            Bundle b = getIntent().getExtras();
            if(b != null && b.containsKey("name")) {
               tv.setText(b.getString("name") + "   >");
               b.remove("name");
            }

            // Slides the label down from 100px above over 500 ms, but only the first time it
            // becomes visible.
            if (tv.getVisibility() == View.GONE) {
               TranslateAnimation slide = new TranslateAnimation(0, 0, -100, 0);
               slide.setDuration(500);
               slide.setFillAfter(true);
               tv.setVisibility(View.VISIBLE);
               tv.startAnimation(slide);
            }
         }
      }
   }

   /**
    * Takes a View, the form a layout click attribute calls.
    */
   public void hidePopup(View v) {
      UI.hide(R.id.popup);
   }

   @Override
   public void onBackPressed() {
      // Back closes an open popup first and leaves the screen only when the popup is hidden.
      if (findViewById(R.id.popup).getVisibility() == View.VISIBLE) {
         UI.hide(R.id.popup);
      } else {
         super.onBackPressed();
      }
   }

   public static boolean bShowOnMap;

   /**
    * Euclidean distance in map pixels, e.g. a difference of (3,4) gives 5.
    */
   public double distance(Point a, Point b) {
      int x = a.x - b.x;
      int y = a.y - b.y;
      return Math.sqrt((double) x * x + y * y);
   }

   final class DemoJavaScriptInterface {

      /**
       * Called from the page's jsclick handlers, which run off the main thread, so the work is
       * posted to the handler.
       */
      public void clicked(final int x, final int y, final boolean scroll) {

         handler.post(new Runnable() {
            public void run() {
               showMarkers(x, y);
            }
         });
      }
   }


   /**
    * Holds one map target and its map position; type is "exhibitor", "sponsor" or "session".
    */
   private class MapItem {

      private int id;
      private Point p;
      private String name;
      private String type;

      public HashMap<String, String> vars = new HashMap<String, String>();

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
    * Sends JavaScript alert text to the log under the tag JS, then lets the default handling run.
    */
   final class MyWebChromeClient extends WebChromeClient {
      @Override
      public boolean onJsAlert(WebView view, String url, String message,
                               final JsResult result) {
         Log.d("JS", message);
         return super.onJsAlert(view, url, message, result);
      }

      public void click(Object o) {
         Runnable r = new Runnable() {

            public void run() {
            }
         };
         handler.post(r);
      }
   }
}
