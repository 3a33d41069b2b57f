package com.belberen.yogachallengeapp.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * songs maps ID to Song; order holds IDs in play order. Adding an ID twice keeps the later Song
 * but lists the ID twice, so size() counts unique IDs only.
 */
public class Playlist {
    private HashMap<Integer,Song> songs = new HashMap<>();
    private List<Integer>         order = new ArrayList<>();

    /**
     * Each ID is repeated (n*weight)/100 times, at least once, using integer division. With 10
     * songs, weight 25 gives 2 copies and weight 1 gives 0, raised to 1. More copies make an
     * earlier position after the shuffle more likely.
     */
    private List<Integer> weightedShuffle (List<Integer>order, HashMap<Integer,Song> songs) {
        List<Integer> itemContent = new ArrayList<>();
        Song song;
        Integer weightTotal;

        for (Integer orderItem : order) {
            song = songs.get(orderItem);
            weightTotal = Math.round((order.size() * song.getWeight()) / 100);
            weightTotal = weightTotal > 0 ? weightTotal : 1;

            for (int i = 0; i < weightTotal; i++) {
                itemContent.add(orderItem);
            }
        }

        Collections.shuffle(itemContent);

        // LinkedHashSet keeps each ID's first shuffled position, so every ID appears once again.
        return new ArrayList<>(new LinkedHashSet<>(itemContent));
    }

    public Integer size() {
        return songs.size();
    }

    public enum SortOrder {
        ALPHAASC,
        ALPHADESC,
        RANDOM,
        RANDOMPRIORITY
    }

    /**
     * The index is a position in the current order, not a song ID.
     */
    public Song getSong (Integer index) {
        return songs.get(order.get(index));
    }

    public void sort(SortOrder sortOrder) {
        // A null sort order falls back to ascending by name.
        if (sortOrder == null)
            sortOrder = SortOrder.ALPHAASC;

        switch (sortOrder) {
            case RANDOM: Collections.shuffle(order); break;
            case RANDOMPRIORITY: order = weightedShuffle(order,songs); break;
            case ALPHAASC: {
                Collections.sort(order, new Comparator<Integer>() {
                    @Override
                    public int compare (Integer a, Integer b) {
                        return songs.get(a).getName().compareTo(songs.get(b).getName()); }
                });

                break;
            }
            case ALPHADESC: {
                Collections.sort(order, new Comparator<Integer>() {
                    @Override
                    public int compare (Integer a, Integer b) {
                        return songs.get(a).getName().compareTo(songs.get(b).getName())*-1; }
                });
                break;
            }
        }
    }

    public void addSong (Integer id, Song song) {
        this.songs.put(id, song);
        order.add(id);
    }
}
