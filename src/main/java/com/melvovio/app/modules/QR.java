package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.IntentIntegrator;

public class QR extends TCActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tclauncher);
		super.onCreate(savedInstanceState);
		
		IntentIntegrator.initiateScan(this);
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * Last scan result, kept so doAdd can read it after onActivityResult returns.
	 */
	Intent data;
	
	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
		switch ( requestCode ) {
			// request code of the scan started in onCreate
			case 0x0BA7C0DE:
				if(data != null){
					
					this.data = data;
					
					String result = data.getStringExtra("SCAN_RESULT");
					if(!result.startsWith("http://") && !result.startsWith("https://")){
						Toast.makeText(App.act, getString(R.string.badqr), Toast.LENGTH_SHORT).show();
					}else{
						Actions.openWebview(result);
					}
				}
				
				break;
			default:
		}
		
		// Runs for every request code, including a scan that returned no data, so the screen does
		// not stay open after a scan.
		onBackPressed();
	}
	
	/**
	 * Needs data stored by an earlier result; the positive button calls onBackPressed on App.act,
	 * and the negative opens Favorites tagged "confbag" and finishes this screen.
	 */
	public void doAdd(){
		String result = data.getStringExtra("SCAN_RESULT");
		DB.addConfBag("eventid", App.curEventId, result);
		
		new AlertDialog.Builder(this)
        .setMessage(getString(R.string.conf_added))
        .setTitle(getString(R.string.conf_title))
        .setPositiveButton(R.string.conf_pos, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
               App.act.onBackPressed();
            }
        })
        .setNegativeButton(R.string.conf_neg, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                Intent i = new Intent(getApplicationContext(), Favorites.class);
                i.putExtra("tag", "confbag");
                startActivity(i);
            	finish();
            }
        })
        .show();
	}
	
}
