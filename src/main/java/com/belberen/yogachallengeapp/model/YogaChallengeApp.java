/*
 * Runs once when the app process starts, before any activity. It creates the static analytics
 * tracker, loads the stored play count and rating reminder, and builds the static playlist that
 * MusicPlayer reads, adding two songs and passing each one's raw resource id alongside it.
 */
package com.belberen.yogachallengeapp.model;

import android.app.Application;

import com.belberen.yogachallengeapp.R;
import com.belberen.yogachallengeapp.utils.AppPreferences;
import com.belberen.yogachallengeapp.utils.MusicPlayer;
import com.belberen.yogachallengeapp.utils.Playlist;
import com.belberen.yogachallengeapp.utils.Song;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the analytics tracker, loads the stored preferences and fills the game's
 * music playlist.
 */
public class YogaChallengeApp extends Application {
    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();

        tracker = new Tracker();
        AppPreferences.loadPlaysCount(this);
        AppPreferences.loadRemindRating(this);

        // The playlist is replaced, not added to, each time the process starts, so each song is
        // listed once.
        MusicPlayer.playlist = new Playlist();
        MusicPlayer.playlist.addSong(R.raw.msx_greenorbs_bike_rides, new Song(
                R.raw.msx_greenorbs_bike_rides,
                "Green Orbs - Bike Rides",
                "https://www.youtube.com/audiolibrary_download?vid=660074540a46dfab",
                Song.Action.DOWNLOAD));
        MusicPlayer.playlist.addSong(R.raw.msx_silence, new Song(
                R.raw.msx_silence, "Silence", "", Song.Action.MORE));
    }
}
