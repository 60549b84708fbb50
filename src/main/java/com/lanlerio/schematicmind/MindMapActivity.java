/*
 * Start screen listing the stored mind maps from database, with a New Map header row at list
 * position 0, so every later position maps to trees at position minus one. Tapping opens a map in
 * the editor activity, and long-pressing offers view, rename, icon, export and delete; each change
 * saves and then reloads the list through displayUI. Launches are counted in shared preferences.
 * The first launch imports the bundled maps, and every fifth launch offers a rating dialog until
 * the user has rated. Whether ads show is decided once and stored, and dialog holds the open
 * dialog so onPause and onDestroy can dismiss it.
 */
package com.lanlerio.schematicmind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanlerio.schematicmind.display.AbstractMindMapActivity;
import com.lanlerio.schematicmind.display.RatingHelper;
import com.lanlerio.schematicmind.display.mindmap.dialogs.IconAdapter;
import com.lanlerio.schematicmind.display.others.HelpActivity;
import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.MindMapList;
import com.lanlerio.schematicmind.domain.MindMapThumbnail;
import com.lanlerio.schematicmind.domain.utils.DomainUtils;
import com.lanlerio.schematicmind.io.Exporter;
import com.lanlerio.schematicmind.io.Importer;
import com.lanlerio.schematicmind.io.LegacyImporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class MindMapActivity extends AbstractMindMapActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String showAdsKey = "SHOW_ADS"; // appOftheDay
	private static final String defaultIcon = "ic_mm_lightbulb";

	
	AdView adView;
	/**
	 * Thumbnails in list order, replaced on every displayUI call; the int indices used by the menu
	 * handlers point into this list.
	 */
	List<MindMapThumbnail> trees;
	LinkedList<String> names;
	ListView lv;
	Dialog dialog;
	String[] icons;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		lv = (ListView) findViewById(R.id.listView);

		View topView = getLayoutInflater().inflate(R.layout.tree_listitem, lv,
				false);

		ImageView ti = (ImageView) topView.findViewById(R.id.tree_icon);
		TextView tv = (TextView) topView.findViewById(R.id.tree_name);
		tv.setText("New Map");
		tv.setTypeface(null, Typeface.BOLD);
		ti.setImageResource(R.drawable.ic_mm_plus);

		// Added as a header, so it takes position 0 and shifts every map by one.
		lv.addHeaderView(topView);

		icons = getResources().getStringArray(R.array.icons);

		displayUI();
		usedTimes();
		showAds();
	}

	private void showAds() {
		boolean showAds;
		SharedPreferences settings = getSharedPreferences("SchematicMind", 0);
		// The decision is computed only on the first launch and then read back, so whatever was
		// stored stays in force on every later launch.
		if (!settings.contains(showAdsKey)) {
			showAds = shouldShowAds();
			if (!showAds)
				displayAppOfTheDayMessage();
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(showAdsKey, showAds);
			editor.commit();
		} else {
			showAds = settings.getBoolean(showAdsKey, false);
		}
		adView = (AdView) this.findViewById(R.id.adViewMain);
		if (showAds && isGooglePlayServicesAvaliable()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			// With no ads, the view is removed from its layout and the field is cleared, so the
			// lifecycle methods skip it.
			LinearLayout parentView = (LinearLayout) adView.getParent();
			if (parentView != null)
				parentView.removeView(adView);
			adView = null;
		}

	}

	/**
	 * Returns true only when the availability check reports SUCCESS.
	 */
	private boolean isGooglePlayServicesAvaliable() {
		boolean ret = false;
		int reason = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (reason != ConnectionResult.SUCCESS)
			GooglePlayServicesUtil.getErrorDialog(reason, this, 0);
		if (reason == ConnectionResult.SUCCESS)
			ret = true;
		return ret;
	}

	private boolean shouldShowAds() {
		// The bounds are times in GMT+2.
		TimeZone timeZone = TimeZone.getTimeZone("GMT+02:00"); 
		Calendar appOfTheDayStart = Calendar.getInstance(timeZone);
		appOfTheDayStart.set(2014, Calendar.AUGUST, 26, 11, 00);
		Calendar appOfTheDayStop = Calendar.getInstance(timeZone);
		appOfTheDayStop.set(2014, Calendar.AUGUST, 28, 19, 00);
		Calendar now = Calendar.getInstance(timeZone);
		// Both bounds are exclusive; inside the window ads are off, and outside it they are on.
		if (now.after(appOfTheDayStart) && now.before(appOfTheDayStop))
			return false;
		return true;
	}

	private void displayAppOfTheDayMessage() {
		new AlertDialog.Builder(this).setNeutralButton("Ok", null).setTitle(
				"App of the Day").setMessage(
				"All ads have been permanently disabled, thanks to App of the Day").show();
	}

	private void usedTimes() {
		final SharedPreferences settings = getSharedPreferences(
				"SchematicMind", 0);
		final SharedPreferences.Editor editor = settings.edit();
		// A missing counter marks the first launch: the bundled maps are imported and the list is
		// refreshed so they appear at once.
		if (!settings.contains("nrTimes")) {
			editor.putInt("nrTimes", 1);
			editor.putBoolean("hasRated", false);
			new LegacyImporter(MindMapActivity.this).importMindMapsFromAssets(database);
			displayUI();
		} else {
			int nrTimes = settings.getInt("nrTimes", 0);
			boolean hasRated = settings.getBoolean("hasRated", false);
			nrTimes += 1;
			editor.putInt("nrTimes", nrTimes);
			if (!hasRated) {
				// Worked case: a stored count of 4 becomes 5 and the dialog is shown, while 5
				// becomes 6 and it is not. Once hasRated is true the prompt never appears.
				if (nrTimes % 5 == 0) {
					// Stars, "later" and "never" are RatingHelper's; "never" stops the prompt.
					dialog = RatingHelper.getRatingDialog(this);
					dialog.setOwnerActivity(this);
					dialog.show();
				}
			}
		}
		if (!settings.contains("installDate")) {
			// Written only once; the time in milliseconds is stored as a float.
			editor.putFloat("installDate", new Date().getTime());
		}
		// Persists the counter and install date.
		editor.commit();
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();
		// Closed whenever the screen goes to the background; onResume reloads the list through it.
		database.closeDatabase();
		// Dismissing may throw if the dialog's window is already gone; any exception is ignored so
		// the lifecycle call still completes.
		try {
			if (dialog != null)
				dialog.dismiss();
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (adView != null)
			adView.resume();
		super.onResume();
		// The database reopens on its next use. The list is reloaded because trees may have changed
		// while another activity was in front.
		displayUI();
	}

	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();
		database.closeDatabase();
		try {
			if (dialog != null)
				dialog.dismiss();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Asks for a title, saves a new map built from it and opens that map straight away in the
	 * editor. The map's id is read only after saveMindMap.
	 */
	private void createTree() {
		AlertDialog.Builder getRootText = new AlertDialog.Builder(this);
		getRootText.setTitle("Title of the map:");
		getRootText.setIcon(0);
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		getRootText.setView(input);
		getRootText.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						MindMap mindMap;
						String rootText = input.getText().toString();
						// Titles are cut to 100 characters.
						if (rootText.length() > 100) {
							mindMap = DomainUtils.createNewMindMap(rootText.substring(0, 100));
						} else {
							mindMap = DomainUtils.createNewMindMap(rootText);
						}
						database.saveMindMap(mindMap);
						editTree(mindMap.getId());
					}
				});
		getRootText.setNegativeButton("Cancel", null);
		dialog = getRootText.create();
		// Keeps the keyboard open as soon as the dialog appears.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.setOwnerActivity(this);
		dialog.show();
	}

	private void editTree(long id) {
		// The fully qualified name is needed because the editor activity shares this class's
		// simple name; it receives the map id under the key id.
		Intent intent = new Intent(this, com.lanlerio.schematicmind.display.mindmap.MindMapActivity.class);
		Bundle b = new Bundle();
		// Closed before leaving. It reopens on its next use.
		database.closeDatabase();

		b.putLong("id", id);

		intent.putExtras(b);
		startActivity(intent);
	}

	private void displayUI() {
		// Builds a new adapter from a fresh query each time, so the list and trees always match
		// after any change.
		trees = database.loadAllMindMaps();
		TreeAdapter adapter = new TreeAdapter(getApplicationContext(),
				R.layout.tree_listitem, trees);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
	}

	/**
	 * id is a position in trees, not a stored map id.
	 */
	private void deleteTree(int id) {
		database.deleteMindMap(trees.get(id));
		displayUI();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Position 0 is the New Map header; for example, position 3 opens trees.get(2).
		if (position == 0)
			createTree();
		else
			editTree(trees.get(position - 1).getId());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// Long-pressing the header does nothing. Returning true consumes the press, so no normal
		// click follows.
		if (position != 0) {
			CharSequence[] items = new CharSequence[5];
			final int ID = position - 1;
			items[0] = "View";
			items[1] = "Edit Name";
			items[2] = "Change icon";
			items[3] = "Export";
			items[4] = "Delete";
			AlertDialog.Builder showTreeDialog = new AlertDialog.Builder(this);
			showTreeDialog.setTitle("Please choose an option:");
			showTreeDialog.setIcon(0);
			showTreeDialog.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int item) {
					if (item == 0)
						editTree(trees.get(ID).getId());
					else if (item == 1)
						editTreeText(ID);
					else if (item == 2)
						editTreeIcon(ID);
					else if (item == 3)
						exportTree(ID, false);
					else if (item == 4)
						deleteTree(ID);
				}
			});
			showTreeDialog.show();
		}
		return true;
	}

	/**
	 * treeID is an index into trees and is ignored when allTrees is set. The file is written to
	 * the cache and handed to the share chooser.
	 */
	private void exportTree(final int treeID, final boolean allTrees) {
		if (allTrees) {
			// Each thumbnail only identifies its map; the full map is loaded by id before export.
			List<MindMap> mindMaps = new ArrayList<>();
			for (MindMapThumbnail tree : trees)
				mindMaps.add(database.loadMindMap(tree.getId()));
			Exporter.exportMindMapList(this, new MindMapList(mindMaps));
		} else {
			Exporter.exportMindMap(this, database.loadMindMap(trees.get(treeID).getId()));
		}
	}

	/**
	 * treeID is a position in trees; the icon grid's position is used directly as an index into
	 * icons.
	 */
	private void editTreeIcon(int treeID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Icon");
		builder.setIcon(0);
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.dialog_icon, null);
		GridView gridView = (GridView) layout.findViewById(R.id.dialogIcon);
		gridView.setAdapter(new IconAdapter(this));
		builder.setView(layout);
		builder.setNegativeButton("Cancel", null);
		final AlertDialog dialog = builder.create();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				trees.get(treeID).setIcon(icons[position]);
				database.saveMindMap(trees.get(treeID));
				displayUI();
				dialog.dismiss();
			}
		});
		// The local dialog shadows the field and is copied into it, so onPause and onDestroy can
		// dismiss it.
		this.dialog = dialog;
		dialog.show();
	}

	
	private void editTreeText(int id) {
		AlertDialog.Builder getRootText = new AlertDialog.Builder(this);
		getRootText.setIcon(0);
		getRootText.setTitle("Title of the map:");
		final EditText input = new EditText(this);
		input.setText(trees.get(id).getName());
		// Puts the cursor after the current name.
		input.setSelection(input.getText().length());
		getRootText.setView(input);
		getRootText.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						String rootText = input.getText().toString();
						// Names are cut to the same 100-character limit as in createTree.
						if (rootText.length() > 100)
							trees.get(id).setName(rootText.substring(0, 100));
						else
							trees.get(id).setName(rootText);
						database.saveMindMap(trees.get(id));
						displayUI();
					}
				});
		getRootText.setNegativeButton("Cancel", null);
		dialog = getRootText.create();
		dialog.setOwnerActivity(this);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_new) {
			createTree();
		} else if (item.getItemId() == R.id.menu_help) {
			startActivity(HelpActivity.class);
		} else if (item.getItemId() == R.id.menu_import) {
			importTree();
		} else if (item.getItemId() == R.id.menu_export) {
			// The index 0 is ignored because allTrees is true.
			exportTree(0, true);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.start, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void importTree() {
		AlertDialog.Builder getTargetFile = new AlertDialog.Builder(this);
		getTargetFile.setIcon(0);
		getTargetFile.setTitle("Please specify target file:");
		final EditText input = new EditText(this);
		final File externalDir = Environment.getExternalStorageDirectory();
		// The suggested path is a fixed file name in the root of external storage.
		input.setText(externalDir + "/schematicMind.xml");
		input.setSelection(input.getText().length());
		getTargetFile.setView(input);
		getTargetFile.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// An earlier version's .xml export goes to LegacyImporter, anything else is
						// this program's own export. On failure the importer shows an error.
						File file = new File(input.getText().toString());
						if (file.getName().endsWith(".xml"))
							new LegacyImporter(MindMapActivity.this).ImportFile(database, file);
						else
							new Importer(MindMapActivity.this).importFile(database, file);
						// Runs after either importer returns, so the list is refreshed whether or
						// not the import succeeded.
						displayUI();
					}
				});
		getTargetFile.setNegativeButton("Cancel", null);
		dialog = getTargetFile.create();
		dialog.setOwnerActivity(this);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
	}

}
