/*
 * Hosts the restoflavor Info screen as the group's first child, id "0", with the fixed title
 * "Info".
 */
package com.melvovio.app.restoflavor;

import android.content.Intent;
import android.os.Bundle;

import com.melvovio.app.TCActivityGroup;
import com.melvovio.app.restoflavor.modules.Info;

public class InfoManager extends TCActivityGroup {

	@Override
  	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = new Intent(this, Info.class);
		intent.putExtra("title","Info");
		
		startChildActivity("0", intent);
	}	
}
