/*
 * Shows the outcome of a finished game. It rebuilds the per-round results from three parallel
 * arrays in the launching intent, reveals them one at a time with sounds, and then awards a medal
 * based on the percentage of correct rounds. onCreate starts LoadRoundsTask and then RevealTask.
 * AsyncTask.execute runs them one at a time on the default serial executor, so the reveal loop
 * reads roundResults only after loading has filled it. The flags skipRequested, resultsShown and
 * adClosed link the skip button, the back key, taps on round thumbnails, and the interstitial that
 * is shown before leaving. Layout weights change between portrait and landscape.
 */
package com.belberen.yogachallengeapp.model;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belberen.yogachallengeapp.R;
import com.belberen.yogachallengeapp.poses.RoundResult;
import com.belberen.yogachallengeapp.utils.AppPreferences;
import com.belberen.yogachallengeapp.utils.BitmapDecoder;
import com.belberen.yogachallengeapp.utils.FlowLayout;
import com.belberen.yogachallengeapp.utils.MusicPlayer;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

public class ResultsActivity extends AppCompatActivity
{
	LinearLayout mainLayout;
	LinearLayout detailLayout;
	LinearLayout finalLayout;
	LinearLayout mainButtonsLayout;
	ScrollView scrollView;
	FlowLayout flowLayout;
	Button skipButton;
	Button mainMenuButton;
	Button galleryButton;
	ProgressDialog loadingDialog;

	/**
	 * Set by LoadRoundsTask to the length of the pose image array.
	 */
	Integer totalRounds;
	/**
	 * Incremented on the UI thread by addRoundView for each correct round, and read by showMedal
	 * after the reveal ends.
	 */
	Integer correctCount;
	MedalTier medal;
	/**
	 * Set by the skip button, or by back before the results are shown. After that, RevealTask
	 * stops pausing between rounds and addRoundView plays no sounds.
	 */
	Boolean skipRequested;
	/**
	 * Becomes true only in showMedal. It enables the round detail dialog and changes what the back
	 * key does.
	 */
	Boolean resultsShown;
	/**
	 * Set by the interstitial's onAdClosed callback.
	 */
	Boolean adClosed;

	List<RoundResult> roundResults;

	private InterstitialAd interstitialAd;
	/** Posts the interstitial's retries; onDestroy removes those still waiting. */
	Handler handler = new Handler();

	/**
	 * Reached only after resultsShown is true, from a tapped thumbnail. The dialog shows the OK
	 * label or the Fail label depending on whether the round was correct, together with the pose
	 * image and its name.
	 */
	private void showRoundDetail(RoundResult roundResult)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();

		View detailLayout = inflater.inflate(R.layout.dialog_zoom, null);

		alert.setView(detailLayout);
		if (roundResult.isCorrect())
			detailLayout.findViewById(R.id.txtZoomOk).setVisibility(View.VISIBLE);
		else
			detailLayout.findViewById(R.id.txtZoomFail).setVisibility(View.VISIBLE);

		((ImageView) detailLayout.findViewById(R.id.imgZoomResult)).setImageBitmap(roundResult.getImage());
		((TextView) detailLayout.findViewById(R.id.txtPoseName)).setText(roundResult.getPoseName());
		alert.setPositiveButton(getString(R.string.text_dialog_close), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		AlertDialog dialog = alert.create();
		Window window = dialog.getWindow();

		window.setWindowAnimations(R.style.DialogSlideAnimation);
		dialog.show();
	}

	/**
	 * Uses integer division, so the percentage is truncated. For example, 19 of 20 gives 95, which
	 * is SILVER; 4 of 10 gives 40, which is BRONZE; 10 of 10 gives 100, which is GOLD. totalCount
	 * must not be zero, because integer division by zero throws ArithmeticException.
	 */
	private void showMedal(Integer correctCount, Integer totalCount)
	{
		Integer percentage = correctCount * 100 / totalCount;
		TextView txtMedal = (TextView) findViewById(R.id.txtMedal);
		ImageView imgMedal = (ImageView) findViewById(R.id.imgMedal);

		if (percentage >= 0 && percentage < 50)
			medal = MedalTier.BRONZE;
		else if (percentage >= 50 && percentage < 100)
			medal = MedalTier.SILVER;
		else
			medal = MedalTier.GOLD;

		Bitmap img = BitmapDecoder.decodeResource(getResources(), medal.getImageRes(), 1);

		imgMedal.setImageBitmap(img);
		txtMedal.setText(medal.getLabel(this));

		MusicPlayer.playSound(medal.getSoundRes(), this);

		// After this point, thumbnails open their detail dialog and back leaves the screen instead
		// of skipping.
		resultsShown = true;
		skipButton.setVisibility(View.GONE);
		mainButtonsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Changes the existing LayoutParams objects in place. In each orientation the main size of the
	 * two panels is set to 0 and a weight from the resources is applied, so LinearLayout splits
	 * the space by those weights. The button row turns vertical in landscape and horizontal in
	 * portrait.
	 */
	private void adjustLayoutForOrientation()
	{
		LinearLayout.LayoutParams detailLayoutParams = (LinearLayout.LayoutParams) detailLayout.getLayoutParams();
		LinearLayout.LayoutParams finalLayoutParams = (LinearLayout.LayoutParams) finalLayout.getLayoutParams();
		LinearLayout.LayoutParams menuLayoutParams = (LinearLayout.LayoutParams) mainMenuButton.getLayoutParams();
		LinearLayout.LayoutParams galleryLayoutParams = (LinearLayout.LayoutParams) galleryButton.getLayoutParams();
		Resources res = getResources();

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			mainLayout.setOrientation(LinearLayout.HORIZONTAL);

			//Detail layout
			detailLayoutParams.width = 0;
			detailLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			detailLayoutParams.weight = res.getInteger(R.integer.results_layout_main_land_weight);
			//Final layout
			finalLayoutParams.width = 0;
			finalLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			finalLayoutParams.weight = res.getInteger(R.integer.results_layout_second_land_weight);
			//Main buttons layout
			mainButtonsLayout.setOrientation(LinearLayout.VERTICAL);
			//Buttons
			menuLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			galleryLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		}
		else
		{
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			//Detail layout
			detailLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			detailLayoutParams.height = 0;
			detailLayoutParams.weight = res.getInteger(R.integer.results_layout_main_port_weight);
			//Final layout
			finalLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			finalLayoutParams.height = 0;
			finalLayoutParams.weight = res.getInteger(R.integer.results_layout_second_port_weight);
			//Main buttons layout
			mainButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
			//Buttons
			menuLayoutParams.width = 0;
			galleryLayoutParams.width = 0;
		}
	}

	/**
	 * The progress dialog is indeterminate and cannot be cancelled, so the user cannot dismiss it.
	 * LoadRoundsTask dismisses it when loading finishes.
	 */
	private void startLoading()
	{
		loadingDialog = ProgressDialog.show(this, getString(R.string.title_dialog_loading),
				getString(R.string.text_dialog_loading), true, false);
		new LoadRoundsTask().execute();
	}

	private void startRevealing()
	{
		new RevealTask().execute();
	}

	/**
	 * Creates a new InterstitialAd on every call, including the retries, and replaces the field.
	 */
	private void loadInterstitial()
	{
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener()
		{
			@Override
			public void onAdLeftApplication()
			{
				YogaChallengeApp.tracker.setScreenName("Results Screen");
				YogaChallengeApp.tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Ad")
						.setAction("Click")
						.setLabel("Interstitial on round end")
						.setValue(1l)
						.build());

				super.onAdLeftApplication();
			}

			@Override
			public void onAdFailedToLoad(int i)
			{
				super.onAdFailedToLoad(i);

				// Builds a fresh interstitial 5000 ms after the onAdFailedToLoad callback, replacing
				// the interstitialAd instance, until the activity is destroyed.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						loadInterstitial();
					}
				}, 5000);
			}

			@Override
			public void onAdClosed()
			{
				// Read in onResume; once this is set, coming back to this activity navigates up.
				adClosed = true;
			}
		});

		com.google.android.gms.ads.AdRequest adRequest =
				new com.google.android.gms.ads.AdRequest.Builder()
						.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
						.addTestDevice("2CB369EFBA596D28A42D269C8E7DA3E3")
						.addTestDevice("6B9FAB811C27EB01571B663866FA5330")
						.addTestDevice("7DE21C550DB67BF3540FFEDE9DB3187F")
						.build();

		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Returns true only when a loaded ad was shown and its impression event was logged. Leaving
	 * the screen then happens later, in onResume, after the ad closes.
	 */
	private boolean showInterstitialIfReady()
	{
		boolean showed = false;

		if (interstitialAd != null)
		{
			if (interstitialAd.isLoaded())
			{
				interstitialAd.show();
				YogaChallengeApp.tracker.setScreenName("Results Screen");
				YogaChallengeApp.tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Ad")
						.setAction("Impression")
						.setLabel("Interstitial on round end")
						.setValue(1l)
						.build());
				showed = true;
			}
		}

		return showed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Before the results are shown, back acts like the skip button and stays on this screen. After
	 * that, back shows a loaded interstitial, or navigates up when no ad is ready.
	 */
	@Override
	public void onBackPressed()
	{
		if (!resultsShown)
		{
			skipRequested = true;
			skipButton.setVisibility(View.GONE);
			mainButtonsLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			if (interstitialAd != null && interstitialAd.isLoaded())
				showInterstitialIfReady();
			else
				NavUtils.navigateUpFromSameTask(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		adjustLayoutForOrientation();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results);

		totalRounds = 0;
		correctCount = 0;
		medal = MedalTier.BRONZE;
		skipRequested = false;
		resultsShown = false;
		adClosed = false;

		// The interstitial load starts before the reveal, so it can finish loading while the
		// rounds are shown.
		loadInterstitial();

		AppPreferences.incrementPlaysCount(this);

		mainLayout = (LinearLayout) findViewById(R.id.llMain);
		detailLayout = (LinearLayout) findViewById(R.id.llDetailResults);
		finalLayout = (LinearLayout) findViewById(R.id.llFinalResults);
		mainButtonsLayout = (LinearLayout) findViewById(R.id.llMainButtons);
		scrollView = (ScrollView) findViewById(R.id.svGameResults);
		flowLayout = (FlowLayout) findViewById(R.id.flGameResults);
		skipButton = (Button) findViewById(R.id.btnSkip);
		mainMenuButton = (Button) findViewById(R.id.btnMainMenu);
		galleryButton = (Button) findViewById(R.id.btnGallery);
		roundResults = new ArrayList<>();

		// The layout is set for the current orientation before the loading dialog and the tasks
		// start.
		adjustLayoutForOrientation();
		startLoading();

		skipButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				skipRequested = true;
				skipButton.setVisibility(View.GONE);
				mainButtonsLayout.setVisibility(View.VISIBLE);
			}
		});

		mainMenuButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (interstitialAd != null && interstitialAd.isLoaded())
					showInterstitialIfReady();
				else
					NavUtils.navigateUpFromSameTask(ResultsActivity.this);
			}
		});

		galleryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				//Check permissions
				if (ContextCompat.checkSelfPermission(ResultsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED)
				{
					// Request code 2 is the value that onRequestPermissionsResult checks.
					ActivityCompat.requestPermissions(ResultsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							2);
				}
				else
				{
					startActivity(new Intent(ResultsActivity.this, GalleryActivity.class));
				}
			}
		});

		// Queued after LoadRoundsTask, so on the serial executor its loop waits until roundResults
		// has been filled.
		startRevealing();
	}

	/**
	 * Opens the gallery when the first result is granted or when grantResults is empty. If the
	 * permission is denied, nothing happens.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:
			{
				if (grantResults.length == 0
						|| grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					startActivity(new Intent(this, GalleryActivity.class));
				}
			}
			break;
		}
	}

	/**
	 * After the interstitial closes, the activity resumes here and navigates up, which completes
	 * the exit that the main menu button or back started.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		if (adClosed)
			NavUtils.navigateUpFromSameTask(ResultsActivity.this);
	}

	@Override
	protected void onDestroy()
	{
		handler.removeCallbacksAndMessages(null);
		// The listener is cleared so that a callback arriving late can neither schedule a reload
		// nor set adClosed. The call relies on loadInterstitial having run in onCreate.
		interstitialAd.setAdListener(null);
		super.onDestroy();
	}

	/**
	 * Reads three arrays from the intent, matched by index: pose image resource ids, pose name
	 * string ids, and Boolean results. The name and result arrays must be at least as long as the
	 * image array. Each image is decoded at a square size taken from a dimension resource.
	 */
	private class LoadRoundsTask extends AsyncTask<Void, Void, Void>
	{
		protected Void loadRounds(Void... progress)
		{
			Object[] poseImages = (Object[]) getIntent().getExtras().getSerializable("ARRAY_POSES");
			Object[] poseNameIds = (Object[]) getIntent().getExtras().getSerializable("ARRAY_POSES_NAMES");
			Object[] results = (Object[]) getIntent().getExtras().getSerializable("ARRAY_RESULTS");
			Resources res = getResources();
			Float imageSize = res.getDimension(R.dimen.imagesize_results);

			totalRounds = poseImages.length;

			for (int i = 0; i < poseImages.length; i++)
			{
				Boolean result = (Boolean) results[i];
				Integer imageId = (Integer) poseImages[i];
				Integer nameId = (Integer) poseNameIds[i];
				Bitmap image =
						BitmapDecoder.decodeResourceScaled(res, imageId, Math.round(imageSize), Math.round(imageSize));

				// Round numbers are 1-based, so the first entry is round 1.
				roundResults.add(new RoundResult(i + 1, image, getString(nameId), result));
			}

			return null;
		}

		/**
		 * Dismisses the loading dialog only if it exists and is still showing.
		 */
		protected void onLoadFinished(Void result)
		{
			super.onPostExecute(result);

			if (loadingDialog != null)
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			return loadRounds(params);
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			onLoadFinished(aVoid);
		}
	}

	/**
	 * Publishes each round to the UI thread and waits 1000 ms after each one while no skip has
	 * been requested. Once skip is set, the remaining rounds are published without waiting. Any
	 * exception, including an interrupted sleep, is swallowed and the loop moves on to the next
	 * round.
	 */
	private class RevealTask extends AsyncTask<Void, RoundResult, Void>
	{
		protected Void revealRounds(Void... progress)
		{
			for (RoundResult roundResult : roundResults)
			{
				try
				{
					publishProgress(roundResult);

					if (!skipRequested)
						Thread.sleep(1000);
				}
				catch (Exception ignored)
				{
				}
			}

			return null;
		}

		/**
		 * Scrolls to the bottom and awards the medal. By this point correctCount has been
		 * increased once for every correct round shown by addRoundView.
		 */
		protected void onRevealFinished(Void result)
		{
			super.onPostExecute(result);

			scrollView.post(new Runnable()
			{
				@Override
				public void run()
				{
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});

			showMedal(correctCount, roundResults.size());
		}

		/**
		 * Inflates one thumbnail with attachToRoot false and then adds it to the flow layout. The
		 * thumbnail shows a correct or wrong label and the round number formatted through a string
		 * resource.
		 */
		protected void addRoundView(RoundResult... progress)
		{
			super.onProgressUpdate(progress);

			final RoundResult roundResult = progress[0];

			//Add image to flowlayout
			View resultImage = getLayoutInflater().inflate(R.layout.layout_result, flowLayout, false);
			ImageButton resultButton = (ImageButton) resultImage.findViewById(R.id.imgResult);

			resultButton.setImageBitmap(roundResult.getImage());
			resultButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (resultsShown)
						showRoundDetail(roundResult);
				}
			});

			if (roundResult.isCorrect())
			{
				correctCount++;
				resultImage.findViewById(R.id.txtResultOk).setVisibility(View.VISIBLE);
			}
			else
			{
				resultImage.findViewById(R.id.txtResultFail).setVisibility(View.VISIBLE);
			}

			((TextView) resultImage.findViewById(R.id.txtResultRoundNumber)).setText(
					String.format(getString(R.string.text_current_round), roundResult.getRoundNumber()));
			flowLayout.addView(resultImage);

			// The scroll is posted so that it runs after the new thumbnail has been laid out,
			// which keeps the newest round in view.
			scrollView.post(new Runnable()
			{
				@Override
				public void run()
				{
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});

			if (!skipRequested)
				if (roundResult.isCorrect())
					MusicPlayer.playSound(R.raw.sfx_correct, ResultsActivity.this);
				else
					MusicPlayer.playSound(R.raw.sfx_wrong, ResultsActivity.this);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			return revealRounds(params);
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			onRevealFinished(aVoid);
		}

		@Override
		protected void onProgressUpdate(RoundResult... values)
		{
			addRoundView(values);
		}
	}

	/**
	 * Maps each medal tier to its drawable, label and sound. Each switch covers all three
	 * constants, so the defaults 0 and "" are always overwritten.
	 */
	private enum MedalTier
	{
		GOLD,
		SILVER,
		BRONZE;

		public Integer getImageRes()
		{
			Integer imgId = 0;

			switch (this)
			{
				case GOLD:
					imgId = R.drawable.img_medal_gold;
					break;
				case SILVER:
					imgId = R.drawable.img_medal_silver;
					break;
				case BRONZE:
					imgId = R.drawable.img_medal_bronze;
					break;
			}

			return imgId;
		}

		public String getLabel(Context context)
		{
			String label = "";

			switch (this)
			{
				case GOLD:
					label = context.getString(R.string.text_results_medal_gold);
					break;
				case SILVER:
					label = context.getString(R.string.text_results_medal_silver);
					break;
				case BRONZE:
					label = context.getString(R.string.text_results_medal_bronze);
					break;
			}

			return label;
		}

		public Integer getSoundRes()
		{
			Integer soundId = 0;

			switch (this)
			{
				case GOLD:
					soundId = R.raw.sfx_medal_gold;
					break;
				case SILVER:
					soundId = R.raw.sfx_medal_silver;
					break;
				case BRONZE:
					soundId = R.raw.sfx_medal_bronze;
					break;
			}

			return soundId;
		}
	}
}
