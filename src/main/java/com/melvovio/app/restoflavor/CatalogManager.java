/*
 * Hosts the Catalog screen as the group's first child, id "0", titled "Catalog" unless the
 * incoming intent carries its own title; an incoming id extra is passed through too.
 */
package com.melvovio.app.restoflavor;

import android.content.Intent;
import android.os.Bundle;

import com.melvovio.app.TCActivityGroup;
import com.melvovio.app.restoflavor.modules.Catalog;

public class CatalogManager extends TCActivityGroup {	

	@Override
  	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = new Intent(this, Catalog.class);
		intent.putExtra("title","Catalog");
		
		if(getIntent().hasExtra("id")) intent.putExtra("id",getIntent().getStringExtra("id"));
		if(getIntent().hasExtra("title")) intent.putExtra("title",getIntent().getStringExtra("title"));
		
		startChildActivity("0", intent);
	}	
}
