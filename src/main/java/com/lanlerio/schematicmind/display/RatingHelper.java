/*
 * Decides when to offer the rating prompt and builds its dialogs. The prompt shows five image
 * buttons that close it and pass a value from 1 to 5 to the activity's doRate, while its negative
 * button sets the hasRated flag. Both shouldShowRatingDialog and doNeverShowRateDialogAgain work
 * on the same preferences file, so once that flag is set the prompt is no longer offered.
 */
package com.lanlerio.schematicmind.display;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlerio.schematicmind.R;

/**
 * Helper class for rating the app
 *
 */
public class RatingHelper {

   /**
    * Each pair is a view id in the dialog layout and the rating passed to doRate when that view is
    * tapped.
    */
   private static int[][] ratingButtons = new int[][] { { R.id.rate_button_1, 1 },
         { R.id.rate_button_2, 2 }, { R.id.rate_button_3, 3 },
         { R.id.rate_button_4, 4 }, { R.id.rate_button_5, 5 } };
   
   public static boolean shouldShowRatingDialog(AbstractSchematicMindActivity activity) {
      // Get the SharedPreferences
      SharedPreferences settings = activity.getSharedPreferences(
            PreferenceConstants.PREFERENCES_TITLE, 0);
      
      // see if the user has already rated the app
      boolean hasRated = settings.getBoolean(PreferenceConstants.PREFERENCE_HAS_RATED, false);
      
      // check how many times the counter was increased
      int nrTimes = settings.getInt(PreferenceConstants.PREFERENCE_NR_TIMES, 0);
      
      // show the dialog every SHOW_RATE_FREQUENCY times
      if (!hasRated && (nrTimes % PreferenceConstants.SHOW_RATE_FREQUENCY == 0)) {
         // With a frequency of 5 this happens at counts 0, 5, 10 and so on, but not at 3, and only
         // while hasRated is unset.
         return true;
      }
      return false;
   }
   
   public static AlertDialog getRatingDialog(final AbstractSchematicMindActivity activity) {
      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // The neutral button shares this listener but only closes the dialog, so the prompt
            // can come back later.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
               doNeverShowRateDialogAgain(activity);
            }
         }
      };
      
      LinearLayout linearLayout = (LinearLayout) activity.getLayoutInflater().inflate(
            R.layout.dialog_rate, null);
      
      final AlertDialog rateDialog = new AlertDialog.Builder(activity)
         .setTitle(R.string.dialog_rating_title)
         .setIcon(R.drawable.ic_mm_launcher)
         .setView(linearLayout)
         .setNegativeButton(R.string.dialog_rating_negative_button,
               listener)
         .setNeutralButton(R.string.dialog_rating_neutral_button,
                  listener)
         .create();
      
      // rating is final so each click handler keeps its own pair; the dialog must exist before
      // this loop because the handlers dismiss it.
      for (final int[] rating : ratingButtons) {
         ImageView image = (ImageView) linearLayout
               .findViewById(rating[0]);
         image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               rateDialog.dismiss();
               activity.doRate(rating[1]);
            }
            
         });
      }
      
      return rateDialog;
   }
   
   /**
    * Do not show the rate dialog again
    */
   public static void doNeverShowRateDialogAgain(AbstractSchematicMindActivity activity) {
      SharedPreferences preferences = activity.getSharedPreferences(
            PreferenceConstants.PREFERENCES_TITLE, 0);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean(PreferenceConstants.PREFERENCE_HAS_RATED, true);
      // commit writes the flag synchronously, so a check made right after sees it.
      editor.commit();
   }
   
   public static AlertDialog.Builder createFeedbackDialog(AbstractSchematicMindActivity activity,
         DialogInterface.OnClickListener listener) {
      // Returns the builder so the caller can change it before showing; the yes and no buttons
      // share one listener, which tells them apart by the button argument.
      return new AlertDialog.Builder(activity)
         .setTitle(R.string.dialog_rating_feedback_title)
         .setIcon(R.drawable.ic_mm_launcher)
         .setMessage(R.string.dialog_rating_feedback_message)
         .setPositiveButton(R.string.dialog_button_yes,
               listener)
         .setNegativeButton(R.string.dialog_button_no,
               listener);
   }
   
}
