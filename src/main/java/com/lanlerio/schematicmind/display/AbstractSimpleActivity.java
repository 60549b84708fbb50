/*
 * Base for plain screens that share the up button, the contact and rate menu entries, and the app
 * fonts.
 */
package com.lanlerio.schematicmind.display;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.lanlerio.schematicmind.R;

/** 
 * This is the base class for simple activities
 */
public abstract class AbstractSimpleActivity extends AbstractSchematicMindActivity {
	protected DisplayUtils displayUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before a subclass sets its content view.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		displayUtils = new DisplayUtils(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_contact:
			doSendEmail();
			break;
		case R.id.menu_rate:
			// Zero is passed here, while the rating dialog passes one to five.
			doRate(0);
			break;
		}
		// Every item still reaches the parent handler, including the two handled above.
		return super.onOptionsItemSelected(item);
	}
	
	protected void setTypeface(int[] ids, Typeface typeFace) {
		for (int id : ids) {
			// Each id must name a TextView in the current layout, or the cast or the call fails.
			TextView tv = (TextView) findViewById(id);
			tv.setTypeface(typeFace);
		}
	}
	
}
