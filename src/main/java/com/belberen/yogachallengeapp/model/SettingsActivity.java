package com.belberen.yogachallengeapp.model;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.belberen.yogachallengeapp.R;

/**
 * The game settings: auto jump, show pose name and music mode, stored under the keys GameActivity
 * reads.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
