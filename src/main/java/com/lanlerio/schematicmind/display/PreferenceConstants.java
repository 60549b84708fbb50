package com.lanlerio.schematicmind.display;

/**
 * Constants for preferences entries.
 */
public class PreferenceConstants {

   /**
    * Name of the SharedPreferences file read and written by RatingHelper.
    */
   public final static String PREFERENCES_TITLE = "SchematicMind";

   public static final String PREFERENCE_INSTALL_DATE = "installDate";
   
   public static final String PREFERENCE_NR_TIMES = "nrTimes";

   /**
    * The rating dialog is offered when the counter is a multiple of this, including 0.
    */
   public static final int SHOW_RATE_FREQUENCY = 5;
   
   public static final String PREFERENCE_HAS_RATED = "hasRated";
   
   public final static String PREFERENCE_TIME_SINCE_LAST_DIALOG_KEY = "prefTimeSinceLastDialog";
   
   // the min time in ms between two dialogs is five minutes
   public final static long MIN_TIME_BETWEEN_DIALOGS = 1000l * 60l * 5l;

}
