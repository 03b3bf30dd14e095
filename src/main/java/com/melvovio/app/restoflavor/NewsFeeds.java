/*
 * Lists the current venue's news, newest first by the datum column. Each row becomes a
 * resto_cell_news cell whose title and content views get the row's title and txt fields, and all
 * cells go into one adapter.
 */
package com.melvovio.app.restoflavor;

import android.os.Bundle;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsFeeds extends TCListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.resto_newsfeeds);
		
		super.onCreate(savedInstanceState);

		List<TCObject> news = DB.getListFromDb("news", "venueid", App.curVenueId,"datum DESC");
		List<TCListObject2> tlo = new ArrayList<TCListObject2>();

		for(TCObject newsitem : news){
			// Keys are view ids inside the cell layout, and values are the text each of those
			// views gets.
			HashMap<Integer, String> map = new HashMap<Integer, String>();
			map.put(R.id.title, newsitem.get("title"));
			map.put(R.id.content, newsitem.get("txt"));

			tlo.add(new TCListObject2("",map,R.layout.resto_cell_news,0,null,false));
		}

		setListAdapter(new TCListObject2.TCListObjectAdapter2(tlo));
	}
}
