package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.json.JSONException;

/**
 * Loads an RSS feed from the "url" extra and lists its items by link, title and publication date.
 */
public class RSS extends TCListActivity {

	private List<TCListObject> list;

	private HttpClient client;

	private ResponseHandler<String> handler;

	/** Whether the feed could not be loaded or read whole. */
	private boolean failed;

  @Override
  public void onCreate(Bundle icicle) {
      setContentView(R.layout.listview);
      super.onCreate(icicle);
      
      Internet.required();
      try {
    	  // Without extras this throws a NullPointerException, which the JSONException catch does
    	  // not handle.
    	  if(getIntent().getExtras().containsKey("url")){
    		  startLongRunningOperation();
    	  }
      } catch (JSONException e) {
		e.printStackTrace();
      }
  }
  
  final Handler mHandler = new Handler();

	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};
	
	/*
	 * After completion update UI in main thread
	 */
	private void updateResultsInUi() {
		setListAdapter(new TCListObject.TCListObjectAdapter(list, R.drawable.icon) );
		if (failed)
			Toast.makeText(this, R.string.somethingwrong, Toast.LENGTH_LONG).show();
		
		UI.hideNotification(true);
	}
  
  protected void startLongRunningOperation() throws JSONException {

    UI.notify(App.act.getString(R.string.loadingrss), App.defaultnoticolor);
    
    // Fire off a thread to do some work that we shouldn't do directly in the UI thread
    Thread t = new Thread() {
        public void run() {
        	try{
        		// The worker thread gets its own Looper.
        		Looper.prepare();
        		
        		String url = getIntent().getExtras().getString("url");
        		
        		String rss = Internet.request(url, null);
        		// A failed request answers "".
        		failed = rss.length() == 0;
        		
        		list = new ArrayList<TCListObject>();
        		
        		String temp;
        		
        		// Each pass cuts the first <item> element out and drops it from rss, so the loop
        		// ends once no "<item>" is left.
        		while(rss.contains("<item>")){
        			int start = rss.indexOf("<item>");
        			int stop = rss.indexOf("</item>");
        			
        			TCObject ri = new TCObject();
        			
        			// Six is the length of "<item>", so the cut starts right after the opening
        			// tag.
        			temp = rss.substring(start+6, stop);
        			
        			// Every child tag is read as key (its name, without attributes), then text up to
        			// the matching close tag; a self-closing tag holds no text and is skipped. A tag
        			// with no close tag throws and stops the whole parse.
        			while(temp.contains("<")){
        				
        				int start2 = temp.indexOf("<");
        				int stop2 = temp.indexOf(">");
        				String key = temp.substring(start2+1, stop2).split("[\\s/]")[0];
        				if (temp.charAt(stop2-1) == '/') {
        					temp = temp.substring(stop2+1);
        					continue;
        				}
        				
        				int stop3 = temp.indexOf("</"+key+">");
        				String value = temp.substring(stop2+1, stop3);
        				
        				// CDATA markers are removed, leaving their content.
        				value = value.replace("<![CDATA[", "").replace("]]>", "");
        				
        				ri.vars.put(key, Converter.unicodeToString(value));
        				
        				// Skips past "</key>": two characters for "</", the key, then ">".
        				temp = temp.substring(stop3+2+key.length()+1);
        			}
        			
        			// The link is used as the row id, which onListItemClick opens.
        			list.add(new TCListObject(ri, "link", "title", "pubDate", "", null));
        			
        			// Cuts at stop+6, one short of the end of "</item>", leaving a ">" that the
        			// next indexOf skips.
        			rss = rss.substring(stop+6);
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        		failed = true;
        	}

        	// Posted even after a failure, so the notice is hidden; list is then empty or partly
        	// filled, and the failure is told.
        	mHandler.post(mUpdateResults);

            // Nothing is queued for this thread, so its loop is quit before it starts and the thread
            // ends.
            Looper.myLooper().quit();
            Looper.loop();    
        }
    };

    t.start();
  }
  
  protected void onListItemClick(ListView l, View v, int position, long id) {
	  TCListObject tlo = list.get(position);
	  
	  Intent i = new Intent(this, Webview.class);
	  i.putExtra("title", tlo.getText());
	  i.putExtra("url", tlo.getId());
	  startActivity(i);
  }
}
