package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;

import java.util.ArrayList;
import java.util.List;

public class MapList extends TCListActivity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {

      setContentView(R.layout.listview);
      super.onCreate(savedInstanceState);

      //ArrayList of map IDs
      List<String> mapids = new ArrayList<String>();

      //ArrayList to retrieve all groupitems
      List<TCObject> items = new ArrayList<TCObject>();

      //check if needs groupitems with parentID
      String id;
      // Items from parentid and groupitemsid are combined; with neither extra the list stays empty
      // and no maps are shown.
      if (getIntent().hasExtra("parentid")) {
         id = getIntent().getStringExtra("parentid");
         items = DB.getListFromDb("groupitems", "groupid", id);
      }

      //checks if needs groupitems with groupitemsID
      if (getIntent().hasExtra("groupitemsid")) {
         id = getIntent().getStringExtra("groupitemsid");
         items.addAll(DB.getListFromDb("groupitems", "groupid", id));
      }

      //go through the items
      for (TCObject item : items) {

         //Retrieve the table
         String table = item.get("itemtable");

         //Retrieve the item id
         String itemid = item.get("itemid");

         //If table is exhibitor
         if (table.equals("exhibitor")) {
            // Only exhibitor items contribute maps; other item tables are ignored.
            TCObject tco = DB.getObject("exhibitors", "id", itemid);

            //get the map id of the exhibitor
            String mapid = tco.get("mapid");

            //add map to the mapids if it is not null or 0 and not added yet
            if ((mapid != null && !mapid.equals("0")) && !mapids.contains(mapid)) {
               mapids.add(tco.get("mapid"));
            }
         }
      }

      //ArrayList of mapobjects
      List<TCListObject> list = new ArrayList<TCListObject>();

      //add all mapobjects to list with retrieved mapids
      for (String mapid : mapids) {

         //retrieve the map with the specific id
         String mapname = DB.getFirstObject("map", "id", mapid).get("title", "");

         //Add the map object to list
         list.add(new TCListObject(mapid, mapname, null, null, "", R.drawable.l_def_venues));
      }

      //set listadapter as list
      setListAdapter(new TCListObject.TCListObjectAdapter(list, R.drawable.l_def_venues));
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {

      //retrieve the clicked map
      TCListObject map = (TCListObject) l.getAdapter().getItem(position);

      //create the new intent for mapV2
      Intent intent = new Intent(this, MapV2.class);

      //Send the parent id if this one has been send to this activity
      if (getIntent().hasExtra("parentid")) {
         intent.putExtra("parentid", getIntent().getStringExtra("parentid"));
      }

      //Send the groupitems id if this one has been send to this activity
      if (getIntent().hasExtra("groupitemsid")) {
         intent.putExtra("groupitemsid", getIntent().getStringExtra("groupitemsid"));
      }

      //put extra of the map name, id and type
      intent.putExtra("title", map.getText());
      intent.putExtra("id", map.getId());
      // MapV2 reads "type" as the column to look up, so with "id" it loads the map whose id is the
      // one clicked.
      intent.putExtra("type", "id");

      //start the intent
      startActivity(intent);

      super.onListItemClick(l, v, position, id);
   }
}
