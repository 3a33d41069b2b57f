/*
 * Builds the gallery's image list once, in the constructor, from two folders named
 * "YogaChallengeApp": one under the shared Pictures directory and one under the app's private
 * files directory. It then sorts the list by file name, descending, and serves it to a grid. Each
 * cell is an ImageView of the width and height set in resources, and getView decodes the file
 * scaled to that size. GalleryActivity reads paths back through getImage, by the same position the
 * grid reports.
 */
package com.belberen.yogachallengeapp.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belberen.yogachallengeapp.R;
import com.belberen.yogachallengeapp.entities.GalleryImage;
import com.belberen.yogachallengeapp.utils.BitmapDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    /**
     * Both values come from integer resources and serve twice: as each cell's layout size in
     * pixels and as the target size that BitmapDecoder scales to.
     */
    Integer width, height;
    private Context context;
    private List<GalleryImage> images;

    public GalleryAdapter(Context context) {
        Resources r = context.getResources();
        width = r.getInteger(R.integer.gallery_imageview_width);
        height = r.getInteger(R.integer.gallery_imageview_height);

        this.context = context;
        this.images = new ArrayList<>();

        File publicPath = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "YogaChallengeApp");
        File privatePath = new File(this.context.getFilesDir(), "YogaChallengeApp");

        // Collect images from each directory that exists and can be listed (listFiles is null
        // when it cannot, e.g. without the storage permission)
        if (publicPath != null && publicPath.isDirectory() && publicPath.listFiles() != null){
            // Every entry that listFiles returns is added, including any subdirectory, and a name
            // found in both folders gives two entries.
            for (File file : publicPath.listFiles()) {
                images.add(new GalleryImage(file.getAbsolutePath()));
            }
        }

        if (privatePath != null && privatePath.isDirectory() && privatePath.listFiles() != null){
            for (File file : privatePath.listFiles()) {
                images.add(new GalleryImage(file.getAbsolutePath()));
            }
        }

        // Sort images by file name, descending
        Collections.sort(images, new Comparator<GalleryImage>() {
            @Override
            public int compare(GalleryImage lhs, GalleryImage rhs) {
                // Negating the comparison reverses the natural string order, so "b.jpg" comes
                // before "a.jpg". Public and private files are interleaved by name, not grouped by
                // folder.
                return -lhs.getName().compareTo(rhs.getName());
            }
        });
    }

    /**
     * Positions match the sorted list, and an index outside 0..getCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public GalleryImage getImage(int index) {
        return images.get(index);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so click handlers must look items up by position, as
        // GalleryActivity does.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        // A new ImageView is built only when the grid has no recycled view to hand back; a
        // recycled one already has its size, crop mode and 8-pixel padding.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8, 8, 8, 8);
        }else {
            imageView = (ImageView) convertView;
        }

        // The file is decoded again on the calling UI thread for every call, recycled views
        // included, and the new bitmap replaces whatever the view showed before.
        imageView.setImageBitmap(BitmapDecoder.decodeFileScaled(images.get(position).getPath(), width, height));

        return imageView;
    }
}
