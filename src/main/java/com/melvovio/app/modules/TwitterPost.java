/*
 * Shows a single tweet: the tweet id and account name come from the intent, a background task
 * searches that account's recent posts for the matching id, and onPostExecute adds the resulting
 * cell to the main view. The post field is set only when the task finishes, so it stays null until
 * then.
 */
package com.melvovio.app.modules;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.ViewGroup;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.UI;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwitterPost extends TCActivity {
	String id, twittername;
	TCListObject2 post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.twitterpost);

		super.onCreate(savedInstanceState);
		UI.setTitle("Twitter");

		// The extra holds "<tweet id>;<twitter name>"
		Bundle b = getIntent().getExtras();
		// A value without a ';' makes the index 1 lookup on the next line throw.
		id = b.getString("id").split(";")[0];
		twittername  = b.getString("id").split(";")[1];

		try {
			// The request runs in the background and onPostExecute shows the post; any failure
			// leaves post null.
			new ParseTwitterTask().execute(new Void[] {null});
			
		} catch (Exception e) {
			e.printStackTrace();
			post = null;
		}
	}
	
	private class ParseTwitterTask extends AsyncTask<Void, Void, TCListObject2>{
		@Override
		protected TCListObject2 doInBackground(Void... item) {
			
			try{
				String json = Internet.request("http://search.twitter.com/search.json?q=from:@" + twittername, null);
				JSONObject jo = new JSONObject(json);
				if(jo.has("results")){
					JSONArray ar = jo.getJSONArray("results");
					for(int i = 0;i < ar.length();i++) {
						TCListObject2 t = new TCListObject2();
						JSONObject jobj = (JSONObject) ar.get(i);
						
						// Results are compared by their id string; the first match is built and
						// returned, and if none matches the method returns null.
						if(!id.equals(jobj.getString("id"))) continue;
						
						t.img = jobj.getString("profile_image_url");
						
						String text = jobj.getString("text");
						text = Html.fromHtml(text).toString();
						t.params.put(R.id.text, text);
						
						String name = jobj.getString("from_user");
						name = Html.fromHtml(name).toString();
						t.params.put(R.id.sub1, name);
						
						String time = jobj.getString("created_at");
						t.params.put(R.id.sub2, Converter.timeToTimeAgo(time));
						
						try{
							// A created_at value that Date cannot parse leaves time unset while
							// the other fields are kept.
							t.time = new Date(time);
						} catch(Exception e){
							e.printStackTrace();
						}
						t.celLayout = R.layout.cell_tweet;
						
						
						return t;
					}
				}
			} catch (Exception e){
				// Any request or JSON failure is logged and falls through to return null, so
				// onPostExecute shows nothing.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(TCListObject2 result) {
			post = result;
			// Runs on the UI thread; the adapter wraps the one post, and its view for position 0
			// is appended to R.id.main.
			if (post != null)
				((ViewGroup) findViewById(R.id.main)).addView(new TCListObject2.TCListObjectAdapter2(Arrays.asList(post)).getView(0, null, null));
		}
		
		
	}
	


}
