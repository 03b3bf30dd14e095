/*
 * Shows images read from the database as a list, either every image (optionally narrowed by an SQL
 * clause from the intent) or only favorited ones, each row with a thumbnail, description, star and
 * note button. onResume rebuilds everything each time: it queries, builds the row items plus two
 * comma-joined strings of urls and ids in the same order, then installs a new adapter. Row taps
 * and the show-picture menu item hand those strings and the row position to Gallery, while the
 * other menu items open note screens for the row's id. The adapter's star button writes or removes
 * the favorite, then calls onres so the list is queried and rebuilt.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagesList extends TCListActivity {

    private List<TCObject> list;
    /**
     * Static and replaced with a new adapter on every resume.
     */
    private static TCListObjectAdapter adap;
    private List<TCListObject> listitems;
    String tag = "";
    /**
     * Comma-joined urls in the same order as listitems, so a row position is also the index of its
     * entry here.
     */
    private String urls = "";
    /**
     * Comma-joined ids aligned the same way as urls.
     */
    private String ids = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        // Needed so a long press on a row builds the menu in onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    /**
     * Lets the adapter trigger a reload; it calls onResume directly, re-running the query and
     * replacing the adapter without any lifecycle change.
     */
    public void onres(){
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The where extra is appended verbatim after the LEFT JOIN, so it has to be a complete
        // clause; without it every image is listed.
        String where = "";
        if(getIntent().hasExtra("where"))
            where = getIntent().getStringExtra("where");

        // The favorites view uses an inner join, so only favorited images come back; the other
        // query keeps all images and fills favid only for favorited ones.
        if (getIntent().hasExtra("favorites"))
            list = DB.getQueryFromDb("SELECT image.*, favorites.imageid AS favid FROM favorites JOIN image ON image.id == favorites.imageid");
        else
            list = DB.getQueryFromDb("SELECT image.*, favorites.imageid AS favid FROM image LEFT JOIN favorites ON image.id == favorites.imageid " + where);

        // Reset before the loop so repeated resumes do not append to the previous strings.
        listitems = new ArrayList<TCListObject>();
        urls = "";
        ids = "";
        // Rows without a url are skipped for both the items and the strings, keeping them aligned:
        // rows A(url), B(no url), C(url) give items [A, C] and ids "A,C", so tapping position 1
        // opens C.
        for (TCObject tco : list)
            if (tco.has("url")) {
                // The presence of favid is passed as the row's favorite state, which the adapter
                // later reads through showArrow to choose the star image.
                listitems.add(new TCListObject(tco, "id", "description", null, null, "thumb", tco.has("favid")));
                if (tco.has("url")) {
                    // A comma is written only before the second and later entries, so "a" then "b"
                    // becomes "a,b" with no leading separator.
                    if (!urls.equals(""))
                        urls += ",";
                    urls += tco.get("url");

                    if (!ids.equals(""))
                        ids += ",";
                    ids += tco.get("id");
                }
            }

        // Padding and a 3-pixel divider in the divider colour are reapplied on every resume.
        getListView().setPadding(10, 0, 10, 0);
        ColorDrawable c = new ColorDrawable(getResources().getColor(R.color.divider_color));
        getListView().setDivider(c);
        getListView().setDividerHeight(3);

        // The activity is passed in so the star listener can call onres; R.drawable.icon is shown
        // for rows whose thumbnail value is empty.
        adap = new TCListObjectAdapter(listitems, R.drawable.icon, this);
        setListAdapter(adap);

        // The empty message appears only in the favorites view; an empty full list just shows no
        // rows.
        if (getIntent().hasExtra("favorites") && listitems.size() == 0) {
            UI.show(R.id.emptycontainer);
            UI.setText(R.id.empty, getResources().getString(R.string.nofavorites));
            Drawable draw = getResources().getDrawable(R.drawable.no_favs);
            // setCompoundDrawables draws using the drawable's existing bounds, so they must be set
            // first, here to 124 by 124.
            draw.setBounds(0, 0, 124, 124);
            ((TextView) findViewById(R.id.empty)).setCompoundDrawables(null, draw, null, null);
        } else
            UI.hide(R.id.emptycontainer);
    }

    /**
     * The list position indexes straight into the urls and ids entries that Gallery receives.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent i = new Intent(this, Gallery.class);
        i.putExtra("urls", urls);
        i.putExtra("ids", ids);
        i.putExtra("index", position);
        startActivity(i);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        String title = getResources().getString(R.string.notes);
        // Capitalises the first letter of the notes string, which therefore has to be at least one
        // character long.
        menu.setHeaderTitle(title.substring(0, 1).toUpperCase() + title.substring(1));
        // Item ids are 0 for show picture, 2 for show notes and 1 for add note; with equal order
        // values they appear in the order added.
        menu.add(0, 0, 0, getResources().getString(R.string.showpic));
        menu.add(0, 2, 0, getResources().getString(R.string.shownote));
        menu.add(0, 1, 0, getResources().getString(R.string.addnote));
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // info.position is the long-pressed row's index, used both for Gallery and to look up the
        // row in listitems.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == 0) {
            Intent i = new Intent(this, Gallery.class);
            i.putExtra("urls", urls);
            i.putExtra("ids", ids);
            i.putExtra("index", info.position);
            startActivity(i);
        }

        if (item.getItemId() == 1) {
            Intent i = new Intent(this, AddNote.class);
            // Tells AddNote to store the note against the imageid column, with the row's id as the
            // value.
            i.putExtra("table", "imageid");
            i.putExtra("title", getString(R.string.addnote));
            i.putExtra("value", listitems.get(info.position).getId());
            startActivity(i);
        }

        if (item.getItemId() == 2) {
            Intent i = new Intent(this, NotesOf.class);
            i.putExtra("imageid", listitems.get(info.position).getId());
            i.putExtra("title", getString(R.string.notes));
            startActivity(i);
        }

        // Every selection is reported as handled.
        return true;
    }

    /**
     * Binds two kinds of items: TCListObject rows get the image cell with star and note buttons,
     * and String items become separator rows. The inflater and dialogs use App.act as their
     * context, while the given ImagesList is kept only for reloading.
     */
    public static class TCListObjectAdapter extends ArrayAdapter<Object> {
        private LayoutInflater mInflater;
        /**
         * One loader per adapter, so each resume also creates a new loader.
         */
        private ImageLoader imageLoader = new ImageLoader();
        private int defaultImage;
        ImagesList imagesList;

        public TCListObjectAdapter(List objects, int defaultResource, ImagesList imagesList) {
            super(App.act, 0, objects);
            mInflater = LayoutInflater.from(App.act);
            defaultImage = defaultResource;
            this.imagesList=imagesList;
        }

        final Handler mHandler = new Handler();

        public View getView(final int position, View convertView, ViewGroup parent) {
            Object o = getItem(position);
            // An exact class comparison, so a subclass of TCListObject falls through to the
            // unknown-type branch.
            if (o.getClass() == TCListObject.class) {
                final TCListObject tlo = (TCListObject) getItem(position);
                Holder holder;

                String temp;
                // A new cell caches its child views in a Holder stored as the view tag, so
                // recycled cells skip the findViewById lookups.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.cell_imagelist, null);

                    holder = new Holder();
                    holder.text = (TextView) convertView.findViewById(R.id.text);
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    holder.star = (ImageView) convertView.findViewById(R.id.star);
                    holder.note = (ImageView) convertView.findViewById(R.id.note);
                    convertView.setTag(holder);
                } else
                    try {
                        holder = (Holder) convertView.getTag();
                    } catch (Exception e) {
                        convertView = mInflater.inflate(R.layout.cell_imagelist, null);

                        holder = new Holder();
                        holder.text = (TextView) convertView.findViewById(R.id.text);
                        holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                        holder.star = (ImageView) convertView.findViewById(R.id.star);

                        convertView.setTag(holder);
                    }

                try {
                    // Set on every bind because recycled cells keep whatever colour they had
                    // before.
                    holder.text.setTextColor(LO.textcolor);

                    // A null text hides the label; otherwise the HTML is reduced to plain text and
                    // then passed through Converter.unicodeToString.
                    if (tlo.getText() == null) {
                        holder.text.setVisibility(View.GONE);
                    } else {
                        holder.text.setVisibility(View.VISIBLE);
                        temp = tlo.getText();

                        if (temp != null)
                            holder.text.setText(Converter.unicodeToString(Html.fromHtml(temp).toString()));
                    }

                    // A null image hides the icon, an empty string shows the default resource, and
                    // anything else is loaded by ImageLoader with the default as its fallback.
                    if (tlo.getImg() == null) {
                        holder.icon.setVisibility(View.GONE);
                    } else {
                        holder.icon.setVisibility(View.VISIBLE);
                        if (tlo.getImg().equals(""))
                            holder.icon.setImageResource(defaultImage);
                        else
                            imageLoader.DisplayImage(tlo.getImg(), holder.icon, defaultImage);
                    }

                    // The favorite flag decides between the filled and the empty star.
                    if (tlo.showArrow()) {
                        holder.star.setImageResource(R.drawable.star);
                    } else {
                        holder.star.setImageResource(R.drawable.star_off);
                    }
                } catch (Exception e) {
                    // A failed bind is only logged with the tag's class, and the partly bound cell
                    // is still returned.
                    e.printStackTrace();
                    Log.d("EventApp", "CRASH class: " + convertView.getTag().getClass());
                }

                // Listeners are set again on every bind so that a recycled cell captures its
                // current item, not the one it showed before.
                holder.note.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(App.act, NotesOf.class);
                        i.putExtra("imageid", tlo.getId());
                        i.putExtra("title", App.act.getString(R.string.notes));
                        App.act.startActivity(i);
                    }
                });

                // Toggles the favorite state and reloads the list
                holder.star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing a favorite is silent; only adding one opens the confirmation
                        // dialog.
                        if (tlo.showArrow()) {
                            DB.remove("favorites", "imageid", tlo.getId());
                            tlo.setArrow(false);

                        } else {

                            DB.write("favorites", "imageid", tlo.getId());
                            tlo.setArrow(true);

                            AlertDialog.Builder alertbox = new AlertDialog.Builder(App.act);
                            alertbox.setTitle(App.act.getString(R.string.favo_title));
                            alertbox.setMessage(App.act.getString(R.string.favo_added));
                            // The positive button has an empty handler, so pressing it only closes
                            // the dialog.
                            alertbox.setPositiveButton(App.act.getString(R.string.favo_pos), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertbox.setNegativeButton(App.act.getString(R.string.favo_show), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens a new ImagesList in favorites mode on top of the
                                    // current one.
                                    Intent i = new Intent(App.act, ImagesList.class);
                                    i.putExtra("favorites", true);
                                    i.putExtra("title", App.act.getString(R.string.favorite));
                                    App.act.startActivity(i);
                                }
                            });

                            alertbox.show();
                        }
                        
                        // Re-queries straight after the database change; in the favorites view an
                        // unstarred image therefore drops out, because of the inner join.
                        imagesList.onres();
                        
                    }
                });

                return convertView;
            } else if (o.getClass() == String.class) {
                TextView tv;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.separator, null);
                    tv = (TextView) convertView.findViewById(R.id.text);
                    convertView.setTag(tv);
                } else
                    try {
                        // A recycled image cell has a Holder tag, which makes this cast fail; a
                        // separator is then inflated and the class of this item and of the
                        // previous one is logged.
                        tv = (TextView) convertView.getTag();
                    } catch (Exception e) {
                        convertView = mInflater.inflate(R.layout.separator, null);
                        tv = (TextView) convertView.findViewById(R.id.text);
                        convertView.setTag(tv);
                        if (position > 0)
                            Log.d("EventApp", "ConvertView fail - this: " + getItem(position).getClass() + "   prev:" + getItem(position - 1).getClass());
                        else
                            Log.d("EventApp", "ConvertView fail - pos = 0");
                    }
                tv.setBackgroundColor(LO.seperatorBackgroundColor);
                tv.setTextColor(LO.separatorTextColor);
                tv.setText((String) o);

                return convertView;
            } else {
                // Any other item type is logged and drawn as an empty View.
                Log.d("EventApp", "Unknown type in TCListObjectAdapter");
                return new View(App.act);
            }
        }

        /**
         * Child views of an image cell, cached in the view tag.
         */
        private static class Holder {
            TextView text;
            ImageView icon, star, note;
        }
    }

}
