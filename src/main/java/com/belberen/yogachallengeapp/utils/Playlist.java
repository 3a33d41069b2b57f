package com.belberen.yogachallengeapp.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * poses maps ID to Pose; order holds IDs in play order. Adding an ID twice keeps the later Pose
 * but lists the ID twice, so size() counts unique IDs only.
 */
public class Playlist {
    private HashMap<Integer,Pose> poses = new HashMap<>();
    private List<Integer>         order = new ArrayList<>();

    /**
     * Each ID is repeated (n*weight)/100 times, at least once, using integer division. With 10
     * poses, weight 25 gives 2 copies and weight 1 gives 0, raised to 1. More copies make an
     * earlier position after the shuffle more likely.
     */
    private List<Integer> weightedShuffle (List<Integer>order, HashMap<Integer,Pose> poses) {
        List<Integer> itemContent = new ArrayList<>();
        Pose pose;
        Integer weightTotal;

        for (Integer orderItem : order) {
            pose = poses.get(orderItem);
            weightTotal = Math.round((order.size() * pose.getWeight()) / 100);
            weightTotal = weightTotal > 0 ? weightTotal : 1;

            for (int i = 0; i < weightTotal; i++) {
                itemContent.add(orderItem);
            }
        }

        Collections.shuffle(itemContent);

        // LinkedHashSet keeps each ID's first shuffled position, so every ID appears once again.
        LinkedHashSet linkedHashSet = new LinkedHashSet(itemContent);
        ArrayList<Integer> arrayList = new ArrayList(linkedHashSet);

        return arrayList;
    }

    public Integer size() {
        return poses.size();
    }

    public enum SortOrder {
        ALPHAASC,
        ALPHADESC,
        RANDOM,
        RANDOMPRIORITY
    }

    /**
     * The index is a position in the current order, not a pose ID.
     */
    public Pose getPose (Integer index) {
        return poses.get(order.get(index));
    }

    public void sort(SortOrder sortOrder) {
        // A null sort order falls back to ascending by name.
        if (sortOrder == null)
            sortOrder = SortOrder.ALPHAASC;

        switch (sortOrder) {
            case RANDOM: Collections.shuffle(order); break;
            case RANDOMPRIORITY: order = weightedShuffle(order,poses); break;
            case ALPHAASC: {
                Collections.sort(order, new Comparator<Integer>() {
                    @Override
                    public int compare (Integer a, Integer b) {
                        return poses.get(a).getName().compareTo(poses.get(b).getName()); }
                });

                break;
            }
            case ALPHADESC: {
                Collections.sort(order, new Comparator<Integer>() {
                    @Override
                    public int compare (Integer a, Integer b) {
                        return poses.get(a).getName().compareTo(poses.get(b).getName())*-1; }
                });
                break;
            }
        }
    }

    public void addPose (Integer id, Pose pose) {
        this.poses.put(id, pose);
        order.add(id);
    }
}
