/*
 * Builds the detail screen for one event from the local database. It loads the event row, its
 * venue and its schedule entries, fills the layout, and hides each section whose source field is
 * missing. Click listeners route call, mail, website, ticket, navigation and travel-info taps to
 * Actions helpers or a Webview screen, logging an analytics path first for most of them. For the
 * current event it also appends sponsor and metadata rows, and when App.typeid is "10" the normal
 * content is replaced by a list of metadata entries. onResume, star and save read the oEvent and
 * oEventVenue fields, which onCreate sets, so they depend on onCreate having run first.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.app.views.Separator;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class InfoEvent extends TCActivity {

    /**
     * Both rows are loaded once in onCreate and then read later by the click listeners, onResume,
     * star and save.
     */
    TCObject oEvent = null, oEventVenue = null;
    List<TCObject> schedule = null;

    /**
     * Mirrors whether a favorites row exists for this event. onResume sets it from the database
     * and star flips it together with the row and the heart icon.
     */
    boolean favorite = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.infoevent);
        super.onCreate(savedInstanceState);
        // The path embeds the app id, so an App.id of 12 logs "/App/12/eventinfo".
        TCAnalytics.log(this, "/App/" + App.id + "/eventinfo", "2");
        UI.setColor(R.id.website, 1);
        UI.setColor(R.id.address, 1);
        UI.setColor(R.id.action, 1);
        UI.setColor(R.id.telefoon, 1);
        UI.setColor(R.id.description, 1);
        UI.setColor(R.id.ticket, 1);
        UI.setColor(R.id.lbltravinfo, 1);
        UI.setColor(R.id.email, 1);
        UI.setColor(R.id.naamEvent, 1);
        UI.setColor(R.id.fromtoDate, 1);
        UI.setColor(R.id.abouttap, 1);

        // App.typeid is a shared static. It is copied here and written back as the last step of
        // onCreate, so later screens see the value that was in place when this screen opened.
        String tempid = App.typeid;

        // An "eventid" extra takes priority over App.curEventId. oEvent is dereferenced right
        // after without a null check, so the id must match a stored event.
        if (getIntent().hasExtra("eventid"))
            oEvent = DB.getObject("events", "id", getIntent().getStringExtra("eventid"));
        else
            oEvent = DB.getObject("events", "id", App.curEventId);

        oEventVenue = DB.getObject("venues", "id", oEvent.get("venueid"));
        schedule = DB.getListFromDb("schedules", "eventid", oEvent.get("id"), "date +0");

        // The add-to-calendar button appears only for typeid "5" and only when both dates exist. A
        // datefrom equal to the Unix epoch date is treated as having no real date.
        if (App.typeid.equals("5") && oEvent.has("datefrom") && oEvent.has("dateto")) {
            if (!oEvent.get("datefrom").equals("1970-01-01")) {
                ((ImageView) findViewById(R.id.save)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_persprog, LO.navigationColor));
                UI.show(R.id.save);
            }
        }

        //Set basic stuff
        UI.setText(R.id.naamEvent, oEvent.get("name"));
        UI.setText(R.id.fromtoDate, Converter.datesToString(oEvent.get("datefrom"), oEvent.get("dateto")));
        // Only the views are hidden here. setText still runs with whatever get returns for the
        // missing field.
        if (!oEvent.has("description")) {
            UI.hide(R.id.sepDescrip);
            UI.hide(R.id.description);
        }
        UI.setText(R.id.description, oEvent.get("description"));

        //set text
        UI.setText(R.id.naamEvent, oEvent.get("name"));
        UI.setText(R.id.fromtoDate, Converter.datesToString(oEvent.get("datefrom"), oEvent.get("dateto")));
        if (!oEvent.has("description")) {
            UI.hide(R.id.sepDescrip);
            UI.hide(R.id.description);
        }
        UI.setText(R.id.description, oEvent.get("description"));

        // The "hours" separator is added only when at least one schedule row exists.
        if (schedule.size() > 0)
            UI.addSep(getString(R.string.sepHours));
        //Add schedule
        List<String> listTijden = new ArrayList<String>();
        LinearLayout ll = (LinearLayout) findViewById(R.id.container);
        for (int i = 0; i < schedule.size(); i++) {
            TCObject tco = schedule.get(i);

            // The date string must follow the form yyyy-MM-dd HH:mm with at least 16 characters.
            // Characters 11 to 15 give HH:mm, 8 to 9 the day and 5 to 6 the month. A shorter
            // string makes substring throw StringIndexOutOfBoundsException.
            String d = tco.get("date");

            String time = Converter.datesToString(d, d) + " " + d.substring(11, 16);
            // The visible label is the row's "key" followed by day/month. For example, a key "Sat"
            // with day 21 and month 06 gives "Sat 21/06".
            String date = tco.get("key") + " " + d.substring(8, 10) + "/" + d.substring(5, 7);
            String caption = tco.get("caption");

            // Each schedule row is a horizontal layout. The bold date sits on the left, and the
            // caption fills the remaining width right-aligned.
            LinearLayout llayout = new LinearLayout(this);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llayout.setLayoutParams(lparams);
            llayout.setPadding(10, 20, 10, 20);

            TextView tv = new TextView(App.act);
            tv.setTextAppearance(App.act, R.style.boldText);
            tv.setTextColor(LO.textcolor);
            tv.setText(date);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(lp);
            llayout.addView(tv);

            TextView tv2 = new TextView(App.act);
            tv2.setTextAppearance(App.act, R.style.normalText);
            tv2.setTextColor(LO.textcolor);
            tv2.setText(caption);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv2.setLayoutParams(lp2);
            tv2.setGravity(Gravity.RIGHT);
            llayout.addView(tv2);

            // Every row from the second one on gets a 1-pixel light grey view appended after its
            // caption.
            if (i != 0 && i <= schedule.size() - 1) {
                TextView tv3 = new TextView(App.act);
                tv3.setBackgroundColor(Color.LTGRAY);
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
                tv3.setLayoutParams(lp3);
                llayout.addView(tv3);
            }
            ll.addView(llayout);
        }

        // The text check here uses has("address"), while the navigate section further down tests
        // get("address") against null. Each check controls its own set of views.
        if (oEventVenue.has("address")) {
            String address = oEventVenue.get("address");
            // Only the leading ", " is dropped.
            if (address.startsWith(", "))
                address = address.substring(2);
            UI.setText(R.id.action, address);
            ((TextView) findViewById(R.id.action)).setCompoundDrawables(
                    UI.getColorOverlay(R.drawable.icon_navigate_white, LO.actionImageOverlayColor), null, null, null);
        }

        // Phone and email text are filled in unconditionally. Their rows are hidden further down
        // when the field is null.
        UI.setText(R.id.telefoon, oEvent.get("phonenr"));
        ((TextView) findViewById(R.id.telefoon)).setCompoundDrawables(
                UI.getColorOverlay(R.drawable.icon_tel, LO.actionImageOverlayColor), null, null, null);

        UI.setText(R.id.email, oEvent.get("email"));
        ((TextView) findViewById(R.id.email)).setCompoundDrawables(
                UI.getColorOverlay(R.drawable.icon_email, LO.actionImageOverlayColor), null, null, null);

        // Shows l_def_events as the placeholder for the event logo.
        new ImageLoader().DisplayImage(oEvent.get("eventlogo"), (ImageView) findViewById(R.id.icon), R.drawable.l_def_events);

        //Ticket
        if (oEvent.get("ticketlink") == null) {
            // A missing ticket link hides both the ticket row and its separator, so no empty
            // heading remains.
            findViewById(R.id.tick).setVisibility(View.GONE);
            findViewById(R.id.sepTicket).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.ticket)).setText(R.string.buyticket);
            ((TextView) findViewById(R.id.ticket)).setCompoundDrawables(
                    UI.getColorOverlay(R.drawable.icon_ticket_black, LO.actionImageOverlayColor), null, null, null);


            // set click
            RelativeLayout lstNavigeer = (RelativeLayout) findViewById(R.id.tick);
            lstNavigeer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link is read from oEvent at click time rather than captured when the
                    // listener is created.
                    Actions.openWebview(oEvent.get("ticketlink"));
                }
            });
        }



		/*about tap info*/
        final TCObject app = DB.getFirstObject("app");
        // The about section depends on the "channel" field of the first app row. Its label comes
        // from aboutbuttonkey and its target from aboutbuttonurl. Without a channel, the
        // separator, the label and the row are all hidden.
        if (app.has("channel")) {
            ((TextView) findViewById(R.id.abouttap)).setText(app.get("aboutbuttonkey"));

            ((Separator) findViewById(R.id.sepAboutTap)).setText(getString(R.string.sepaboutTap).toUpperCase());

            RelativeLayout lstabout = (RelativeLayout) findViewById(R.id.aboutTap);
            lstabout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent i = new Intent(InfoEvent.this, Webview.class);
                    // The Webview receives the URL together with a noscroll flag.
                    i.putExtra("noscroll", true);
                    i.putExtra("url", app.get("aboutbuttonurl"));
                    startActivity(i);
                }
            });
        } else {
            UI.hide(R.id.sepAboutTap);
            UI.hide(R.id.abouttap);
            UI.hide(R.id.aboutTap);
        }

        //Address
        if (oEventVenue.get("address") == null) {
            // With no venue address, the navigate row, the address text and its separator are all
            // hidden.
            findViewById(R.id.navigate).setVisibility(View.GONE);
            findViewById(R.id.address).setVisibility(View.GONE);
            findViewById(R.id.sepNav).setVisibility(View.GONE);

        } else {
            // When an address exists, the contadress view is hidden and the navigate row is made
            // tappable.
            findViewById(R.id.contadress).setVisibility(View.GONE);

            RelativeLayout lstNavigeer = (RelativeLayout) findViewById(R.id.navigate);
            lstNavigeer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TCAnalytics.log(InfoEvent.this, "/App/" + App.id + "/eventinfo/travelinfo", "2");

                    // Navigation uses the raw venue address, not the trimmed text shown in the
                    // action view.
                    Actions.doNavigate(oEventVenue.get("address"));
                }
            });
        }

        if (oEventVenue.get("travelinfo") == null) {
            findViewById(R.id.travinfo).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.lbltravinfo)).setCompoundDrawables(
                    UI.getColorOverlay(R.drawable.icon_info, LO.actionImageOverlayColor), null, null, null);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.tick);
            findViewById(R.id.travinfo).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    TCAnalytics.log(InfoEvent.this, "/App/" + App.id + "/eventinfo/travelinfo", "2");

                    // Travel info is stored as HTML and converted to plain text with Html.fromHtml
                    // before being handed over under the "html" extra.
                    final Intent i = new Intent(App.act, Webview.class);
                    String travinfo = oEventVenue.get("travelinfo");
                    //replace the HTML tags
                    if (travinfo != null)
                        travinfo = Html.fromHtml(travinfo).toString();
                    travinfo = Html.fromHtml(travinfo).toString();
                    i.putExtra("html", travinfo);
                    startActivity(i);
                }
            });
        }

        // Counts how many of the phone, mail and website rows stay visible. If all three are null
        // the count stays 0 and the contact separator is hidden further down; a phone number alone
        // gives 1 and keeps it.
        int showSepCont = 0;
        //Bellen
        if (oEvent.get("phonenr") == null) {
            findViewById(R.id.actionphone).setVisibility(View.GONE);
        } else {
            showSepCont++;
            RelativeLayout lstCall = (RelativeLayout) findViewById(R.id.actionphone);
            lstCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TCAnalytics.log(InfoEvent.this, "/App/" + App.id + "/eventinfo/call", "5");
                    Actions.doCall(oEvent.get("phonenr"));
                }
            });
        }

        //Mail
        if (oEvent.get("email") == null) {
            // The outer sendmail view is the one hidden, while the click listener goes on the
            // inner actionmail layout.
            findViewById(R.id.sendmail).setVisibility(View.GONE);
        } else {
            showSepCont++;
            LinearLayout lstMail = (LinearLayout) findViewById(R.id.actionmail);
            lstMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TCAnalytics.log(InfoEvent.this, "/App/" + App.id + "/eventinfo/email", "5");
                    Actions.doMail(oEvent.get("email"));
                }
            });
        }

        //Website
        if (oEvent.get("website") == null) {
            findViewById(R.id.showwebsite).setVisibility(View.GONE);
        } else {
            showSepCont++;
            LinearLayout lstWebsite = (LinearLayout) findViewById(R.id.actionwebsite);
            ((TextView) findViewById(R.id.website)).setCompoundDrawables(
                    UI.getColorOverlay(R.drawable.icon_website, LO.actionImageOverlayColor), null, null, null);
            lstWebsite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TCAnalytics.log(InfoEvent.this, "/App/" + App.id + "/eventinfo/website", "2");

                    Actions.openWebview(oEvent.get("website"));
                }
            });
        }

        //Sponsors
        if (oEvent.get("id", "").equals(App.curEventId)) {
            LayoutInflater li = getLayoutInflater();
            List<TCObject> groups = DB.getListFromDb("sponsorgroups", "eventid", App.curEventId, "order_value");
            for (TCObject group: groups) {
                // Only groups named "main partners", compared ignoring case, are shown. Every
                // matching group that has sponsors appends its rows to the same container.
                if (!group.get("name").equalsIgnoreCase("main partners"))
                    continue;

                List<TCObject> sponsors = DB.getListFromDb("sponsors", "sponsorgroupid", group.get("id"));
                if (sponsors.size() <= 0)
                    continue;

                LinearLayout sponsorroot = (LinearLayout) findViewById(R.id.sponsorTap);
                // The sponsor separator starts hidden and becomes visible only once a matching
                // group actually has sponsors.
                findViewById(R.id.sepSponsorTap).setVisibility(View.VISIBLE);
                for (final TCObject sponsor : sponsors) {
                    LinearLayout holder = (LinearLayout) li.inflate(R.layout.cell_infoevent, null);
                    TextView tv = (TextView) holder.findViewById(R.id.text);
                    tv.setText(sponsor.get("name"));
                    tv.setTextColor(LO.textcolor);

                    Drawable img = new FastImageLoader().getDrawable(sponsor.get("image"));
                    // setCompoundDrawables draws a drawable using its bounds, so the image is
                    // fixed at 40x40 pixels before it is attached.
                    img.setBounds(0, 0, 40, 40);
                    tv.setCompoundDrawables(img, null, null, null);


                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(InfoEvent.this, SponsorDetail.class);
                            // SponsorDetail receives the sponsor's id under the "id" extra.
                            intent.putExtra("id", sponsor.get("id"));
                            startActivity(intent);
                        }
                    });

                    sponsorroot.addView(holder);
                }
            }

            // The column argument embeds an extra condition. It restricts results to metadata rows
            // whose table_value is 'event' and whose identifier equals this event's id.
            List<TCObject> metadatas = DB.getListFromDb("metadata", "table_value == 'event' AND identifier", oEvent.get("id"));
            LinearLayout metadataTap = (LinearLayout) findViewById(R.id.metadataTap);
            for (TCObject metadata : metadatas) {
                // Each metadata row gets its own separator with a fixed heading, placed directly
                // above its cell.
                Separator separator = new Separator("MAC'S KIDS CORNER");
                metadataTap.addView(separator);

                LinearLayout holder = (LinearLayout) li.inflate(R.layout.cell_infoevent, null);
                TextView tv = (TextView) holder.findViewById(R.id.text);
                tv.setText(metadata.get("value"));
                tv.setTextColor(LO.textcolor);

                Drawable img = getResources().getDrawable(R.drawable.kids);
                // The icon is given 40x53 bounds so setCompoundDrawables draws it.
                img.setBounds(0, 0, 40, 53);
                tv.setCompoundDrawables(img, null, null, null);

                // The arrow is hidden and no click listener is set, so these cells are
                // display-only.
                holder.findViewById(R.id.poiarrow).setVisibility(View.GONE);

                LinearLayout llparent = (LinearLayout) holder.findViewById(R.id.parent);
                llparent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                metadataTap.addView(holder);
            }
        }

        if (showSepCont == 0) {
            findViewById(R.id.sepCont).setVisibility(View.GONE);
        }

        // In typeid "10" mode, the header and scroller are hidden and a list is shown in their
        // place. Everything built above stays in the layout but is no longer visible.
        if (App.typeid.equals("10")) {
            findViewById(R.id.header).setVisibility(View.GONE);
            findViewById(R.id.scroller).setVisibility(View.GONE);
            UI.show(R.id.fakelistviewitems);

            // This query is not filtered by event id, so every event-level metadata row for the
            // app is listed.
            List<TCObject> metadata = DB.getQueryFromDb("SELECT * FROM metadata WHERE appid = '" + App.id + "' AND table_value = 'event'");

            final List<TCListObject2> listData = new ArrayList<TCListObject2>();
            for (TCObject tco : metadata) {

                // Each list item keeps the metadata row id so a click can reload the full row. The
                // title has its HTML stripped, and the item has no subtitles and an empty image.
                TCListObject2 tlo = new TCListObject2();
                tlo.id = tco.get("id");
                tlo.setField(R.id.text, Html.fromHtml(tco.get("key")).toString());
                tlo.setField(R.id.sub1, null);
                tlo.setField(R.id.sub2, null);
                tlo.img = "";
                tlo.celLayout = R.layout.cell_tcobject;
                listData.add(tlo);
            }

            ((ListView) findViewById(R.id.list)).setAdapter(new TCListObject2.TCListObjectAdapter2(listData));

            ((ListView) findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {

                    // The row is fetched again by id, so the click uses the current stored value
                    // rather than a copy kept in the list.
                    TCObject value = DB.getFirstObject("metadata", "id", listData.get(position).id);

                    if(value.get("value").length() > 7 && (value.get("value").startsWith("http://") || value.get("value").startsWith("https://"))) {
                        Actions.openWebview(value.get("value"), Html.fromHtml(value.get("key")).toString());
                    } else {
                        Intent i = new Intent(InfoEvent.this, Webview.class);
                        // Newlines become the escaped tag "&lt;br/&gt;". fromHtml turns that back
                        // into a literal "<br/>", so the Webview receives real line breaks.
                        i.putExtra("html", Html.fromHtml(value.get("value").replaceAll("\n", "&lt;br/&gt;")).toString());
                        i.putExtra("title", Html.fromHtml(value.get("key")));
                        startActivity(i);
                    }
                }
            });
        }

        App.typeid = tempid;
    }

    @Override
    public void onResume() {

        // The heart is shown when parentid is set and not "0"; a missing parentid defaults to "0"
        // and leaves it untouched.
        if (!oEvent.get("parentid", "0").equals("0"))
            UI.show(R.id.star);

        // Even when shown above, the heart is hidden again if the screen was opened with an
        // eventid that has more than one launchers row.
        if (getIntent().hasExtra("eventid")
                && DB.getSize("launchers", "eventid", getIntent().getStringExtra("eventid")) > 1) {
            UI.hide(R.id.star);
        }

        // The icon and the favorite flag are rebuilt from the favorites table on each resume, so
        // changes made on other screens show up when the user returns.
        if (DB.getSize("favorites", "eventid", oEvent.get("id")) == 0) {
            favorite = false;
            ((ImageView) findViewById(R.id.star)).setImageResource(R.drawable.heart_remove);
        } else {
            favorite = true;
            ((ImageView) findViewById(R.id.star)).setImageResource(R.drawable.heart_add);
        }

        super.onResume();
    }

    /**
     * Toggles the favourite state of this event. Removing happens at once. Adding shows a dialog,
     * but the icon, the flag and the database row are updated right after show() returns,
     * whichever button is pressed later.
     */
    public void star(View v) {
        ImageView img = (ImageView) v;
        if (favorite) {
            img.setImageResource(R.drawable.heart_remove);
            favorite = false;

            DB.remove("favorites", "eventid", oEvent.get("id"));
        } else {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(App.act);
            alertbox.setTitle(App.act.getString(R.string.favo_title));
            alertbox.setMessage(App.act.getString(R.string.addevent));
            // The positive button only dismisses the dialog.
            alertbox.setPositiveButton(App.act.getString(R.string.favo_pos), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            // The negative button opens PersonalProgram with the title "Favorites".
            alertbox.setNegativeButton(App.act.getString(R.string.event_show), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Intent i = new Intent(App.act, PersonalProgram.class);
                    i.putExtra("title", "Favorites");
                    App.act.startActivity(i);
                }
            });
            alertbox.show();

            img.setImageResource(R.drawable.heart_add);
            favorite = true;
            DB.write("favorites", "eventid", oEvent.get("id"));
        }
    }

    /**
     * Logs the tap, then passes the event's dates, name and description and the venue address to
     * the calendar helper. Missing name, description and address default to "".
     */
    public void save(View v) {
        TCAnalytics.log(this, "/App/" + App.id + "/eventinfo/addtocalender", "5");

        Actions.addToCalander(oEvent.get("datefrom"), oEvent.get("dateto"),
                oEvent.get("name", ""), oEvent.get("description", ""), oEventVenue.get("address", ""));
    }
}
