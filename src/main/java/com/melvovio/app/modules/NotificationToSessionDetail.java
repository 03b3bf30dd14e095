/*
 * Shows the splash layout while it opens the database and loads layout settings and images. It
 * then starts SessionDetail with the incoming "id" and the title "DETAIL". It finishes itself so
 * it does not remain on the back stack.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;

public class NotificationToSessionDetail extends TCActivity {
    public void onCreate(Bundle savedInstanceState) {	
    	setContentView(R.layout.splash);
		super.onCreate(savedInstanceState);
		
		DB.openDataBase();
		LO.SetLO();
		LO.downloadImages();
		
        Intent i	= new Intent(this,SessionDetail.class);
        i.putExtra("id", getIntent().getStringExtra("id"));
        i.putExtra("title", "DETAIL");
        startActivity(i);
        finish();
    }
}
