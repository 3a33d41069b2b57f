/*
 * Plays background music from a Playlist and short sound effects through two separate players,
 * each gated by its own enabled switch. playPlaylist starts from the first position, after a
 * weighted shuffle in the random modes, and attaches a completion listener that advances
 * playlistIndex and, by PlayMode, plays the next track, wraps around or stops. playSong shows a
 * Snackbar with the track name and, when the song has a URL, an action that opens it.
 */
package com.belberen.yogachallengeapp.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.belberen.yogachallengeapp.R;

/**
 * App-wide static state. musicPlayer plays tracks and soundPlayer plays short sounds; each play
 * releases the player and replaces it with a new MediaPlayer.
 */
public final class MusicPlayer {
    /**
     * musicPlayer stays null until a track loads, and again after a failed load; soundPlayer works
     * the same way for sounds.
     */
    public static MediaPlayer musicPlayer,soundPlayer;
    public static Playlist                        playlist = new Playlist();
    /**
     * A position in the playlist's current order, shared by playPlaylist, playNextTrack and the
     * completion listener.
     */
    public static Integer                         playlistIndex = 0;
    public static Boolean                         snackbarEnabled = true;
    public static Boolean                         musicEnabled = true;
    public static Boolean                         soundEnabled = true;

    public enum                                   PlayMode {
        ONCE,
        REPEAT,
        RANDOM,
        RANDOMREPEAT
    }

    public static void resumeMusic() {
        if (musicEnabled && musicPlayer != null && !musicPlayer.isPlaying())
            musicPlayer.start();
    }

    /**
     * Pausing ignores musicEnabled, so a player can still be paused after music is turned off.
     */
    public static void pauseMusic() {
        if (musicPlayer != null && musicPlayer.isPlaying())
            musicPlayer.pause();
    }

    public static void playPlaylist (final Context context, final View anchorSnackbar,final PlayMode playMode) {
        if (musicEnabled && playlist != null && playlist.size() > 0) {
            // Both random modes use the weighted shuffle; they differ only in what happens after
            // the last track.
            if (playMode == PlayMode.RANDOM || playMode == PlayMode.RANDOMREPEAT)
                playlist.sort(Playlist.SortOrder.RANDOMPRIORITY);

            // The list starts over from its first track, so the next track follows it.
            playlistIndex = 0;
            playSong(playlist.getSong(0),context,anchorSnackbar,false);
            // Set after playSong, because playSong creates a new MediaPlayer each time; none when
            // the track failed to load.
            if (musicPlayer != null)
                musicPlayer.setOnCompletionListener(createCompletionListener(context,anchorSnackbar,playMode));
        }
    }

    /**
     * Stops the current track, moves to the next position, wrapping after the last, and attaches a
     * fresh completion listener for the given mode. It does not check the playlist size, so the
     * playlist must not be empty.
     */
    public static void playNextTrack (final Context context,final View anchorSnackbar,PlayMode playMode) {
        if (musicEnabled) {
            if (musicPlayer != null) {
                if (musicPlayer.isPlaying())
                    musicPlayer.stop();
            }

            advanceIndex();
            playSong(playlist.getSong(playlistIndex),context,anchorSnackbar,false);
            if (musicPlayer != null)
                musicPlayer.setOnCompletionListener(createCompletionListener(context,anchorSnackbar,playMode));
        }
    }

    public static void advanceIndex() {
        // With 3 songs the index runs 0, 1, 2, then back to 0.
        playlistIndex = playlistIndex == playlist.size()-1 ? 0 : playlistIndex+1;
    }


    private static MediaPlayer.OnCompletionListener createCompletionListener (final Context context,final View anchorSnackbar,final PlayMode playMode) {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                advanceIndex();

                // Index 0 here means the last track just ended. With REPEAT or RANDOMREPEAT the
                // first track plays again in the same order, without a new shuffle; for 3 songs in
                // REPEAT the order is 0, 1, 2, 0, 1 and so on.
                if (playlistIndex == 0 && (playMode == PlayMode.REPEAT || playMode == PlayMode.RANDOMREPEAT)) {
                    playSong(playlist.getSong(playlistIndex),context,anchorSnackbar,false);
                    // The listener is re-attached because playSong replaced musicPlayer.
                    if (musicPlayer != null)
                        musicPlayer.setOnCompletionListener(this);
                } else if (playlistIndex == 0) {
                    // In ONCE or RANDOM playback ends; at completion the player is no longer
                    // playing, so stopMusic leaves it as is.
                    stopMusic();
                } else {
                    playSong(playlist.getSong(playlistIndex),context,anchorSnackbar,false);
                    // Reusing this listener carries the same mode, context and anchor on to the
                    // next track.
                    if (musicPlayer != null)
                        musicPlayer.setOnCompletionListener(this);
                }
            }
        };
    }

    private static void showSnackbar (final Song song,final Context context,final View anchorSnackbar) {
        if (snackbarEnabled && song != null && context != null && anchorSnackbar != null) {
            Snackbar snackbar = Snackbar.make(anchorSnackbar, song.getName(), Snackbar.LENGTH_LONG);

            // The link action is offered only for songs with a non-empty URL.
            if (!song.getUrl().isEmpty()) {
                snackbar.setAction(song.getAction().getLabel(context), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(song.getUrl()));
                        context.startActivity(intent);
                    }
                });
            }

            // Looks up the Snackbar's own text view to put a music-note icon before the track
            // name.
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_music_note_24dp,0,0,0);
            textView.setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
            snackbar.show();
        }
    }

    /**
     * The song ID is passed as a resource ID to MediaPlayer.create. The previous player is
     * released first. Any failure is swallowed, so music just does not start and musicPlayer is
     * left null.
     */
    public static void playSong (final Song song,final Context context,final View anchorSnackbar, Boolean loop) {
        if (musicEnabled && song != null && context != null) {
            try {
                // The old player is stopped and released before the new one is created, so only
                // one track plays at a time.
                if (musicPlayer != null) {
                    if (musicPlayer.isPlaying())
                        musicPlayer.stop();
                    musicPlayer.release();
                    musicPlayer = null;
                }

                musicPlayer = MediaPlayer.create(context,song.getId());
                musicPlayer.setLooping(loop.booleanValue());
                musicPlayer.start();

                // The Snackbar appears only after the track has started.
                showSnackbar(song,context,anchorSnackbar);
            } catch (Exception exp) {
            }
        }
    }

    /**
     * Uses its own player, so a sound plays over the music, while a new sound cuts off the
     * previous one; a null or 0 resource ID is ignored.
     */
    public static void playSound (Integer resourceId,final Context context) {
        if (soundEnabled && resourceId != null && resourceId != 0 && context != null) {
            try {
                if (soundPlayer != null) {
                    if (soundPlayer.isPlaying())
                        soundPlayer.stop();
                    soundPlayer.release();
                    soundPlayer = null;
                }

                soundPlayer = MediaPlayer.create(context, resourceId.intValue());
                soundPlayer.start();
            } catch (Exception exp) {

            }
        }
    }

    /**
     * Stops without releasing; the next playSong releases the player.
     */
    public static void stopMusic() {
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.stop();
            }
        }
    }

    public static boolean isMusicPlaying() {
        return musicPlayer != null ? musicPlayer.isPlaying() : false;
    }
}
