/*
 * Holds one playlist entry: a resource ID handed to MediaPlayer.create, a display name, an
 * optional link URL with the Action whose label the Snackbar shows, and a weight used by
 * Playlist's weighted shuffle.
 */
package com.belberen.yogachallengeapp.utils;

import android.content.Context;

import com.belberen.yogachallengeapp.R;

public class Song {
    private Integer      id,weight;
    private String       name,url;
    private Action       action;

    /**
     * Leaves every field null, weight included.
     */
    public Song() {};

    public Song (Integer id,String name, String url, Action action) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.action = action;
        // In Playlist's weighted shuffle, weight 1 yields one copy of the ID for any list under
        // 200 songs.
        weight = 1;
    }

    public Song (Integer id,String name, String url, Action action, Integer weight) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.action = action;
        this.weight = weight;
    }

    public enum Action {
        DOWNLOAD,
        MORE;

        /**
         * Each constant maps to a localized string; the empty default is returned only for a
         * constant the switch does not cover.
         */
        public String getLabel(Context context) {
            String label = "";

            switch (this) {
                case DOWNLOAD: label = context.getString(R.string.text_action_download); break;
                case MORE:label = context.getString(R.string.text_action_more);break;
            }
            return label;
        }
    }

    public Integer getWeight() {
        return weight;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Action getAction() {
        return action;
    }
}
