/*
 * Turns a fixed HTML snippet into UI rows by peeling tags off its front: each h2 becomes a
 * separator through UI.addSep, and each h3 or p becomes a cell through UI.addCell.
 */
package com.melvovio.app.modules;

import android.os.Bundle;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.UI;

public class HtmlParser extends TCActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.container);

		
		String html = "<h2>From E34 / A21</h2><h3>+ From Antwerpen,</h3><p>take exit 24 'TURNHOUT-CENTRUM' and follow Kasterlee, Geel, Meerhout or take exit 22 'GIERLE' and follow Tielen, Lichtaart, Geel, Meerhout.</p>";
		
		// Each pass can consume one h2, h3 and p in that order, and 30 passes cap the work; once
		// no known tag leads the string, the remaining passes do nothing.
		for(int i = 0; i < 30; i++){
			if(html.startsWith("<h2>")){
				int pos = html.indexOf("</h2>");
				// For "<h2>From E34 / A21</h2>", skipping the 4-character opening tag yields "From
				// E34 / A21", and pos+5 then drops "</h2>".
				UI.addSep(html.substring(4, pos));

				html = html.substring(pos+5);
			}
			if(html.startsWith("<h3>")){
				int pos = html.indexOf("</h3>");
				UI.addCell(html.substring(4, pos), null, 0);

				html = html.substring(pos+5);				
			}
			if(html.startsWith("<p>")){
				int pos = html.indexOf("</p>");
				UI.addCell(html.substring(3, pos), null, 0);
	
				html = html.substring(pos+4);
			}

		}
	}
}
