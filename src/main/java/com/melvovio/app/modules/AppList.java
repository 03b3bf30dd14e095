/*
 * Two-page app chooser. A ViewPager shows a spotlight list from the local "spotlightapps" table
 * and a page with a login form above the local "apps" list. Tapping a row on either page sets
 * App.id to that row's id and opens Splash. Login sends the user name and MD5-hashed password in a
 * "getApps" request on a background thread, writes the JSON answer into the database, and posts
 * the result to a main-thread handler. The handler rebuilds the own-apps list and hides the form,
 * or shows an error.
 */
package com.melvovio.app.modules;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.melvovio.app.Splash;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppList extends TCActivity {


    /**
     * Page count for getCount: page 0 is the spotlight list, page 1 the login form with the user's
     * own apps.
     */
    private final static int TABS = 2;

    private LayoutInflater li;
    /**
     * loginscreen and myApps are set only when page 1 is built, and the login handler uses both,
     * so it expects that page to exist already.
     */
    private View loginscreen;

    private ViewPagerAdapter vpa;
    private ViewPager vp;
    private ListView myApps;

    /**
     * Placeholder until login replaces it with a showing dialog, which the handler later
     * dismisses.
     */
    private ProgressDialog dialog;

    /**
     * Row models for the spotlight page; its click listener reads the tapped row's id by position.
     */
    List<TCListObject2> spotlightitems;
    private List<TCListObject2> myitems;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.spotlightapplist);

        super.onCreate(savedInstanceState);

        li = getLayoutInflater();

        vpa = new ViewPagerAdapter();
        vp = (ViewPager) findViewById(R.id.viewpager);
        vp.setAdapter(vpa);

        dialog = new ProgressDialog(App.act);

    }

    private class ViewPagerAdapter extends PagerAdapter {

        /**
         * Builds a page for the View-based PagerAdapter API: a vertical LinearLayout filling the
         * pager holds either the spotlight list or the login form plus own-apps list, is added to
         * the pager and is returned as the page key.
         */
        @SuppressWarnings("deprecation")
        @Override
        public Object instantiateItem(View collection, final  int position) {

            LinearLayout ll = new LinearLayout(App.act);
            // TableLayout.LayoutParams with FILL_PARENT both ways, shared by the page container
            // and the spotlight list.
            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            ll.setLayoutParams(lp);
            ll.setOrientation(LinearLayout.VERTICAL);

            if(position == 0)
            {
                ListView lv = new ListView(App.act);
                lv.setLayoutParams(lp);
                lv.setCacheColorHint(Color.TRANSPARENT);

                // Each time the page is built, its list is rebuilt from the database, replacing
                // the field the click listener reads.
                spotlightitems = new ArrayList<TCListObject2>();

                List<TCObject> items = DB.getListFromDb("spotlightapps");
                for (int i = 0; i < items.size(); i++) {
                    TCObject tco = items.get(i);
                    // The first spotlight row uses the spotlight cell with the info text as
                    // subtitle, and the rest use the plain cell with only the name. For example,
                    // three rows give one spotlight cell followed by two plain ones.
                    if(i==0)
                    {
                        TCListObject2 tlo = new TCListObject2();
                        tlo.id = tco.get("id");
                        tlo.setField(R.id.text, tco.get("name"));
                        tlo.setField(R.id.sub1, tco.get("info"));
                        tlo.setField(R.id.sub2, null);
                        tlo.img = tco.get("app_icon");
                        tlo.celLayout = R.layout.cell_spotlight;
                        tlo.defaultImage = R.drawable.icon;
                        spotlightitems.add(tlo);
                    }
                    else{
                        TCListObject2 tlo = new TCListObject2();
                        tlo.id = tco.get("id");
                        tlo.setField(R.id.text, tco.get("name"));
                        tlo.setField(R.id.sub1, null);
                        tlo.setField(R.id.sub2, null);
                        tlo.img = tco.get("app_icon");
                        tlo.celLayout = R.layout.cell_tcobject;
                        tlo.defaultImage = R.drawable.icon;
                        spotlightitems.add(tlo);
                    }
                }
                lv.setAdapter(new TCListObject2.TCListObjectAdapter2(spotlightitems));

                lv.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                        // The tapped app becomes the global current app before Splash opens.
                        App.id = spotlightitems.get(position).id;
                        startActivity(new Intent(App.act, Splash.class));

                    }
                });

                ll.addView(lv);
            }
            else {
                // Inflating with a null root drops the form's own root layout params, so it takes
                // default params inside ll.
                loginscreen = li.inflate(R.layout.loginscreen, null);
                ll.addView(loginscreen);

                myApps = new ListView(App.act);
                myApps.setCacheColorHint(Color.TRANSPARENT);
                myApps.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

                myitems = new ArrayList<TCListObject2>();

                List<TCObject> items = DB.getListFromDb("apps");
                for (int i = 0; i < items.size(); i++) {
                    TCObject tco = items.get(i);
                    TCListObject2 tlo = new TCListObject2();
                    tlo.id = tco.get("id");
                    tlo.setField(R.id.text, tco.get("name"));
                    tlo.setField(R.id.sub1, null);
                    tlo.setField(R.id.sub2, null);
                    tlo.img = tco.get("app_icon");
                    tlo.celLayout = R.layout.cell_tcobject;
                    tlo.defaultImage = R.drawable.icon;
                    myitems.add(tlo);
                }

                myApps.setAdapter(new TCListObject2.TCListObjectAdapter2(myitems));

                myApps.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                        App.id = myitems.get(position).id;
                        startActivity(new Intent(App.act, Splash.class));
                    }
                });

                ll.addView(myApps);
            }


            ((ViewPager) collection).addView(ll);
            return ll;

        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            // Removes the container view that instantiateItem returned as this page's key.
            View t = (View) view;
            ((ViewPager) collection).removeView(t);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position==0? getString(R.string.spotlight) : getString(R.string.myapps);
        }

        @Override
        public int getCount() {
            return TABS;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the page view itself, so identity comparison is enough.
            return view == (View) object;
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    public void login(View v)
    {
        // The dialog's title is the current app's name from the "app" table, and the user can
        // cancel it.
        String name = DB.getObject("app", "id", App.id).get("name");
        String text = getString(R.string.loading);
        dialog = ProgressDialog.show(App.act, name, text, false, true);

        new Thread(new Runnable() {

            @Override
            public void run() {

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Appending "" turns each Editable into a String, and the password is sent as its
                // MD5 hash, not as typed.
                params.add(new BasicNameValuePair("user", ((EditText)findViewById(R.id.user)).getText() + ""));
                params.add(new BasicNameValuePair("pass", Converter.md5(((EditText)findViewById(R.id.pass)).getText() + "")));

                // The database is opened and its tables created before the answer arrives, so
                // jsonToDB has tables to write the returned rows into.
                DB.openDataBase();
                DB.createTables();
                String answer = Internet.request("getApps", params);
                DB.jsonToDB(answer);

                // The result travels as the message's what value to h, which was created on the
                // main thread and so runs the UI work there.
                h.sendEmptyMessage(LoginScreen.apps(answer));
            }
        }).start();

    }

    private Handler h = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // what is the number of the user's apps in the answer; a failed login keeps the form.
            if (msg.what == 0) {
                dialog.dismiss();
                Toast.makeText(AppList.this, R.string.somethingwrong, Toast.LENGTH_LONG).show();
                return;
            }

            // On success the own-apps list is rebuilt from the "apps" table just written and the
            // login form is hidden.
            myitems = new ArrayList<TCListObject2>();

            List<TCObject> items = DB.getListFromDb("apps");
            for (int i = 0; i < items.size(); i++) {
                TCObject tco = items.get(i);
                TCListObject2 tlo = new TCListObject2();
                tlo.id = tco.get("id");
                tlo.setField(R.id.text, tco.get("name"));
                tlo.setField(R.id.sub1, null);
                tlo.setField(R.id.sub2, null);
                tlo.img = tco.get("app_icon");
                tlo.celLayout = R.layout.cell_tcobject;
                tlo.defaultImage = R.drawable.icon;
                myitems.add(tlo);
            }

            myApps.setAdapter(new TCListObject2.TCListObjectAdapter2(myitems));

            loginscreen.setVisibility(View.GONE);

            try {
                // The user may already have cancelled the dialog, so it is dismissed only while
                // showing, and errors are ignored.
                if(dialog.isShowing()) dialog.dismiss();
            } catch (Exception e) { }
        };
    };



}
