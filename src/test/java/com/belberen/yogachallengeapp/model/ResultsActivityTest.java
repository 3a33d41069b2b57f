/*
 * Robolectric tests of the end-of-game results screen. start() builds its intent from up to four
 * one-player poses and a done flag per round. The screen then loads rounds off the main thread and
 * reveals them one at a time before showing a medal, so tests wait with until(), which sleeps and
 * idles the main looper until a condition holds. The tests cover reveal timing, skipping by button
 * or back, medals by share of rounds done, the round detail dialog, navigation home, gallery
 * permissions and the landscape layout. ShadowNavigateUp is installed for every test.
 */
package com.belberen.yogachallengeapp.model;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belberen.yogachallengeapp.AppStart;
import com.belberen.yogachallengeapp.R;
import com.belberen.yogachallengeapp.ShadowNavigateUp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNavigateUp.class)
public class ResultsActivityTest {
    /**
     * Set by each start() call, so the helpers and the rotation test reach the activity built
     * last.
     */
    ActivityController<ResultsActivity> controller;
    ResultsActivity results;

    @Before
    public void setUp() {
        // Runs before every test method, ahead of building any activity.
        AppStart.mediaPlays();
    }

    /** A game's end: round i showed the i-th one-player pose and was done as given. */
    private ResultsActivity start(Boolean... done) {
        // Round i uses the i-th of four pose names, so more than four flags would overrun the
        // entries array. start(true, false), for example, sends the drawable and string ids of
        // tree and warrior, with flags true and false.
        Object[] poses = new Object[done.length], names = new Object[done.length];
        String[] entries = {"tree", "warrior", "mountain", "cobra"};
        for (int i = 0; i < done.length; i++) {
            String entry = "img_yoga_pose_1p_" + entries[i];
            // getIdentifier looks ids up by resource name; a missing name gives 0 rather than an
            // error.
            poses[i] = RuntimeEnvironment.getApplication().getResources().getIdentifier(entry, "drawable", "com.belberen.yogachallengeapp");
            names[i] = RuntimeEnvironment.getApplication().getResources().getIdentifier(entry, "string", "com.belberen.yogachallengeapp");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultsActivity.class)
                .putExtra("PLAYERS", 1).putExtra("ARRAY_POSES", poses)
                .putExtra("ARRAY_POSES_NAMES", names).putExtra("ARRAY_RESULTS", (Object[]) done);
        controller = Robolectric.buildActivity(ResultsActivity.class, intent).setup();
        results = controller.get();
        return results;
    }

    /** The rounds load and show on background threads: the main looper runs until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 200 tries 25 ms apart, about five seconds of sleep, before the assert below
        // fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) results.findViewById(id)).getText().toString();
    }

    @Test
    public void roundsAppearOneBySecondThenTheMedal() throws Exception {
        // The count is read before start() because creating the results screen must add exactly
        // one play.
        int plays = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("PLAYS_COUNT", 0);
        start(true, false, true);
        assertEquals(plays + 1, PreferenceManager.getDefaultSharedPreferences(results).getInt("PLAYS_COUNT", 0));
        // Once the first round is shown, the loading dialog must already be closed.
        until(() -> results.flowLayout.getChildCount() == 1);
        assertFalse(results.loadingDialog.isShowing());
        View first = results.flowLayout.getChildAt(0);
        assertEquals("Round 1", ((TextView) first.findViewById(R.id.txtResultRoundNumber)).getText().toString());
        assertTrue(shown(first.findViewById(R.id.txtResultOk)));
        // The second round must come more than half a second after the first, so reveals are paced
        // rather than shown all at once.
        long shownAt = System.currentTimeMillis();
        until(() -> results.flowLayout.getChildCount() == 2);
        assertTrue(System.currentTimeMillis() - shownAt > 500);
        assertTrue(shown(results.flowLayout.getChildAt(1).findViewById(R.id.txtResultFail)));
        // resultsShown stays false while rounds are still being revealed; it turns true only with
        // the medal.
        assertFalse(results.resultsShown);

        until(() -> results.resultsShown);
        assertEquals(3, results.flowLayout.getChildCount());
        // Two of three rounds done gives silver, and the end state hides skip and shows the main
        // buttons.
        assertEquals("Silver medal", text(R.id.txtMedal));
        assertFalse(shown(results.skipButton));
        assertTrue(shown(results.mainButtonsLayout));
    }

    @Test
    public void skipShowsTheRestAtOnceAndTheMedalFollowsTheShareOfRoundsDone() throws Exception {
        // Four rounds each: shown one by second, they would take three seconds at least.
        Boolean[][] games = {{false, false, true, false}, {true, false, true, false}, {true, true, false, true},
                {true, true, true, true}};
        String[] medals = {"Bronze medal", "Silver medal", "Silver medal", "Gold medal"};
        for (int i = 0; i < games.length; i++) {
            start(games[i]);
            long startedAt = System.currentTimeMillis();
            // The first game skips with the button and the rest press back, showing that back
            // during the reveal acts like skip instead of leaving.
            if (i == 0)
                results.skipButton.performClick();
            else
                results.onBackPressed();
            assertFalse(shown(results.skipButton));
            until(() -> results.resultsShown);
            // Under 2.5 s, faster than paced reveals could finish, proves the remaining rounds
            // were shown at once.
            assertTrue(System.currentTimeMillis() - startedAt < 2500);
            assertEquals(4, results.flowLayout.getChildCount());
            assertEquals(medals[i], text(R.id.txtMedal));
        }
    }

    @Test
    public void roundDetailOpensOnceTheMedalShows() throws Exception {
        start(true, false);
        results.skipButton.performClick();
        until(() -> results.resultsShown);
        // The second round's image (warrior, not done) opens a detail dialog that must name the
        // pose and show only the fail marker.
        results.flowLayout.getChildAt(1).findViewById(R.id.imgResult).performClick();
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Warrior", ((TextView) detail.findViewById(R.id.txtPoseName)).getText().toString());
        assertTrue(shown(detail.findViewById(R.id.txtZoomFail)));
        assertFalse(shown(detail.findViewById(R.id.txtZoomOk)));
    }

    @Test
    public void mainMenuAndBackReturnHome() throws Exception {
        // Pass 0 uses the main menu button and pass 1 uses back; once the medal shows, both must
        // start the home screen and finish this one.
        for (int i = 0; i < 2; i++) {
            start(true);
            results.skipButton.performClick();
            until(() -> results.resultsShown);
            if (i == 0)
                results.mainMenuButton.performClick();
            else
                results.onBackPressed();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(results).getNextStartedActivity().getComponent().getClassName());
            assertTrue(results.isFinishing());
        }
    }

    @Test
    public void galleryAsksForStorageFirstThenOpens() throws Exception {
        start(true);
        results.skipButton.performClick();
        until(() -> results.resultsShown);
        results.galleryButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(results).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Discards the intent Robolectric records for the permission request, so the next read
        // returns the gallery intent.
        shadowOf(results).getNextStartedActivity();
        results.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(results).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void landscapePutsRoundsBesideTheMedal() {
        start(true);
        assertEquals(LinearLayout.VERTICAL, results.mainLayout.getOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(LinearLayout.HORIZONTAL, results.mainLayout.getOrientation());
        // Zero width is the LinearLayout convention for sizing by weight in the horizontal row.
        assertEquals(0, results.detailLayout.getLayoutParams().width);
    }
}
