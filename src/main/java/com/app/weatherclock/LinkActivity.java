/*
 * Shows a web page inside the app with a loading overlay, and places ad placements around it, each
 * switched on or off by integer and string settings read through WeatherPrefs. onCreate starts the
 * page load, then posts two delayed tasks: one pre-requests the video and interstitial ads kept
 * for leaving the screen, and one runs loadAds to show banners and native ads. A failed banner or
 * native request calls showFallbackAd, which shows the network named by the "alternatead11"
 * setting. The readiness flags set by the pre-request callbacks are read later by onBackPressed,
 * which decides whether to show an ending ad, offer a dialog or finish. The ad views, animations
 * and readiness flags are fields shared by these callbacks.
 */
package com.app.weatherclock;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import androidx.core.view.ViewCompat;

import com.clickyab.ClickYabAdListener;
import com.clickyab.ClickYabFullAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.magnetadservices.sdk.MagnetAdLoadListener;
import com.magnetadservices.sdk.MagnetMobileBannerAd;

import ads.video.RaykaAdManager;
import app.speedtest.core.SpeedCheckerInitializer;
import app.weather.Analytics;
import app.weather.WeatherPrefs;

import ir.adad.client.AdListener;
import ir.adad.client.AdView;
import ir.adad.client.Adad;
import ir.adad.client.Banner;
import ir.adad.client.InterstitialAdListener;
import ir.adad.client.reborn.AdadVideoAdListener;
import ir.dgad.Dgad;
import ir.tapsell.plus.AdHolder;
import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusBannerType;
import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellRewardListener;
import ir.tapsell.sdk.TapsellShowOptions;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerManager;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerViewManager;
import ir.tapsell.sdk.nativeads.views.RateStarView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

import org.json.JSONObject;

/**
 * Activity fields are public and written from SDK callbacks; the readiness booleans start false
 * and only the request callbacks set them true, so onBackPressed sees an ad as ready only after
 * its network has answered.
 */
public class LinkActivity extends AppCompatActivity {
	/**
	 * Source of every setting lookup in this class; each call reads the current stored value, so a
	 * setting change is seen on the next lookup rather than fixed at creation.
	 */
	public WeatherPrefs adConfig;
	public WebView mainWebView, havaWebView;
	/**
	 * Containers that each receive one ad network's view; they start hidden in the layout and the
	 * show methods make them visible after adding content.
	 */
	public RelativeLayout backButton, loadingOverlay, clickyabContainer, adadContainer, nativeAdContainer, raykaContainer, havaContainer;
	public ImageView spinnerView;
	public TextView backButtonText, titleView, descriptionView, secondaryTextView;
	/**
	 * Set only when the matching setting is on in a native-ad success path, and read by
	 * stopAnimations, which treats null as nothing to stop.
	 */
	public Animation nextAnimation;
	public Animation titleAnimation;
	public ImageView nativeImageView, secondaryImageView;
	public InterstitialAdListener interstitialListener;
	public LinearLayout adParentLayout;
	/**
	 * True once a Tapsell video ad has arrived; onBackPressed also requires tapsellAd to be
	 * non-null before calling show on it.
	 */
	public boolean tapsellAdReady;
	/**
	 * Set by the TapsellPlus rewarded-video request callbacks in onCreate; read once per back
	 * press to choose whether those ads can be shown.
	 */
	public boolean plusInterstitialReady = false, plusVideoReady = false;
	public TapsellAd tapsellAd;
	/**
	 * Starts true and is set false at the end of the first back press that runs the ending-ad
	 * logic, so any later back press only finishes the activity.
	 */
	public boolean endingAdPending;
	public boolean adadVideoReady = false;
	/**
	 * Only ever set to true, when a ready network installs dialog buttons; it both keeps the
	 * activity from finishing and allows the dialog to be shown.
	 */
	public boolean endingDialogShown = false;
	/**
	 * Counts interstitials shown through interstitialListener; it stops a second onAdLoaded from
	 * showing another one during this activity's life.
	 */
	public int interstitialShownCount = 0;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the activity; onDestroy clears all its pending tasks.
	 */
	public final Handler handler = new Handler();

	/**
	 * Runs before onCreate, so nothing here may touch views or the activity context; the listener
	 * below only uses them later, when the SDK calls it back.
	 */
	public LinkActivity() {
		this.tapsellAdReady = false;
		this.tapsellAd = null;
		this.endingAdPending = true;
		new Analytics();
		this.adConfig = new WeatherPrefs();
		// Passed to Adad.prepareInterstitialAd only from onBackPressed; until then none of its
		// callbacks can fire.
		this.interstitialListener = new InterstitialAdListener() {
			@Override
			public void onRemoveAdsRequested() {

			}

			@Override
			public void onMessageReceive(final JSONObject jsonObject) {

			}

			@Override
			public void onAdFailedToLoad() {

			}

			@Override
			public void onAdLoaded() {
				// The count check makes the show happen on the first load only: with count 0 the
				// ad is shown and count becomes 1, so a later load leaves count at 1 and shows
				// nothing.
				try {
					if (interstitialShownCount == 0) {
						Adad.showInterstitialAd(getApplicationContext());
						interstitialShownCount++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onInterstitialAdDisplayed() {

			}

			@Override
			public void onInterstitialClosed() {

			}
		};
	}

	/**
	 * Sets up the page, the back button and the ad timers; the order matters because showLoading
	 * needs its views found first and the delayed tasks read fields assigned here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every findViewById below depends on this layout having been set; called earlier they
		// would return null.
		this.setContentView(R.layout.activity_link);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.getWindow().setStatusBarColor(ContextCompat.getColor(LinkActivity.this, R.color.colorPrimaryDark));
		}
		mainWebView = findViewById(R.id.link);
		backButton = findViewById(R.id.backButton);
		backButtonText = findViewById(R.id.backButtonText);
		loadingOverlay = findViewById(R.id.loadingOverlay);
		spinnerView = findViewById(R.id.spinnerView);
		RelativeLayout mainLayout = findViewById(2131296563);
		adParentLayout = findViewById(R.id.adParentLayout);
		clickyabContainer = findViewById(R.id.clickyabContainer);
		adadContainer = findViewById(R.id.adadContainer);
		nativeAdContainer = findViewById(R.id.nativeAdContainer);
		raykaContainer = findViewById(R.id.raykaContainer);
		havaWebView = findViewById(R.id.havaWebView);
		havaContainer = findViewById(R.id.havaContainer);
		RelativeLayout backButtonEvilLayer = findViewById(R.id.backButtonEvilLayer);
		final Typeface yekanFont = Typeface.createFromAsset(getAssets(), "yekan.ttf");
		backButtonText.setTypeface(yekanFont);
		backButtonText.setText("بازگشت");
		// The overlay is shown before the load starts so it covers the page until onPageFinished
		// calls hideLoading.
		this.showLoading();
		mainWebView.getSettings().setJavaScriptEnabled(true);
		// The page address comes from WeatherPrefs.getWebLink; JavaScript is enabled on the line
		// before so scripts run from the first load.
		mainWebView.loadUrl(this.adConfig.getWebLink(this));
		// Waits two seconds and then pre-requests the ads used when leaving; each block only asks
		// for an ad and records readiness in a field, and showing happens later in onBackPressed.
		handler.postDelayed(new Runnable() {
			public void run() {
				// Both the network switch and the ending-video switch must equal 1; any other
				// stored value, including 0, skips the request.
				if (adConfig.getIntSetting(LinkActivity.this, "v2_adad_activation") == 1 && adConfig.getIntSetting(LinkActivity.this, "v2_videoendingadad11") == 1) {
					try {
						// On load the closable video only marks adadVideoReady; it is shown from
						// onBackPressed.
						Adad.prepareClosableVideoAd(LinkActivity.this, new AdadVideoAdListener() {
							@Override
							public void onAdadVideoAdLoad() {
								adadVideoReady = true;
							}

							@Override
							public void onAdadVideoAdError(final int i, final String s) {

							}

							@Override
							public void onAdadVideoAdShow() {

							}

							@Override
							public void onAdadVideoAdClick() {

							}

							@Override
							public void onAdadVideoAdStart() {

							}

							// Completing or closing the video ends this activity, since the video
							// is only offered on the way out.
							@Override
							public void onAdadVideoAdComplete() {
								Havashenas.getInstance().sendEvent("Advertisement", "Adad Video Finished", "");
								finish();
							}

							@Override
							public void onAdadVideoAdClosed() {
								finish();
							}

							@Override
							public void onAdadVideoAdDestroy() {

							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The Tapsell video is requested when either the ending or the back placement is
				// on, so one request serves both.
				if (adConfig.getIntSetting(LinkActivity.this, "v2_tapsell_activation") == 1 && (adConfig.getIntSetting(LinkActivity.this, "v2_videoendingtapsell11") == 1 || adConfig.getIntSetting(LinkActivity.this, "v2_videobacktapsell11") == 1)) {
					// TapsellAdRequestOptions receives the literal 1; its meaning belongs to the
					// SDK.
					final TapsellAdRequestOptions options = new TapsellAdRequestOptions(1);
					Tapsell.requestAd(LinkActivity.this, adConfig.getStringSetting(getApplicationContext(), "ending_video_tapsell_11"), options, new TapsellAdRequestListener() {
						@Override
						public void onError(final String s) {

						}

						// Stores the ad object with its flag; onBackPressed needs both set before
						// it calls tapsellAd.show.
						@Override
						public void onAdAvailable(final TapsellAd ad) {
							tapsellAdReady = true;
							tapsellAd = ad;
							// The reward listener is registered only after an ad is available, and
							// it only reports a finished-view event.
							Tapsell.setRewardListener(new TapsellRewardListener() {
								@Override
								public void onAdShowFinished(TapsellAd ad, boolean b) {
									Havashenas.getInstance().sendEvent("Advertisement", "Tapsell Video Finished", "");
								}
							});
						}

						@Override
						public void onNoAdAvailable() {

						}

						@Override
						public void onNoNetwork() {

						}

						@Override
						public void onExpiring(TapsellAd ad) {

						}
					});
				}
				// The ending interstitial zone is requested through requestRewardedVideo and shown
				// later with TapsellPlus.showAd under the same zone setting, so both steps must
				// read the same key.
				if (adConfig.getIntSetting(LinkActivity.this, "v2_tapsell_plus_activation") == 1 && (adConfig.getIntSetting(LinkActivity.this, "v2_Interstitial_ending_tapsell_plus_11") == 1 || adConfig.getIntSetting(LinkActivity.this, "v2_Interstitial_back_tapsell_plus_11") == 1)) {
					TapsellPlus.requestRewardedVideo(LinkActivity.this, adConfig.getStringSetting(getApplicationContext(), "ending_Interstitial_tapsell_plus_11"), new AdRequestCallback() {
						@Override
						public void response() {
							plusInterstitialReady = true;
						}

						@Override
						public void error(final String s) {

						}
					});
				}
				// Same pattern for the TapsellPlus ending video; its response sets plusVideoReady,
				// which onBackPressed checks.
				if (adConfig.getIntSetting(LinkActivity.this, "v2_tapsell_plus_activation") == 1 && (adConfig.getIntSetting(LinkActivity.this, "v2_video_ending_tapsell_plus_11") == 1 || adConfig.getIntSetting(LinkActivity.this, "v2_video_back_tapsell_plus_11") == 1)) {
					TapsellPlus.requestRewardedVideo(LinkActivity.this, adConfig.getStringSetting(getApplicationContext(), "ending_video_tapsell_plus_11"), new AdRequestCallback() {
						@Override
						public void response() {
							plusVideoReady = true;
						}

						@Override
						public void error(final String s) {

						}
					});
				}
				// Rayka keeps its prepared video inside RaykaAdManager, so no flag is kept here;
				// onBackPressed asks isVideoAdReady instead.
				if (adConfig.getIntSetting(LinkActivity.this, "v2_videoending_rayka11") == 1) {
					try {
						RaykaAdManager.prepareVideoAd(LinkActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 2000L);
		// The delay in milliseconds comes from "v2_addelay11"; a stored 0 runs loadAds on the next
		// pass of the message loop, and a large value may never run if the activity is destroyed
		// first.
		handler.postDelayed(new Runnable() {
			public void run() {
				loadAds();
			}
		}, adConfig.getIntSetting(LinkActivity.this, "v2_addelay11"));
		mainWebView.setWebViewClient(new WebViewClient() {
			// Fires when a page load ends, including a failed load, so the overlay does not stay
			// up forever.
			@Override
			public void onPageFinished(final WebView view, final String url) {
				hideLoading();
			}

			// Every link tapped in the page is handled here and true is always returned, so the
			// WebView itself never navigates away from the first page.
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				// The markers are looked for in the decoded text, so an encoded link like
				// "%7B%7Bcom.app.weatherclock.MainActivity%7D%7D" still decodes to
				// "{{com.app.weatherclock.MainActivity}}".
				String decodedURL = null;
				try {
					decodedURL = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// a "{{class.Name}}" part in the link opens that activity of the app
				if (decodedURL.contains("{{")) {
					Class targetActivity = null;
					// Takes the text between the first "{{" and the last "}}":
					// "x{{com.app.weatherclock.MainActivity}}y" gives
					// "com.app.weatherclock.MainActivity". If "}}" is absent or comes before "{{",
					// the result is "" and forName fails.
					final String activityClass = decodedURL.lastIndexOf("}}") > decodedURL.indexOf("{{") ? decodedURL.substring(decodedURL.indexOf("{{") + 2, decodedURL.lastIndexOf("}}")) : "";
					try {
						targetActivity = Class.forName(activityClass);
						final Intent activityIntent = new Intent(getApplicationContext(), targetActivity);
						startActivity(activityIntent);
						return true;
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						// An unknown class name is swallowed and still returns true, so the tap
						// does nothing visible and the page stays as it is.
						return true;
					}
				}
				// Any other link goes to an outside app through ACTION_VIEW using the raw url, not
				// the decoded one; with no app able to handle it, the exception is printed and the
				// tap has no effect.
				final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(browserIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		// The button animation runs to its end before leaving, so the pressed look is seen before
		// the screen closes.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Animation in = AnimationUtils.loadAnimation(LinkActivity.this, R.anim.button_down);
				in.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(final Animation animation) {

					}

					@Override
					public void onAnimationEnd(final Animation animation) {
						finish();
						// After finish, MainActivity is started with request code 0; this screen
						// is already finishing, so it never receives that result.
						final Intent mainIntent = new Intent(LinkActivity.this, MainActivity.class);
						startActivityForResult(mainIntent, 0);
					}

					@Override
					public void onAnimationRepeat(final Animation animation) {

					}
				});
				backButton.startAnimation(in);
			}
		});
		// The speed checker is set up only when both settings are 1; a failure during setup is
		// printed and does not stop the screen.
		if (adConfig.getIntSetting(LinkActivity.this, "v3_speed_enabled2") == 1 && adConfig.getIntSetting(LinkActivity.this, "v3_speed_enabled") == 1) {
			try {
				SpeedCheckerInitializer.initialize(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first back press with "v2_endingad11" equal to 1 tries each enabled ending ad in a fixed
	 * order: Rayka video, Dgad, Rayka full, ClickYab, Adad interstitial, Adad video, Tapsell
	 * video, TapsellPlus interstitial, TapsellPlus video. Any other back press finishes at once.
	 */
	@Override
	public void onBackPressed() {
		if (adConfig.getIntSetting(LinkActivity.this, "v2_endingad11") == 1 && endingAdPending) {
			// One dialog is shared by all networks; each ready network with the dialog setting on
			// replaces both buttons, so the last ready network in the order above is the one the
			// Yes button shows.
			final AlertDialog dialog = new AlertDialog.Builder(LinkActivity.this).create();
			dialog.setMessage("\u0622\u06cc\u0627 \u0645\u0627\u06cc\u0644\u06cc\u062f \u0628\u0627 \u062f\u06cc\u062f\u0646 \u0648\u06cc\u062f\u0626\u0648\u06cc \u062a\u0628\u0644\u06cc\u063a\u0627\u062a\u06cc \u0627\u0632 \u0647\u0648\u0627\u0634\u0646\u0627\u0633 \u062d\u0645\u0627\u06cc\u062a \u06a9\u0646\u06cc\u062f\u061f");
			dialog.setTitle("\u062d\u0645\u0627\u06cc\u062a \u0627\u0632 \u0647\u0648\u0627\u0634\u0646\u0627\u0633");
			dialog.setIcon(android.R.drawable.ic_menu_info_details);
			// A network that is not ready leaves the screen only when no exit dialog was set up.
			boolean leave = false;
			// A Rayka video that is ready is either offered in the dialog or shown straight away,
			// depending on "v2_videoending_dialog"; when not ready, leave is set.
			if (adConfig.getIntSetting(LinkActivity.this, "v2_videoending_rayka11") == 1) {
				try {
					if (RaykaAdManager.isVideoAdReady(this)) {
						if (adConfig.getIntSetting(LinkActivity.this, "v2_videoending_dialog") == 1) {
							endingDialogShown = true;
							dialog.setButton(DialogInterface.BUTTON_POSITIVE, " \u0628\u0644\u0647 \u0645\u06cc\u200c\u062e\u0648\u0627\u0645 ", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									RaykaAdManager.showVideoAd(LinkActivity.this);
								}
							});
							dialog.setButton(DialogInterface.BUTTON_NEGATIVE, " \u0646\u0647! ", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									finish();
								}
							});
						} else {
							RaykaAdManager.showVideoAd(LinkActivity.this);
						}
					} else {
						leave = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The Dgad, Rayka full, ClickYab full and Adad interstitial ads here are fired without
			// any readiness check and never change leave or the dialog.
			if (adConfig.getIntSetting(LinkActivity.this, "v2_fullendingdg11") == 1) {
				try {
					Dgad.showFullAd(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// loadFullAd is followed at once by showFullAd; whether anything appears depends on
			// RaykaAdManager.
			if (adConfig.getIntSetting(LinkActivity.this, "v2_fullending_rayka_11") == 1) {
				try {
					RaykaAdManager.loadFullAd(LinkActivity.this);
					RaykaAdManager.showFullAd(LinkActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (adConfig.getIntSetting(LinkActivity.this, "v2_fullendingclick11") == 1) {
				try {
					final ClickYabFullAd clickyabAd = new ClickYabFullAd(LinkActivity.this, "YOUR_CLICKYAB_AD_ID");
					clickyabAd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only prepares the interstitial; interstitialListener shows it on its first
			// onAdLoaded.
			if (adConfig.getIntSetting(LinkActivity.this, "v2_adad_activation") == 1 && adConfig.getIntSetting(LinkActivity.this, "v2_fullendingadad11") == 1) {
				try {
					Adad.prepareInterstitialAd(this.interstitialListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Uses the adadVideoReady flag set by the listener that onCreate registered two
			// seconds after start; pressing back earlier finds it false and sets leave.
			if (adConfig.getIntSetting(LinkActivity.this, "v2_adad_activation") == 1 && adConfig.getIntSetting(LinkActivity.this, "v2_videoendingadad11") == 1) {
				try {
					if (adadVideoReady) {
						if (adConfig.getIntSetting(LinkActivity.this, "v2_videoending_dialog") == 1) {
							endingDialogShown = true;
							dialog.setButton(DialogInterface.BUTTON_POSITIVE, " \u0628\u0644\u0647 \u0645\u06cc\u200c\u062e\u0648\u0627\u0645 ", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									Adad.showClosableVideoAd(LinkActivity.this);
								}
							});
							dialog.setButton(DialogInterface.BUTTON_NEGATIVE, " \u0646\u0647! ", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									finish();
								}
							});
						} else {
							Adad.showClosableVideoAd(LinkActivity.this);
						}
					} else {
						leave = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (adConfig.getIntSetting(LinkActivity.this, "v2_tapsell_activation") == 1 && adConfig.getIntSetting(LinkActivity.this, "v2_videoendingtapsell11") == 1) {
				// Both the stored ad and its flag are checked before use; if either is missing,
				// the network counts as not ready.
				if (tapsellAd != null && tapsellAdReady) {
					if (adConfig.getIntSetting(LinkActivity.this, "v2_videoending_dialog") == 1) {
						endingDialogShown = true;
						dialog.setButton(DialogInterface.BUTTON_POSITIVE, " \u0628\u0644\u0647 \u0645\u06cc\u200c\u062e\u0648\u0627\u0645 ", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// The same show options are built in both branches: back disabled,
								// immersive mode, rotation mode 1 and the SDK's own dialog, so the
								// two paths behave the same.
								final TapsellShowOptions showOptions = new TapsellShowOptions();
								showOptions.setBackDisabled(true);
								showOptions.setImmersiveMode(true);
								showOptions.setRotationMode(1);
								showOptions.setShowDialog(true);
								tapsellAd.show(LinkActivity.this, showOptions, new TapsellAdShowListener() {
									@Override
									public void onOpened(final TapsellAd ad) {

									}

									@Override
									public void onClosed(final TapsellAd ad) {

									}
								});
							}
						});
						dialog.setButton(DialogInterface.BUTTON_NEGATIVE, " \u0646\u0647! ", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								finish();
							}
						});
					} else {
						final TapsellShowOptions showOptions = new TapsellShowOptions();
						showOptions.setBackDisabled(true);
						showOptions.setImmersiveMode(true);
						showOptions.setRotationMode(1);
						showOptions.setShowDialog(true);
						tapsellAd.show(LinkActivity.this, showOptions, new TapsellAdShowListener() {
							@Override
							public void onOpened(final TapsellAd ad) {

							}

							@Override
							public void onClosed(final TapsellAd ad) {

							}
						});
					}
				} else {
					leave = true;
				}
			}
			// The TapsellPlus ending interstitial is shown under the same zone setting that was
			// requested in onCreate; closing it reports an event and finishes.
			if (adConfig.getIntSetting(LinkActivity.this, "v2_Interstitial_ending_tapsell_plus_11") == 1 && adConfig.getIntSetting(LinkActivity.this, "v2_tapsell_plus_activation") == 1) {
				if (plusInterstitialReady) {
					if (adConfig.getIntSetting(LinkActivity.this, "v2_videoending_dialog") == 1) {
						endingDialogShown = true;
						dialog.setButton(DialogInterface.BUTTON_POSITIVE, " \u0628\u0644\u0647 \u0645\u06cc\u200c\u062e\u0648\u0627\u0645 ", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								// The Yes path and the direct path use identical listeners, so the
								// outcome does not depend on whether the dialog was used.
								TapsellPlus.showAd(LinkActivity.this, adConfig.getStringSetting(getApplicationContext(), "ending_Interstitial_tapsell_plus_11"), new AdShowListener() {
									@Override
									public void onOpened() {
										Havashenas.getInstance().sendEvent("Advertisement", "Tapsell+ Interstitial Opened", "");
									}

									@Override
									public void onError(final String error) {

									}

									@Override
									public void onClosed() {
										Havashenas.getInstance().sendEvent("Advertisement", "Tapsell+ Interstitial Closed", "");
										// finish is only called from onClosed; on onError the
										// activity stays open and the user must press back again.
										finish();
									}

									@Override
									public void onRewarded() {

									}
								});
							}
						});
						dialog.setButton(DialogInterface.BUTTON_NEGATIVE, " \u0646\u0647! ", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								finish();
							}
						});
					} else {
						TapsellPlus.showAd(LinkActivity.this, adConfig.getStringSetting(getApplicationContext(), "ending_Interstitial_tapsell_plus_11"), new AdShowListener() {
							@Override
							public void onOpened() {
								Havashenas.getInstance().sendEvent("Advertisement", "Tapsell+ Interstitial Opened", "");
							}

							@Override
							public void onError(final String error) {

							}

							@Override
							public void onClosed() {
								Havashenas.getInstance().sendEvent("Advertisement", "Tapsell+ Interstitial Closed", "");
								finish();
							}

							@Override
							public void onRewarded() {

							}
						});
					}
				} else {
					leave = true;
				}
			}
			// Works like the interstitial block above, with the video zone and plusVideoReady in
			// their place.
			if (adConfig.getIntSetting(LinkActivity.this, "v2_video_ending_tapsell_plus_11") == 1 && adConfig.getIntSetting(LinkActivity.this, "v2_tapsell_plus_activation") == 1) {
				if (plusVideoReady) {
					if (adConfig.getIntSetting(LinkActivity.this, "v2_videoending_dialog") == 1) {
						endingDialogShown = true;
						dialog.setButton(DialogInterface.BUTTON_POSITIVE, " \u0628\u0644\u0647 \u0645\u06cc\u200c\u062e\u0648\u0627\u0645 ", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								TapsellPlus.showAd(LinkActivity.this, adConfig.getStringSetting(getApplicationContext(), "ending_video_tapsell_plus_11"), new AdShowListener() {
									@Override
									public void onOpened() {
										Havashenas.getInstance().sendEvent("Advertisement", "Tapsell+ video Opened", "");
									}

									@Override
									public void onError(final String error) {

									}

									@Override
									public void onClosed() {
										Havashenas.getInstance().sendEvent("Advertisement", "Tapsell+ Video Closed", "");
										finish();
									}

									@Override
									public void onRewarded() {

									}
								});
							}
						});
						dialog.setButton(DialogInterface.BUTTON_NEGATIVE, " \u0646\u0647! ", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								finish();
							}
						});
					} else {
						TapsellPlus.showAd(LinkActivity.this, adConfig.getStringSetting(getApplicationContext(), "ending_video_tapsell_plus_11"), new AdShowListener() {
							@Override
							public void onOpened() {
								Havashenas.getInstance().sendEvent("Advertisement", "Tapsell+ video Opened", "");
							}

							@Override
							public void onError(final String error) {

							}

							@Override
							public void onClosed() {
								Havashenas.getInstance().sendEvent("Advertisement", "Tapsell+ Video Closed", "");
								finish();
							}

							@Override
							public void onRewarded() {

							}
						});
					}
				} else {
					leave = true;
				}
			}
			// Example: Rayka video enabled but not ready and TapsellPlus video ready with the
			// dialog on gives leave true and endingDialogShown true, so the activity stays and the
			// dialog appears. With no network enabled, leave stays false and the first press does
			// nothing visible.
			if (leave && !endingDialogShown) {
				finish();
			}
			// The dialog appears only when the dialog setting is 1 and some network installed
			// buttons; with the setting 0, ready ads were already shown directly above.
			if (adConfig.getIntSetting(LinkActivity.this, "v2_videoending_dialog") == 1 && endingDialogShown) {
				dialog.show();
				// Font and size are applied after show because the message and button views only
				// exist once the dialog has been shown; before that findViewById would return
				// null.
				Typeface tf = Typeface.createFromAsset(getAssets(), "yekan.ttf");
				TextView textView = dialog.findViewById(android.R.id.message);
				// android.R.id.button1 and button2 are the positive and negative buttons set
				// above; styling is skipped unless all three views were found.
				TextView textYes = dialog.findViewById(android.R.id.button1);
				TextView textNo = dialog.findViewById(android.R.id.button2);
				if (textView != null && textYes != null && textNo != null) {
					textView.setTypeface(tf);
					textYes.setTypeface(tf);
					textNo.setTypeface(tf);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					textView.setTextColor(Color.parseColor("#565656"));
					textYes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					textNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
			}
			// Set last so that every later back press takes the plain finish branch, even when
			// this press showed nothing.
			this.endingAdPending = false;
		} else {
			finish();
		}
	}

	/**
	 * Stops the native ad animations while the screen is not visible and then calls
	 * enableBannerAds, which acts only when its three settings are all 1.
	 */
	@Override
	public void onPause() {
		super.onPause();
		this.stopAnimations();
		this.enableBannerAds();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Drops the two delayed tasks posted in onCreate if they have not run yet, so ad requests
		// and loadAds do not start against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// resumeState is written as 0 on every resume before the banners are turned on again.
		Havashenas.resumeState = 0;
		this.enableBannerAds();
	}

	/**
	 * Inflates the banner layout with adParentLayout used only for layout parameters (attach is
	 * false), then adds it to nativeAdContainer; no failure callback exists here, so this
	 * placement never calls showFallbackAd.
	 */
	public void showDgBanner() {
		try {
			if (nativeAdContainer != null) {
				final View sampleContent = this.getLayoutInflater().inflate(R.layout.dg_banner, this.adParentLayout, false);
				nativeAdContainer.addView(sampleContent);
				nativeAdContainer.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a view manager from the native template, requests an ad for the "link_zone_id" zone
	 * and styles the bound views from settings; on failure it turns to the fallback placement.
	 */
	public void showTapsellNative() {
		if (this.adConfig.getIntSetting(this, "v2_tapsell_activation") == 1) {
			final LinearLayout parentLayout = this.findViewById(R.id.adParentLayout2);
			// The same layout serves both content and app-install templates, so the view ids
			// looked up after binding exist in either case.
			final TapsellNativeBannerViewManager nativeBannerViewManager = new TapsellNativeBannerManager.Builder().setParentView(parentLayout).setContentViewTemplate(R.layout.weatherclock_native_banner).setAppInstallationViewTemplate(R.layout.weatherclock_native_banner).inflateTemplate(LinkActivity.this);
			final String zoneId = this.adConfig.getStringSetting(getApplicationContext(), "link_zone_id");
			TapsellNativeBannerManager.getAd(LinkActivity.this, zoneId, new ir.tapsell.sdk.AdRequestCallback() {
				@Override
				public void onResponse(final String[] response) {
					// Binding and styling are posted with runOnUiThread so view changes run on the
					// main thread whatever thread delivers the response.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only the first id in the response array is bound.
							TapsellNativeBannerManager.bindAd(LinkActivity.this, nativeBannerViewManager, zoneId, response[0]);
							final Typeface yekanFont = Typeface.createFromAsset(getAssets(), "yekan.ttf");
							final Typeface iranSansFont = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");
							final TextView randomText = parentLayout.findViewById(R.id.randomText);
							titleView = parentLayout.findViewById(2131296808);
							descriptionView = parentLayout.findViewById(R.id.nativeAdDescription);
							final LinearLayout nativeLayout = parentLayout.findViewById(R.id.nativeAdLayout);
							final RelativeLayout nativeBackLayout = parentLayout.findViewById(R.id.backNextLayout);
							nativeImageView = parentLayout.findViewById(R.id.nativeAdImage);
							// Colors come from string settings in a form Color.parseColor accepts,
							// such as "#565656"; an unparseable value makes parseColor throw
							// IllegalArgumentException.
							titleView.setTextColor(Color.parseColor(adConfig.getStringSetting(getApplicationContext(), "v2_tapsell_title_color_11")));
							descriptionView.setTextColor(Color.parseColor(adConfig.getStringSetting(getApplicationContext(), "v2_tapsell_desc_color_11")));
							nativeLayout.setBackgroundColor(Color.parseColor(adConfig.getStringSetting(getApplicationContext(), "v2_tapsell_back_color_11")));
							nativeBackLayout.setBackgroundColor(Color.parseColor(adConfig.getStringSetting(getApplicationContext(), "v2_tapsell_next_back_color_11")));
							// The ad title is replaced by the text of the randomText view in the
							// template, set in the iransansblack font.
							if (randomText.getText() != null) {
								titleView.setText(randomText.getText().toString());
								titleView.setTypeface(iranSansFont);
							}
							descriptionView.setTypeface(yekanFont);
							ViewCompat.setElevation(titleView, 1.0f);
							// With the icon setting on, the logo and star rating become visible;
							// otherwise the defaultLogo block is given weight 29 with zero width,
							// so it takes the space the logo would have used.
							if (adConfig.getIntSetting(getApplicationContext(), "v2_tapsell_icon") == 1) {
								final RelativeLayout nativeAdLogoLayout = parentLayout.findViewById(R.id.nativeAdLogoLayout);
								if (nativeAdLogoLayout != null) {
									nativeAdLogoLayout.setVisibility(View.VISIBLE);
								}
								final RateStarView star = parentLayout.findViewById(R.id.nativeRateStar);
								if (star != null) {
									star.setStrokeEnabled(false);
									star.setFullColor(Color.parseColor("#ffc600"));
									star.setEmptyColor(Color.parseColor("#a0a0a0"));
								}
							} else {
								final LinearLayout defaultLayout = parentLayout.findViewById(R.id.defaultLogo);
								if (defaultLayout != null) {
									final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
									lp.weight = 29.0f;
									defaultLayout.setLayoutParams(lp);
								}
							}
							// When the sponsored label is off, defaultLogo grows by one more
							// weight: icon off and sponsored off gives 29 then 30. This reads the
							// current params as LinearLayout.LayoutParams, so defaultLogo must sit
							// in a LinearLayout.
							if (adConfig.getIntSetting(getApplicationContext(), "v2_tapsell_sponsored") == 1) {
								final RelativeLayout adContainer = parentLayout.findViewById(R.id.nativeAdContainer2);
								if (adContainer != null) {
									adContainer.setVisibility(View.VISIBLE);
								}
							} else {
								final LinearLayout defaultLayout2 = parentLayout.findViewById(R.id.defaultLogo);
								if (defaultLayout2 != null) {
									final LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
									lp2.weight = ((LinearLayout.LayoutParams) defaultLayout2.getLayoutParams()).weight + 1.0f;
									defaultLayout2.setLayoutParams(lp2);
								}
							}
							// The animations are stored in fields so stopAnimations can cancel
							// them in onPause.
							if (adConfig.getIntSetting(getApplicationContext(), "v2_tapsell_next_anim") == 1) {
								nextAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.next_anim_slide);
								nativeImageView.setAnimation(nextAnimation);
							}
							if (adConfig.getIntSetting(getApplicationContext(), "v2_tapsell_title_anim") == 1) {
								titleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.text_anim_slide);
								titleView.setAnimation(titleAnimation);
							}
						}
					});
				}

				@Override
				public void onFailed(final String message) {
					// Falls back only when the alternate network is not this one (type 5), so a
					// failure here cannot call showTapsellNative again.
					if (adConfig.getIntSetting(LinkActivity.this, "alternatead11") != 5) showFallbackAd();
				}
			});
		}
	}

	/**
	 * Shows a TapsellPlus native banner in the same parent as the Tapsell native ad, with
	 * identical styling; the parent is made visible before the request, so it stays visible even
	 * if the request fails.
	 */
	public void showTapsellPlusNative() {
		if (this.adConfig.getIntSetting(this, "v2_tapsell_plus_activation") == 1) {
			final ViewGroup parentLayout = this.findViewById(R.id.adParentLayout2);
			parentLayout.setVisibility(View.VISIBLE);
			// The ad holder must be created before the request, because showAd on success fills
			// the holder built here.
			final AdHolder adHolder = TapsellPlus.createAdHolder(LinkActivity.this, parentLayout, R.layout.weatherclock_native_banner_plus);
			final String zoneId = this.adConfig.getStringSetting(getApplicationContext(), "link_plus_zone_id");
			TapsellPlus.requestNativeBanner(LinkActivity.this, zoneId, new AdRequestCallback() {
				@Override
				public void response() {
					try {
						// All styling runs inside one try, so an exception such as from
						// Color.parseColor is printed and the remaining styling steps are skipped.
						TapsellPlus.showAd(LinkActivity.this, adHolder, zoneId);
						final Typeface yekanFont = Typeface.createFromAsset(getAssets(), "yekan.ttf");
						final Typeface iranSansFont = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");
						final TextView randomText = parentLayout.findViewById(R.id.randomText);
						titleView = parentLayout.findViewById(2131296808);
						descriptionView = parentLayout.findViewById(R.id.nativeAdDescription);
						final UnifiedNativeAdView nativeLayout = parentLayout.findViewById(R.id.nativeAdLayout);
						final RelativeLayout nativeBackLayout = parentLayout.findViewById(R.id.backNextLayout);
						nativeImageView = parentLayout.findViewById(R.id.nativeAdImage);
						// Styling runs only when the main views were found; nativeLayout and
						// nativeBackLayout are not part of this check.
						if (parentLayout != null && randomText != null && titleView != null && descriptionView != null && nativeImageView != null) {
							titleView.setTextColor(Color.parseColor(adConfig.getStringSetting(getApplicationContext(), "v2_tapsell_title_color_11")));
							descriptionView.setTextColor(Color.parseColor(adConfig.getStringSetting(getApplicationContext(), "v2_tapsell_desc_color_11")));
							nativeLayout.setBackgroundColor(Color.parseColor(adConfig.getStringSetting(getApplicationContext(), "v2_tapsell_back_color_11")));
							nativeBackLayout.setBackgroundColor(Color.parseColor(adConfig.getStringSetting(getApplicationContext(), "v2_tapsell_next_back_color_11")));
							if (randomText.getText() != null) {
								titleView.setText(randomText.getText().toString());
								titleView.setTypeface(iranSansFont);
							}
							descriptionView.setTypeface(yekanFont);
							ViewCompat.setElevation(titleView, 1.0f);
							if (adConfig.getIntSetting(getApplicationContext(), "v2_tapsell_icon") == 1) {
								final RelativeLayout nativeAdLogoLayout = parentLayout.findViewById(R.id.nativeAdLogoLayout);
								if (nativeAdLogoLayout != null) {
									nativeAdLogoLayout.setVisibility(View.VISIBLE);
								}
								final RateStarView star = parentLayout.findViewById(R.id.nativeRateStar);
								if (star != null) {
									star.setStrokeEnabled(false);
									star.setFullColor(Color.parseColor("#ffc600"));
									star.setEmptyColor(Color.parseColor("#a0a0a0"));
								}
							} else {
								final LinearLayout defaultLayout = parentLayout.findViewById(R.id.defaultLogo);
								if (defaultLayout != null) {
									final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
									lp.weight = 29.0f;
									defaultLayout.setLayoutParams(lp);
								}
							}
							if (adConfig.getIntSetting(getApplicationContext(), "v2_tapsell_sponsored") == 1) {
								final RelativeLayout adContainer = parentLayout.findViewById(R.id.nativeAdContainer2);
								if (adContainer != null) {
									adContainer.setVisibility(View.VISIBLE);
								}
							} else {
								final LinearLayout defaultLayout2 = parentLayout.findViewById(R.id.defaultLogo);
								if (defaultLayout2 != null) {
									final LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
									lp2.weight = ((LinearLayout.LayoutParams) defaultLayout2.getLayoutParams()).weight + 1.0f;
									defaultLayout2.setLayoutParams(lp2);
								}
							}
							if (adConfig.getIntSetting(getApplicationContext(), "v2_tapsell_next_anim") == 1) {
								nextAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.next_anim_slide);
								nativeImageView.setAnimation(nextAnimation);
							}
							if (adConfig.getIntSetting(getApplicationContext(), "v2_tapsell_title_anim") == 1) {
								titleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.text_anim_slide);
								titleView.setAnimation(titleAnimation);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void error(final String s) {
					// Falls back unless the alternate is this placement, type 7.
					if (adConfig.getIntSetting(LinkActivity.this, "alternatead11") != 7) showFallbackAd();
				}
			});
		}
	}

	/**
	 * Builds an Adad banner on the UI thread and, when "v2_adadhide11" is 1, lays a close control
	 * over its top-left corner.
	 */
	public void showAdadBanner() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AdView adView;
					final AdListener adListener = new AdListener() {
						@Override
						public void onRemoveAdsRequested() {

						}

						@Override
						public void onMessageReceive(final JSONObject jsonObject) {

						}

						@Override
						public void onAdFailedToLoad() {
							// Falls back unless the alternate is Adad itself, type 1, which would
							// rebuild this same banner.
							if (adConfig.getIntSetting(LinkActivity.this, "alternatead11") != 1) showFallbackAd();
						}

						@Override
						public void onAdLoaded() {

						}
					};
					// Each call adds a new Banner to adadContainer; views from an earlier call
					// stay in place.
					adadContainer.setVisibility(View.VISIBLE);
					adView = new Banner(LinkActivity.this);
					adView.setAdListener(adListener);
					adadContainer.addView(adView);
					if (adConfig.getIntSetting(LinkActivity.this, "v2_adadhide11") == 1) {
						final ImageView closeButton = new ImageView(LinkActivity.this);
						RelativeLayout closeLayout = new RelativeLayout(LinkActivity.this);
						final RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						// Margins and sizes are in pixels, not dp, so the close area's size on
						// screen changes with screen density.
						closeButtonParams.leftMargin = 10;
						closeButtonParams.topMargin = 4;
						final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						// The transparent layout is 45 pixels wide and 95 tall in the top-left
						// corner, larger than the icon it holds.
						layoutParams.height = 95;
						layoutParams.width = 45;
						// The icon is looked up by resource name; getIdentifier returns 0 when no
						// such drawable exists, and then the close button shows no image.
						final int closeIconId = getResources().getIdentifier("com.app.weatherclock:drawable/ic_adclose", null, null);
						closeButton.setImageResource(closeIconId);
						adadContainer.addView(closeLayout, layoutParams);
						closeLayout.addView(closeButton, closeButtonParams);
						closeButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(final View v) {
								final Random random = new Random();
								// nextInt(2) returns 0 or 1: 1 hides the banner container, while 0
								// leaves it visible and calls enableBannerAds.
								final int randomChoice = random.nextInt(2);
								if (randomChoice == 1) {
									adadContainer.setVisibility(View.GONE);
								} else {
									enableBannerAds();
								}
							}
						});
						// Taps inside the layout but outside the icon reach this listener, because
						// the clickable icon consumes taps on itself first; they call
						// enableBannerAds and do not hide anything.
						closeLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								enableBannerAds();
							}
						});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates the ClickYab template into its container and attaches a listener to the banner view
	 * it holds.
	 */
	public void showClickyabBanner() {
		try {
			final View sampleContent = this.getLayoutInflater().inflate(R.layout.weatherclock_clickyab, adParentLayout, false);
			this.clickyabContainer.addView(sampleContent);
			this.clickyabContainer.setVisibility(View.VISIBLE);
			// The banner is found through the activity, so it must already be attached to the
			// window hierarchy by the addView above.
			com.clickyab.Banner adView = this.findViewById(R.id.clickyabAdView);
			adView.setClickYabAdListener(new ClickYabAdListener() {
				@Override
				public void onLoadFinished() {

				}

				@Override
				public void onNoAds(final int errorCode, final String message) {
					// Falls back unless the alternate is ClickYab, type 3.
					if (adConfig.getIntSetting(LinkActivity.this, "alternatead11") != 3) showFallbackAd();
				}

				@Override
				public void onClose() {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a Rayka banner on the UI thread; no failure callback is attached, so this placement
	 * never calls showFallbackAd.
	 */
	public void showRaykaBanner() {
		try {
			if (raykaContainer != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final com.raykaad.Banner adView = new com.raykaad.Banner(LinkActivity.this);
						raykaContainer.addView(adView);
						raykaContainer.setVisibility(View.VISIBLE);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a 320x50 TapsellPlus banner using the "link_plus_standard_zone_id" zone, only when the
	 * TapsellPlus switch is 1.
	 */
	public void showTapsellPlusBanner() {
		try {
			if (this.adConfig.getIntSetting(this, "v2_tapsell_plus_activation") == 1) {
				final ViewGroup bannerParent = this.findViewById(R.id.plustapsellparent2);
				bannerParent.setVisibility(View.VISIBLE);
				TapsellPlus.showBannerAd(LinkActivity.this, bannerParent, adConfig.getStringSetting(getApplicationContext(), "link_plus_standard_zone_id"), TapsellPlusBannerType.BANNER_320x50, new AdRequestCallback() {
					@Override
					public void response() {

					}

					@Override
					public void error(final String s) {
						// Falls back unless the alternate is this banner, type 8.
						if (adConfig.getIntSetting(LinkActivity.this, "alternatead11") != 8) showFallbackAd();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads a Magnet banner into the magnetbanner1 frame on the UI thread.
	 */
	public void showMagnetBanner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final FrameLayout adMainLayout = findViewById(R.id.magnetbanner1);
				final MagnetMobileBannerAd adView = MagnetMobileBannerAd.create(getApplicationContext());
				adView.setAdLoadListener(new MagnetAdLoadListener() {
					@Override
					public void onReceive() {

					}

					@Override
					public void onFail(final int statusCode, final String message) {
						// Falls back unless the alternate is Magnet, type 6.
						if (adConfig.getIntSetting(LinkActivity.this, "alternatead11") != 6) showFallbackAd();
					}

					@Override
					public void onClose() {

					}

					@Override
					public void onPreload(final int statusCode, final String message) {

					}
				});
				adView.load("YOUR_MAGNET_AD_UNIT_ID", adMainLayout);
			}
		});
	}

	// A failing network calls this only when the alternate is another network; its own failure
	// would call it again without end.
	public void showFallbackAd() {
		// Maps "alternatead11" to a placement: 0 Hava page, 1 Adad, 2 Dgad, 3 ClickYab, 4 Rayka, 5
		// Tapsell native, 6 Magnet, 7 TapsellPlus native, 8 TapsellPlus banner. Any other value
		// shows nothing.
		final int alternateAdType = this.adConfig.getIntSetting(this, "alternatead11");
		if (alternateAdType == 0) {
			this.showHavaAd();
		} else if (alternateAdType == 1) {
			this.showAdadBanner();
		} else if (alternateAdType == 2) {
			this.showDgBanner();
		} else if (alternateAdType == 3) {
			this.showClickyabBanner();
		} else if (alternateAdType == 4) {
			this.showRaykaBanner();
		} else if (alternateAdType == 5) {
			this.showTapsellNative();
		} else if (alternateAdType == 6) {
			this.showMagnetBanner();
		} else if (alternateAdType == 7) {
			this.showTapsellPlusNative();
		} else if (alternateAdType == 8) {
			this.showTapsellPlusBanner();
		}
	}

	/**
	 * Cancels each stored animation and clears it from its view, only where both the animation and
	 * the view are non-null.
	 */
	public void stopAnimations() {
		if (this.nextAnimation != null && this.nativeImageView != null) {
			this.nextAnimation.cancel();
			this.nativeImageView.clearAnimation();
		}
		if (this.titleAnimation != null && this.titleView != null) {
			this.titleAnimation.cancel();
			this.titleView.clearAnimation();
		}
		if (this.nextAnimation != null && this.secondaryImageView != null) {
			this.nextAnimation.cancel();
			this.secondaryImageView.clearAnimation();
		}
		if (this.titleAnimation != null && this.secondaryTextView != null) {
			this.titleAnimation.cancel();
			this.secondaryTextView.clearAnimation();
		}
	}

	/**
	 * Loads the "hava_ad_url" page into the secondary WebView and shows its container only once
	 * the page finishes loading.
	 */
	public void showHavaAd() {
		try {
			// Posting to the WebView runs the setup on the main thread after the view is attached,
			// since this method is also reached from SDK callbacks.
			havaWebView.post(new Runnable() {
				public void run() {
					havaWebView.getSettings().setJavaScriptEnabled(true);
					havaWebView.setVerticalScrollBarEnabled(false);
					havaWebView.setHorizontalScrollBarEnabled(false);
					havaWebView.loadUrl(adConfig.getStringSetting(getApplicationContext(), "hava_ad_url"));
					// The client is set after loadUrl but in the same task, so it is in place
					// before any page event is delivered.
					havaWebView.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							havaContainer.setVisibility(View.VISIBLE);
						}

						@Override
						public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
							String decodedURL = null;
							try {
								decodedURL = URLDecoder.decode(url, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// Link handling matches the main page: "{{class}}" opens an app
							// activity by class name, any other link opens an outside app, and the
							// WebView itself never navigates.
							if (decodedURL.contains("{{")) {
								Class targetActivity = null;
								final String activityClass = decodedURL.lastIndexOf("}}") > decodedURL.indexOf("{{") ? decodedURL.substring(decodedURL.indexOf("{{") + 2, decodedURL.lastIndexOf("}}")) : "";
								try {
									targetActivity = Class.forName(activityClass);
									final Intent activityIntent = new Intent(getApplicationContext(), targetActivity);
									startActivity(activityIntent);
									return true;
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
									return true;
								}
							}
							final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							try {
								startActivity(browserIntent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
							return true;
						}

						// A failing request hides the container again; onPageFinished may still
						// show it afterwards, since a failed load also finishes.
						@Override
						public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
							super.onReceivedError(view, request, error);
							havaContainer.setVisibility(View.GONE);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns Adad banners back on only when the Adad switch, the Adad banner switch and
	 * "v2_newactivity" are all 1.
	 */
	public void enableBannerAds() {
		if (this.adConfig.getIntSetting(LinkActivity.this, "v2_adad_activation") == 1 && this.adConfig.getIntSetting(LinkActivity.this, "v2_adad11") == 1 && this.adConfig.getIntSetting(LinkActivity.this, "v2_newactivity") == 1) {
			try {
				Adad.enableBannerAds();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void startSpinner() {
		// Spins from 0 to 20000 degrees around the view's center over 300000 ms, about 55.6 turns
		// in five minutes.
		final RotateAnimation spinAnimation = new RotateAnimation(0.0f, 20000.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spinAnimation.setInterpolator(new DecelerateInterpolator());
		spinAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		// Each setInterpolator replaces the previous one, so only this DecelerateInterpolator is
		// in effect.
		spinAnimation.setInterpolator(new DecelerateInterpolator());
		spinAnimation.setDuration(300000L);
		// fillAfter keeps the final angle if the animation runs to its end; hideLoading clears it
		// earlier.
		spinAnimation.setFillAfter(true);
		this.spinnerView.startAnimation(spinAnimation);
	}

	/**
	 * Runs every enabled placement one after another; they are independent, so several banners and
	 * full-screen ads can appear at once.
	 */
	public void loadAds() {
		// The Hava page is loaded only when WeatherPrefs reports a network connection.
		if (this.adConfig.getIntSetting(LinkActivity.this, "v2_hava_ad_11") == 1 && this.adConfig.isNetworkAvailable(this)) {
			this.showHavaAd();
		}
		if (this.adConfig.getIntSetting(LinkActivity.this, "v2_tapsell_native_11") == 1 && this.adConfig.getIntSetting(LinkActivity.this, "v2_tapsell_activation") == 1) {
			this.showTapsellNative();
		}
		if (this.adConfig.getIntSetting(LinkActivity.this, "v2_tapsell_plus_native_11") == 1 && this.adConfig.getIntSetting(LinkActivity.this, "v2_tapsell_plus_activation") == 1) {
			this.showTapsellPlusNative();
		}
		if (this.adConfig.getIntSetting(LinkActivity.this, "v2_tapsell_plus_mobile_11") == 1 && this.adConfig.getIntSetting(LinkActivity.this, "v2_tapsell_plus_activation") == 1) {
			this.showTapsellPlusBanner();
		}
		if (this.adConfig.getIntSetting(LinkActivity.this, "v2_click11") == 1) {
			this.showClickyabBanner();
		}
		// The full-screen ClickYab ad is shown directly, without waiting for a load callback.
		if (this.adConfig.getIntSetting(LinkActivity.this, "v2_fullclick11") == 1) {
			try {
				final ClickYabFullAd clickyabFullAd = new ClickYabFullAd(LinkActivity.this, "YOUR_CLICKYAB_AD_ID");
				clickyabFullAd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (this.adConfig.getIntSetting(LinkActivity.this, "v2_adad11") == 1) {
			this.showAdadBanner();
		}
		if (this.adConfig.getIntSetting(LinkActivity.this, "v2_dg11") == 1) {
			this.showDgBanner();
		}
		if (this.adConfig.getIntSetting(LinkActivity.this, "v2_rayka_11") == 1) {
			this.showRaykaBanner();
		}
		// Dgad, Rayka full and Magnet calls are each wrapped in try so that a failure in one SDK
		// does not stop the placements after it.
		if (this.adConfig.getIntSetting(LinkActivity.this, "v2_fulldg11") == 1) {
			try {
				Dgad.showRandomPopup(LinkActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (this.adConfig.getIntSetting(LinkActivity.this, "v2_full_rayka_11") == 1) {
			try {
				RaykaAdManager.loadFullAd(LinkActivity.this);
				RaykaAdManager.showFullAd(LinkActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (this.adConfig.getIntSetting(LinkActivity.this, "v2_magnet_native_11") == 1) {
			try {
				this.showMagnetBanner();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showLoading() {
		loadingOverlay.setVisibility(View.VISIBLE);
		// bringToFront raises the overlay above the WebView in its parent, so it covers the page
		// while loading.
		loadingOverlay.bringToFront();
		this.startSpinner();
	}

	public void hideLoading() {
		// INVISIBLE keeps the overlay's space in the layout, unlike GONE; clearing the animation
		// stops the spinner started by showLoading.
		loadingOverlay.setVisibility(View.INVISIBLE);
		spinnerView.clearAnimation();
	}

}
