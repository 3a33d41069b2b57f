/*
 * Drives GameActivity through whole games in Robolectric. Each test starts it with ROUNDS, PLAYERS
 * and CAMERA extras, then advances the main looper by whole seconds to run the countdown, the
 * round clock and the auto-jump timers. AppStart.mediaPlays runs before each test so every raw
 * track loads as a minute of audio, and ShadowNavigateUp turns navigate-up into starting the
 * parent. Tests read the activity's package-visible views and fields directly, together with the
 * static MusicPlayer state. Camera tests add a front camera or swap in a camera shadow that
 * records or refuses the open, and hand the TextureView its surface themselves.
 */
package com.belberen.yogachallengeapp.model;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.belberen.yogachallengeapp.AppStart;
import com.belberen.yogachallengeapp.R;
import com.belberen.yogachallengeapp.ShadowNavigateUp;
import com.belberen.yogachallengeapp.utils.MusicPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNavigateUp.class)
public class GameActivityTest {
    /**
     * Kept so tests can drive pause, resume and the rest of the lifecycle on the same game.
     */
    ActivityController<GameActivity> controller;
    GameActivity game;

    @Before
    public void setUp() {
        AppStart.mediaPlays();
    }

    /**
     * Starts without the camera, so no surface has to be supplied.
     */
    private GameActivity start(int rounds, int players) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("ROUNDS", rounds).putExtra("PLAYERS", players).putExtra("CAMERA", false);
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        game = controller.get();
        return game;
    }

    /**
     * Runs every main-looper task due within the given seconds, which is how the game's timers and
     * delayed posts move forward.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** From the countdown's start to the round's start: the countdown, then a second of "Go". */
    private void toRound() {
        // Read from resources so the wait follows whatever countdown length the app is built with.
        wait(game.getResources().getInteger(R.integer.seconds_start_round) + 1);
    }

    @Test
    public void roundsRunFromCountdownToResults() {
        start(2, 1);
        assertEquals("Round 1", game.roundPortraitText.getText().toString());
        // Three seconds in, the countdown shows Go; one more second starts the round, the same
        // span toRound waits.
        wait(3);
        assertEquals("Go!", game.startCountText.getText().toString());
        wait(1);
        assertTrue(game.roundRunning);
        assertFalse(shown(game.startCountText));
        assertTrue(shown(game.mainButtons) && shown(game.pauseButton) && shown(game.poseNameText));
        // Non-zero heights show the views were really laid out, not only made visible.
        assertTrue(game.poseImage.getHeight() > 0 && game.mainButtons.getHeight() > 0);
        String firstPose = game.poseNameText.getText().toString();
        assertTrue(firstPose.length() > 0);
        assertTrue(MusicPlayer.isMusicPlaying());
        wait(1);
        assertEquals("00:28", game.timeLeftText.getText().toString());
        assertEquals(game.getColor(R.color.colorTimeLeftFull), game.timeLeftText.getCurrentTextColor());

        click(game.findViewById(R.id.btnDone));
        assertTrue(shown(game.doneText) && shown(game.finalButtons));
        assertFalse(MusicPlayer.isMusicPlaying());
        click(game.nextButton);
        assertEquals("Final round", game.roundPortraitText.getText().toString());
        toRound();
        assertFalse(firstPose.equals(game.poseNameText.getText().toString()));
        click(game.findViewById(R.id.btnGiveUp));
        assertTrue(shown(game.failedText));
        assertFalse(shown(game.exitButton));
        // In the final round the next button carries the final label and leads to the results
        // screen.
        assertEquals(game.getString(R.string.text_button_next_final), game.nextButton.getText().toString());

        click(game.nextButton);
        Intent results = shadowOf(game).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(1, results.getIntExtra("PLAYERS", 0));
        assertArrayEquals(game.poses.getPoses().toArray(), (Object[]) results.getSerializableExtra("ARRAY_POSES"));
        assertArrayEquals(game.poses.getPoseNames().toArray(), (Object[]) results.getSerializableExtra("ARRAY_POSES_NAMES"));
        // Results arrive in round order: the round ended with done is true, the one given up is
        // false.
        assertArrayEquals(new Object[] {true, false}, (Object[]) results.getSerializableExtra("ARRAY_RESULTS"));
    }

    @Test
    public void deckHoldsThePlayersPosesShuffledAndCutToTheRounds() {
        start(10, 2);
        HashSet<String> names = new HashSet<>();
        // Every pose in a two-player game must come from the img_yoga_pose_2p_ drawables, and its
        // name string must share the drawable's entry name, which shows getImageId and getNameId
        // pair up.
        for (int i = 0; i < game.poses.size(); i++) {
            String name = game.getResources().getResourceEntryName(game.poses.get(i).getImageId());
            assertTrue(name.startsWith("img_yoga_pose_2p_"));
            assertEquals(name, game.getResources().getResourceEntryName(game.poses.get(i).getNameId()));
            names.add(name);
        }
        // Ten distinct names over ten rounds show the deck has no repeats; a three-round game must
        // hold exactly three poses.
        assertEquals(10, names.size());
        assertEquals(3, start(3, 1).poses.size());
    }

    @Test
    public void timeRunningOutFailsTheRoundAndTheClockChangesColour() {
        start(2, 1);
        toRound();
        // Clock trace from the round's start: at 10 s it reads 00:19 in the full colour, at 20 s
        // it turns to the half colour, at 26 s it reads 00:03 in the five-second colour, and at 30
        // s it shows the time's-up text and the round is recorded as failed.
        wait(10);
        assertEquals("00:19", game.timeLeftText.getText().toString());
        assertEquals(game.getColor(R.color.colorTimeLeftFull), game.timeLeftText.getCurrentTextColor());
        wait(10);
        assertEquals(game.getColor(R.color.colorTimeLeftHalf), game.timeLeftText.getCurrentTextColor());
        wait(6);
        assertEquals("00:03", game.timeLeftText.getText().toString());
        assertEquals(game.getColor(R.color.colorTimeLeftFiveSecs), game.timeLeftText.getCurrentTextColor());
        wait(4);
        assertEquals(game.getString(R.string.text_timesup), game.timeLeftText.getText().toString());
        assertTrue(shown(game.failedText));
        assertEquals(1, game.roundResults.size());
        assertFalse(game.roundResults.get(0));
    }

    @Test
    public void pauseStopsTheClockAndTheMusicUntilContinue() {
        start(2, 1);
        // Pausing the activity during the countdown holds it: ten seconds pass and no round
        // starts.
        controller.pause();
        wait(10);
        assertFalse(game.roundRunning);
        controller.resume();
        toRound();
        assertTrue(game.roundRunning);
        click(game.pauseButton);
        assertTrue(game.pauseDialog.isShowing());
        assertFalse(MusicPlayer.isMusicPlaying());
        String left = game.timeLeftText.getText().toString();
        // The clock text must be unchanged after five seconds under the pause dialog, then change
        // within two seconds of continuing.
        wait(5);
        assertEquals(left, game.timeLeftText.getText().toString());
        click(game.pauseDialog.findViewById(R.id.btnContinue));
        assertFalse(game.pauseDialog.isShowing());
        assertTrue(MusicPlayer.isMusicPlaying());
        wait(2);
        assertFalse(left.equals(game.timeLeftText.getText().toString()));

        // Back toggles the pause: the first press pauses and shows the dialog, the second closes
        // it and resumes.
        game.onBackPressed();
        assertTrue(game.paused && game.pauseDialog.isShowing());
        game.onBackPressed();
        assertFalse(game.paused || game.pauseDialog.isShowing());

        // Leaving the activity mid-round must pause the game and show the pause dialog.
        controller.pause();
        assertTrue(game.paused && game.pauseDialog.isShowing());
        controller.resume();
        click(game.pauseDialog.findViewById(R.id.btnQuit));
        assertTrue(game.quitDialog.isShowing());
    }

    @Test
    public void quitAsksFirstThenReturnsHome() {
        start(2, 1);
        toRound();
        click(game.findViewById(R.id.btnDone));
        // Back after a finished round must open the quit dialog.
        game.onBackPressed();
        assertTrue(game.quitDialog.isShowing());
        click(game.quitDialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        // After cancelling, three seconds must be enough for the auto-jump timer to be running.
        wait(2 + 1);
        assertTrue(game.autoJumpTimer.running);

        // Exit must stop the auto-jump timer as it opens the quit dialog; confirming then starts
        // MainActivity and finishes the game.
        click(game.exitButton);
        assertFalse(game.autoJumpTimer.running);
        click(game.quitDialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent home = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    @Test
    public void autoJumpStartsTheNextRoundUnlessNextComesFirstOrItIsOff() {
        start(3, 1);
        toRound();
        click(game.findViewById(R.id.btnDone));
        // After the delay the auto-jump countdown shows; ten seconds with the activity paused must
        // leave round 1, and after resume the full seconds_auto_jump must move to round 2 with the
        // start countdown running.
        wait(game.getResources().getInteger(R.integer.seconds_auto_jump_delay));
        assertTrue(shown(game.autoJumpText) && shown(game.autoJumpTimeText));
        controller.pause();
        wait(10);
        assertEquals(1, (int) game.currentRound);
        controller.resume();
        wait(game.getResources().getInteger(R.integer.seconds_auto_jump));
        assertEquals(2, (int) game.currentRound);
        assertTrue(game.startTimer.running);

        toRound();
        click(game.findViewById(R.id.btnDone));
        // Pressing next before the auto jump must start round 3, and after seven more seconds the
        // game must still be on round 3 and its round must start normally.
        click(game.nextButton);
        wait(2 + 5);
        assertEquals(3, (int) game.currentRound);
        toRound();
        assertTrue(game.roundRunning);
    }

    @Test
    public void settingsScreenDrivesTheGame() {
        // Unchecking both boxes and choosing music mode 1 on the settings screen must turn all
        // three game flags off, so these keys are the ones the game reads.
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ((android.preference.CheckBoxPreference) settings.findPreference("GAME_AUTO_JUMP")).setChecked(false);
        ((android.preference.CheckBoxPreference) settings.findPreference("GAME_SHOW_POSE_NAME")).setChecked(false);
        ((android.preference.ListPreference) settings.findPreference("AUDIO_MUSIC_MODE")).setValue("1");

        start(3, 1);
        assertFalse(game.autoJumpEnabled || game.showPoseName || game.continueMusic);
        toRound();
        assertFalse(shown(game.poseNameText));
        click(game.findViewById(R.id.btnDone));
        // With auto jump off, ten seconds after done the game must stay on round 1 with no
        // auto-jump text.
        wait(10);
        assertEquals(1, (int) game.currentRound);
        assertFalse(shown(game.autoJumpText));
    }

    @Test
    public void musicKeepsItsTrackAcrossRoundsOrPlaysTheNextOne() {
        MusicPlayer.playlistIndex = 1; // as a previous game in "next track" mode leaves it
        start(3, 1);
        toRound();
        // Holds round 1's music and sound players so later rounds can be compared by identity.
        android.media.MediaPlayer first = MusicPlayer.musicPlayer, go = MusicPlayer.soundPlayer;
        click(game.findViewById(R.id.btnDone));
        // Done must release the sound player, leaving its shadow in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(go).getState());
        click(game.nextButton);
        toRound();
        // With continueMusic on, round 2 must reuse the same music player and keep it playing.
        assertTrue(first == MusicPlayer.musicPlayer && first.isPlaying());

        // With continueMusic off, the next round must release the old player and start music on a
        // new one.
        game.continueMusic = false;
        click(game.findViewById(R.id.btnDone));
        click(game.nextButton);
        toRound();
        assertFalse(first == MusicPlayer.musicPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(MusicPlayer.isMusicPlaying());
        assertEquals(1, (int) MusicPlayer.playlistIndex);
    }

    @Test
    public void roundGoesOnWithoutMusicWhenTheTrackCannotLoad() {
        // A null MediaInfo makes every source fail to load in the shadow player; the round must
        // still start, without music.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        start(2, 1);
        toRound();
        assertTrue(game.roundRunning);
        assertFalse(MusicPlayer.isMusicPlaying());
    }

    /** Robolectric makes no surface by itself: the test hands the view's own listener one. */
    private void surfaceAvailable() {
        SurfaceTexture surface = new SurfaceTexture(0);
        game.cameraView.setSurfaceTexture(surface);
        game.cameraView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 320, 240);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As the home screen starts a game with the camera switch on; a phone hands the surface when
     * it first draws the view.
     */
    private void startWithCamera() {
        startWithCameraNotDrawn();
        surfaceAvailable();
    }

    private void startWithCameraNotDrawn() {
        // Makes any AsyncTask the game starts run at once on the calling thread, in step with the
        // looper-driven timers.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("ROUNDS", 1).putExtra("PLAYERS", 1).putExtra("CAMERA", true);
        game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    /**
     * Registers camera 0 as front-facing in the shadow camera list.
     */
    private static void addFrontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    @Test
    public void cameraPreviewsAndTakesPhotosIntoThePicturesFolder() {
        addFrontCamera();
        startWithCamera();
        // The TextureView must sit inside the camera placeholder.
        assertEquals(game.cameraView.getParent(), game.findViewById(R.id.tvCameraPlaceHolder));

        toRound();
        int round = game.getResources().getInteger(R.integer.seconds_end_round);
        // Waiting the round length minus two autoPictureSeconds must leave one photo, named IMG_
        // with eight digits, an underscore and six digits, in the files folder with no toast, as
        // external storage is not mounted yet.
        wait(round - 2 * game.autoPictureSeconds);
        assertNull(ShadowToast.getTextOfLatestToast());
        String[] photos = new File(game.getFilesDir(), "YogaChallengeApp").list();
        assertEquals(1, photos.length);
        assertTrue(photos[0].matches("IMG_\\d{8}_\\d{6}\\.jpg"));

        // Once external storage is mounted, the next photo, autoPictureSeconds later, must land in
        // the public Pictures folder and be followed by a media-scanner broadcast for that file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        wait(game.autoPictureSeconds);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "YogaChallengeApp");
        photos = folder.list();
        assertEquals(1, photos.length);
        List<Intent> scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = scans.get(scans.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(new File(folder, photos[0]).getPath(), scan.getData().getPath());
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void cameraThatCannotOpenShowsTheError() {
        // ShadowBusyCamera makes open throw, so the game must toast the camera error.
        startWithCamera();
        assertEquals(game.getString(R.string.error_camera_initialize), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ShadowOpenedCamera.class)
    public void previewThatNeverStartsShowsTheErrorAndDropsALateOpen() {
        addFrontCamera();
        startWithCameraNotDrawn();
        // With no surface the preview cannot start: there is no toast at four seconds, and the
        // camera error shows at five.
        wait(4);
        assertNull(ShadowToast.getTextOfLatestToast());
        wait(1);
        assertEquals(game.getString(R.string.error_camera_initialize), ShadowToast.getTextOfLatestToast());

        // A surface that arrives after the error must not revive the camera: the opened camera is
        // released and not previewing, while the round runs on.
        surfaceAvailable();
        assertTrue(shadowOf(ShadowOpenedCamera.opened).isReleased());
        assertFalse(shadowOf(ShadowOpenedCamera.opened).isPreviewing());
        assertTrue(game.roundRunning);
    }

    /** Keeps the camera that the game opened. */
    @Implements(Camera.class)
    public static class ShadowOpenedCamera extends ShadowCamera {
        /**
         * Static so the test can reach the instance after the game has opened it.
         */
        static Camera opened;

        @Implementation
        protected static Camera open(int cameraId) {
            return opened = ShadowCamera.open(cameraId);
        }
    }

    /** A camera that another app holds, or that the phone lacks: opening it throws. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }
}
