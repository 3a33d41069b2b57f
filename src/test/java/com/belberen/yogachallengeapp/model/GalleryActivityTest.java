/*
 * Checks the gallery grid and the single-picture screen in Robolectric, with ShadowNavigateUp so
 * that navigating up starts the parent and finishes. Helpers write small JPEGs into a
 * YogaChallengeApp folder under either the public Pictures directory or the app's files directory,
 * then open PictureActivity with the file path in the PICPATH extra. Tests cover listing order and
 * opening, pinch and drag on the TouchImageView, banner retries ending with the screen, the share
 * dialog's intents, and delete behind its confirm dialog. Each click is followed by idling the
 * main looper so posted work runs before the asserts.
 */
package com.belberen.yogachallengeapp.model;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.belberen.yogachallengeapp.R;
import com.belberen.yogachallengeapp.ShadowNavigateUp;
import com.belberen.yogachallengeapp.utils.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNavigateUp.class)
public class GalleryActivityTest {
    /**
     * Store link expected at the end of every shared text, after the hashtag and the handle.
     */
    static final String LINK = "https://play.google.com/store/apps/details?id=com.belberen.yogachallengeapp";

    /**
     * Writes a 40x30 JPEG under root/YogaChallengeApp, creating the folder when needed; the
     * 40-pixel width is what the zoom test's fit of 10x rests on.
     */
    private static File photo(File root, String name) throws Exception {
        File folder = new File(root, "YogaChallengeApp");
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static File publicPhoto(String name) throws Exception {
        return photo(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
    }

    /**
     * Built through setup, so create, start and resume have run; returning the controller lets a
     * test drive pause, stop and destroy later.
     */
    private static ActivityController<PictureActivity> pictureScreen(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class)
                .putExtra("PICPATH", file.getPath());
        return Robolectric.buildActivity(PictureActivity.class, intent).setup();
    }

    private static PictureActivity picture(File file) {
        return pictureScreen(file).get();
    }

    /**
     * Idling after the click runs whatever the click posted, such as a dialog or a started
     * activity, before the test looks.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridListsBothFoldersLastNameFirstAndOpensThePicture() throws Exception {
        // With no photos yet, the gallery must show its error text.
        GalleryActivity empty = Robolectric.setupActivity(GalleryActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtGalleryError).getVisibility());

        // Files are written out of name order and across both folders; the grid must list them by
        // name descending, so the files-directory photo, whose name is greatest, comes first.
        publicPhoto("IMG_20260101_100000.jpg");
        File newest = photo(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_20260301_100000.jpg");
        publicPhoto("IMG_20260201_100000.jpg");
        GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
        assertEquals(View.GONE, gallery.findViewById(R.id.txtGalleryError).getVisibility());
        assertEquals(3, gallery.adapter.getCount());
        assertEquals("IMG_20260301_100000.jpg", gallery.adapter.getImage(0).getName());
        assertEquals("IMG_20260201_100000.jpg", gallery.adapter.getImage(1).getName());
        assertEquals("IMG_20260101_100000.jpg", gallery.adapter.getImage(2).getName());

        GridView grid = gallery.findViewById(R.id.grdGallery);
        // Clicking position 0 must start PictureActivity with that newest file's path.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newest.getPath(), open.getStringExtra("PICPATH"));
    }

    /**
     * Builds a MotionEvent with one pointer per x,y pair, ids counting up from 0; for
     * ACTION_POINTER_DOWN the caller ORs in the pointer index.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pictureZoomsWithAPinchAndMovesWithADrag() throws Exception {
        TouchImageView image = picture(publicPhoto("IMG_20260101_100000.jpg")).findViewById(R.id.imgPicture);
        // Laying out at 400x300 triggers onSizeChanged, which fits the 40x30 image: min(400/40,
        // 300/30) is 10, hence the 10x scale.
        image.layout(0, 0, 400, 300);
        assertEquals(40, image.getDrawable().getIntrinsicWidth());
        float[] fit = new float[9];
        image.getImageMatrix().getValues(fit);
        assertEquals(10f, fit[Matrix.MSCALE_X], 0.01f);

        // A one-finger drag from (100,100) to (130,120) must shift the translation by exactly 30
        // and 20.
        image.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        image.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 120));
        float[] moved = new float[9];
        image.getImageMatrix().getValues(moved);
        assertEquals(fit[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.01f);
        assertEquals(fit[Matrix.MTRANS_Y] + 20, moved[Matrix.MTRANS_Y], 0.01f);
        image.onTouchEvent(touch(MotionEvent.ACTION_UP, 130, 120));

        image.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 150));
        // A second finger goes down at (250,150) with index 1, so the detector sees two pointers
        // 100 pixels apart.
        image.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 150, 250, 150));
        // Ten steps spread the fingers from 100 to 300 apart, a raw 3x; the zoom must pass 1.5
        // times the fit (15) and stay within the 4x cap (40).
        for (int step = 1; step <= 10; step++)
            image.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150 - 10 * step, 150, 250 + 10 * step, 150));
        float[] zoomed = new float[9];
        image.getImageMatrix().getValues(zoomed);
        assertTrue(zoomed[Matrix.MSCALE_X] > 15f);
        assertTrue(zoomed[Matrix.MSCALE_X] <= 40f + 0.01f);
    }

    @Test
    public void leavingThePictureStopsItsBannerRetries() throws Exception {
        ActivityController<PictureActivity> screen = pictureScreen(publicPhoto("IMG_20260101_100000.jpg"));
        // Six seconds after opening, a task is still pending on the main looper; after pause, stop
        // and destroy, six more seconds must leave nothing scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()));
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void shareOffersTwitterInstagramAndMore() throws Exception {
        File file = publicPhoto("IMG_20260101_100000.jpg");
        PictureActivity picture = picture(file);
        click(picture.findViewById(R.id.btnShare));
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, share.findViewById(R.id.btnShareFacebook).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.btnShareGooglePlus).getVisibility());
        assertEquals("Close", share.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        click(share.findViewById(R.id.btnShareTwitter));
        Intent tweet = shadowOf(picture).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("#YogaChallenge @yogachallengeapp " + LINK, tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse(file.getPath()), tweet.getParcelableExtra(Intent.EXTRA_STREAM));

        click(share.findViewById(R.id.btnShareInstagram));
        // Until a package by the Instagram name is installed in the shadow package manager, the
        // button only shows the not-installed toast; afterwards the click starts an intent whose
        // EXTRA_INTENT targets that package.
        assertEquals(picture.getString(R.string.error_instagram_notinstalled), ShadowToast.getTextOfLatestToast());
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        instagram.applicationInfo = new ApplicationInfo();
        instagram.applicationInfo.packageName = instagram.packageName;
        shadowOf(picture.getPackageManager()).installPackage(instagram);
        click(share.findViewById(R.id.btnShareInstagram));
        Intent toInstagram = shadowOf(picture).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", toInstagram.getPackage());
        assertEquals(Uri.parse("file://" + file.getPath()), toInstagram.getParcelableExtra(Intent.EXTRA_STREAM));

        click(share.findViewById(R.id.btnShareMore));
        Intent chooser = shadowOf(picture).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent toOthers = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("#YogaChallenge @yogachallengeapp " + LINK, toOthers.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("file://" + file.getPath()), toOthers.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndReturnsToTheGallery() throws Exception {
        File file = publicPhoto("IMG_20260101_100000.jpg");
        PictureActivity picture = picture(file);
        click(picture.findViewById(R.id.btnDelete));
        // The negative button only closes the dialog: the file stays and the screen stays open.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(file.exists());
        assertFalse(picture.isFinishing());

        click(picture.findViewById(R.id.btnDelete));
        // The positive button removes the file and starts the gallery, which then lists nothing.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(file.exists());
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(picture).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Robolectric.setupActivity(GalleryActivity.class).adapter.getCount());

        // A folder full of files cannot be removed as a file can.
        File stuck = publicPhoto("IMG_20260101_100001.jpg").getParentFile();
        // The non-empty folder is passed as PICPATH, so the delete must fail, leave the folder in
        // place and toast the delete error.
        PictureActivity stuckPicture = picture(stuck);
        click(stuckPicture.findViewById(R.id.btnDelete));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(stuck.exists());
        assertEquals(stuckPicture.getString(R.string.error_delete_picture), ShadowToast.getTextOfLatestToast());
    }
}
