package com.belberen.yogachallengeapp.poses;

import android.graphics.Bitmap;

/**
 * Immutable holder for one round's number, image, pose name and whether it was done. The fields
 * are boxed, so any of them may be null.
 */
public class RoundResult {
    private Integer id;
    private Bitmap bitmap;
    private String title;
    private Boolean flag;

    public RoundResult(Integer id, Bitmap bitmap, String title, Boolean flag) {
        this.id = id;
        this.bitmap = bitmap;
        this.title = title;
        this.flag = flag;
    }

    public Integer getRoundNumber() {
        return this.id;
    }

    public Bitmap getImage() {
        return this.bitmap;
    }

    public String getPoseName() {
        return this.title;
    }

    public Boolean isCorrect() {
        return this.flag;
    }
}
