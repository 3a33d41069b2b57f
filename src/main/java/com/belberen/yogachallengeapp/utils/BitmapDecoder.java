/*
 * Decodes bitmaps from app resources or file paths, either at a sample size the caller picks or
 * scaled down toward a requested size. The scaled variants read only the image bounds first,
 * choose a power-of-two sample size with computeSampleSize, then decode the pixels, doubling the
 * sample size after each OutOfMemoryError until a cap is hit.
 */
package com.belberen.yogachallengeapp.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDecoder {
    /**
     * Needs options filled by a bounds-only decode. For a 4000x3000 image and a 500x500 request,
     * the halves are 2000x1500 and the size goes 1, 2, 4, then stops because 500 is not above 500,
     * giving a 1000x750 result that still covers the request.
     */
    public static int computeSampleSize (BitmapFactory.Options options, int reqWidth, int reqHeight){
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;

        // If both requested sides are zero or negative, the image is decoded at full size.
        if (reqHeight > 0 || reqWidth > 0) {
            if (height > reqHeight || width > reqWidth) {
                // Keep doubling the sample size while both halved dimensions still exceed the request
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                while (halfHeight / sampleSize > reqHeight && halfWidth / sampleSize > reqWidth) {
                    sampleSize *= 2;
                }
            }
        }

        return sampleSize;
    }


    public static Bitmap decodeResource (Resources res, int resId, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeResourceScaled (Resources res, int resId, int reqWidth, int reqHeight) {
        Bitmap bmScaled = null;
        Boolean isRetry = true;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns no
        // pixels.
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        while (isRetry) {
            try {
                bmScaled = BitmapFactory.decodeResource(res, resId, options);
                isRetry = false;
            } catch (OutOfMemoryError e) {
                // Up the sample size to reduce memory usage
                options.inSampleSize *= 2;
                isRetry = true;
            }

            // The doubled size is checked before the next attempt, so from a start of 1 the last
            // size tried is 16; if that also runs out of memory, null is returned.
            if (options.inSampleSize >= 20)
                isRetry = false;
        }
        return bmScaled;
    }

    public static Bitmap decodeFile (String pathName, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(pathName, options);
    }

    public static Bitmap decodeFileScaled (String pathName, int reqWidth, int reqHeight) {
        Bitmap bmScaled = null;
        Boolean isRetry = true;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        while (isRetry) {
            try {
                bmScaled = BitmapFactory.decodeFile(pathName, options);
                isRetry = false;
            } catch (OutOfMemoryError e) {
                // Up the sample size to reduce memory usage
                options.inSampleSize *= 2;
                isRetry = true;
            }

            // Even with this higher cap, a failure at 16 ends the loop, because the doubled 32
            // already reaches it.
            if (options.inSampleSize >= 32)
                isRetry = false;
        }
        return bmScaled;
    }
}
