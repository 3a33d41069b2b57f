/*
 * Wraps a file path, and getName returns the text after the last '/', so "/x/pics/a.jpg" gives
 * "a.jpg".
 */
package com.belberen.yogachallengeapp.entities;

public class GalleryImage {
    private String path;

    public GalleryImage (String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        String[] parts = path.split("/");
        return parts[parts.length-1];
    }
}
