/*
 * Note editor. With an "id" extra it loads that note's text, and save writes the edited text back
 * to that row. With "table" and "value" extras, save writes a notes row whose column named by
 * "table" holds "value", along with the text and an id. When all three extras are present both
 * writes run, and the screen closes after save.
 */
package com.melvovio.app.modules;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;

public class AddNote extends TCActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.addnote);
		super.onCreate(savedInstanceState);
		
		UI.show(R.id.save);
		
		if(getIntent().hasExtra("id"))
		{
			TCObject tco = DB.getObject("notes", "id", getIntent().getStringExtra("id"));
			EditText et = (EditText) findViewById(R.id.text);
			et.setText(tco.get("text"));
			// Puts the cursor after the last character so typing continues the note.
			et.setSelection(et.getText().length());
			
		}

    };
    
    public void save(View v) {
    	if(getIntent().hasExtra("table") && getIntent().hasExtra("value"))
    	{
	    	ContentValues cv = new ContentValues();
	    	if(getIntent().hasExtra("id"))
	    		cv.put("id", getIntent().getStringExtra("id"));
	    	else
	    		cv.put("id", System.currentTimeMillis());
	    	cv.put(getIntent().getStringExtra("table"), getIntent().getStringExtra("value"));
	    	cv.put("text", ((TextView) findViewById(R.id.text)).getText().toString());
	    	DB.write("notes", cv);
    	}
    	if(getIntent().hasExtra("id"))
    	{
    		ContentValues cv = new ContentValues();
    		cv.put("text", ((TextView) findViewById(R.id.text)).getText().toString());
    		// The id is quoted by sqlEscapeString so it matches as a string literal in the where
    		// clause.
    		DB.update("notes", cv, "id == " + DatabaseUtils.sqlEscapeString(getIntent().getStringExtra("id")));
    	}
    	finish();
    }

}
