/*
 * Builds an information screen from the first row of the app table as a column of cells added
 * through UI.addCell in call order. Address, telephone, website and email cells start navigation,
 * a call, a web view or mail when tapped, an info cell appears only when the row has info, and a
 * last cell opens the about page in a web view.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;

public class InfoApp extends TCActivity {

    TCObject o;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.infoapp);
        super.onCreate(savedInstanceState);

        // Kept in a field so the click listeners read the current values when tapped.
        o = DB.getFirstObject("app");

        UI.addCell(o.get("address"), new View.OnClickListener() {@Override public void onClick(View v) {Actions.doNavigate(o.get("address"));}}, R.drawable.icon_navigate_black);
        if (o.has("info")) {
            // Strips only these literal markups: "<p>Open <strong>daily</strong>&hellip;</p>"
            // becomes "Open daily...", while other tags stay. A null listener is passed for this
            // cell.
            UI.addCell(o.get("info").replace("&hellip;", "...").replace("<p>", "").replace("</p>", "").replace("<strong>", "").replace("</strong>", ""), null, R.drawable.icon_attachment_black);
        }
        UI.addCell(o.get("telephone"), new View.OnClickListener() {@Override public void onClick(View v) {Actions.doCall(o.get("telephone"));}}, R.drawable.icon_phone_black);
        UI.addCell(o.get("website"), new View.OnClickListener() {@Override public void onClick(View v) {Actions.openWebview(o.get("website"));}}, R.drawable.icon_website_black);
        UI.addCell(o.get("email"), new View.OnClickListener() {@Override public void onClick(View v) {Actions.doMail(o.get("email"));}}, R.drawable.icon_email_black);

        UI.addCell(getString(R.string.abouttap), new View.OnClickListener() {@Override public void onClick(View v) {
            Intent i = new Intent(App.act, Webview.class);
            // Passes the noscroll flag and the page address to Webview.
            i.putExtra("noscroll", true);
            i.putExtra("url", "http://vendor.example/aboutus/mobile");
            startActivity(i);
        }}, R.drawable.icon_tc);
    }

}
