/*
 * Plain-logic tests of the app's helpers: playlist sorting, wrap-around of the music player's
 * track index, the bitmap sample size for a requested size, and cropping a pose deck. They run
 * under Robolectric because the sample-size check uses Android's BitmapFactory.Options. The
 * track-index test sets MusicPlayer's static fields directly.
 */
package com.belberen.yogachallengeapp.utils;

import android.graphics.BitmapFactory;

import com.belberen.yogachallengeapp.poses.Pose;
import com.belberen.yogachallengeapp.poses.PoseDeck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Three songs whose names are out of order (B, A, C), so each sort order yields a different
     * string from names().
     */
    private static Playlist playlist() {
        Playlist playlist = new Playlist();
        playlist.addSong(1, new Song(1, "B", "", Song.Action.MORE));
        playlist.addSong(2, new Song(2, "A", "", Song.Action.MORE, 50));
        playlist.addSong(3, new Song(3, "C", "", Song.Action.MORE, 100));
        return playlist;
    }

    private static String names(Playlist playlist) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 3; i++)
            names.append(playlist.getSong(i).getName());
        return names.toString();
    }

    @Test
    public void playlistSortsByNameEitherWayAndShufflesEachTrackOnce() {
        Playlist playlist = playlist();
        // A null order must sort by name ascending, giving "ABC".
        playlist.sort(null);
        assertEquals("ABC", names(playlist));
        playlist.sort(Playlist.SortOrder.ALPHADESC);
        assertEquals("CBA", names(playlist));
        // Shuffled 20 times; three slots holding the set {A, B, C} means each song appears exactly
        // once, with none lost or repeated.
        for (int i = 0; i < 20; i++) {
            playlist.sort(Playlist.SortOrder.RANDOMPRIORITY);
            assertEquals(new HashSet<>(Arrays.asList('A', 'B', 'C')),
                    new HashSet<>(Arrays.asList(names(playlist).chars().mapToObj(c -> (char) c).toArray(Character[]::new))));
        }
    }

    @Test
    public void nextTrackWrapsToTheFirstAfterTheLast() {
        // With three songs, index 1 advances to 2 and then wraps from the last index to 0.
        MusicPlayer.playlist = playlist();
        MusicPlayer.playlistIndex = 1;
        MusicPlayer.advanceIndex();
        assertEquals(2, (int) MusicPlayer.playlistIndex);
        MusicPlayer.advanceIndex();
        assertEquals(0, (int) MusicPlayer.playlistIndex);
    }

    /**
     * Only the source size is filled in, as a bounds-only decode would leave it.
     */
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return BitmapDecoder.computeSampleSize(options, reqWidth, reqHeight);
    }

    @Test
    public void sampleSizeKeepsTheDecodedImageAtLeastAsLargeAsAsked() {
        // At 4000x3000, a 1000x750 request keeps 2, even though 4 would give exactly 1000x750,
        // while 999x749 allows 4. A zero request, a smaller image, or one side already below the
        // request (300 < 750) all give 1.
        assertEquals(2, sampleSize(4000, 3000, 1000, 750));
        assertEquals(4, sampleSize(4000, 3000, 999, 749));
        assertEquals(1, sampleSize(4000, 3000, 0, 0));
        assertEquals(1, sampleSize(200, 200, 240, 240));
        assertEquals(1, sampleSize(4000, 300, 1000, 750));
    }

    @Test
    public void deckCropKeepsARangeInDeckOrder() {
        PoseDeck deck = new PoseDeck();
        for (int i = 1; i <= 4; i++)
            deck.add(new Pose(i, 10 * i));
        // Poses 1 to 4 carry names 10 to 40; crop(1, 3) keeps positions 1 and 2, so [2, 3] and
        // [20, 30]. A second crop on the two-item deck must throw, because end 3 is past its size.
        deck.crop(1, 3);
        assertEquals(Arrays.asList(2, 3), deck.getPoses());
        assertEquals(Arrays.asList(20, 30), deck.getPoseNames());
        assertThrows(IndexOutOfBoundsException.class, () -> deck.crop(1, 3));
    }
}
