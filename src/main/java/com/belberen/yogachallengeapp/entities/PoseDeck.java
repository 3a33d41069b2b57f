package com.belberen.yogachallengeapp.entities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoseDeck {
    private List<Pose> pairs;

    public PoseDeck() {
        pairs = new ArrayList<>();
    }

    public Pose getPair(int index) {
        return pairs.get(index);
    }

    /**
     * Returns a new list in the current deck order, so shuffle or subRange calls made earlier are
     * reflected.
     */
    public List<Integer> getFirsts() {
        List<Integer> firsts = new ArrayList<>();
        for (Pose pose : pairs) {
            firsts.add(pose.getFirst());
        }
        return firsts;
    }

    /**
     * Keeps the pairs from init (inclusive) to end (exclusive) as a new list. Bounds outside
     * 0..size, or init > end, throw IndexOutOfBoundsException.
     */
    public void subRange(int init, int end) {
        pairs = new ArrayList<> (pairs.subList(init, end));
    }

    public void addPair(Pose v) {
        pairs.add(v);
    }

    public List<Integer> getSeconds() {
        List<Integer> seconds = new ArrayList<>();
        for (Pose pose : pairs) {
            seconds.add(pose.getSecond());
        }
        return seconds;
    }

    public int size() {
        return pairs.size();
    }

    /**
     * Reorders the deck in place.
     */
    public void shuffle() {
        Collections.shuffle(pairs);
    }
}
