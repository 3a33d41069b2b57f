/*
 * Shows the saved pictures in a grid backed by GalleryAdapter, or an error text when there are
 * none. A banner ad is loaded at start, and each failed load schedules another try five seconds
 * later. Tapping a cell opens PictureActivity with that image's path in the "PICPATH" extra.
 * onDestroy cancels retries still waiting before it destroys the ad view.
 */
package com.belberen.yogachallengeapp.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belberen.yogachallengeapp.R;
import com.belberen.yogachallengeapp.adapters.GalleryAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

public class GalleryActivity extends AppCompatActivity {

    GalleryAdapter adapter;
    AdView adView;
    /** Posts the banner's retries; onDestroy removes those still waiting. */
    Handler handler = new Handler();

    /**
     * Called once from onCreate and again from each scheduled retry. Each request lists fixed
     * device ids as test devices.
     */
    private void loadAd(){
        AdRequest request = new AdRequest.Builder()
                .addKeyword("android_studio:ad_template")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("2CB369EFBA596D28A42D269C8E7DA3E3")
                .addTestDevice("6B9FAB811C27EB01571B663866FA5330")
                .addTestDevice("7DE21C550DB67BF3540FFEDE9DB3187F")
                .build();
        adView.loadAd(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        adView = (AdView) findViewById(R.id.adView);
        // The listener is set before the first loadAd, so a failure of that very first request
        // already starts the retry loop.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Sends an analytics click event when tapping the ad takes the user out of the
                // app.
                YogaChallengeApp.tracker.setScreenName("Gallery Screen");
                YogaChallengeApp.tracker.send(new HitBuilders.EventBuilder().setCategory("Ad").setAction("Click").setLabel("Banner during gameplay").setValue(1L).build());
            }


            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Each failed load posts another attempt 5000 ms (5 s) later, so retries continue
                // until a load succeeds or the activity is destroyed. The Handler uses this UI
                // thread's looper.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                }, 5000);
            }
        });
        loadAd();

        GridView grdGallery = (GridView) findViewById(R.id.grdGallery);

        adapter = new GalleryAdapter(this);
        grdGallery.setAdapter(adapter);

        // The adapter's list is fixed when it is built, so this check runs once, and the error
        // text stays visible for the life of the screen.
        if (adapter.getCount() <= 0) {
            findViewById(R.id.txtGalleryError).setVisibility(View.VISIBLE);
        }


        grdGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(GalleryActivity.this, PictureActivity.class);
                // The clicked position indexes the same sorted list the grid shows, so the path
                // passed on is the tapped image's.
                i.putExtra("PICPATH", adapter.getImage(position).getPath());
                startActivity(i);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pending retries are dropped first so that no loadAd runs against the ad view after it is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        adView.destroy();
        super.onDestroy();
    }
}
