/*
 * Robolectric tests that drive the home screen through its lifecycle, clicks, dialogs and menu,
 * then read back what it left behind: started intents, permission requests, shown dialogs and
 * stored preferences. Most tests get a fully set-up activity from start(); tests that must pause,
 * resume or rotate it keep the ActivityController instead. After clicks, the main looper is idled
 * so that work the activity posted has run before the asserts. getNextStartedActivity takes
 * intents off a queue, so each call returns the next intent in the order they were started.
 */
package com.belberen.yogachallengeapp.model;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.belberen.yogachallengeapp.AppStart;
import com.belberen.yogachallengeapp.R;
import com.belberen.yogachallengeapp.utils.AppPreferences;
import com.belberen.yogachallengeapp.utils.MusicPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Runs before every test method, ahead of building any activity, so each test starts from
        // the app-wide state this call prepares.
        AppStart.mediaPlays();
    }

    @Test
    public void homeScreenPlaysMenuMusicWithItsSnackbar() {
        // The controller is kept rather than just the activity, because the end of this test
        // drives pause and resume through it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Drains everything the activity posted to the main looper during setup, so queued work
        // such as showing the snackbar has happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MusicPlayer.isMusicPlaying());
        assertTrue(((AnimationDrawable) activity.findViewById(R.id.imgFigure).getBackground()).isRunning());
        assertTrue(activity.findViewById(R.id.imgShine).getAnimation().hasStarted());
        // The snackbar's text and action are found by their ids under the window's content root,
        // because the test holds no reference to the snackbar itself.
        View content = activity.findViewById(android.R.id.content);
        assertEquals("Green Orbs - Bike Rides",
                ((TextView) content.findViewById(R.id.snackbar_text)).getText().toString());
        TextView action = content.findViewById(R.id.snackbar_action);
        assertEquals("Download", action.getText().toString());
        // Clicking the action must start a view intent for the playing track's download page.
        action.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.youtube.com/audiolibrary_download?vid=660074540a46dfab", link.getDataString());

        // Music follows the foreground state: pausing must stop it and resuming must start it
        // again.
        controller.pause();
        assertFalse(MusicPlayer.isMusicPlaying());
        controller.resume();
        assertTrue(MusicPlayer.isMusicPlaying());
    }

    /**
     * Shared setup for tests that need no lifecycle control: the activity is created, resumed and
     * visible, and its posted work has run.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Clicks and then idles the looper, so handlers that post their work, such as dialog buttons,
     * finish before the caller asserts.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the most recently shown dialog; the cast expects the app to use the support
     * library's AlertDialog.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Worked case: spinner position 1 must yield ROUNDS 5, and the two-player radio must yield
     * PLAYERS 2. The camera switch is left untouched, and because the default passed for CAMERA is
     * true, reading false proves the extra was really set to false.
     */
    @Test
    public void playDialogStartsTheGameWithTheChosenSetup() {
        MainActivity activity = start();
        activity.findViewById(R.id.btnPlay).performClick();
        AlertDialog dialog = latestDialog();
        ((Spinner) dialog.findViewById(R.id.spnRounds)).setSelection(1);
        ((RadioButton) dialog.findViewById(R.id.rdb2Players)).setChecked(true);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(5, game.getIntExtra("ROUNDS", 0));
        assertEquals(2, game.getIntExtra("PLAYERS", 0));
        assertFalse(game.getBooleanExtra("CAMERA", true));
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.btnPlay).performClick();
        click(latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(latestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cameraSwitchAsksForPermissionsAndIsOffWhenRefusedOrWithoutFrontCamera() {
        // With a front camera reported, the dialog's camera switch must be enabled.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        MainActivity activity = start();
        activity.findViewById(R.id.btnPlay).performClick();
        Switch camera = latestDialog().findViewById(R.id.swCamera);
        assertTrue(camera.isEnabled());
        camera.setChecked(true);

        // Turning the switch on must request both permissions together under request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // One grant and one denial must turn the switch back off: the camera needs every requested
        // permission.
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertFalse(camera.isChecked());

        // With the feature removed, a newly built dialog must show the switch off and disabled.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        activity.findViewById(R.id.btnPlay).performClick();
        Switch noCamera = latestDialog().findViewById(R.id.swCamera);
        assertFalse(noCamera.isChecked());
        assertFalse(noCamera.isEnabled());
    }

    /**
     * With no activity check, the first click succeeds with the store URI. After
     * checkActivities(true), Robolectric throws ActivityNotFoundException for any intent nothing
     * resolves, so the store intent fails and the click must fall back to the web URL, which alone
     * has a registered resolver.
     */
    @Test
    public void rateOpensTheStoreOrElseTheWebPage() {
        MainActivity activity = start();
        activity.findViewById(R.id.fabRate).performClick();
        assertEquals("market://details?id=com.belberen.yogachallengeapp",
                shadowOf(activity).getNextStartedActivity().getDataString());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=com.belberen.yogachallengeapp";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent().setData(Uri.parse(web)), browser);
        activity.findViewById(R.id.fabRate).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingReminderShowsWhenDueAndNeverStopsItForGood() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the plays count to the configured interval makes the reminder due at the next
        // start, so start().rateDialog is non-null here.
        AppPreferences.setPlaysCount(app.getResources().getInteger(R.integer.rate_dialog_every), app);
        // The negative button must reset PLAYS_COUNT to 0, so the next start shows no reminder
        // (rateDialog stays null).
        click(start().rateDialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("PLAYS_COUNT", -1));
        assertNull(start().rateDialog);

        AppPreferences.setPlaysCount(99, app);
        click(start().rateDialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("REMIND_RATING", true));

        // As after a restart: the stored values are loaded again.
        AppPreferences.loadRemindRating(app);
        AppPreferences.setPlaysCount(99, app);
        assertNull(start().rateDialog);
    }

    @Test
    public void galleryAsksForStorageFirstThenOpens() {
        MainActivity activity = start();
        activity.findViewById(R.id.btnGallery).performClick();
        // On the first click the storage permission is missing, so a request with code 2 must be
        // made instead of opening the gallery.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        // Robolectric also records the permission request as a started intent; it must be consumed
        // here, or the next getNextStartedActivity would return it instead of the gallery.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Once the permission is already held, the click must open the gallery straight away, with
        // no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnGallery).performClick();
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitClosesTheHomeScreen() {
        MainActivity activity = start();
        activity.findViewById(R.id.btnExit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensSettingsHowToPlayAndAbout() {
        MainActivity activity = start();
        // Parallel arrays: menu item i must open screen i.
        int[] items = {R.id.action_settings, R.id.action_howtoplay, R.id.action_about};
        Class<?>[] screens = {SettingsActivity.class, HowToPlayActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Each screen is then built on its own to check that it shows its own text resource.
        assertEquals(activity.getString(R.string.text_howtoplay), shownText(HowToPlayActivity.class));
        assertEquals(activity.getString(R.string.text_about), shownText(AboutActivity.class));
    }

    /**
     * Reads the first TextView inside the first ViewGroup under the content root, so this depends
     * on that nesting in the screens' layouts.
     */
    private static String shownText(Class<? extends android.app.Activity> screen) {
        ViewGroup content = Robolectric.setupActivity(screen).findViewById(android.R.id.content);
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void landscapePutsFiguresBesideButtons() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LinearLayout.VERTICAL, controller.get().rootLayout.getOrientation());
        // Switches the resources to landscape and delivers the new configuration. controller.get()
        // is read again afterwards, so the check works whether the activity handles the change
        // itself or is recreated.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(LinearLayout.HORIZONTAL, controller.get().rootLayout.getOrientation());
        // Zero width is the LinearLayout convention for sizing a child by its weight along a
        // horizontal row.
        assertEquals(0, controller.get().figuresLayout.getLayoutParams().width);
    }
}
