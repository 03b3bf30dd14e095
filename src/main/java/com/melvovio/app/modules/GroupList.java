/*
 * Lists catalog records from the local database whose "type" equals the lowercased "module" extra,
 * and wraps each one in a TCListObject keyed on "id" and "name". The shared list listitems backs
 * both the adapter and the click handler, so a row's position is also its index in listitems. A
 * tap opens CatalogDetail with that record's id and this screen's "title" extra.
 * TCListObjectAdapter inflates a fresh row for each position, shows the text and a per-position
 * icon, and appends a one-pixel separator whose colour and start depend on whether the row is even
 * or odd.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.imageloader.ImageLoader;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class GroupList extends TCListActivity {
	List<TCListObject> listitems;
	List<TCObject> items;
	private List<TCObject> o;
	String tag = "";

	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.bus_listview);
		// Logs a view of this catalog list under the current App.id.
		TCAnalytics.log(this, "/App/" + App.id + "/catalog/list", "1");
		super.onCreate(savedInstanceState);
		UI.hide(R.id.name);
		findViewById(R.id.main).setBackgroundResource(R.drawable.bg_faq);
		
		listitems = new ArrayList<TCListObject>();
		// The "module" extra must be present, since toLowerCase is called on it directly.
		String module = getIntent().getStringExtra("module").toLowerCase();
		items = DB.getListFromDb("catalog", "type", module,"order_value +0");

		for (TCObject tco : items) {
			// Only the id and text keys are mapped; the other three fields are passed as null.
			listitems.add(new TCListObject(tco, "id", "name", null, null, null));
		}

		getListView().setDividerHeight(0);
		// Only the pressed state gets a drawable, a semi-transparent black tint; the other states
		// have none.
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed },new ColorDrawable(Color.parseColor("#88000000")));
		getListView().setSelector(selector);
		setListAdapter(new TCListObjectAdapter(listitems, 0));
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(GroupList.this, CatalogDetail.class);
		i.putExtra("id", listitems.get(position).getId());
		i.putExtra("title", getIntent().getStringExtra("title"));
		startActivity(i);
	}

	/**
	 * Built on the App.act context rather than on a passed-in one.
	 */
	public static class TCListObjectAdapter extends ArrayAdapter {

		private LayoutInflater mInflater = LayoutInflater.from(App.act);
		private ImageLoader imageLoader = new ImageLoader();
		Typeface neosans;
		/**
		 * The activity and countpremium arguments are accepted but not stored.
		 */
		public TCListObjectAdapter(List objects, int activity, int countpremium) {
			super(App.act, 0, objects);
		}

		public TCListObjectAdapter(List objects, int activity) {
			this(objects, activity, -1);
			// The neo_sans font is loaded only in this constructor and is applied to every row's
			// text.
			neosans=Typeface.createFromAsset(getContext().getAssets(),
					"fonts/neo_sans.ttf");
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			getItem(position);
			TCListObject tlo = (TCListObject) getItem(position);
			// A new row is inflated on every call instead of reusing convertView, because a
			// separator view is appended below; a reused row would collect one more separator each
			// time it is shown.
			convertView = mInflater.inflate(R.layout.cell_tcobject, null);

			final Holder holder = new Holder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.text.setTypeface(neosans);
			convertView.findViewById(R.id.sub1).setVisibility(View.GONE);
			convertView.findViewById(R.id.sub2).setVisibility(View.GONE);
			
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.findViewById(R.id.arrow).setVisibility(View.GONE);

			convertView.setTag(holder);
			try {
				if (tlo.getText() == null) {
					holder.text.setVisibility(View.GONE);
				} else {
					// The HTML is reduced to plain text first, then passed through
					// Converter.unicodeToString.
					holder.text.setText(Converter.unicodeToString(Html.fromHtml(tlo.getText()).toString()));
				}
				holder.icon.setImageResource(getResourceid(position));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Thin separator line at the bottom of each row
			View v = new View(getContext());
			// One pixel high and full width, pinned to the row's bottom edge.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			v.setLayoutParams(lp);
			// Position 0 gets #2e2e2e starting right of the icon; position 1 gets #767676 across
			// the full width.
			if (position % 2 == 0) {
				v.setBackgroundColor(Color.parseColor("#2e2e2e"));
				((RelativeLayout.LayoutParams) v.getLayoutParams()).addRule(
						RelativeLayout.RIGHT_OF, R.id.icon);
			} else {
				v.setBackgroundColor(Color.parseColor("#767676"));
			}
			((ViewGroup) convertView).addView(v);
			return convertView;
		}

		/**
		 * Only text and icon are assigned here; sub1, sub2 and arrow stay null.
		 */
		private static class Holder {
			TextView text;
			TextView sub1;
			TextView sub2;
			ImageView icon;
			ImageView arrow;
		}
	   /**
	    * Maps positions 0–5 to secserv1 through secserv6, so position 2 gives secserv3; any other
	    * position returns 0.
	    */
	   public int getResourceid(int position) {
			 int Resourceid = 0;
			 switch (position) {
			 case 0:
				 Resourceid = R.drawable.secserv1;
				 break;

			 case 1:
				 Resourceid = R.drawable.secserv2;
				 break;
			 case 2:
				 Resourceid = R.drawable.secserv3;
				 break;

			 case 3:
				 Resourceid = R.drawable.secserv4;
				 break;
			 case 4:
				 Resourceid = R.drawable.secserv5;
				 break;
			 case 5:
				 Resourceid = R.drawable.secserv6;
				 break;

			 default:
				 break;

			 }
			 return Resourceid;

		 }
	}
}
