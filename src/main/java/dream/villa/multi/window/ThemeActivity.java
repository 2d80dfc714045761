/*
 * Shows ten theme tiles and highlights the one saved under the "theme" key of the private "MyPref"
 * preferences. A tap on a tile stores the new choice and redraws the highlight. When
 * InstalledIconServices.appBtn is non-null, the tap also copies the matching entry of
 * InstalledIconServices.theme into its themeArray and calls its setTheme(). A banner ad and an
 * interstitial ad are requested through setAdsLoad when the isAdVisible boolean resource is true.
 * Every exit path (the back image, system back and each tile) calls showInterstitial and then
 * finish. The pref and edit fields are set once in onCreate and shared by all ten tile listeners.
 */
package dream.villa.multi.window;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ThemeActivity extends Activity {
	ImageView btnBack;
	/**
	 * Each tile's background is either its plain drawable or its _select variant; after any tile
	 * tap exactly one tile carries a _select variant.
	 */
	ImageView theme1, theme2, theme3, theme4, theme5, theme6, theme7, theme8, theme9, theme10;
	/**
	 * One request is built in onCreate and reused for both the banner load and the interstitial
	 * load.
	 */
	AdRequest adRequest;
	AdView adView;
	SharedPreferences pref;
	/**
	 * The editor is obtained once in onCreate; each tile listener writes through it and commits at
	 * once.
	 */
	SharedPreferences.Editor edit;
	/**
	 * Assigned only inside setAdsLoad, and only when isAdVisible is true; showInterstitial reads
	 * it under the same resource check.
	 */
	private InterstitialAd mInterstitialAd;

	/**
	 * The order of steps matters: the layout must be set before any findViewById, and adRequest
	 * must exist before setAdsLoad passes it to both loadAd calls.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_layout);
		adView = (AdView) findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		setAdsLoad();
		btnBack = (ImageView) findViewById(R.id.img_back);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The interstitial appears only if it has already finished loading; finish runs
				// regardless, so an unloaded ad is skipped rather than waited for.
				showInterstitial();
				finish();
			}
		});

		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		// Defaults to "theme1" when nothing has been saved yet, so a first launch highlights the
		// first tile.
		String selTheme = pref.getString("theme", "theme1");
		edit = pref.edit();

		theme1 = (ImageView) findViewById(R.id.theme1);
		theme2 = (ImageView) findViewById(R.id.theme2);
		theme3 = (ImageView) findViewById(R.id.theme3);
		theme4 = (ImageView) findViewById(R.id.theme4);
		theme5 = (ImageView) findViewById(R.id.theme5);
		theme6 = (ImageView) findViewById(R.id.theme6);
		theme7 = (ImageView) findViewById(R.id.theme7);
		theme8 = (ImageView) findViewById(R.id.theme8);
		theme9 = (ImageView) findViewById(R.id.theme9);
		theme10 = (ImageView) findViewById(R.id.theme10);

		// Each branch sets all ten backgrounds so that the tile named by selTheme gets its _select
		// drawable and the rest get their plain one. The comparison is exact and case-sensitive,
		// so a stored value outside "theme1" to "theme10" matches no branch and leaves the
		// layout's own backgrounds in place.
		if (selTheme.equals("theme1")) {
			theme1.setBackgroundResource(R.drawable.theme1_select);
			theme2.setBackgroundResource(R.drawable.theme2);
			theme3.setBackgroundResource(R.drawable.theme3);
			theme4.setBackgroundResource(R.drawable.theme4);
			theme5.setBackgroundResource(R.drawable.theme5);
			theme6.setBackgroundResource(R.drawable.theme6);
			theme7.setBackgroundResource(R.drawable.theme7);
			theme8.setBackgroundResource(R.drawable.theme8);
			theme9.setBackgroundResource(R.drawable.theme9);
			theme10.setBackgroundResource(R.drawable.theme10);
		} else if (selTheme.equals("theme2")) {
			theme1.setBackgroundResource(R.drawable.theme1);
			theme2.setBackgroundResource(R.drawable.theme2_select);
			theme3.setBackgroundResource(R.drawable.theme3);
			theme4.setBackgroundResource(R.drawable.theme4);
			theme5.setBackgroundResource(R.drawable.theme5);
			theme6.setBackgroundResource(R.drawable.theme6);
			theme7.setBackgroundResource(R.drawable.theme7);
			theme8.setBackgroundResource(R.drawable.theme8);
			theme9.setBackgroundResource(R.drawable.theme9);
			theme10.setBackgroundResource(R.drawable.theme10);
		} else if (selTheme.equals("theme3")) {
			theme1.setBackgroundResource(R.drawable.theme1);
			theme2.setBackgroundResource(R.drawable.theme2);
			theme3.setBackgroundResource(R.drawable.theme3_select);
			theme4.setBackgroundResource(R.drawable.theme4);
			theme5.setBackgroundResource(R.drawable.theme5);
			theme6.setBackgroundResource(R.drawable.theme6);
			theme7.setBackgroundResource(R.drawable.theme7);
			theme8.setBackgroundResource(R.drawable.theme8);
			theme9.setBackgroundResource(R.drawable.theme9);
			theme10.setBackgroundResource(R.drawable.theme10);
		} else if (selTheme.equals("theme4")) {
			theme1.setBackgroundResource(R.drawable.theme1);
			theme2.setBackgroundResource(R.drawable.theme2);
			theme3.setBackgroundResource(R.drawable.theme3);
			theme4.setBackgroundResource(R.drawable.theme4_select);
			theme5.setBackgroundResource(R.drawable.theme5);
			theme6.setBackgroundResource(R.drawable.theme6);
			theme7.setBackgroundResource(R.drawable.theme7);
			theme8.setBackgroundResource(R.drawable.theme8);
			theme9.setBackgroundResource(R.drawable.theme9);
			theme10.setBackgroundResource(R.drawable.theme10);
		} else if (selTheme.equals("theme5")) {
			theme1.setBackgroundResource(R.drawable.theme1);
			theme2.setBackgroundResource(R.drawable.theme2);
			theme3.setBackgroundResource(R.drawable.theme3);
			theme4.setBackgroundResource(R.drawable.theme4);
			theme5.setBackgroundResource(R.drawable.theme5_select);
			theme6.setBackgroundResource(R.drawable.theme6);
			theme7.setBackgroundResource(R.drawable.theme7);
			theme8.setBackgroundResource(R.drawable.theme8);
			theme9.setBackgroundResource(R.drawable.theme9);
			theme10.setBackgroundResource(R.drawable.theme10);
		} else if (selTheme.equals("theme6")) {
			theme1.setBackgroundResource(R.drawable.theme1);
			theme2.setBackgroundResource(R.drawable.theme2);
			theme3.setBackgroundResource(R.drawable.theme3);
			theme4.setBackgroundResource(R.drawable.theme4);
			theme5.setBackgroundResource(R.drawable.theme5);
			theme6.setBackgroundResource(R.drawable.theme6_select);
			theme7.setBackgroundResource(R.drawable.theme7);
			theme8.setBackgroundResource(R.drawable.theme8);
			theme9.setBackgroundResource(R.drawable.theme9);
			theme10.setBackgroundResource(R.drawable.theme10);
		} else if (selTheme.equals("theme7")) {
			theme1.setBackgroundResource(R.drawable.theme1);
			theme2.setBackgroundResource(R.drawable.theme2);
			theme3.setBackgroundResource(R.drawable.theme3);
			theme4.setBackgroundResource(R.drawable.theme4);
			theme5.setBackgroundResource(R.drawable.theme5);
			theme6.setBackgroundResource(R.drawable.theme6);
			theme7.setBackgroundResource(R.drawable.theme7_select);
			theme8.setBackgroundResource(R.drawable.theme8);
			theme9.setBackgroundResource(R.drawable.theme9);
			theme10.setBackgroundResource(R.drawable.theme10);
		} else if (selTheme.equals("theme8")) {
			theme1.setBackgroundResource(R.drawable.theme1);
			theme2.setBackgroundResource(R.drawable.theme2);
			theme3.setBackgroundResource(R.drawable.theme3);
			theme4.setBackgroundResource(R.drawable.theme4);
			theme5.setBackgroundResource(R.drawable.theme5);
			theme6.setBackgroundResource(R.drawable.theme6);
			theme7.setBackgroundResource(R.drawable.theme7);
			theme8.setBackgroundResource(R.drawable.theme8_select);
			theme9.setBackgroundResource(R.drawable.theme9);
			theme10.setBackgroundResource(R.drawable.theme10);
		} else if (selTheme.equals("theme9")) {
			theme1.setBackgroundResource(R.drawable.theme1);
			theme2.setBackgroundResource(R.drawable.theme2);
			theme3.setBackgroundResource(R.drawable.theme3);
			theme4.setBackgroundResource(R.drawable.theme4);
			theme5.setBackgroundResource(R.drawable.theme5);
			theme6.setBackgroundResource(R.drawable.theme6);
			theme7.setBackgroundResource(R.drawable.theme7);
			theme8.setBackgroundResource(R.drawable.theme8);
			theme9.setBackgroundResource(R.drawable.theme9_select);
			theme10.setBackgroundResource(R.drawable.theme10);
		} else if (selTheme.equals("theme10")) {
			theme1.setBackgroundResource(R.drawable.theme1);
			theme2.setBackgroundResource(R.drawable.theme2);
			theme3.setBackgroundResource(R.drawable.theme3);
			theme4.setBackgroundResource(R.drawable.theme4);
			theme5.setBackgroundResource(R.drawable.theme5);
			theme6.setBackgroundResource(R.drawable.theme6);
			theme7.setBackgroundResource(R.drawable.theme7);
			theme8.setBackgroundResource(R.drawable.theme8);
			theme9.setBackgroundResource(R.drawable.theme9);
			theme10.setBackgroundResource(R.drawable.theme10_select);
		}

		// Every tile listener follows the same steps with its own number n. It saves "theme" plus
		// n, redraws so that only tile n is highlighted, sets themeArray to theme[n-1] if appBtn
		// is set, then tries the interstitial and closes. For example, tile 7 stores "theme7" and
		// uses theme[6].
		theme1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.putString("theme", "theme1");
				// commit persists synchronously, so the new key is stored before finish runs and
				// the next onCreate reads it as selTheme.
				edit.commit();
				theme1.setBackgroundResource(R.drawable.theme1_select);
				theme2.setBackgroundResource(R.drawable.theme2);
				theme3.setBackgroundResource(R.drawable.theme3);
				theme4.setBackgroundResource(R.drawable.theme4);
				theme5.setBackgroundResource(R.drawable.theme5);
				theme6.setBackgroundResource(R.drawable.theme6);
				theme7.setBackgroundResource(R.drawable.theme7);
				theme8.setBackgroundResource(R.drawable.theme8);
				theme9.setBackgroundResource(R.drawable.theme9);
				theme10.setBackgroundResource(R.drawable.theme10);

				// The service-side update runs only when appBtn is non-null; otherwise the stored
				// preference is the only record of the choice.
				if (InstalledIconServices.appBtn != null) {
					// The array index is the tile number minus one, so tile 1 maps to theme[0].
					InstalledIconServices.themeArray = InstalledIconServices.theme[0];
					InstalledIconServices.setTheme();
				}
				showInterstitial();
				finish();
			}
		});
		theme2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.putString("theme", "theme2");
				edit.commit();
				theme1.setBackgroundResource(R.drawable.theme1);
				theme2.setBackgroundResource(R.drawable.theme2_select);
				theme3.setBackgroundResource(R.drawable.theme3);
				theme4.setBackgroundResource(R.drawable.theme4);
				theme5.setBackgroundResource(R.drawable.theme5);
				theme6.setBackgroundResource(R.drawable.theme6);
				theme7.setBackgroundResource(R.drawable.theme7);
				theme8.setBackgroundResource(R.drawable.theme8);
				theme9.setBackgroundResource(R.drawable.theme9);
				theme10.setBackgroundResource(R.drawable.theme10);

				if (InstalledIconServices.appBtn != null) {
					// Tile 2 uses index 1.
					InstalledIconServices.themeArray = InstalledIconServices.theme[1];
					InstalledIconServices.setTheme();
				}
				showInterstitial();
				finish();
			}
		});
		theme3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.putString("theme", "theme3");
				edit.commit();
				theme1.setBackgroundResource(R.drawable.theme1);
				theme2.setBackgroundResource(R.drawable.theme2);
				theme3.setBackgroundResource(R.drawable.theme3_select);
				theme4.setBackgroundResource(R.drawable.theme4);
				theme5.setBackgroundResource(R.drawable.theme5);
				theme6.setBackgroundResource(R.drawable.theme6);
				theme7.setBackgroundResource(R.drawable.theme7);
				theme8.setBackgroundResource(R.drawable.theme8);
				theme9.setBackgroundResource(R.drawable.theme9);
				theme10.setBackgroundResource(R.drawable.theme10);

				if (InstalledIconServices.appBtn != null) {
					// Tile 3 uses index 2.
					InstalledIconServices.themeArray = InstalledIconServices.theme[2];
					InstalledIconServices.setTheme();
				}
				showInterstitial();
				finish();
			}
		});
		theme4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.putString("theme", "theme4");
				edit.commit();
				theme1.setBackgroundResource(R.drawable.theme1);
				theme2.setBackgroundResource(R.drawable.theme2);
				theme3.setBackgroundResource(R.drawable.theme3);
				theme4.setBackgroundResource(R.drawable.theme4_select);
				theme5.setBackgroundResource(R.drawable.theme5);
				theme6.setBackgroundResource(R.drawable.theme6);
				theme7.setBackgroundResource(R.drawable.theme7);
				theme8.setBackgroundResource(R.drawable.theme8);
				theme9.setBackgroundResource(R.drawable.theme9);
				theme10.setBackgroundResource(R.drawable.theme10);

				if (InstalledIconServices.appBtn != null) {
					// Tile 4 uses index 3.
					InstalledIconServices.themeArray = InstalledIconServices.theme[3];
					InstalledIconServices.setTheme();
				}
				showInterstitial();
				finish();
			}
		});
		theme5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.putString("theme", "theme5");
				edit.commit();
				theme1.setBackgroundResource(R.drawable.theme1);
				theme2.setBackgroundResource(R.drawable.theme2);
				theme3.setBackgroundResource(R.drawable.theme3);
				theme4.setBackgroundResource(R.drawable.theme4);
				theme5.setBackgroundResource(R.drawable.theme5_select);
				theme6.setBackgroundResource(R.drawable.theme6);
				theme7.setBackgroundResource(R.drawable.theme7);
				theme8.setBackgroundResource(R.drawable.theme8);
				theme9.setBackgroundResource(R.drawable.theme9);
				theme10.setBackgroundResource(R.drawable.theme10);

				if (InstalledIconServices.appBtn != null) {
					// Tile 5 uses index 4.
					InstalledIconServices.themeArray = InstalledIconServices.theme[4];
					InstalledIconServices.setTheme();
				}
				showInterstitial();
				finish();
			}
		});
		theme6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.putString("theme", "theme6");
				edit.commit();
				theme1.setBackgroundResource(R.drawable.theme1);
				theme2.setBackgroundResource(R.drawable.theme2);
				theme3.setBackgroundResource(R.drawable.theme3);
				theme4.setBackgroundResource(R.drawable.theme4);
				theme5.setBackgroundResource(R.drawable.theme5);
				theme6.setBackgroundResource(R.drawable.theme6_select);
				theme7.setBackgroundResource(R.drawable.theme7);
				theme8.setBackgroundResource(R.drawable.theme8);
				theme9.setBackgroundResource(R.drawable.theme9);
				theme10.setBackgroundResource(R.drawable.theme10);

				if (InstalledIconServices.appBtn != null) {
					// Tile 6 uses index 5.
					InstalledIconServices.themeArray = InstalledIconServices.theme[5];
					InstalledIconServices.setTheme();
				}
				showInterstitial();
				finish();
			}
		});
		theme7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.putString("theme", "theme7");
				edit.commit();
				theme1.setBackgroundResource(R.drawable.theme1);
				theme2.setBackgroundResource(R.drawable.theme2);
				theme3.setBackgroundResource(R.drawable.theme3);
				theme4.setBackgroundResource(R.drawable.theme4);
				theme5.setBackgroundResource(R.drawable.theme5);
				theme6.setBackgroundResource(R.drawable.theme6);
				theme7.setBackgroundResource(R.drawable.theme7_select);
				theme8.setBackgroundResource(R.drawable.theme8);
				theme9.setBackgroundResource(R.drawable.theme9);
				theme10.setBackgroundResource(R.drawable.theme10);

				if (InstalledIconServices.appBtn != null) {
					// Tile 7 uses index 6.
					InstalledIconServices.themeArray = InstalledIconServices.theme[6];
					InstalledIconServices.setTheme();
				}
				showInterstitial();
				finish();
			}
		});
		theme8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.putString("theme", "theme8");
				edit.commit();
				theme1.setBackgroundResource(R.drawable.theme1);
				theme2.setBackgroundResource(R.drawable.theme2);
				theme3.setBackgroundResource(R.drawable.theme3);
				theme4.setBackgroundResource(R.drawable.theme4);
				theme5.setBackgroundResource(R.drawable.theme5);
				theme6.setBackgroundResource(R.drawable.theme6);
				theme7.setBackgroundResource(R.drawable.theme7);
				theme8.setBackgroundResource(R.drawable.theme8_select);
				theme9.setBackgroundResource(R.drawable.theme9);
				theme10.setBackgroundResource(R.drawable.theme10);

				if (InstalledIconServices.appBtn != null) {
					// Tile 8 uses index 7.
					InstalledIconServices.themeArray = InstalledIconServices.theme[7];
					InstalledIconServices.setTheme();
				}
				showInterstitial();
				finish();
			}
		});
		theme9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.putString("theme", "theme9");
				edit.commit();
				theme1.setBackgroundResource(R.drawable.theme1);
				theme2.setBackgroundResource(R.drawable.theme2);
				theme3.setBackgroundResource(R.drawable.theme3);
				theme4.setBackgroundResource(R.drawable.theme4);
				theme5.setBackgroundResource(R.drawable.theme5);
				theme6.setBackgroundResource(R.drawable.theme6);
				theme7.setBackgroundResource(R.drawable.theme7);
				theme8.setBackgroundResource(R.drawable.theme8);
				theme9.setBackgroundResource(R.drawable.theme9_select);
				theme10.setBackgroundResource(R.drawable.theme10);

				if (InstalledIconServices.appBtn != null) {
					// Tile 9 uses index 8.
					InstalledIconServices.themeArray = InstalledIconServices.theme[8];
					InstalledIconServices.setTheme();
				}
				showInterstitial();
				finish();
			}
		});
		theme10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored key "theme10" must match the last branch in onCreate exactly, or
				// reopening the screen shows no highlight.
				edit.putString("theme", "theme10");
				edit.commit();

				theme1.setBackgroundResource(R.drawable.theme1);
				theme2.setBackgroundResource(R.drawable.theme2);
				theme3.setBackgroundResource(R.drawable.theme3);
				theme4.setBackgroundResource(R.drawable.theme4);
				theme5.setBackgroundResource(R.drawable.theme5);
				theme6.setBackgroundResource(R.drawable.theme6);
				theme7.setBackgroundResource(R.drawable.theme7);
				theme8.setBackgroundResource(R.drawable.theme8);
				theme9.setBackgroundResource(R.drawable.theme9);
				theme10.setBackgroundResource(R.drawable.theme10_select);

				if (InstalledIconServices.appBtn != null) {
					// Tile 10 uses index 9, so theme must hold at least ten entries for every
					// tile's update to succeed.
					InstalledIconServices.themeArray = InstalledIconServices.theme[9];
					InstalledIconServices.setTheme();
				}
				showInterstitial();
				finish();
			}
		});

	}

	/**
	 * Does nothing unless the isAdVisible boolean resource is true. The banner listener hides the
	 * view when a load fails and shows it when a load succeeds, so its visibility follows the
	 * latest result. Any exception in the try block is printed and swallowed, and the steps after
	 * the throwing call are not run.
	 */
	private void setAdsLoad() {
		if (getResources().getBoolean(R.bool.isAdVisible)) {
			try {
				adView.loadAd(adRequest);
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						// GONE also removes the banner's space from the layout, so the content can
						// use that area.
						adView.setVisibility(View.GONE);
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						adView.setVisibility(View.VISIBLE);
					}
				});

				// The interstitial is created with this activity as its context and exists only
				// for this screen's lifetime.
				mInterstitialAd = new InterstitialAd(this);

				// The ad unit id comes from a string resource and is set before loadAd is called.
				mInterstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
				mInterstitialAd.loadAd(adRequest);
				// These callbacks only defer to the superclass; showInterstitial checks isLoaded
				// at call time instead of reacting to onAdLoaded.
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {

					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the interstitial only when ads are enabled and it has finished loading; otherwise it
	 * returns with no effect. Each caller calls finish right after, so the ad, when shown, appears
	 * as this screen closes.
	 */
	public void showInterstitial() {
		if (getResources().getBoolean(R.bool.isAdVisible)) {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		showInterstitial();
		finish();
	}
}
