/*
 * Shows the how-to-play screen: on creation it only inflates the activity_howtoplay layout, with
 * no state or input of its own.
 */
package com.belberen.yogachallengeapp.model;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belberen.yogachallengeapp.R;

/**
 * Tells how to play the game.
 */
public class HowToPlayActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howtoplay);
    }
}
