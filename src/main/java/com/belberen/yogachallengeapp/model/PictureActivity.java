/*
 * Shows one saved picture, lets the user share it or delete it, and keeps a banner ad loading. The
 * file path arrives in the launching intent's "PICPATH" extra and is kept in picturePath, which
 * every share method and the delete handler read. onCreate attaches the ad listener, starts the
 * first ad load, decodes the file into a zoomable image view, and wires the share and delete
 * buttons. The share dialog sends the picture to a Twitter composer, an Instagram send intent or a
 * general send chooser. Deleting asks for confirmation, removes the file and then navigates up.
 */
package com.belberen.yogachallengeapp.model;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.belberen.yogachallengeapp.R;
import com.belberen.yogachallengeapp.utils.BitmapDecoder;
import com.belberen.yogachallengeapp.utils.TouchImageView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class PictureActivity extends AppCompatActivity
{
	/**
	 * Assigned in onCreate before the first loadAd call; loadAd and onDestroy both dereference it,
	 * so both depend on onCreate having run.
	 */
	AdView adView;
	String picturePath;
	/** Posts the banner's retries; onDestroy removes those still waiting. */
	Handler handler = new Handler();

	/**
	 * Called once from onCreate, and again each time the listener's onAdFailedToLoad callback
	 * schedules a retry.
	 */
	private void loadAd()
	{
		// A new request is built on every call, so each retry sends a fresh request with the same
		// keyword and test devices.
		com.google.android.gms.ads.AdRequest adRequest =
				new com.google.android.gms.ads.AdRequest.Builder()
						.addKeyword("android_studio:ad_template")
						.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
						.addTestDevice("2CB369EFBA596D28A42D269C8E7DA3E3")
						.addTestDevice("6B9FAB811C27EB01571B663866FA5330")
						.addTestDevice("7DE21C550DB67BF3540FFEDE9DB3187F")
						.build();

		adView.loadAd(adRequest);
	}

	/**
	 * Each share button runs its action but leaves the dialog open; only the Close button
	 * dismisses it. The Facebook and Google+ buttons exist in the layout but are hidden here.
	 */
	private void showShareDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		View shareLayout = getLayoutInflater().inflate(R.layout.dialog_share, null);

		alert.setView(shareLayout);
		shareLayout.findViewById(R.id.btnShareTwitter).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				shareToTwitter();
			}
		});
		shareLayout.findViewById(R.id.btnShareInstagram).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				shareToInstagram();
			}
		});
		shareLayout.findViewById(R.id.btnShareFacebook).setVisibility(View.GONE);
		shareLayout.findViewById(R.id.btnShareGooglePlus).setVisibility(View.GONE);
		shareLayout.findViewById(R.id.btnShareMore).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				shareToOthers();
			}
		});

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

		// The window exists once create() has returned, so the slide animation is set on it before
		// show().
		window.setWindowAnimations(R.style.DialogSlideAnimation);
		dialog.show();
	}

	/**
	 * Fabric is initialised on every call with a TwitterCore configured from the app's key and
	 * secret resources. The tweet text is the hashtag and account resources joined by one space.
	 */
	private void shareToTwitter()
	{
		String consumerKey = getString(R.string.twitter_app_key);
		String consumerSecret = getString(R.string.twitter_app_secret);
		String text = String.format("%s %s", getString(R.string.twitter_app_hashtag), getString(R.string.twitter_app_account));
		String link = getString(R.string.link_google_play);
		Uri photo = Uri.parse(picturePath);

		TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, consumerSecret);
		Fabric.with(this, new TwitterCore(authConfig), new TweetComposer());
		TweetComposer.Builder builder = new TweetComposer.Builder(this)
				.text(text)
				.image(photo);

		// If the store link resource is not a valid URL, the composer is still shown, only without
		// a link.
		try
		{
			builder.url(new URL(link));
		}
		catch (MalformedURLException ignored)
		{
		}

		// The social hit is sent before the composer opens, so it counts share attempts rather
		// than posted tweets.
		YogaChallengeApp.tracker.setScreenName("Picture Screen");
		YogaChallengeApp.tracker.send(new HitBuilders.SocialBuilder().setNetwork("Twitter").setAction("Share").setTarget("Game pictures").build());
		builder.show();
	}

	/**
	 * getApplicationInfo throws NameNotFoundException when Instagram is not installed; control
	 * then goes straight to the toast and no intent is built.
	 */
	private void shareToInstagram()
	{
		try
		{
			// Check if user has Instagram installed
			PackageManager pm = getPackageManager();
			pm.getApplicationInfo("com.instagram.android", 0);

			String uri = "file://" + picturePath;
			Intent shareIntent = new Intent(Intent.ACTION_SEND);

			// setPackage limits the send intent to Instagram, although it is still wrapped in a
			// chooser.
			shareIntent.setPackage("com.instagram.android");
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));

			startActivity(Intent.createChooser(shareIntent, getString(R.string.social_more_choose_network)));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Toast.makeText(this, getString(R.string.error_instagram_notinstalled), Toast.LENGTH_SHORT).show();
		}
	}

	private void shareToOthers()
	{
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		String link = getString(R.string.link_google_play);
		String text = String.format("%s %s %s", getString(R.string.twitter_app_hashtag), getString(R.string.twitter_app_account), link);

		intent.setType("image/*");

		String uriText = "file://" + picturePath;
		Uri uri = Uri.parse(uriText);

		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_STREAM, uri);

		YogaChallengeApp.tracker.setScreenName("Picture Screen");
		YogaChallengeApp.tracker.send(new HitBuilders.SocialBuilder().setNetwork("Other").setAction("Share").setTarget("Game pictures").build());
		startActivity(Intent.createChooser(intent, getString(R.string.social_more_choose_network)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);

		adView = (AdView) findViewById(R.id.adView);
		adView.setAdListener(new com.google.android.gms.ads.AdListener()
		{
			@Override
			public void onAdLeftApplication()
			{
				super.onAdLeftApplication();
				YogaChallengeApp.tracker.setScreenName("Picture Screen");
				YogaChallengeApp.tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Ad")
						.setAction("Click")
						.setLabel("Banner during gameplay")
						.setValue(1l)
						.build());
			}

			@Override
			public void onAdFailedToLoad(int i)
			{
				super.onAdFailedToLoad(i);

				// Requests the banner again 5000 ms after the onAdFailedToLoad callback, and does
				// so each time that callback fires, until the activity is destroyed.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						loadAd();
					}
				}, 5000);
			}
		});
		// The first load runs after the listener is attached, so if this first request fails it
		// also gets the 5000 ms retry.
		loadAd();

		Bundle extras = getIntent().getExtras();

		// getExtras() is dereferenced without a check, so this activity needs an intent that
		// carries extras with "PICPATH".
		picturePath = extras.getString("PICPATH");

		Bitmap img = BitmapDecoder.decodeFile(picturePath, 1);
		TouchImageView picture = (TouchImageView) findViewById(R.id.imgPicture);

		picture.setImageBitmap(img);

		findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showShareDialog();
			}
		});

		// Deletion runs only from the positive button of a confirmation dialog; the negative
		// button just closes the dialog.
		findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(PictureActivity.this);

				alert.setMessage(getString(R.string.text_dialog_delete_picture));
				alert.setPositiveButton(getString(R.string.text_dialog_delete_picture_yes), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							File file = new File(picturePath);

							if (file.exists())
							{
								// If the file exists but delete() returns false, a toast reports
								// the error. If the file is already missing, nothing is shown and
								// the code still navigates up.
								if (!file.delete())
									Toast.makeText(PictureActivity.this, getString(R.string.error_delete_picture), Toast.LENGTH_SHORT).show();
							}
						}
						catch (Exception ignored)
						{
						}
						finally
						{
							// Placed in finally so navigating up runs whether the file was deleted,
							// was missing, or deletion threw.
							NavUtils.navigateUpFromSameTask(PictureActivity.this);
						}

						// Runs after navigating up has already been requested in the finally
						// block.
						dialog.dismiss();
					}
				});
				alert.setNegativeButton(getString(R.string.text_dialog_delete_picture_no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				alert.create().show();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// Pending retries are removed before the ad view is destroyed, so a queued loadAd cannot
		// run against a destroyed view.
		handler.removeCallbacksAndMessages(null);
		adView.destroy();
		super.onDestroy();
	}
}
