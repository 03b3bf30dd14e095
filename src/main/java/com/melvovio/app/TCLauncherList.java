/*
 * Lists every launcher row for the current app as a column of icon images. Tapping a row builds
 * the launcher's intent through LauncherUtil and adds the same extras the event grid uses. The
 * event id comes from App.curEventId.
 */
package com.melvovio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.images.FastImageLoader;

import java.util.List;

public class TCLauncherList extends TCListActivity {
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.launcherlist);
		super.onCreate(savedInstanceState);
		
		
		if(LO.launcherBackground==null){
			findViewById(R.id.main).setBackgroundColor(LO.launcherBackgroundColor);
		}else{
			findViewById(R.id.screen).setBackgroundDrawable(LO.launcher);
		}
		
		List<TCObject> launchers = DB.getListFromDb("launchers", "appid", App.id);
		setListAdapter(new ListAdapter(launchers));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		TCObject clicked = (TCObject) l.getAdapter().getItem(position);
		Intent i = LauncherUtil.getIntent(clicked);
		// A launcher that LauncherUtil can't map to an intent does nothing when tapped.
		if (i != null) {
			if(clicked.get("displaytype")!=null) i.putExtra("displaytype", clicked.get("displaytype"));
			if(clicked.get("tag")!=null) i.putExtra("tag", clicked.get("tag"));
			if(clicked.get("title")!=null) i.putExtra("title", clicked.get("title").toUpperCase());
			if(clicked.get("url")!=null) i.putExtra("url", clicked.get("url"));
			i.putExtra("eventid",App.curEventId);
			if(clicked.get("groupid")!=null) i.putExtra("parentid", clicked.get("groupid"));
			startActivity(i);
		}
	}
	
	/**
	 * Each row is a bare ImageView showing the launcher's icon and no text.
	 */
	private class ListAdapter extends ArrayAdapter<TCObject>{

		FastImageLoader il = new FastImageLoader() ;
		public ListAdapter(List<TCObject> launchers) {
			super(TCLauncherList.this, 0,launchers);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TCObject current = getItem(position);
			// A recycled row is reused; only a new row gets its layout params and the MATRIX scale
			// type.
			if(convertView==null){
				convertView = new ImageView(TCLauncherList.this);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				((ImageView)convertView).setScaleType(ImageView.ScaleType.MATRIX);
			}
			
			String url = current.get("icon");
			if(!url.contains("http"))
				url = "http://upload.appvendor.example/"+ url;
			il.DisplayImage(url, convertView);
			return convertView;
		}
		
	}
	
}
