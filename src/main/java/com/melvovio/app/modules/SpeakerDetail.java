/*
 * Shows one speaker, found in the speakers table by the "id" extra: photo, name, company,
 * description, and tappable cells added in order for phone, email and the speaker's sessions. The
 * phone and email cells run Actions and log an analytics event. The sessions cell appears only
 * when speaker_session links this speaker to a session, and it opens SessionsPerSeparator filtered
 * by speakerid.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.views.Cell;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.List;

public class SpeakerDetail extends TCActivity {
	@Override
	  protected void onCreate(Bundle b) {
	    setContentView(R.layout.speaker_detail);
	    super.onCreate(b);
	    
	    final String id = getIntent().getStringExtra("id");
	    final TCObject speaker = DB.getFirstObject("speakers", "id", id);
	    
	    TCAnalytics.log(this, "/App/"+ App.id+ "/speakers/detail/"+id,"2");
		
	    ImageView icon = (ImageView) findViewById(R.id.icon);
	    // The icon is hidden when there is no imageurl, and the image is loaded only when the url
	    // is not null.
	    if(!speaker.has("imageurl"))
	        icon.setVisibility(View.GONE);
	    
	    TextView name = (TextView) findViewById(R.id.name);
	    TextView function = (TextView) findViewById(R.id.function);
	    TextView description = (TextView) findViewById(R.id.description);
	    
	    FastImageLoader il = new FastImageLoader();
	    
	    if(speaker.get("imageurl") != null) 
	    	il.DisplayImage(speaker.get("imageurl"), icon);
	    	
	    // Any field whose value is null keeps the text from the layout.
	    if(speaker.get("name") != null) 
	        name.setText(speaker.get("name"));
	    if(speaker.get("company") != null) 
	        function.setText(speaker.get("company"));
	    if(speaker.get("description") != null) 
	        description.setText(speaker.get("description"));

	    if(speaker.get("telephone")!=null) {
	    	// Each contact cell logs its own analytics path, ending in /call or /email, when
	    	// tapped.
	    	Cell c = UI.addCell(speaker.get("telephone"), new View.OnClickListener() {public void onClick(View v) {
	    		Actions.doCall(speaker.get("telephone"));
	    		TCAnalytics.log(SpeakerDetail.this, "/App/"+ App.id+ "/speakers/detail/"+id+"/call","5");
	    	}}, R.drawable.icon_phone_black);
	    	c.setBackgroundDrawable(getResources().getDrawable(R.drawable.border));
		}
	    if(speaker.get("email")!=null) {
	        Cell c = UI.addCell(speaker.get("email"), new View.OnClickListener() {public void onClick(View v) {
	    		Actions.doMail(speaker.get("email"));
	    		TCAnalytics.log(SpeakerDetail.this, "/App/"+ App.id+ "/speakers/detail/"+id+"/email","5");
	    	}}, R.drawable.icon_email_black);
	        c.setBackgroundDrawable(getResources().getDrawable(R.drawable.border));
	    }
	    // Joins sessions to speaker_session for this speaker; quotes are doubled for the SQL
	    // literal, and String.valueOf turns a null id into "null".
	    List<TCObject>sessions = DB.getQueryFromDb("SELECT * FROM sessions INNER JOIN speaker_session ON sessions.id == speaker_session.sessionid WHERE speaker_session.speakerid == '"+String.valueOf(id).replace("'", "''")+"'");
	    if(sessions.size() >0){
	    	Cell c = (UI.addCell(getString(R.string.showsessions),new View.OnClickListener() {
              public void onClick(View v) {
                   // viewtype is passed as false and speakerid carries this speaker's id, for
                   // SessionsPerSeparator to read.
                   Intent intent = new Intent(SpeakerDetail.this, SessionsPerSeparator.class);
                   intent.putExtra("title", speaker.get("name","img"));
                   intent.putExtra("viewtype", false); 
                   intent.putExtra("speakerid", id);                      
                   startActivity(intent);
              }
              
       }, UI.getColorOverlay(R.drawable.icon_session, LO.actionImageOverlayColor)));
       c.setBackgroundResource(R.drawable.border);
       
       // Full width with a 10 px top margin that sets the sessions cell apart from the contact
       // cells.
       LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
       lp.setMargins(0, 10, 0, 0);
       c.setLayoutParams(lp);
	    }
	}
}
