package com.belberen.yogachallengeapp;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part: Robolectric's system does nothing when an activity navigates up, where a phone
 * closes the activity and brings its parent to the front. This does the same, so that a test sees
 * the parent started and the activity finishing.
 */
@Implements(Activity.class)
public class ShadowNavigateUp extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        activity.startActivity(upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
        return true;
    }
}
