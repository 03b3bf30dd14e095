/*
 * Interstitial screen that shows the "launcherBackground" image from the "appearance" table.
 * Fifteen seconds later it starts the Intent passed in the "intent" extra and closes itself. The
 * skip button does the same at once.
 */
package com.melvovio.app.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.images.FastImageLoader;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Advertisement extends Activity {
    ScheduledExecutorService exec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.advertisment);
        super.onCreate(savedInstanceState);

        final Intent intent = (Intent) getIntent().getParcelableExtra("intent");

        String imgurl = DB.getFirstObject("appearance", "controlname", "launcherBackground").get("value");
        int delay = 15;

        new FastImageLoader().DisplayImage(imgurl, (ImageView) findViewById(R.id.icon));

        // A single worker thread holds the one delayed task; skip calls shutdownNow to cancel it,
        // so a skip before the delay ends does not open the target twice.
        exec = Executors.newSingleThreadScheduledExecutor();
        exec.schedule(new Runnable() {
            public void run() {
                startActivity(intent);
                finish();
            }
        }, delay, TimeUnit.SECONDS);
    }

    public void skip(View v) {
        exec.shutdownNow();
        Intent intent = (Intent) getIntent().getParcelableExtra("intent");

        startActivity(intent);
        finish();

    }
}
