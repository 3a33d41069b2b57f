package com.belberen.yogachallengeapp.model;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belberen.yogachallengeapp.AppStart;
import com.belberen.yogachallengeapp.R;
import com.belberen.yogachallengeapp.utils.MusicPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppStart.mediaPlays();
    }

    @Test
    public void homeScreenPlaysMenuMusicWithItsSnackbar() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MusicPlayer.isMusicPlaying());
        View content = activity.findViewById(android.R.id.content);
        assertEquals("Green Orbs - Bike Rides",
                ((TextView) content.findViewById(R.id.snackbar_text)).getText().toString());
        TextView action = content.findViewById(R.id.snackbar_action);
        assertEquals("Download", action.getText().toString());
        action.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.youtube.com/audiolibrary_download?vid=660074540a46dfab", link.getDataString());

        controller.pause();
        assertFalse(MusicPlayer.isMusicPlaying());
        controller.resume();
        assertTrue(MusicPlayer.isMusicPlaying());
    }
}
