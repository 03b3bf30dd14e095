/*
 * Shows one Facebook post of the current event, picked by the post id passed in the intent.
 * onCreate stores that id and starts ParseFacebookTask, which fetches the event's whole feed in
 * the background, scans its "data" array for the matching entry and builds a TCListObject2 row
 * from it. The cell layout and image depend on the post type, and the row also gets the message,
 * name, like and comment counts and relative time. onPostExecute, on the UI thread, keeps the row
 * in `post` and adds its view to the R.id.main container. If no entry matches or anything throws,
 * nothing is added.
 */
package com.melvovio.app.modules;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.UI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FBPost extends TCActivity {
    /**
     * Null until onPostExecute runs, and stays null when the task finds no match or fails.
     */
    TCListObject2 post;
    /**
     * Post id read from the "id" intent extra and compared with each feed entry's "id".
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fbpost);
        super.onCreate(savedInstanceState);

        UI.setTitle("Facebook");

        Bundle extras = getIntent().getExtras();
        // Callers must put an "id" extra, because the task matches feed entries against it.
        id = extras.getString("id");
        // The task starts only after `id` is assigned, because doInBackground reads it.
        new ParseFacebookTask().execute();
    }

    private class ParseFacebookTask extends AsyncTask<Void, Void, TCListObject2> {

        @Override
        protected TCListObject2 doInBackground(Void... item) {

            // The request names the event, not the post, so the whole event feed comes back and is
            // filtered locally.
            List<NameValuePair> postparams = new ArrayList<NameValuePair>();
            postparams.add(new BasicNameValuePair("type", "event"));
            postparams.add(new BasicNameValuePair("id", App.curEventId));

            JSONObject call;
            try {
                call = new JSONObject(
                        Internet.request("getFacebook", postparams));

                // The "json" field under key "0" is itself JSON text and has to be parsed a second
                // time; "hash" sits at the top level and is later used as the access token for
                // photo images.
                JSONObject jo = new JSONObject(call.getJSONObject("0")
                        .getString("json"));
                String hash = call.getString("hash");

                // Without a "data" array no post can match and the method falls through to return
                // null.
                if (jo.has("data")) {
                    final JSONArray ar = jo.getJSONArray("data");

                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject o = ar.getJSONObject(i);
                        // Linear scan in which the first entry with a matching id wins, so later
                        // duplicates are never read.
                        if (!o.getString("id").equals(id))
                            continue;

                        TCListObject2 f = new TCListObject2();
                        // The type chooses the cell layout; a type outside link, video, status and
                        // photo gets no layout or image set here.
                        String type = o.getString("type");
                        f.id = o.getString("id");

                        if (type.equals("link")) {
                            f.celLayout = R.layout.cell_fblink;
                            if (o.has("picture"))
                                f.img = o.getString("picture");
                        } else if (type.equals("video")) {
                            f.celLayout = R.layout.cell_fbvideo;
                            if (o.has("picture"))
                                f.img = o.getString("picture");
                        } else if (type.equals("status")) {
                            f.celLayout = R.layout.cell_fbstatus;
                            boolean haspic = false;
                            // A status shows the sender's profile picture, built from from.id.
                            if (o.has("from")) {
                                JSONObject user = o.getJSONObject("from");
                                if (user.has("id")) {
                                    f.img = "http://graph.facebook.com/"
                                            + user.getString("id")
                                            + "/picture";
                                    haspic = true;
                                }
                            }

                            // If there is no user photo, get the event logo.
                            if (!haspic) {
                                f.img = DB.getObject("events", "id",
                                        App.curEventId).get("eventlogo");
                            }
                        } else if (type.equals("photo")) {
                            f.celLayout = R.layout.cell_fbphoto;
                            // A missing "object_id" makes getString throw, and the catch below
                            // turns that into a null result.
                            f.img = "https://graph.facebook.com/"
                                    + o.getString("object_id")
                                    + "/picture?access_token=" + hash;
                        }

                        // The message fills the sub1 field and the name fills the text field; each
                        // is skipped when absent.
                        if (o.has("message"))
                            f.params.put(R.id.sub1, o.getString("message"));
                        if (o.has("name"))
                            f.params.put(R.id.text, o.getString("name"));

                        // Create likes string
                        if (o.has("likes")) {
                            JSONObject ob = o.getJSONObject("likes");
                            // The count is read as a string, and a likes object without "count"
                            // throws and ends the task with null.
                            f.params.put(R.id.totallike,
                                    ob.getString("count"));
                        } else
                            f.params.put(R.id.totallike, "0");
                        // Same for comments
                        if (o.has("comments")) {
                            JSONObject ob = o.getJSONObject("comments");
                            f.params.put(R.id.totalcomment,
                                    ob.getString("count"));
                        } else
                            f.params.put(R.id.totalcomment, "0");

                        if (o.has("created_time")) {
                            // 'T' is a literal and Z expects an offset such as +0000; a value that
                            // fails to parse throws ParseException, so the post is not shown.
                            final SimpleDateFormat fbformat = new SimpleDateFormat(
                                    "yyyy-MM-dd'T'HH:mm:ssZ");
                            final Date parse = fbformat.parse(o
                                    .getString("created_time"));
                            // The raw Date is kept in `time`, and the timeago field gets
                            // Converter's relative text.
                            f.time = parse;
                            f.params.put(R.id.timeago,
                                    Converter.dateToTimeAgo(parse));
                        }

                        // Found the current post, return it
                        return f;
                    }
                }

            } catch (final Exception e) {
                // Network, JSON and parse failures all end here and lead to the null return.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(TCListObject2 result) {
            // onPostExecute runs on the UI thread, so the view can be changed here.
            post = result;
            // A one-item adapter creates the row view with getView(0, null, null), and that view
            // is appended to R.id.main.
            if (post != null)
                ((ViewGroup) findViewById(R.id.main)).addView(new TCListObject2.TCListObjectAdapter2(Arrays.asList(post)).getView(0, null, null));
        }
    }
}
