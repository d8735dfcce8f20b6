/*
 * Shows the help screen without a title bar, with a clickable document link. The link's text and
 * its region-specific target are built from string resources and rendered as HTML.
 */
package com.LorroRio.Shift_Light_Pro;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

public class HelpInfo extends Activity {
	
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
	
Resources r;
r = getResources();
		// The window feature must be requested before setContentView, or the framework rejects it.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.helpinfo);
	
		
		TextView link=findViewById(R.id.link);
		 // The resource strings are joined into one HTML fragment, so the link text comes from one
		 // resource and the document name from the region resource.
		 link.setText(Html.fromHtml(r.getString(R.string.HelpStr11) + " <a href='http://www.product-docs.example/docs/" + r.getString(R.string.HelpRegion) + ".pdf'>"+ r.getString(R.string.HelpStr12) +"</a>")); 
		 link.setClickable(true);
		 // Without LinkMovementMethod the anchor renders as styled text but does not respond to
		 // taps.
		 link.setMovementMethod(LinkMovementMethod.getInstance());

	}
}
