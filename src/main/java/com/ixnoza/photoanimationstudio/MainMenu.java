/*
 * Entry menu screen that prepares shared state and then routes the user to the other screens.
 * onCreate does, in order: ad SDK setup, app directories, screen metrics from ScreenInfo, a call
 * to AppResetHelper.clearAppData, the shared background, the layout, interstitial loading, the
 * StartAppAd slider, and finally view wiring. Four image buttons open PhotoPlayerMain,
 * AnimationActivity or SlideshowActivity, or share the store link. A help icon opens a full-screen
 * dialog. Opening PhotoPlayerMain also shows an ad: the interstitial when it is loaded, otherwise
 * a StartAppAd. The interstitial reloads itself after it closes.
 */
package com.ixnoza.photoanimationstudio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixnoza.photoanimationstudio.util.DrawableLoader;
import com.ixnoza.photoanimationstudio.animation.AnimationActivity;
import com.ixnoza.photoanimationstudio.maintenance.AppResetHelper;
import com.ixnoza.photoanimationstudio.slideshow.SlideshowActivity;
import com.bramerel.photoplayer.utility.ImageFileUtil;
import com.bramerel.photoplayer.utility.ScreenInfo;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class MainMenu extends Activity {
	
	/**
	 * Static, so it is loaded once and reused by every later MainMenu instance for the life of the
	 * process.
	 */
	public static Drawable backgroundDrawable;
	
	private LinearLayout rootLayout;
	private ImageView createNewButton;
	private ImageView myAnimationButton;
	private ImageView slideshowButton;
	private ImageView shareButton;
	private ImageView helpButton;
	private ImageView helpIcon;
	private ImageView topImageView;
	
	private InterstitialAd interstitialAd;
	/**
	 * Created with this during field initialization; onResume, onPause and onBackPressed forward
	 * to it so its own lifecycle tracking stays in step with the activity.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
		ImageFileUtil.createAppDirectories();
		ScreenInfo.loadScreenSize(MainMenu.this);
		// Screen sides and the preview size are computed here, before initViews, because the layout sizes
		// there come from ScreenInfo.
		ScreenInfo.chooseGridSpacing();
		ScreenInfo.updatePreviewSize();
		// Also called in onDestroy, so this runs at both ends of a menu session.
		AppResetHelper.clearAppData(MainMenu.this);
		if (backgroundDrawable == null)
			backgroundDrawable = DrawableLoader.loadDrawable(this, R.drawable.mainback);
		setContentView(R.layout.pa_mainmenu_tmp);
		// Must run before initViews: the create-new click handler calls interstitialAd.isLoaded(),
		// which needs the field to be set.
		loadInterstitial();
		StartAppAd.showSlider(MainMenu.this);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		startAppAd.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppResetHelper.clearAppData(MainMenu.this);
	}
	
	@Override
	public void onBackPressed() {
		startAppAd.onBackPressed();
		super.onBackPressed();
	}
	
	@SuppressLint("NewApi")
	private void initViews() {
		rootLayout = (LinearLayout) this.findViewById(R.id.mainmenu_root);
		rootLayout.setBackground(backgroundDrawable);
		
		topImageView = (ImageView) this.findViewById(R.id.top_imageview);
		// When ImageUtils.isAppNameMatch is true, the top image and three of the buttons switch to
		// their _cn drawables; the share button keeps its layout image.
		if (ImageUtils.isAppNameMatch(MainMenu.this)) {
			topImageView.setBackgroundResource(R.drawable.mainbacktop_cn);
		}
		
		helpIcon = (ImageView) this.findViewById(R.id.help_imageview);
		// The help icon is forced to 50 by 50 in ScreenInfo.degreesToPixels units, replacing any
		// size from the layout.
		RelativeLayout.LayoutParams helpiconLayoutParams = 
				new RelativeLayout.LayoutParams(ScreenInfo.degreesToPixels(50), 
						ScreenInfo.degreesToPixels(50));
		helpIcon.setLayoutParams(helpiconLayoutParams);
		
		createNewButton = (ImageView) this.findViewById(R.id.mainmenu_to_createnew);
		if (ImageUtils.isAppNameMatch(MainMenu.this)) {
			createNewButton.setBackgroundResource(R.drawable.create_new_cn);
		}
		createNewButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The next activity starts before the ad is shown, so the ad appears over
				// PhotoPlayerMain rather than over the menu.
				final Intent intent = new Intent(MainMenu.this, PhotoPlayerMain.class);
				MainMenu.this.startActivity(intent);
				if (!interstitialAd.isLoaded()) {
					// Fallback when no interstitial is ready: show a StartAppAd now and
					// immediately load the next one.
					startAppAd.showAd();
					startAppAd.loadAd();
				} else {
					showInterstitial();
				}
			}
		});
		
		// Looks up the same help_imageview as helpIcon, so both fields refer to one view.
		helpButton = (ImageView) this.findViewById(R.id.help_imageview);
		helpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dialog helpDialog = new Dialog(MainMenu.this, R.style.transDialog);
				// requestFeature must come before setContentView, or the window rejects it.
				helpDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = MainMenu.this.getLayoutInflater();
				ViewGroup helppageLayout = (ViewGroup) inflater.inflate(R.layout.pa_help, null);
				// Sized long side by short side, so the help page fills a landscape screen.
				LinearLayout.LayoutParams layoutParams = 
						new LinearLayout.LayoutParams(
								ScreenInfo.screenLongSide, 
								ScreenInfo.screenShortSide);
				helppageLayout.setLayoutParams(layoutParams);
				helpDialog.setContentView(helppageLayout);
				helpDialog.show();
			}
		});
		
		myAnimationButton = (ImageView) this.findViewById(R.id.mainmenu_to_myanimation);
		if (ImageUtils.isAppNameMatch(MainMenu.this)) {
			myAnimationButton.setBackgroundResource(R.drawable.my_animation_cn);
		}
		myAnimationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If ImageFileUtil.hasAnimations is false the tap does nothing; REORDER_TO_FRONT
				// brings back an existing AnimationActivity instead of stacking a new one.
				if (ImageFileUtil.hasAnimations(MainMenu.this)) {
					final Intent intent = new Intent(MainMenu.this, AnimationActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					MainMenu.this.startActivity(intent);
				}
			}
		});
		
		slideshowButton = (ImageView) this.findViewById(R.id.mainmenu_to_myphotoslideshow);
		if (ImageUtils.isAppNameMatch(MainMenu.this)) {
			slideshowButton.setBackgroundResource(R.drawable.my_slideshow_cn);
		}
		slideshowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same pattern as the animation button, gated on ImageFileUtil.hasSlideshows.
				if (ImageFileUtil.hasSlideshows(MainMenu.this)) {
					final Intent intent = new Intent(MainMenu.this, SlideshowActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					MainMenu.this.startActivity(intent);
				}
			}
		});
		
		shareButton = (ImageView) this.findViewById(R.id.mainmenu_to_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageUtils.shareText(MainMenu.this, 
						"https://play.google.com/store/apps/details?id=com.ixnoza.photoanimationstudio");
			}
		});
		
		// Each of these two LayoutParams objects is set on four views, so changing one later would
		// resize all four. Containers are 130 by 80 units and buttons are 80 by 80.
		final LinearLayout.LayoutParams layoutParams = 
				new LinearLayout.LayoutParams(ScreenInfo.degreesToPixels(130), 
						ScreenInfo.degreesToPixels(80));
		RelativeLayout.LayoutParams buttonParams = 
				new RelativeLayout.LayoutParams(ScreenInfo.degreesToPixels(80), 
						ScreenInfo.degreesToPixels(80));
		
		RelativeLayout createNewLayout = (RelativeLayout) this.findViewById(R.id.createnew_elativeLayout);
		RelativeLayout myAnimationLayout = (RelativeLayout) this.findViewById(R.id.myanimation_elativeLayout);
		RelativeLayout mySlideshowLayout = (RelativeLayout) this.findViewById(R.id.myslideshow_elativeLayout);
		RelativeLayout shareLayout = (RelativeLayout) this.findViewById(R.id.share_elativeLayout);

		createNewLayout.setLayoutParams(layoutParams);
		myAnimationLayout.setLayoutParams(layoutParams);
		mySlideshowLayout.setLayoutParams(layoutParams);
		shareLayout.setLayoutParams(layoutParams);
		
		createNewButton.setLayoutParams(buttonParams);
		myAnimationButton.setLayoutParams(buttonParams);
		slideshowButton.setLayoutParams(buttonParams);
		shareButton.setLayoutParams(buttonParams);
	}
	
	/**
	 * Builds the interstitial and starts the first load. The listener requests a fresh ad after
	 * the ad closes or the user leaves the app, so one can be ready for the next create-new tap. A
	 * failed load is only logged and is not retried here.
	 */
	private synchronized void loadInterstitial() {
		
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		
		interstitialAd.setAdListener(new AdListener() {
			
			@Override
			public void onAdLoaded() {
				System.out.println("onAdLoaded");
			}
			
			@Override
			public void onAdOpened() {
				System.out.println("onAdOpened");
			}
			
			@Override
			public void onAdLeftApplication() {
				System.out.println("onAdLeftApplication");
				requestAd();
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				String errorMessage = 
						"onAdFailedToLoad: " + 
								getAdErrorMessage(errorCode);
				System.out.println(errorMessage);
			}
			
			@Override
			public void onAdClosed() {
				System.out.println("onAdClosed");
				requestAd();
			}
		});
			
		requestAd();
	}
	
	private synchronized void requestAd() {
		
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		interstitialAd.loadAd(adRequest);
	}
	
	/**
	 * Maps the four known AdRequest error codes to text; any other code gives an empty string.
	 */
	private String getAdErrorMessage(int errorCode) {
		
		String errorMessage = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorMessage = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorMessage = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorMessage = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorMessage = "No fill";
			break;
		}
		return errorMessage;
	}
	
	/**
	 * Does nothing when no ad has finished loading.
	 */
	public void showInterstitial() {
		
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
}
