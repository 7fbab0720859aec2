/*
 * Runs a banner area in which a network ad and an in-house promo image share one ViewFlipper.
 * Unless the saved state says ads were removed, the constructor builds the promo views, the ad
 * view and the flipper. It then starts a timer thread that posts a flip to the UI thread every 60
 * seconds, and a background download of the promo image and its link. Ad listener callbacks swap
 * what the flipper holds. Clicks are counted through SavesHandler, and once it reports ads removed
 * the flipper is hidden and the timer loop stops at its next check.
 */
package com.obbevel.common.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.saves.SavesHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Rotates a banner ad and a downloaded image inside a ViewFlipper. When the ad is already removed,
 * nothing is built and adView, flipper and obbevelImage stay null.
 */
public class AdHandler implements AdListener {
	/**
	 * Milliseconds flipTimer sleeps between posted flips.
	 */
	private static final int AD_TIME_LENGTH = 60000;
	/**
	 * Milliseconds the promo image stays shown after its animation ends, before it is flipped
	 * away.
	 */
	private static final int REMOVE_OBBEVEL_AD_TIME_LENGTH = 15000;
	
	public static final int TEXT_SIZE = 18;
	
	/**
	 * Bound to the looper of the constructing thread, so flips run there and the constructor must
	 * be called on the UI thread.
	 */
	private final Handler mHandler = new Handler();
	public int posColor = Color.GREEN;
	private ViewFlipper flipper;
	Activity activity;
	AdView adView;
	ImageView obbevelImage;
	TextView obbevelAdView;
	WebView obbevelView;
	ImageView obbevelHomeAd;
	String AD_ID;
	SavesHandler saves;
	/**
	 * Set only by onReceiveAd; it picks which flipThread branch can run.
	 */
	boolean started = false;
	boolean REMOVE_ADD_POSSIBILITY = true;
	boolean obbevelAdLoaded = false;
	/**
	 * Written by the download thread and cleared by click handlers, and read by flipThread on the
	 * UI thread.
	 */
	volatile boolean obbevelAdLinkLoaded = false;
	boolean showLink = true;
	Runnable flipThread;
	Thread flipTimer;

	public AdHandler(Activity activity, String myAdUnitId) {
		this(activity, myAdUnitId, true);
	}

	public AdHandler(final Activity activity, final String myAdUnitId, final boolean removePossibility) {
		super();
		this.activity = activity;
		this.AD_ID = myAdUnitId;
		REMOVE_ADD_POSSIBILITY = removePossibility;
		DataProvider provider = DataProvider.getInstance();
		saves = new SavesHandler(activity, provider.getGameName());
		// Callers rely on this: fillAdLayout and reloadAd check adView, and stopThread checks
		// flipThread and flipTimer.
		if (!saves.isAdRemoved()) {
			initObbevelAd();
			initAdView();
		}
	}

	private void initAdView() {
		// Create the adView
		adView = new AdView(activity, AdSize.BANNER, AD_ID);

		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());
		
		adView.setAdListener(this);

		flipper = new ViewFlipper(activity);
		flipper.setInAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.push_up_out));
		flipper.addView(adView);

		// The two conditions are exclusive on started, and both need the promo link loaded. After
		// onFailedToReceiveAd with started true, child 0 is no longer an AdView, so nothing flips.
		flipThread = new Runnable() {
			public void run() {
				if (flipper.getChildAt(0) instanceof AdView && started
						&& obbevelAdLinkLoaded) {
					// Re-adding a view that already has a parent throws, so the image is only
					// attached once.
					if (obbevelImage.getParent() == null)
						flipper.addView(obbevelImage);
					flipper.showNext();
				}
				if ((!started) && (obbevelAdLinkLoaded)) {
					if (obbevelImage.getParent() == null)
						flipper.addView(obbevelImage);
					flipper.showNext();
				}
			}
		};

		// The thread to wait for doing the animation
		flipTimer = new Thread() {
			@Override
			public void run() {
				try {
					// The saved state is re-checked each cycle; an interrupt from stopThread
					// during sleep ends the thread through the catch.
					while (REMOVE_ADD_POSSIBILITY && !saves.isAdRemoved()) {
						// Sleep a little before doing the next animation
						sleep(AD_TIME_LENGTH);

						// Run the flip on the UI thread
						mHandler.post(flipThread);
						
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		flipTimer.start();
		// initObbevelAd already ran in the constructor, so obbevelImage exists when the download
		// sets its bitmap.
		loadObbevelAdView();
	}

	private void loadObbevelAdView() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadObbevelAd("http://promo.example/wp-content/advert/ourAdvertPics/"+getBannerName());
			}
		}).start();
	}

	protected String getBannerName() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, widths 480 (portrait) or 800 with height 480 give banner3, 320 or 1080 give
		// banner2, and 240 gives banner.
		if (dm.widthPixels == 480 || (dm.widthPixels == 800 && dm.heightPixels == 480))
			return "banner3.png";
		else if (dm.widthPixels >= 320)
			return "banner2.png";
		return "banner.png";
	}
	
	/**
	 * Same thresholds as getBannerName. initObbevelAd sizes the view from the drawable returned
	 * here.
	 */
	public int getHomeBanner() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.widthPixels == 480 || (dm.widthPixels == 800 && dm.heightPixels == 480))
			return R.drawable.banner_480x75;
		else if (dm.widthPixels >= 320)
			return R.drawable.banner_320x50;
		return R.drawable.banner_240x50;
	}

	/**
	 * Both fields stay null when ads were removed at construction, so callers may call this
	 * without checking.
	 */
	public void stopThread() {
		if (flipThread != null)
			mHandler.removeCallbacks(flipThread);
		if (flipTimer != null)
			flipTimer.interrupt();
	}

	/**
	 * When ads were removed, nothing is added and the layout's visibility is left unchanged.
	 */
	public void fillAdLayout(RelativeLayout adLayout) {
		if (adView != null) {
			adLayout.addView(flipper);
			adLayout.setVisibility(View.VISIBLE);
		}
	}

	public void reloadAd() {
		if (adView != null && !saves.isAdRemoved()) {
			adView.loadAd(new AdRequest());
		}
	}

	private void initObbevelAd() {
		// After its animation ends, and only if it is the view on show, the image schedules a flip
		// away; a pending hideRunnable is reused rather than duplicated.
		obbevelImage = new ObbevelAdImage(activity) {
			@Override
			protected void onAnimationEnd() {
				// hide only if this add is already visible
				if (flipper.getCurrentView() instanceof ObbevelAdImage) {
					if (hideRunnable == null) {
						hideRunnable = new Runnable() {
							@Override
							public void run() {
								flipper.showNext();
								// Clearing the field makes the next animation end create a fresh
								// runnable.
								removeRunnable();
							}
						};
					}
					mHandler.postDelayed(hideRunnable, REMOVE_OBBEVEL_AD_TIME_LENGTH);
				}
			}
		};
		
		obbevelHomeAd = new ImageView(activity);
		int homeBanner = getHomeBanner();
		obbevelHomeAd.setImageResource(homeBanner);
		obbevelHomeAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAdClick(true);
				obbevelAdLinkLoaded = false;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("http://promo.example/adforwarder.php?target=home"));
				activity.startActivity(browserIntent);
			}
		});
		// Sized to match the drawable: 480x75, 320x50, otherwise 240x50, anchored to the bottom.
		obbevelHomeAd.setLayoutParams(new FrameLayout.LayoutParams(
				homeBanner == R.drawable.banner_480x75 ? 480 : homeBanner==R.drawable.banner_320x50 ? 320 : 240,
				homeBanner == R.drawable.banner_480x75 ? 75 : 50, Gravity.BOTTOM));
	}

	Runnable hideRunnable = null;

	private void removeRunnable() {
		mHandler.removeCallbacks(hideRunnable);
		hideRunnable = null;
	}

	/**
	 * Clearing first drops any promo image or home banner, leaving adView as child 0, which
	 * flipThread checks for.
	 */
	public void onReceiveAd(Ad ad) {
		started = true;
		flipper.removeAllViews();
		flipper.addView(adView);
	}

	public void onPresentScreen(Ad ad) {
	}

	public void onLeaveApplication(Ad ad) {
		handleAdClick(true);
	}

	/**
	 * The bundled home banner replaces everything, so the flipper keeps showing something when no
	 * network ad arrives.
	 */
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		flipper.removeAllViews();
		flipper.addView(obbevelHomeAd);
	}

	public void onDismissScreen(Ad arg0) {
	}

	/**
	 * Runs on a background thread and makes two requests in order: the image bitmap, then the link
	 * text. Any exception is printed and leaves obbevelAdLinkLoaded false, so the image is never
	 * flipped in.
	 */
	void loadObbevelAd(String fileUrl) {
		try {
			final URL myFileUrl = new URL(fileUrl);

			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			final InputStream is = conn.getInputStream();

			Bitmap bmImg = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			obbevelImage.setImageBitmap(bmImg);
			URL url = new URL(
					"http://promo.example/wp-content/advert/advertiser.php?showtext=1");
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream textStream = connection.getInputStream();
			String link = convertStreamToString(textStream);
			textStream.close();
			connection.disconnect();
			boolean installed = false;
			// The 9 added to the index skips "gamename=", so a link ending "gamename=foo" checks
			// for "foo".
			if (link.lastIndexOf("gamename=")>=0) {
				installed = packageExists(link.substring(link.lastIndexOf("gamename=")+9));
			}
			// The click target and the loaded flag are set only when the named game is not
			// installed and the link does not mention this game.
			if (!installed && link.indexOf(DataProvider.getInstance().getGameName())==-1) {
				obbevelImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleAdClick(false);
						obbevelAdLinkLoaded = false;
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
								Uri.parse("http://promo.example/adforwarder.php?" + link));
						activity.startActivity(browserIntent);
					}
				});
				obbevelAdLinkLoaded = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans all installed packages, skipping those with a null versionName, for one whose name
	 * holds "." plus the target after its first character. For example, "foo" matches "com.a.foo".
	 */
	boolean packageExists(String targetPackage){
	    List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
	    boolean exist = false;
	    PackageInfo p;
	    for (int i=0; i<packages.size(); i++) {
	        p = packages.get(i);
	        if (p.versionName == null) {
	            continue ;
	        }
	        String packageId = p.packageName;
	        if (packageId.indexOf("." + targetPackage)>0) {
	            exist = true;
	            break;
	        }
	    }
	    return exist;
	}
	
    /**
     * The "\A" delimiter matches only at the start of input, so next() returns the whole stream;
     * an empty stream throws, which loadObbevelAd catches.
     */
    public String convertStreamToString(InputStream is) {
        @SuppressWarnings("resource")
		java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.next();
    }
    
    /**
     * The click is counted before the check, so the click that reaches the removal threshold
     * already hides the flipper; otherwise a new banner is requested only when updateMobAd is
     * true.
     */
    private void handleAdClick(boolean updateMobAd) {
		saves.addAdClick();
		if (saves.isAdRemoved()) {
			flipper.setVisibility(View.INVISIBLE);
		} else if (updateMobAd) {
			adView.loadAd(new AdRequest());
		}
	}
}
