/*
 * Settings screen with three groups of choices: animation speed (200, 300 or 600), list sort order
 * ("alpha", "recuse" or "mostuse") and an opacity level from a seek bar. On create it reads the
 * stored values and highlights the current choice in each group. Each tap or seek bar change is
 * committed to preferences at once and also pushed into the static fields of
 * InstalledIconServices, so a running InstalledIconServices picks it up without a restart. Banner
 * and interstitial ads load only when the isAdVisible resource flag is true, and leaving the
 * screen by either back path tries to show the interstitial first.
 */
package dream.villa.multi.window;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Collections;
import java.util.Comparator;

public class SettingsActivity extends Activity{

	ImageView btnBack;
	SeekBar mySeekBar;
	/**
	 * Holds the "MyPref" store used for speed and sort order; opacity lives in the default shared
	 * preferences instead, so the two must not be mixed up.
	 */
	SharedPreferences pref;

	AdView adView;
	AdRequest adRequest;
	/**
	 * Only assigned inside setAdsLoad when isAdVisible is true, so it stays null when ads are
	 * turned off.
	 */
	private InterstitialAd mInterstitialAd;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		btnBack=(ImageView) findViewById(R.id.img_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showInterstitial();
				finish();
			}
		});

		adView=(AdView)findViewById(R.id.adView);
		adRequest=new AdRequest.Builder().build();

		setAdsLoad();

		final ImageView fast = (ImageView) findViewById(R.id.fast_speed);
		final ImageView medium = (ImageView) findViewById(R.id.medium_speed);
		final ImageView slow = (ImageView) findViewById(R.id.slow_speed);
		final ImageView alphabet = (ImageView) findViewById(R.id.sort_alphabet);
		final ImageView recent = (ImageView) findViewById(R.id.sort_recent);
		final ImageView most = (ImageView) findViewById(R.id.sort_mostUse);
		mySeekBar = (SeekBar) findViewById(R.id.custom_seek);

		// Get current Settings
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		// A stored speed other than 200, 300 or 600 hits the default branch and leaves all three
		// speed images with their layout backgrounds, so nothing looks selected.
		switch (pref.getInt("animspeed", 300)) {
		case 200:
			fast.setBackgroundResource(R.drawable.fast_hover);
			medium.setBackgroundResource(R.drawable.medium);
			slow.setBackgroundResource(R.drawable.slow);
			break;
		case 300:
			fast.setBackgroundResource(R.drawable.fast);
			medium.setBackgroundResource(R.drawable.medium_hover);
			slow.setBackgroundResource(R.drawable.slow);
			break;
		case 600:
			fast.setBackgroundResource(R.drawable.fast);
			medium.setBackgroundResource(R.drawable.medium);
			slow.setBackgroundResource(R.drawable.slow_hover);
			break;
		default:
			break;
		}
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		// Defaults to "alpha" when no order has been saved; an unknown stored string matches none
		// of the branches and leaves all three sort images unchanged.
		String type = pref.getString("orderby", "alpha");
		if (type.equals("alpha")) {
			alphabet.setBackgroundResource(R.drawable.alphabet_hover);
			most.setBackgroundResource(R.drawable.most);
			recent.setBackgroundResource(R.drawable.recent);
		} else if (type.equals("recuse")) {
			alphabet.setBackgroundResource(R.drawable.alphabet);
			most.setBackgroundResource(R.drawable.most);
			recent.setBackgroundResource(R.drawable.recent_hover);
		} else if (type.equals("mostuse")) {
			alphabet.setBackgroundResource(R.drawable.alphabet);
			most.setBackgroundResource(R.drawable.most_hover);
			recent.setBackgroundResource(R.drawable.recent);
		}

		// Opacity is read from the default shared preferences, not "MyPref"; only 0 to 10 move the
		// seek bar, and any other stored number leaves it at its layout position.
		switch (PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getInt("opacity", 0)) {
		case 0:
			mySeekBar.setProgress(0);
			break;
		case 1:
			mySeekBar.setProgress(1);
			break;
		case 2:
			mySeekBar.setProgress(2);
			break;
		case 3:
			mySeekBar.setProgress(3);
			break;
		case 4:
			mySeekBar.setProgress(4);
			break;
		case 5:
			mySeekBar.setProgress(5);
			break;
		case 6:
			mySeekBar.setProgress(6);
			break;
		case 7:
			mySeekBar.setProgress(7);
			break;
		case 8:
			mySeekBar.setProgress(8);
			break;
		case 9:
			mySeekBar.setProgress(9);
			break;
		case 10:
			mySeekBar.setProgress(10);
			break;
		default:
			break;
		}
		fast.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Editor edit = pref.edit();
				edit.putInt("animspeed", 200);
				// The animations exist only while InstalledIconServices has created them; when
				// animate is null, only the preference is saved and the value is applied the next
				// time the service reads it. The check is on animate alone, so animateback is
				// assumed to be set whenever animate is.
				if (InstalledIconServices.animate != null) {
					InstalledIconServices.animate.setDuration(200);
					InstalledIconServices.animateback.setDuration(200);
				}
				edit.commit();
				fast.setBackgroundResource(R.drawable.fast_hover);
				medium.setBackgroundResource(R.drawable.medium);
				slow.setBackgroundResource(R.drawable.slow);

			}
		});
		medium.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Editor edit = pref.edit();
				edit.putInt("animspeed", 300);
				if (InstalledIconServices.animate != null) {
					InstalledIconServices.animate.setDuration(300);
					InstalledIconServices.animateback.setDuration(300);
				}
				edit.commit();
				fast.setBackgroundResource(R.drawable.fast);
				medium.setBackgroundResource(R.drawable.medium_hover);
				slow.setBackgroundResource(R.drawable.slow);

			}
		});
		slow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Editor edit = pref.edit();
				edit.putInt("animspeed", 600);
				if (InstalledIconServices.animate != null) {
					InstalledIconServices.animate.setDuration(600);
					InstalledIconServices.animateback.setDuration(600);
				}
				edit.commit();
				fast.setBackgroundResource(R.drawable.fast);
				medium.setBackgroundResource(R.drawable.medium);
				slow.setBackgroundResource(R.drawable.slow_hover);

			}
		});
		alphabet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Editor edit = pref.edit();
				edit.putString("orderby", "alpha");
				edit.commit();
				// Updating the static OrderBy before sorting keeps the running service's idea of
				// the order in step with the list that sort reorders.
				InstalledIconServices.OrderBy = "alpha";
				sort("alpha");
				alphabet.setBackgroundResource(R.drawable.alphabet_hover);
				most.setBackgroundResource(R.drawable.most);
				recent.setBackgroundResource(R.drawable.recent);
			}
		});
		most.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Editor edit = pref.edit();
				edit.putString("orderby", "mostuse");
				edit.commit();
				InstalledIconServices.OrderBy = "mostuse";
				sort("mostuse");
				alphabet.setBackgroundResource(R.drawable.alphabet);
				most.setBackgroundResource(R.drawable.most_hover);
				recent.setBackgroundResource(R.drawable.recent);
			}
		});
		recent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Editor edit = pref.edit();
				edit.putString("orderby", "recuse");
				edit.commit();
				InstalledIconServices.OrderBy = "recuse";
				sort("recuse");
				alphabet.setBackgroundResource(R.drawable.alphabet);
				most.setBackgroundResource(R.drawable.most);
				recent.setBackgroundResource(R.drawable.recent_hover);
			}
		});

		mySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// Created once with the listener and reused, so every progress change writes through
			// the same editor.
			SharedPreferences opacity=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Editor editor=opacity.edit();
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress,
					boolean arg2) {
				// The value is committed on every progress step, including steps made while
				// dragging, not just when the drag stops.
				editor.putInt("opacity", progress);
				editor.commit();
				// Only the ButtonIcon null check guards the block, so container is expected to
				// exist whenever ButtonIcon does.
				if (InstalledIconServices.ButtonIcon != null) {
					
					// Maps progress p to an icon alpha of 1.0 minus 0.1·p and a container
					// background alpha that falls by 25 per step after 0: for example, p = 4 gives
					// background 150 and icon 0.6. Progress 9 and 10 both give background 25 and
					// icon 0.1.
					switch (progress) {
					case 0:
						InstalledIconServices.container
								.getBackground().setAlpha(255);
						InstalledIconServices.ButtonIcon
								.setAlpha((float) 1.0);
						break;
					case 1:
						InstalledIconServices.container
								.getBackground().setAlpha(225);
						InstalledIconServices.ButtonIcon
								.setAlpha((float) 0.9);
						break;
					case 2:
						InstalledIconServices.container
								.getBackground().setAlpha(200);
						InstalledIconServices.ButtonIcon
								.setAlpha((float) 0.8);
						break;
					case 3:
						InstalledIconServices.container
								.getBackground().setAlpha(175);
						InstalledIconServices.ButtonIcon
								.setAlpha((float) 0.7);
						break;
					case 4:
						InstalledIconServices.container
								.getBackground().setAlpha(150);
						InstalledIconServices.ButtonIcon
								.setAlpha((float) 0.6);
						break;
					case 5:
						InstalledIconServices.container
								.getBackground().setAlpha(125);
						InstalledIconServices.ButtonIcon
								.setAlpha((float) 0.5);
						break;
					case 6:
						InstalledIconServices.container
								.getBackground().setAlpha(100);
						InstalledIconServices.ButtonIcon
								.setAlpha((float) 0.4);
						break;
					case 7:
						InstalledIconServices.container
								.getBackground().setAlpha(75);
						InstalledIconServices.ButtonIcon
								.setAlpha((float) 0.3);
						break;
					case 8:
						InstalledIconServices.container
								.getBackground().setAlpha(50);
						InstalledIconServices.ButtonIcon
								.setAlpha((float) 0.2);
						break;
					case 9:
						InstalledIconServices.container
								.getBackground().setAlpha(25);
						InstalledIconServices.ButtonIcon
								.setAlpha((float) 0.1);
						break;
					case 10:
						InstalledIconServices.container
								.getBackground().setAlpha(25);
						InstalledIconServices.ButtonIcon
								.setAlpha((float) 0.1);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	
	/**
	 * Sorts the shared favAppList in place by the given key and then tells listadap to redraw.
	 * When favAppList is null it does nothing, and an unknown type only redraws without sorting.
	 * It is static so other code can re-sort without this screen being open.
	 */
	public static void sort(String type) {
		if (InstalledIconServices.favAppList != null) {
			if (type.equals("alpha")) {
				Collections.sort(InstalledIconServices.favAppList,
						new Comparator<ApplicationInformation>() {
							@Override
							public int compare(ApplicationInformation lhs,
									ApplicationInformation rhs) {
								return lhs.AppLabel.compareTo(rhs.AppLabel);
							}
						});
				InstalledIconServices.listadap.notifyDataSetChanged();
			} else if (type.equals("recuse")) {
				Collections.sort(InstalledIconServices.favAppList,
						new Comparator<ApplicationInformation>() {
							public int compare(ApplicationInformation lhs,
									ApplicationInformation rhs) {
								// Orders by rec_used from low to high.
								return lhs.rec_used - rhs.rec_used;
							}
						});
				InstalledIconServices.listadap.notifyDataSetChanged();
			} else if (type.equals("mostuse")) {
				Collections.sort(InstalledIconServices.favAppList,
						new Comparator<ApplicationInformation>() {
							public int compare(ApplicationInformation lhs,
									ApplicationInformation rhs) {
								// Operands are reversed so the list runs from the highest no_used
								// count to the lowest; for example, counts 3 and 7 give 7 − 3 = 4,
								// which puts the entry with 7 first.
								return rhs.no_used - lhs.no_used;
							}
						});
				InstalledIconServices.listadap.notifyDataSetChanged();
			} else {
				InstalledIconServices.listadap.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Both this and the back image try to show the interstitial and then finish the screen right
	 * away.
	 */
	public void onBackPressed() {
		showInterstitial();
		finish();
	}


	/**
	 * The banner's visibility follows the load result: it is hidden on failure and shown once an
	 * ad arrives. The same request object is reused for the interstitial. Any exception here is
	 * printed and otherwise ignored, so the screen still works without ads.
	 */
	private void setAdsLoad() {
		if(getResources().getBoolean(R.bool.isAdVisible)){
			try {
				adView.loadAd(adRequest);
				adView.setAdListener(new AdListener(){
			
					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						adView.setVisibility(View.GONE);
					}
			
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						adView.setVisibility(View.VISIBLE);
					}
				});
			
				mInterstitialAd=new InterstitialAd(this);
				mInterstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
			
				mInterstitialAd.loadAd(adRequest);
			
				mInterstitialAd.setAdListener(new AdListener(){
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
	 * The isAdVisible check comes first because mInterstitialAd is only created under that flag;
	 * when the ad has not finished loading, nothing is shown.
	 */
	public void showInterstitial() {
		if(getResources().getBoolean(R.bool.isAdVisible)){
			if(mInterstitialAd.isLoaded()){
				mInterstitialAd.show();
			}
		}
	}
	
	/**
	 * Pausing, resuming and destroying the banner follow the activity lifecycle; adView can only
	 * be null if the layout lacks the view.
	 */
	@Override
	public void onPause() {
		if(adView!=null){
			adView.pause();
		}
		super.onPause();
	}

	public void onDestroy() {
		if(adView!=null){
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(adView!=null){
			adView.resume();
		}
	}
}
