package com.belberen.yogachallengeapp.entities;

import android.graphics.Bitmap;

/**
 * Immutable holder for one round's id, bitmap, title and flag. The fields are boxed, so any of
 * them may be null.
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

    public Integer getId() {
        return this.id;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String getTitle() {
        return this.title;
    }

    public Boolean getFlag() {
        return this.flag;
    }
}
