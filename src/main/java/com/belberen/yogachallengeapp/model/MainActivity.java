/*
 * Runs the home screen. It arranges the figure area and the button area side by side in landscape
 * or stacked in portrait, starts the shine and figure animations and the menu music, and opens the
 * rating dialog when AppPreferences says it is due. Play opens a setup dialog whose OK starts
 * GameActivity with ROUNDS, PLAYERS and CAMERA extras. Gallery opens GalleryActivity once storage
 * permission is held. Permission answers come back to onRequestPermissionsResult under code 1
 * (camera switch) or code 2 (gallery button). gameDialog and rateDialog hold the dialog now shown,
 * and each handler that closes one sets the field back to null.
 */
package com.belberen.yogachallengeapp.model;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.belberen.yogachallengeapp.R;
import com.belberen.yogachallengeapp.utils.AppPreferences;
import com.belberen.yogachallengeapp.utils.CameraController;
import com.belberen.yogachallengeapp.utils.MusicPlayer;
import com.belberen.yogachallengeapp.utils.Song;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Set while the setup dialog is open. Code-1 permission results read its camera switch through
     * this field.
     */
    AlertDialog gameDialog;
    AlertDialog rateDialog;

    LinearLayout rootLayout;
    RelativeLayout figuresLayout;
    LinearLayout buttonsLayout;

    /**
     * Called from onCreate and on every configuration change. The size along the root's new
     * direction is set to 0 and the other to MATCH_PARENT, for both children. The 16-pixel bottom
     * margin separates the figures from the buttons only when they are stacked.
     */
    private void updateLayout() {
        LinearLayout.LayoutParams figuresParams = (LinearLayout.LayoutParams) figuresLayout.getLayoutParams();
        LinearLayout.LayoutParams buttonsParams = (LinearLayout.LayoutParams) buttonsLayout.getLayoutParams();

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootLayout.setOrientation(LinearLayout.HORIZONTAL);

            figuresParams.width = 0;
            figuresParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            figuresParams.setMargins(0,0,0,0);

            buttonsParams.width = 0;
            buttonsParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            rootLayout.setOrientation(LinearLayout.VERTICAL);

            figuresParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            figuresParams.height = 0;
            figuresParams.setMargins(0,0,0,16);

            buttonsParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            buttonsParams.height = 0;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies the orientation-dependent layout to the views that already exist, since this
        // path does not run onCreate again.
        updateLayout();
    }

    private void showGameConfigDialog () {

        // The layout passed to setView is inflated only as the dialog is shown, which is why the
        // camera switch is looked up after show() below.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(R.layout.dialog_game_config);

        builder.setPositiveButton(getString(R.string.text_dialog_game_config_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Spinner spnRounds = (Spinner)gameDialog.findViewById(R.id.spnRounds);
                RadioButton rdbSinglePlayer = (RadioButton)gameDialog.findViewById(R.id.rdb1Player);
                Switch swCamera = (Switch)gameDialog.findViewById(R.id.swCamera);

                // The spinner's text is parsed as a number, so an item "10" gives 10 rounds; text
                // that is not a number throws NumberFormatException. Any state other than the
                // one-player radio checked counts as 2 players.
                Integer rounds = Integer.parseInt(spnRounds.getSelectedItem().toString());
                Integer players = rdbSinglePlayer.isChecked() ? 1 : 2;
                Boolean cameraEnabled = swCamera.isChecked();

                Intent i = new Intent(MainActivity.this, GameActivity.class);
                YogaChallengeApp.tracker.setScreenName("Home Screen");
                // Custom dimensions carry the setup as text, for example "2P mode" and "10
                // rounds".
                YogaChallengeApp.tracker.send(new HitBuilders.EventBuilder().setCategory("Game").setAction("Start")
                                                    .setCustomDimension(1, String.format(Locale.getDefault(), "%dP mode", players))
                                                    .setCustomDimension(2, String.format(Locale.getDefault(), "%d rounds", rounds))
                                                    .setValue(1L).build());

                i.putExtra("ROUNDS", rounds);
                i.putExtra("PLAYERS", players);
                i.putExtra("CAMERA", cameraEnabled);
                startActivity(i);
                gameDialog.dismiss();
                gameDialog = null;
            }
        });
        builder.setNegativeButton(getString(R.string.text_dialog_game_config_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gameDialog.dismiss();
                gameDialog = null;
            }
        });

        gameDialog = builder.create();
        gameDialog.show();

        Switch swCamera = (Switch)gameDialog.findViewById(R.id.swCamera);
        swCamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Asks for camera and storage together, only when the switch is turned on and
                // either one is missing. The answer comes back under request code 1, where a
                // denial turns the switch off again.
                if (isChecked &&
                        (
                                (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                                (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        ))
                    ActivityCompat.requestPermissions(
                            MainActivity.this,
                            new String[] {
                                    android.Manifest.permission.CAMERA,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },
                            1);
            }
        });

        // On a device without a front camera the switch is forced off and disabled. Turning it off
        // fires the listener with isChecked false, which requests nothing.
        if (!CameraController.hasFrontCamera(this)) {
            swCamera.setChecked(false);
            swCamera.setEnabled(false);
        }
    }

    /**
     * Every way out of this dialog resets the play count to 0. OK and Never also turn the reminder
     * off, while Later and a cancel (back key or a touch outside) leave it on, so the dialog can
     * return.
     */
    private void showRateDialog () {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(R.layout.dialog_rate);

        builder.setPositiveButton(getString(R.string.text_dialog_rate_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent();
                // The store app's link is tried first. If no app can open it, startActivity throws
                // ActivityNotFoundException and the web page link is opened instead.
                try {
                    i.setData(Uri.parse("market://details?id=com.belberen.yogachallengeapp"));
                    startActivity(i);
                } catch (ActivityNotFoundException anf) {
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.belberen.yogachallengeapp"));
                    startActivity(i);
                }
                YogaChallengeApp.tracker.setScreenName("Home Screen");
                YogaChallengeApp.tracker.send(new HitBuilders.EventBuilder().setCategory("Rate Dialog").setAction("Click").setLabel("OK Button").setValue(1L).build());

                AppPreferences.setPlaysCount(0, MainActivity.this);
                AppPreferences.setRemindRating(false, MainActivity.this);
                rateDialog.dismiss();
                rateDialog = null;
            }
        });
        builder.setNegativeButton(getString(R.string.text_dialog_rate_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppPreferences.setPlaysCount(0, MainActivity.this);
                YogaChallengeApp.tracker.setScreenName("Home Screen");
                YogaChallengeApp.tracker.send(new HitBuilders.EventBuilder().setCategory("Rate Dialog").setAction("Click").setLabel("Remind Button").setValue(1L).build());
                rateDialog.dismiss();
                rateDialog = null;
            }
        });
        builder.setNeutralButton(getString(R.string.text_dialog_rate_never), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppPreferences.setPlaysCount(0, MainActivity.this);
                AppPreferences.setRemindRating(false, MainActivity.this);
                YogaChallengeApp.tracker.setScreenName("Home Screen");
                YogaChallengeApp.tracker.send(new HitBuilders.EventBuilder().setCategory("Rate Dialog").setAction("Click").setLabel("Never Button").setValue(1L).build());
                rateDialog.dismiss();
                rateDialog = null;
            }
        });
        // Fires when the dialog is cancelled rather than answered through a button, and is treated
        // like Later apart from its analytics label.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppPreferences.setPlaysCount(0, MainActivity.this);
                YogaChallengeApp.tracker.setScreenName("Home Screen");
                YogaChallengeApp.tracker.send(new HitBuilders.EventBuilder().setCategory("Rate Dialog").setAction("Click").setLabel("Outbounds, auto remind").setValue(1L).build());
                rateDialog.dismiss();
                rateDialog = null;
            }
        });

        rateDialog = builder.create();
        rateDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        rootLayout = (LinearLayout) findViewById(R.id.llMain);
        figuresLayout = (RelativeLayout) findViewById(R.id.rlFigures);
        buttonsLayout = (LinearLayout) findViewById(R.id.llButtons);

        ImageView imgShine = (ImageView) findViewById(R.id.imgShine);
        ImageView imgFigure = (ImageView) findViewById(R.id.imgFigure);
        Button btnPlay = (Button) findViewById(R.id.btnPlay);
        FloatingActionButton fabRate = (FloatingActionButton) findViewById(R.id.fabRate);
        Button btnExit = (Button) findViewById(R.id.btnExit);
        Button btnGallery = (Button) findViewById(R.id.btnGallery);

        // The figure's background must be an AnimationDrawable in the layout, or this cast throws
        // ClassCastException.
        final AnimationDrawable iconAnimation = (AnimationDrawable) imgFigure.getBackground();

        // Applies the layout for the orientation the activity starts in, because
        // onConfigurationChanged fires only on later changes.
        updateLayout();

        // Apply fade in/out animation to shine image
        Animation fadeInOut = AnimationUtils.loadAnimation(this, R.anim.fadeinout_infinite);
        imgShine.startAnimation(fadeInOut);

        // Frames crossfade over 500 ms when they enter and when they leave.
        iconAnimation.setEnterFadeDuration(500);
        iconAnimation.setExitFadeDuration(500);
        iconAnimation.start();

        // Volume keys control the music stream, not the ringer
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // PLAY Button listener
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGameConfigDialog();
            }
        });

        // RATE Button listener
        fabRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                try {
                    i.setData(Uri.parse("market://details?id=com.belberen.yogachallengeapp"));
                    startActivity(i);
                } catch (ActivityNotFoundException anf) {
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.belberen.yogachallengeapp"));
                    startActivity(i);
                }
                YogaChallengeApp.tracker.setScreenName("Home Screen");
                YogaChallengeApp.tracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Click").setLabel("Rate").setValue(1L).build());
            }
        });

        // GALLERY Button listener
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code 2 is handled in onRequestPermissionsResult, which opens the
                    // gallery once the storage permission is granted.
                    ActivityCompat.requestPermissions(
                            MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                } else
                    startActivity(new Intent(MainActivity.this, GalleryActivity.class));
            }
        });

        // EXIT Button listener
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starts the menu song. onPause and onResume pause and resume it as the screen leaves and
        // returns.
        MusicPlayer.playSong(
                new Song(
                        R.raw.msx_greenorbs_bike_rides,
                        "Green Orbs - Bike Rides",
                        "https://www.youtube.com/audiolibrary_download?vid=660074540a46dfab",
                        Song.Action.DOWNLOAD
                ),
                this,
                rootLayout,
                true
        );

        //Show the rating reminder when due.
        if(AppPreferences.shouldShowRatingDialog(this)) {
            // Reached only when AppPreferences reports the reminder is due. Each button and a
            // cancel reset the play count that feeds that decision.
            showRateDialog();
        }
    }

    // Add the menu into the Toolbar.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        Intent i;
        // Each known item starts its activity, and every item, known or not, is then passed on to
        // the superclass.
        switch (item.getItemId()){
            case R.id.action_settings:
                i = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(i);
                break;
            case R.id.action_howtoplay:
                i = new Intent(MainActivity.this, HowToPlayActivity.class);
                startActivity(i);
                break;
            case R.id.action_about:
                i = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(i);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the song whenever the home screen leaves the foreground, including when it opens
        // another activity.
        MusicPlayer.pauseMusic();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The switch is turned off when the result is empty (a cancelled request) or when
            // either permission was refused. Index 1 refers to the storage permission, because
            // code 1 always requests camera and storage together, in that order.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length <= 0) ||
                        (grantResults.length > 0) && (
                                    (grantResults[0] != PackageManager.PERMISSION_GRANTED) ||
                                    (grantResults[1] != PackageManager.PERMISSION_GRANTED)
                        )
                )  {
                    Switch swCamera = (Switch)gameDialog.findViewById(R.id.swCamera);
                    swCamera.setChecked(false);
                }
                break;
            }
            // Answers the gallery button's storage request and opens the gallery once the
            // permission is granted.
            case 2: {
                if (grantResults.length <= 0 ||
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    startActivity(new Intent(MainActivity.this, GalleryActivity.class));
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the song that onPause paused.
        MusicPlayer.resumeMusic();
    }
}
