package com.lanlerio.schematicmind.display;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lanlerio.schematicmind.R;

/**
 * Base class of every screen: its options menu, mail, rating and links.
 */
public abstract class AbstractSchematicMindActivity extends AppCompatActivity {

	/**
	 * Ratings from this number of stars up go to the store; lower ones are asked for feedback.
	 */
	private static final int MIN_STORE_RATING = 4;

	private int menuResource;

	/**
	 * Sets the options menu that this screen inflates.
	 */
	protected void setNavigationVariables(int menuResource) {
		this.menuResource = menuResource;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (menuResource != 0) {
			getMenuInflater().inflate(menuResource, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void startActivity(Class<?> activityClass) {
		startActivity(new Intent(this, activityClass));
	}

	public void doSendEmail() {
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("mailto:" + getString(R.string.contact_email)));
		startActivity(intent);
	}

	public void doOpenWebsite(int linkResource) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(linkResource))));
	}

	/**
	 * @param stars 0 from the menu, 1 to 5 from the rating dialog
	 */
	public void doRate(int stars) {
		RatingHelper.doNeverShowRateDialogAgain(this);
		if (stars == 0 || stars >= MIN_STORE_RATING) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getPackageName())));
		} else {
			RatingHelper.createFeedbackDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						doSendEmail();
					}
				}
			}).show();
		}
	}
}
