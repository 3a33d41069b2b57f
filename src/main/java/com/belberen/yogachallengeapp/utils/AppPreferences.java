/*
 * Keeps a play count and a rating-reminder flag in static fields and mirrors each change to the
 * default SharedPreferences under the keys PLAYS_COUNT and REMIND_RATING. The load methods copy
 * stored values into the fields, while the setters and incrementPlaysCount change the field first
 * and then persist it with apply, which writes in the background. Call the load methods before
 * incrementPlaysCount or shouldShowRatingDialog, since both start from the fields.
 */
package com.belberen.yogachallengeapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belberen.yogachallengeapp.R;

public final class AppPreferences {
    private static Integer  playsCount = 0;
    private static Boolean  remindRating = true;

    public static void loadPlaysCount (Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, the same as the field's starting value.
        playsCount = sharedPreferences.getInt("PLAYS_COUNT",0);
    }

    public static void incrementPlaysCount (Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Increments the cached value, so without an earlier loadPlaysCount a stored count of 7
        // would be overwritten with 1.
        playsCount++;
        editor.putInt("PLAYS_COUNT",playsCount);
        editor.apply();
    }

    public static void loadRemindRating (Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as true, so reminders stay on until turned off.
        remindRating = sharedPreferences.getBoolean("REMIND_RATING",true);
    }

    public static void  setRemindRating (Boolean value,Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        remindRating = value;
        editor.putBoolean("REMIND_RATING",value);
        editor.apply();
    }

    public static void setPlaysCount (Integer value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        playsCount = value;
        editor.putInt("PLAYS_COUNT", playsCount);
        editor.apply();
    }

    /**
     * Uses only the in-memory values: reminders on, and the count compared with the
     * rate_dialog_every resource.
     */
    public static boolean shouldShowRatingDialog (Context context) {
        return remindRating && playsCount >= context.getResources().getInteger(R.integer.rate_dialog_every);
    }
}
