/*
 * Runs exactly the same steps as the session-detail notification entry: it opens the database,
 * loads layout settings and images, then forwards the "id" extra to SessionDetail and finishes.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;

public class NotificationToSplash extends TCActivity {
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
