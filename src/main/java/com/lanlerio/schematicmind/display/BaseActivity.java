package com.lanlerio.schematicmind.display;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlerio.schematicmind.display.others.PurchaseClickListener;

/**
 * Base of the store screen: its options menu, the app's fonts on its texts, and the premium state
 * it hands back to the screen that started it.
 */
public abstract class BaseActivity extends AbstractSimpleActivity {

	protected void setMenuResource(int menuResource) {
		setNavigationVariables(menuResource);
	}

	/**
	 * ITEM_STYLE: each id names a TextView, which gets the normal font. CONTAINER_STYLE: each id
	 * names a ViewGroup, whose TextViews get the light font.
	 */
	protected void applyToViews(int[] ids, int style) {
		for (int id : ids) {
			View view = findViewById(id);
			if (style == PurchaseClickListener.CONTAINER_STYLE) {
				ViewGroup container = (ViewGroup) view;
				for (int i = 0; i < container.getChildCount(); i++) {
					if (container.getChildAt(i) instanceof TextView) {
						((TextView) container.getChildAt(i)).setTypeface(displayUtils.small);
					}
				}
			} else {
				((TextView) view).setTypeface(displayUtils.normal);
			}
		}
	}

	/** Tells the screen that started this one whether premium is held. */
	protected void updatePremiumState(boolean premium) {
		setResult(premium ? RESULT_OK : RESULT_CANCELED);
	}
}
