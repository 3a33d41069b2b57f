/*
 * Holds an ordered list of Pose entries that can be filled, shuffled and cut down to a range.
 * getPoses and getPoseNames return image ids and name ids in the same current order, so index i in
 * both lists refers to the same pose.
 */
package com.belberen.yogachallengeapp.poses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoseDeck {
    private List<Pose> pairs;

    public PoseDeck() {
        pairs = new ArrayList<>();
    }

    public Pose get(int index) {
        return pairs.get(index);
    }

    /**
     * Returns a new list in the current deck order, so shuffle or crop calls made earlier are
     * reflected.
     */
    public List<Integer> getPoses() {
        List<Integer> firsts = new ArrayList<>();
        for (Pose pose : pairs) {
            firsts.add(pose.getImageId());
        }
        return firsts;
    }

    /**
     * Keeps positions init (inclusive) to end (exclusive), so crop(0, 5) on a 12-pose deck leaves
     * its first five. The range is copied into a new list, and bounds outside 0..size() throw
     * IndexOutOfBoundsException.
     */
    public void crop(int init, int end) {
        pairs = new ArrayList<> (pairs.subList(init, end));
    }

    public void add(Pose v) {
        pairs.add(v);
    }

    public List<Integer> getPoseNames() {
        List<Integer> seconds = new ArrayList<>();
        for (Pose pose : pairs) {
            seconds.add(pose.getNameId());
        }
        return seconds;
    }

    public int size() {
        return pairs.size();
    }

    public void shuffle() {
        Collections.shuffle(pairs);
    }
}
