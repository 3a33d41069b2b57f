package com.belberen.yogachallengeapp.entities;

/**
 * Immutable pair of two ints, read back through PoseDeck's getFirsts and getSeconds.
 */
public class Pose {
    private int first;
    private int second;

    public Pose (int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getSecond() {
        return second;
    }

    public int getFirst() {
        return first;
    }
}
