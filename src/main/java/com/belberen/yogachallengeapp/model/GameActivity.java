/*
 * Runs a timed, multi-round yoga pose game. Each round, a StartRoundTimer advances the round
 * counter and pre-decodes the pose, then startPoseRound shows the pose and starts an
 * EndRoundTimer; that timer's expiry, or the Give Up and Done buttons, calls endRound to record
 * the result. After a round that is not the last, an optional AutoJumpTimer, queued after a short
 * delay, starts the next countdown by itself; Next does this by hand, and after the last round it
 * opens ResultsActivity with the deck and results. The Boolean flags are shared by the timers,
 * delayed runnables, dialogs and lifecycle callbacks, and each path checks them before starting
 * anything.
 */
package com.belberen.yogachallengeapp.model;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belberen.yogachallengeapp.R;
import com.belberen.yogachallengeapp.poses.Pose;
import com.belberen.yogachallengeapp.poses.PoseDeck;
import com.belberen.yogachallengeapp.utils.BitmapDecoder;
import com.belberen.yogachallengeapp.utils.CameraController;
import com.belberen.yogachallengeapp.utils.MusicPlayer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity where the yoga challenge game takes place.
 */
public class GameActivity extends AppCompatActivity {
    /**
     * Selects what endRound records: SUCCESS appends true to roundResults and FAILURE appends
     * false.
     */
    private enum RoundResult { SUCCESS, FAILURE }

    /**
     * One-based number of the current round. onCreate sets it to 0 and each new StartRoundTimer
     * increments it, so poses.get(currentRound - 1) is this round's pose. Because it is a boxed
     * Integer, it is compared to totalRounds with equals: == would compare references, which only
     * match reliably for small cached values.
     */
    Integer currentRound;
    Integer totalRounds;
    Integer playerCount;
    /**
     * Seconds between automatic camera pictures. EndRoundCountDown.onTick uses it as a modulus
     * divisor, so the resource must be greater than zero.
     */
    Integer autoPictureSeconds;
    /**
     * True while the pause dialog covers a running round; cleared by resumeRound and endRound.
     */
    Boolean paused;
    /**
     * True from startPoseRound until endRound. Because endRound checks and clears it, only the
     * first end request of a round records a result.
     */
    Boolean roundRunning;
    /**
     * Set in onPause and cleared in onResume. The delayed runnables check it so no timer or round
     * starts while the activity is hidden.
     */
    Boolean inBackground;
    /**
     * Set by the quit dialog's confirm button before dismissing, so the dismiss listener does not
     * restart any timer.
     */
    Boolean quitting;
    /**
     * Set when the start countdown reaches Go and cleared by startPoseRound. onResume and the quit
     * dialog's dismissal use it to start a round whose delayed Go runnable was skipped.
     */
    Boolean countdownDone;
    /**
     * True from endRound queuing the delayed auto-jump until some path starts the timer or
     * startCountdown clears it. If the delayed runnable is skipped, onResume and the quit dialog's
     * dismissal use this flag to start the timer themselves.
     */
    Boolean autoJumpPending;
    /**
     * Set by the Next button. If the delayed auto-jump runnable still passes its checks, it
     * consumes this flag and skips exactly one timer start. startPoseRound also clears it.
     */
    Boolean suppressAutoJump;
    Boolean autoJumpEnabled;
    /**
     * True when the AUDIO_MUSIC_MODE preference is "0", which is its default. Later rounds then
     * resume the track paused by endRound instead of playing the next one.
     */
    Boolean continueMusic;
    /**
     * From the CAMERA intent extra. When false, camera and cameraView stay null, so every use of
     * them is guarded by this flag.
     */
    Boolean cameraEnabled;
    Boolean showPoseName;
    /**
     * A new one is created by each startCountdown. It stays null until the first call.
     */
    StartRoundTimer startTimer;
    /**
     * A new one is created for each round by startPoseRound. It stays null before the first round
     * starts.
     */
    EndRoundTimer endTimer;
    /**
     * A new one is created each time the auto-jump starts. It stays null until a non-final round
     * ends with auto-jump enabled.
     */
    AutoJumpTimer autoJumpTimer;
    /**
     * Rebuilt by each pause. Its dismiss listener is what resumes the round.
     */
    AlertDialog pauseDialog;
    /**
     * The most recent quit dialog. Runnables and onResume call isShowing on it to defer their work
     * to its dismiss listener.
     */
    AlertDialog quitDialog;
    PoseDeck poses;
    /**
     * One entry per finished round, in order, with true for success. It is passed as an array to
     * ResultsActivity.
     */
    List<Boolean> roundResults;
    /**
     * Decoded by the StartRoundTimer constructor during the countdown, so startPoseRound can show
     * the pose without decoding it then.
     */
    Bitmap currentPoseBitmap;
    /**
     * Decoded lazily when the second round's countdown begins, then reused. Rounds alternate
     * between the two by parity.
     */
    Bitmap placeholderBitmap1;
    Bitmap placeholderBitmap2;
    CameraController camera;
    TextureView cameraView;
    LinearLayout mainLayout;
    LinearLayout poseLayout;
    RelativeLayout optionsLayout;
    LinearLayout mainButtons;
    LinearLayout finalButtons;
    TextView roundPortraitText;
    TextView roundLandscapeText;
    TextView startCountText;
    TextView timeLeftText;
    TextView failedText;
    TextView doneText;
    TextView autoJumpText;
    TextView autoJumpTimeText;
    TextView poseNameText;
    ImageButton pauseButton;
    ImageView poseImage;
    Button nextButton;
    Button exitButton;
    AdView adView;
    /** Posts the banner's reloads; onDestroy removes those still waiting. */
    Handler handler = new Handler();

    /**
     * Called when a round is complete, end the round and update the interface.
     *
     * @param result Whether the player achieved or failed the round
     */
    private void endRound(RoundResult result) {
        // Closes a pause dialog still on screen so it does not stay over the round-end view.
        if(pauseDialog != null && pauseDialog.isShowing()) {
            pauseDialog.dismiss();
        }
        // Makes repeated end requests harmless: a second tap on Give Up or Done after the round
        // ended does nothing.
        if(roundRunning) {
            roundRunning = false;
            paused = false;
            MusicPlayer.pauseMusic();
            // Cancelling stops the countdown's callbacks, so its onFinish cannot end the round a
            // second time, and the text colour goes back to normal.
            if(endTimer != null) {
                endTimer.cancel();
                timeLeftText.setTextColor(ContextCompat.getColor(this, R.color.colorTimeLeftNormal));
            }
            mainButtons.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            poseNameText.setVisibility(View.GONE);
            finalButtons.setVisibility(View.VISIBLE);
            if(cameraEnabled) {
                cameraView.setVisibility(View.INVISIBLE);
            }
            if(result == RoundResult.SUCCESS) {
                doneText.setVisibility(View.VISIBLE); // Show Done text
                MusicPlayer.playSound(R.raw.sfx_round_bell, this); // Play round bell
                roundResults.add(true);
            } else {
                failedText.setVisibility(View.VISIBLE); // Show Failed text
                MusicPlayer.playSound(R.raw.sfx_failure, this); // Play failure sound
                roundResults.add(false);
            }
            // On the last round no auto-jump is queued, and Next leads to the results screen
            // instead of another countdown.
            if(currentRound.equals(totalRounds)) {
                exitButton.setVisibility(View.GONE); // If last round, hide Exit button
                nextButton.setText(getString(R.string.text_button_next_final)); // Change text for the final round
            } else {
                nextButton.setText(getString(R.string.text_button_next)); // Else button leads to the next round
                // The result stays visible for seconds_auto_jump_delay seconds before the
                // auto-jump timer appears. autoJumpPending marks the queued start so other paths
                // can take it over if this runnable is skipped.
                if(autoJumpEnabled) {
                    // Queue the timer to start after few seconds
                    autoJumpPending = true;
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Check for certain conditions and cancel timer start if meets conditions
                            if(!inBackground && (quitDialog == null || !quitDialog.isShowing()) && autoJumpPending) {
                                // Avoids starting a second countdown while an auto-jump timer is
                                // already running.
                                if (autoJumpTimer == null || !autoJumpTimer.running) {
                                    if (!suppressAutoJump) {
                                        // The duration is in milliseconds with one-second ticks;
                                        // for example, a resource value of 10 gives 10000 ms and
                                        // ten ticks.
                                        autoJumpTimer = new AutoJumpTimer(
                                                getResources().getInteger(R.integer.seconds_auto_jump) * 1000, 1000);
                                        autoJumpTimer.start();
                                    } else {
                                        // Consumes the Next button's suppression, so only this one
                                        // start is skipped.
                                        suppressAutoJump = false;
                                    }
                                    autoJumpPending = false;
                                }
                            }
                        }
                    }, getResources().getInteger(R.integer.seconds_auto_jump_delay) * 1000);
                }
            }
        }
    }

    /**
     * Updates the layout when screen orientation changes.
     */
    private void updateLayout() {
        // The existing LayoutParams objects are changed in place rather than replaced.
        LinearLayout.LayoutParams poseLayoutParams = (LinearLayout.LayoutParams)poseLayout.getLayoutParams();
        LinearLayout.LayoutParams optionsLayoutParams = (LinearLayout.LayoutParams)optionsLayout.getLayoutParams();
        // Both branches set every width, height and weight, so the result depends only on the
        // current orientation and not on the previous layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Screen orientation is landscape mode, place pose and options side by side
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Set layout_weights so they look balanced
            poseLayoutParams.width = 0;
            poseLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            poseLayoutParams.weight = 1;
            optionsLayoutParams.width = 0;
            optionsLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            optionsLayoutParams.weight = 1;
            // Round text is now in left side
            roundPortraitText.setVisibility(View.GONE);
            roundLandscapeText.setVisibility(View.VISIBLE);
        } else {
            // Screen orientation is portrait mode, stack pose above options
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            // Set layout_weights so they look balanced
            poseLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // A height of 0 with weights 2 and 1 gives the pose two thirds of the height and the
            // options one third.
            poseLayoutParams.height = 0;
            poseLayoutParams.weight = 2;
            optionsLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            optionsLayoutParams.height = 0;
            optionsLayoutParams.weight = 1;
            // Round text is now in top
            roundPortraitText.setVisibility(View.VISIBLE);
            roundLandscapeText.setVisibility(View.GONE);
        }
    }

    /**
     * Queue countdown to start the round.
     */
    private void startCountdown() {
        // Clearing this makes any still-queued auto-jump runnable do nothing. Creating the
        // StartRoundTimer advances currentRound, so each call begins the next round, and
        // currentRound must be below totalRounds beforehand.
        autoJumpPending = false;
        startTimer = new StartRoundTimer(getResources().getInteger(R.integer.seconds_start_round) * 1000, 1000);
        startTimer.start();
    }

    /**
     * Start showing the current round's yoga pose and enable interface buttons.
     */
    private void startPoseRound() {
        // Hide the countdown text but show Give Up and Done buttons
        startCountText.setVisibility(View.GONE);
        // The first round starts the playlist. Later rounds either resume the track that endRound
        // paused or move to the next track, depending on continueMusic.
        if(currentRound == 1) {
            MusicPlayer.playPlaylist(this, mainLayout, MusicPlayer.PlayMode.RANDOMREPEAT);
        } else if(continueMusic) {
            MusicPlayer.resumeMusic();
        } else {
            MusicPlayer.playNextTrack(this, mainLayout, MusicPlayer.PlayMode.RANDOMREPEAT);
        }
        mainButtons.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        if(showPoseName) {
            poseNameText.setVisibility(View.VISIBLE);
        }
        // This is the fallback when no pre-decoded bitmap exists; it decodes at the ImageView's
        // measured size.
        if(currentPoseBitmap != null) {
            poseImage.setImageBitmap(currentPoseBitmap);
        } else {
            poseImage.setImageBitmap(BitmapDecoder.decodeResourceScaled(getResources(),
                    poses.get(currentRound - 1).getImageId(), poseImage.getMeasuredWidth(), poseImage.getMeasuredHeight()));
        }
        // Queue round countdown and display the current round's pose
        endTimer = new EndRoundTimer(getResources().getInteger(R.integer.seconds_end_round) * 1000, 1000);
        endTimer.start();
        // countDown is cleared so onResume will not start this round again. The auto-jump flags
        // are cleared so a leftover runnable cannot start an auto-jump during the round.
        roundRunning = true;
        paused = false;
        countdownDone = false;
        suppressAutoJump = false;
        autoJumpPending = false;
    }

    /**
     * Show pause dialog when game paused
     */
    private void showPauseDialog() {
        // A new dialog is built on every pause, and the field is overwritten with it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_pause, null);
        ImageButton quitButton = (ImageButton)dialogLayout.findViewById(R.id.btnQuit);
        ImageButton continueButton = (ImageButton)dialogLayout.findViewById(R.id.btnContinue);
        builder.setView(dialogLayout);
        // Quit opens the quit dialog on top of this one, and the pause dialog stays open
        // underneath.
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseDialog.dismiss();
            }
        });
        pauseDialog = builder.create();
        // Any dismissal resumes the round, including Continue and closing the dialog another way.
        // resumeRound clears paused before it dismisses, so a resume that started there does not
        // run twice through this listener.
        pauseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(roundRunning && paused) {
                    resumeRound();
                }
            }
        });
        // The custom window animation makes the dialog fade in and out.
        pauseDialog.getWindow().setWindowAnimations(R.style.DialogFadeAnimation);
        pauseDialog.show();
    }

    /**
     * Pauses the game and show dialog prompting whether to exit the game.
     */
    private void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Pausing keeps the remaining auto-jump time so the dismiss listener can resume from it.
        if(autoJumpTimer != null && autoJumpTimer.running) {
            autoJumpTimer.pause();
        }
        // cancel marks the start timer as paused and keeps remainingMillis, so restart can
        // continue the countdown later.
        if(startTimer != null && startTimer.running) {
            startTimer.cancel();
        }
        if(cameraEnabled) {
            cameraView.setVisibility(View.INVISIBLE);
        }
        builder.setTitle(getString(R.string.title_dialog_quit));
        builder.setMessage(getString(R.string.text_dialog_quit_message));
        builder.setPositiveButton(getString(R.string.text_dialog_quit_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before dismiss so the dismiss listener skips its restarts.
                quitting = true;
                // Reset cancels the countdown, so its onFinish cannot call startCountdown after
                // leaving.
                if(autoJumpTimer != null && (autoJumpTimer.paused || autoJumpTimer.running)) {
                    autoJumpTimer.reset();
                }
                if(cameraEnabled) {
                    camera.release();
                }
                dialog.dismiss();
                // Returns to the parent activity declared for this one.
                NavUtils.navigateUpFromSameTask(GameActivity.this);
            }
        });
        builder.setNegativeButton(getString(R.string.text_dialog_quit_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Runs on every dismissal, including cancel and back. It only restarts work when the user
        // did not confirm quitting.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!quitting) { // If cancelled quit
                    // If the delayed auto-jump runnable was skipped because this dialog was
                    // showing, a fresh full-length timer starts now.
                    if(autoJumpPending && !inBackground) {
                        autoJumpTimer = new AutoJumpTimer(getResources()
                                .getInteger(R.integer.seconds_auto_jump) * 1000, 1000);
                        autoJumpTimer.start();
                        autoJumpPending = false;
                    } else if (autoJumpTimer != null && autoJumpTimer.paused) {
                        autoJumpTimer.resume(); // Resume auto jump timer when resume game
                    }
                    if(cameraEnabled) {
                        cameraView.setVisibility(View.VISIBLE);
                    }
                    // Before Go, this continues the paused start countdown. If Go fired while the
                    // dialog was up, its runnable was skipped, so the round starts here. When
                    // quitting from the pause dialog, countdownDone is false and the start timer
                    // is not paused, so nothing starts and the pause dialog remains.
                    if (!countdownDone || inBackground) {
                        if (startTimer != null && startTimer.paused) {
                            startTimer.restart(); // Resume countdown timer as well
                        }
                    } else {
                        startPoseRound();
                    }
                }
            }
        });
        // Stored so the runnables and onResume can check isShowing.
        quitDialog = builder.create();
        quitDialog.show();
    }

    /**
     * Loads an ad onto the ad view on the layout and test devices.
     */
    private void loadAd() {
        // Builds a request with a keyword and registered test devices. A failed load is retried
        // five seconds later by the listener set in onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addKeyword("android_studio:ad_template")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("2CBF27AEF404F3BB7167585B4C8155C2")
                .addTestDevice("6BFCB5AA434C085B140A9BE4543135DE")
                .addTestDevice("7DB124466023B7BB5EA074935D8C6E31")
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Load poses into deck based on the number of players specified
     * from intent extra.
     */
    private void loadPoses() {
        // Name prefix for the player count. With playerCount 2 it is "img_yoga_pose_2p". Because
        // of the trailing "p", a playerCount of 1 does not match images named for 10 players.
        String targetName = String.format("img_yoga_pose_%dp", playerCount);
        Resources res = getResources();
        // Reflection over the generated R.drawable class lists every drawable field, so new pose
        // images are picked up by name alone.
        Field[] drawables = R.drawable.class.getFields(); // Get all images in project
        poses = new PoseDeck();

        for(Field field : drawables) {
            try {
                if(field.getName().startsWith(targetName)) { // If image matches player count, add to deck
                    // Each pose pairs the drawable with a string resource of the same name.
                    // getIdentifier returns 0 when no such resource exists.
                    poses.add(new Pose(res.getIdentifier(field.getName(), "drawable", this.getPackageName()),
                                     res.getIdentifier(field.getName(), "string", this.getPackageName())));
                }
            } catch(Exception e) {
                // Do nothing
            }
        }

        // Shuffled first, so a cropped deck is a random subset. The deck must hold at least
        // totalRounds poses, because each round reads poses.get(currentRound - 1).
        poses.shuffle();
        // If there's more poses loaded than rounds to play
        if(poses.size() > totalRounds) {
            poses.crop(0, totalRounds); // Crops the deck to just fit the total rounds
        }
    }

    /**
     * Pauses the game and displays the pause dialog.
     */
    public void pauseRound() {
        // Setting paused first makes the next back press resume instead of pausing again.
        // INVISIBLE hides Give Up and Done but keeps their layout space.
        paused = true;
        mainButtons.setVisibility(View.INVISIBLE);
        // EndRoundTimer keeps remainingMillis from the last tick. For example, if the last tick
        // reported 38000 ms, restart counts from 38000 ms, so up to one interval of time is given
        // back.
        if(endTimer != null) {
            endTimer.cancel();
        }
        if(cameraEnabled) {
            cameraView.setVisibility(View.INVISIBLE);
        }
        MusicPlayer.pauseMusic();
        showPauseDialog();
    }

    /**
     * Resumes the game and dismisses the pause dialog.
     */
    public void resumeRound() {
        // paused is cleared before the dismiss, so the dialog's dismiss listener sees the round as
        // not paused and does not call this method again.
        paused = false;
        pauseDialog.dismiss();
        if(endTimer != null) {
            // Continues from the remaining time saved by the last tick, not from the full round
            // length.
            endTimer.restart();
        }
        if(cameraEnabled) {
            cameraView.setVisibility(View.VISIBLE);
        }
        MusicPlayer.resumeMusic();
        mainButtons.setVisibility(View.VISIBLE);
    }

    /**
     * Called when hardware Back button pressed
     */
    @Override
    public void onBackPressed() {
        // A back press toggles pause during a round. Between rounds it offers to quit.
        if(roundRunning) { // If round is running
            if(paused) { // If paused, then resume the game
                resumeRound();
            } else { // If unpaused, then pause the round
                pauseRound();
            }
        } else { // If round, not running, then quit
            showQuitDialog();
        }
    }

    /**
     * Updates the layout when screen orientation changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        // Reapplies the orientation-dependent weights and round-text placement.
        super.onConfigurationChanged(newConfig);
        updateLayout();
    }

    /**
     * Retrieves saved preference settings and initialize layout objects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // Reads the auto-jump, music-mode and pose-name preferences.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        Bundle extras = getIntent().getExtras();
        // Keeps the screen from sleeping during timed rounds.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Keeps the display on
        mainLayout = (LinearLayout)findViewById(R.id.llGameMain);
        poseLayout = (LinearLayout)findViewById(R.id.llGamePose);
        optionsLayout = (RelativeLayout)findViewById(R.id.rlGameOptions);
        mainButtons = (LinearLayout)findViewById(R.id.llMainButtons);
        finalButtons = (LinearLayout)findViewById(R.id.llFinalButtons);
        roundPortraitText = (TextView)findViewById(R.id.txtRoundPortrait);
        roundLandscapeText = (TextView)findViewById(R.id.txtRoundLandscape);
        startCountText = (TextView)findViewById(R.id.txtTimeToStart);
        timeLeftText = (TextView)findViewById(R.id.txtTimeLeft);
        failedText = (TextView)findViewById(R.id.txtFailed);
        doneText = (TextView)findViewById(R.id.txtDone);
        autoJumpText = (TextView)findViewById(R.id.txtAutoJump);
        autoJumpTimeText = (TextView)findViewById(R.id.txtAutoJumpTime);
        poseNameText = (TextView)findViewById(R.id.txtPoseName);
        poseImage = (ImageView)findViewById(R.id.imgYogaPose);
        Button giveUpButton = (Button)findViewById(R.id.btnGiveUp);
        Button doneButton = (Button)findViewById(R.id.btnDone);
        nextButton = (Button)findViewById(R.id.btnNext);
        exitButton = (Button)findViewById(R.id.btnExit);
        pauseButton = (ImageButton)findViewById(R.id.btnPause);
        LinearLayout cameraPlaceHolder = (LinearLayout)findViewById(R.id.tvCameraPlaceHolder);
        // Starts at 0 because the first StartRoundTimer increments it to 1.
        currentRound = 0;
        // The intent must carry extras. getInt returns 0 for a missing key.
        totalRounds = extras.getInt("ROUNDS");
        playerCount = extras.getInt("PLAYERS");
        cameraEnabled = extras.getBoolean("CAMERA", false);
        autoPictureSeconds = getResources().getInteger(R.integer.seconds_auto_picture);
        paused = false;
        roundRunning = false;
        inBackground = false;
        quitting = false;
        countdownDone = false;
        autoJumpPending = false;
        suppressAutoJump = false;
        autoJumpEnabled = settings.getBoolean("GAME_AUTO_JUMP", true);
        continueMusic = settings.getString("AUDIO_MUSIC_MODE", "0").equals("0");
        showPoseName = settings.getBoolean("GAME_SHOW_POSE_NAME", true);
        roundResults = new ArrayList<>();
        // When the preview starts, the listener re-applies the display orientation. A preview
        // error shows a long toast.
        if(cameraEnabled) {
            camera = new CameraController(this);
            camera.setListener(new CameraController.CameraCallback() {
                @Override
                public void onPreviewStarted() {
                    camera.updateDisplayOrientation();
                }
                @Override
                public void onPreviewError() {
                    Toast.makeText(GameActivity.this, getString(R.string.error_camera_initialize), Toast.LENGTH_LONG).show();
                }
            });
            cameraView = camera.getTextureView(CameraController.CameraFacing.FRONT);
            // An alpha of 0.3 draws the camera preview at 30% opacity over the layout.
            cameraView.setAlpha(0.3f); // Make it see-through
            cameraPlaceHolder.addView(cameraView);
        }
        // Poses must be loaded before startCountdown, because the StartRoundTimer constructor
        // reads the deck.
        loadPoses();
        updateLayout();
        adView = (AdView)findViewById(R.id.adView);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                YogaChallengeApp.tracker.setScreenName("Game Screen");
                YogaChallengeApp.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ad")
                        .setAction("Click")
                        .setLabel("Banner during gameplay")
                        .setValue(1L)
                        .build());
            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Try to reload after 5 seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                }, 5000);
            }
        });
        loadAd();

        /* Define button actions */
        giveUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endRound(RoundResult.FAILURE);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endRound(RoundResult.SUCCESS);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While rounds remain, Next resets any auto-jump timer so its onFinish cannot also
                // call startCountdown, which would advance currentRound twice. After the last
                // round, it opens the results screen.
                if(currentRound < totalRounds) {
                    suppressAutoJump = true;
                    if (autoJumpTimer != null && (autoJumpTimer.running || autoJumpTimer.paused)) {
                        autoJumpTimer.reset();
                    }
                    startCountdown();
                } else {
                    // Passes the deck's poses, their names and the per-round results as parallel
                    // arrays, in round order.
                    Intent intent = new Intent(GameActivity.this, ResultsActivity.class);
                    intent.putExtra("PLAYERS", playerCount);
                    intent.putExtra("ARRAY_POSES", poses.getPoses().toArray());
                    intent.putExtra("ARRAY_POSES_NAMES", poses.getPoseNames().toArray());
                    intent.putExtra("ARRAY_RESULTS", roundResults.toArray());
                    startActivity(intent);
                }
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuitDialog();
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps between rounds and while already paused.
                if(roundRunning && !paused) {
                    pauseRound();
                }
            }
        });

        // The first round's countdown starts as soon as the activity is created.
        startCountdown();
    }

    /**
     * Disposes the timers and the banner's reloads when activity destroyed.
     */
    @Override
    protected void onDestroy() {
        // Cancelling the timers stops their callbacks from touching views or starting rounds after
        // destruction.
        super.onDestroy();
        if(startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
        if(endTimer != null) {
            endTimer.cancel();
            endTimer = null;
        }
        if(autoJumpTimer != null) {
            // pause cancels the auto-jump countdown. It is used here because AutoJumpTimer has no
            // cancel method.
            autoJumpTimer.pause();
            autoJumpTimer = null;
        }
        // Removes banner reloads that are still queued.
        handler.removeCallbacksAndMessages(null);
        adView.destroy();
    }

    /**
     * Pauses or stops timers and music when sent to background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Set first, so delayed runnables firing while hidden do nothing.
        inBackground = true;
        if (autoJumpTimer != null && autoJumpTimer.running) {
            autoJumpTimer.pause();
        }
        // cancel marks the start timer as paused, so onResume can restart it from the remaining
        // time.
        if(startTimer != null && startTimer.running) {
            startTimer.cancel();
        }
        // A running round is paused with its dialog, so returning shows the pause dialog instead
        // of resuming straight away. Otherwise, only the music is paused.
        if(roundRunning && !paused) {
            pauseRound();
        } else if(MusicPlayer.isMusicPlaying()) {
            MusicPlayer.pauseMusic();
        }
    }

    /**
     * Resumes or restarts timers when returning from background.
     */
    @Override
    protected void onResume() {
        // This also runs right after onCreate. At that point autoJumpPending is false,
        // autoJumpTimer is null, countdownDone is false and the start timer is running, not
        // paused, so nothing is started twice.
        super.onResume();
        inBackground = false;
        // Starts an auto-jump that was queued while hidden, unless the quit dialog shows; its
        // dismiss listener handles that case.
        if(autoJumpPending && (quitDialog == null || !quitDialog.isShowing())) {
            autoJumpTimer = new AutoJumpTimer(
                    getResources().getInteger(R.integer.seconds_auto_jump) * 1000, 1000);
            autoJumpTimer.start();
            autoJumpPending = false;
        } else if (autoJumpTimer != null && autoJumpTimer.paused && (quitDialog == null || !quitDialog.isShowing())) {
            autoJumpTimer.resume();
        }
        // Starts the round if the Go runnable fired while in the background, unless the quit
        // dialog is still up; its dismiss then handles it, and restarts the paused timers.
        if (!countdownDone || (quitDialog != null && quitDialog.isShowing())) {
            if (startTimer != null && startTimer.paused && (quitDialog == null || !quitDialog.isShowing())) {
                startTimer.restart();
            }
        } else {
            startPoseRound();
        }
    }

    /**
     * Round timer that lets player successfully finish the round if they stay in for the time.
     */
    public class EndRoundTimer {
        /**
         * totalMillis stays fixed so onTick can compute the fraction of time left.
         */
        long totalMillis;
        long remainingMillis;
        long intervalMillis;

        /**
         * Replaced on restart, because a CountDownTimer's start always counts from its original
         * duration.
         */
        private EndRoundCountDown countDown;

        public EndRoundTimer(long totalMillis, long intervalMillis) {
            this.totalMillis = totalMillis;
            this.remainingMillis = totalMillis;
            this.intervalMillis = intervalMillis;
            countDown = new EndRoundCountDown(totalMillis, intervalMillis);
        }

        public void start() {
            countDown.start();
        }

        public void cancel() {
            countDown.cancel();
        }

        /**
         * A new countdown runs for the time left, so a round paused at 38000 ms continues for 38
         * seconds, not the full length.
         */
        public void restart() {
            countDown = new EndRoundCountDown(remainingMillis, intervalMillis);
            countDown.start();
        }

        private class EndRoundCountDown extends CountDownTimer {
            public EndRoundCountDown(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onFinish() {
                // The colour is set after endRound, which resets the colour to normal, so the
                // expired time stays in the final-seconds colour.
                timeLeftText.setText(getString(R.string.text_timesup));
                endRound(RoundResult.FAILURE);
                timeLeftText.setTextColor(ContextCompat.getColor(GameActivity.this, R.color.colorTimeLeftFiveSecs));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // For example, with a total of 60000 ms, a tick at 20000 ms gives 33.3%, which
                // selects the half-time colour.
                Double percentLeft = (double)millisUntilFinished / totalMillis * 100;
                remainingMillis = millisUntilFinished;
                // Update the remaining time
                timeLeftText.setText(String.format("%02d:%02d",
                        millisUntilFinished / 60000, millisUntilFinished / 1000 % 60));
                // Between 25% left and the last five seconds, no branch matches and the previous
                // colour remains. With 60 seconds in total, 15 down to 6 seconds keep the
                // half-time colour. Integer division makes 5999 ms count as 5 seconds, so the
                // beeps start then.
                if (percentLeft <= 100 && percentLeft > 50) {
                    // If more than 50% time remaining, show full time remaining color
                    timeLeftText.setTextColor(ContextCompat.getColor(GameActivity.this, R.color.colorTimeLeftFull));
                } else if (percentLeft <= 50 && percentLeft > 25) {
                    // If less than 50% but more than 25% remaining, show half time remaining color
                    timeLeftText.setTextColor(ContextCompat.getColor(GameActivity.this, R.color.colorTimeLeftHalf));
                } else if(millisUntilFinished / 1000 <= 5) {
                    // Show final seconds color with countdown beeps
                    timeLeftText.setTextColor(ContextCompat.getColor(GameActivity.this, R.color.colorTimeLeftFiveSecs));
                    MusicPlayer.playSound(R.raw.sfx_countdown_end, GameActivity.this);
                }
                // A picture is taken on ticks whose whole seconds left divide evenly by
                // autoPictureSeconds. With an interval of 10, that is at 50, 40, 30 seconds and so
                // on.
                if(cameraEnabled && (int)(millisUntilFinished / 1000) % autoPictureSeconds == 0) {
                    // Take a picture every interval
                    camera.takePicture();
                }
            }
        }
    }

    /**
     * Timer that gears up for the start of the round.
     */
    public class StartRoundTimer {
        long totalMillis;
        long remainingMillis;
        long intervalMillis;
        /**
         * running is true while the countdown ticks. paused is true after cancel, marking the
         * timer as resumable through restart.
         */
        boolean running;
        boolean paused;

        private StartCountDown countDown;

        public StartRoundTimer(long totalMillis, long intervalMillis) {
            this.totalMillis = totalMillis;
            this.remainingMillis = totalMillis;
            this.intervalMillis = intervalMillis;
            this.running = false;
            this.paused = false;
            countDown = new StartCountDown(totalMillis, intervalMillis);
            // Constructing the timer advances the round and resets the view, so every
            // StartRoundTimer is one new round.
            currentRound++; // Advance to the next round
            // Round 1 has no previous result on screen to clear.
            if (currentRound > 1) {
                // Hide round finished elements and show camera view if applicable
                finalButtons.setVisibility(View.GONE); // Hide the Next and Exit buttons
                failedText.setVisibility(View.GONE); // Hide Failed text
                doneText.setVisibility(View.GONE); // Hide Done text
                autoJumpText.setVisibility(View.GONE); // Hide Auto jump text
                autoJumpTimeText.setVisibility(View.GONE); // Hide Auto jump remaining time text
                timeLeftText.setTextColor(ContextCompat.getColor(GameActivity.this, R.color.colorTimeLeftNormal));
                startCountText.setVisibility(View.VISIBLE); // Show time to start text
                if (cameraEnabled) {
                    cameraView.setVisibility(View.VISIBLE);
                }
                // Show the placeholder images
                if(placeholderBitmap1 == null) {
                    placeholderBitmap1 = BitmapDecoder.decodeResourceScaled(getResources(),
                            R.drawable.img_yoga_placeholder1, poseImage.getMeasuredWidth(), poseImage.getMeasuredHeight());
                }
                if(placeholderBitmap2 == null) {
                    placeholderBitmap2 = BitmapDecoder.decodeResourceScaled(getResources(),
                            R.drawable.img_yoga_placeholder2, poseImage.getMeasuredWidth(), poseImage.getMeasuredHeight());
                }
                // Even rounds show the second placeholder and odd rounds the first.
                if((currentRound % 2) == 0) {
                    poseImage.setImageBitmap(placeholderBitmap2);
                } else {
                    poseImage.setImageBitmap(placeholderBitmap1);
                }
            }
            // Reset the countdown text and timer text
            startCountText.setText(String.valueOf(getResources().getInteger(R.integer.seconds_start_round)));
            timeLeftText.setText(String.format("%02d:%02d",
                    getResources().getInteger(R.integer.seconds_end_round) / 60,
                    getResources().getInteger(R.integer.seconds_end_round) % 60));
            // Update round display
            String roundDisplayText;
            if(currentRound.equals(totalRounds)) {
                roundDisplayText = getString(R.string.text_final_round);
            } else {
                roundDisplayText = String.format(getString(R.string.text_current_round), currentRound);
            }
            roundLandscapeText.setText(roundDisplayText);
            roundPortraitText.setText(roundDisplayText);
            // Decoded during the countdown so the pose appears at Go without a decode delay.
            currentPoseBitmap = BitmapDecoder.decodeResourceScaled(getResources(), poses.get(currentRound - 1).getImageId(),
                    poseImage.getMeasuredWidth(), poseImage.getMeasuredHeight()); // Pre-cache the current pose
            if(showPoseName) {
                poseNameText.setText(getResources().getString(poses.get(currentRound - 1).getNameId()));
            }
        }

        public void start() {
            countDown.start();
            running = true;
            paused = false;
        }

        /**
         * Keeps remainingMillis, so restart continues the countdown instead of starting over.
         */
        public void cancel() {
            countDown.cancel();
            running = false;
            paused = true;
        }

        /**
         * Continues from remainingMillis with a new countdown.
         */
        public void restart() {
            countDown = new StartCountDown(remainingMillis, intervalMillis);
            countDown.start();
            running = true;
            paused = false;
        }

        private class StartCountDown extends CountDownTimer {
            public StartCountDown(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onFinish() {
                // Only the text and sound change at Go; the round itself starts one second later.
                startCountText.setText(getString(R.string.text_go));
                MusicPlayer.playSound(R.raw.sfx_go, GameActivity.this);
                running = false;
                paused = false;
                // countdownDone lets onResume or the quit dialog's dismissal start the round if
                // the delayed runnable below is skipped.
                countdownDone = true;
                // Wait a second before starting
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Check for certain conditions before proceeding
                        if(!inBackground && (quitDialog == null || !quitDialog.isShowing()) && countdownDone) {
                            // Does not start the round if a newer countdown is already running.
                            if(startTimer == null || !startTimer.running) {
                                startPoseRound();
                            }
                        }
                    }
                }, 1000);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds rounded down; 2999 ms shows as "2". A sound plays on every
                // tick.
                remainingMillis = millisUntilFinished;
                startCountText.setText(String.valueOf(millisUntilFinished / 1000));
                MusicPlayer.playSound(R.raw.sfx_countdown_start, GameActivity.this);
            }
        }
    }

    /**
     * Delays auto-jump to next round when round ends.
     */
    public class AutoJumpTimer {
        long totalMillis;
        long remainingMillis;
        long intervalMillis;
        boolean running;
        boolean paused;

        private AutoJumpCountDown countDown;

        /**
         * Shows the auto-jump texts when the timer is built. They stay visible until the next
         * StartRoundTimer hides them.
         */
        public AutoJumpTimer(long totalMillis, long intervalMillis) {
            this.totalMillis = totalMillis;
            this.remainingMillis = totalMillis;
            this.intervalMillis = intervalMillis;
            this.running = false;
            this.paused = false;
            countDown = new AutoJumpCountDown(totalMillis, intervalMillis);
            autoJumpText.setVisibility(View.VISIBLE); // Show time to auto jump text
            autoJumpTimeText.setVisibility(View.VISIBLE); // Show auto jump remaining time text
        }

        public void start() {
            countDown.start();
            running = true;
            paused = false;
        }

        /**
         * Keeps remainingMillis so resume continues from it.
         */
        public void pause() {
            countDown.cancel();
            running = false;
            paused = true;
        }

        /**
         * A new countdown runs for the remaining time.
         */
        public void resume() {
            countDown = new AutoJumpCountDown(remainingMillis, intervalMillis);
            countDown.start();
            running = true;
            paused = false;
        }

        /**
         * Sets remaining back to the full time and clears paused, so the quit dialog's dismissal
         * will not resume this timer.
         */
        public void reset() {
            remainingMillis = totalMillis;
            countDown.cancel();
            running = false;
            paused = false;
        }

        private class AutoJumpCountDown extends CountDownTimer {
            public AutoJumpCountDown(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onFinish() {
                // Flags are cleared before startCountdown, so checks made during the next
                // countdown see no running auto-jump.
                running = false;
                paused = false;
                startCountdown();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Saves the time left for pause and resume, and shows it in whole seconds.
                remainingMillis = millisUntilFinished;
                autoJumpTimeText.setText(String.valueOf(millisUntilFinished / 1000));
            }
        }
    }
}
