/*
 * Shows a front-camera preview in a TextureView and saves captured JPEG photos. getTextureView
 * builds the view and schedules a five-second CameraDelayedStart check; once the view's surface is
 * available, OpenCameraTask finds the front camera in the background, then opens it, binds it to
 * the texture and starts the preview on the main thread, reporting to the CameraCallback listener.
 * takePicture runs only while previewing and hands the JPEG bytes to SavePhotoTask, which writes a
 * timestamped file and asks the media scanner to index it. release stops and frees the camera and
 * drops the view. The flags previewing, creatingTexture and cameraStartPending are shared with
 * CameraDelayedStart to settle the race between the timeout and a late open.
 */
package com.belberen.yogachallengeapp.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraController {
    Camera              camera;
    Integer             cameraId;
    Context             context;
    SurfaceView         surfaceView;
    TextureView         textureView;
    WindowManager       windowManager;
    /**
     * True only after startPreview succeeded in OpenCameraTask, and cleared by release;
     * takePicture and updateDisplayOrientation do nothing while it is false.
     */
    boolean             previewing;
    /**
     * Set by getTextureView and cleared when the surface becomes available; CameraDelayedStart
     * reads it to tell whether the surface arrived in time.
     */
    boolean             creatingTexture;
    /**
     * Set by CameraDelayedStart after the timeout; a camera that opens while it is true is
     * released at once instead of previewing.
     */
    boolean             cameraStartPending;
    CameraCallback      listener;

    public CameraController(Context context) {
        this.context = context;
    }

    /**
     * Uses a YogaChallengeApp folder under the public Pictures directory when external storage is
     * mounted, otherwise under the app's files directory, and returns null when that folder cannot
     * be created. The name joins an IMG_ or VID_ prefix with the current time to the second.
     */
    private File getOutputFile(MediaType type) {
        File root;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "YogaChallengeApp");
        } else {
            root = new File(this.context.getFilesDir(), "YogaChallengeApp");
            // Marks the app-private folder readable by all users, not only the owner.
            root.setReadable(true, false);
        }

        if (!root.exists() && !root.mkdirs()) {
            return null;
        }


        File mediaFile = null;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        if (type == MediaType.IMAGE) {
            mediaFile = new File(root.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else {
            mediaFile = new File(root.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        }

        mediaFile.setReadable(true, false);

        return mediaFile;
    }

    /**
     * Static, so it can be checked before a controller exists; it asks the package manager rather
     * than probing the camera.
     */
    public static Boolean hasFrontCamera (Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initTextureView(CameraFacing side) {
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int j) {
                creatingTexture = false;
                new OpenCameraTask().execute();
            }
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                return false;
            }
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int j) {
                // Reapplies the rotation when the view is resized; it has effect only once
                // previewing.
                updateDisplayOrientation();
            }
        });
    }

    /**
     * Scans every camera and keeps the last front-facing index, or -1 when there is none.
     */
    private static int findFrontCameraId() {
        int cameraId = -1, totalCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for (int i = 0; i < totalCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }

        return cameraId;
    }

    private class OpenCameraTask extends AsyncTask<Void, Void, Void> {

        /**
         * Only the camera lookup runs in the background; the open happens in onPostExecute on the
         * main thread.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            camera = null;
            cameraId = 0;

            cameraId = findFrontCameraId();
            return null;
        }

        protected void onCameraOpened(Void voids) {
            super.onPostExecute(voids);

            try {
                camera = Camera.open(cameraId);
                camera.setPreviewTexture(textureView.getSurfaceTexture());

                // If the timeout already reported an error, the late camera is released here so no
                // preview starts after that error.
                if (!cameraStartPending) {
                    camera.startPreview();
                    previewing = true;

                    if (listener != null)
                        listener.onPreviewStarted();
                } else {
                    camera.release();
                    camera = null;
                    cameraId = 0;
                    previewing = false;
                }
            } catch (Exception e) {
                // If Camera.open itself fails, camera stays null: nothing to release, but the
                // error is still reported.
                if (camera != null) {
                    release();
                }
                if (listener != null)
                    listener.onPreviewError();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onCameraOpened(aVoid);
        }
    }

    /**
     * The returned view has no camera yet. The camera opens asynchronously once the view is
     * attached and its surface is available. creatingTexture stays true until then; if it still
     * is after 5 seconds, CameraDelayedStart reports an error and a late open is dropped.
     */
    public TextureView getTextureView(CameraFacing side) {
        creatingTexture = true;
        initTextureView(side);
        // new Handler() binds to the calling thread's Looper, so call this from the main thread;
        // the Runnable gets this controller so it can read and set its flags.
        CameraDelayedStart delayedStart = new CameraDelayedStart();
        delayedStart.controller = this;
        (new Handler()).postDelayed(delayedStart, 5000);

        return textureView;
    }

    private class SavePhotoTask extends AsyncTask<Void, Void, Void> {
        byte[] jpegData;
        public SavePhotoTask(byte[] jpegData) {
            this.jpegData = jpegData;
        }

        protected Void saveImage(Void... voids) {
            File file = getOutputFile(MediaType.IMAGE);

            if (file != null) {
                try {
                    FileOutputStream outputStream = new FileOutputStream(file);
                    // The stream is closed in finally even when the write fails.
                    try {
                        outputStream.write(jpegData);
                    } finally {
                        outputStream.close();
                    }

                    // The scan broadcast makes the new picture show up in gallery apps; open and
                    // write failures end the save without any report.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.fromFile(file));
                    context.sendBroadcast(mediaScanIntent);
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }
            }
            return null;
        }

        protected void finish(Void savePhotoResult) {
            super.onPostExecute(savePhotoResult);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return saveImage(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finish(aVoid);
        }
    }

    public void takePicture() {
        // Does nothing unless a preview is running.
        if (camera != null && previewing) {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] bytes, Camera camera) {
                    // The camera stops its preview to take a picture, so the preview is restarted
                    // before the bytes are saved.
                    camera.startPreview();
                    new SavePhotoTask(bytes).execute();
                }
            });
        }
    }

    public enum MediaType {
        IMAGE,
        VIDEO
    }

    public enum CameraFacing {
        FRONT,
        BACK
    }

    public interface CameraCallback {
        void onPreviewStarted();
        void onPreviewError();
    }

    public void setListener(CameraCallback callback) {
        listener = callback;
    }

    /**
     * Maps the display rotation to degrees and combines it with the sensor orientation. For a
     * front camera at 270 with the display at 90, (270+90)%360 is 0 and the mirror step keeps 0;
     * for a back camera at 90 with no rotation, the result is 90.
     */
    public void updateDisplayOrientation() {
        if (previewing) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int degrees = 0;

            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
            }

            // Looks up the front camera again rather than reading the cameraId field.
            int result, cameraId = findFrontCameraId();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;
            } else {
                result = (info.orientation - degrees + 360) % 360;
            }

            camera.setDisplayOrientation(result);
        }
    }

    /**
     * Each part is guarded, so calling this again, or before any camera opened, only clears the
     * fields.
     */
    public void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();

            camera = null;
            cameraId = 0;
        }

        if (surfaceView != null) {
            if (windowManager != null)
                windowManager.removeView(surfaceView);

            surfaceView = null;
        } else if (textureView != null) {
            if (windowManager != null)
                windowManager.removeView(textureView);

            textureView = null;
        }

        windowManager = null;
        previewing = false;
    }
}
