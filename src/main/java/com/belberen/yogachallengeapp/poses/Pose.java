package com.belberen.yogachallengeapp.poses;

/**
 * Immutable pair of a pose's drawable id and its name's string id, read back through PoseDeck's
 * getPoses and getPoseNames.
 */
public class Pose {
    private int first;
    private int second;

    public Pose (int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getNameId() {
        return second;
    }

    public int getImageId() {
        return first;
    }
}
