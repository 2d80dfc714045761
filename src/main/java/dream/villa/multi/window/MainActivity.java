/*
 * Main screen for switching the InstalledIconServices overlay service on and off, plus a hint
 * animation, a banner ad and links to settings, theme and help screens. A tap on the toggle image
 * goes to startIconService, or first to the system overlay permission screen on API 23 and up,
 * with onActivityResult resuming the same path. The toggle state is kept as "T" or "F" under the
 * key "state" in the private "MyPref" preferences. An "AutoStart" value is kept in the default
 * preferences, where MyReceiver reads it to decide whether to start the service.
 */
package dream.villa.multi.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements View.OnClickListener,
        Animation.AnimationListener {
    SharedPreferences pref;
    ImageView tbtn;
    SharedPreferences.Editor editor;
    Button oneStar, twoStar, threeStar, fourStar, fiveStar;
    /**
     * "T" after this screen started the service, "F" after it stopped it or on first launch; read
     * back from "MyPref" in onCreate.
     */
    String state;
    ImageView iv1, iv2, iv3;
    Animation anim, zoomAnim, blinkAnim;
    /**
     * Hint toggle flag: 0 while the hint images are hidden, 1 while they are shown and animating.
     */
    int i = 0;
    AdView adView;
    AdRequest adRequest;
    Dialog dialog;
    Bitmap bmpshare;
    String filename;
    /**
     * Target folder for saveandforward, built once when the class loads from the external storage
     * root.
     */
    private static File APP_FILE_PATH = new File(Environment
            .getExternalStorageDirectory().getPath() + "/.MultiWindow/");
    int requestCode = 1234;
    /**
     * Tags the overlay permission request so onActivityResult can pick out its reply.
     */
    public static final int REQUEST_CODE=10101;




    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);


        // permitAll lifts all StrictMode thread checks, so disk or network work on the main thread
        // is not reported.
        StrictMode.ThreadPolicy mPolicy = new StrictMode.ThreadPolicy.Builder()
                .permitAll()
                .build();
        StrictMode.setThreadPolicy(mPolicy);
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        Log.e("pref", "onCreate: " + pref);
        tbtn = (ImageView) findViewById(R.id.serviceToggleButton);
        // Must run before the listeners below, since it looks up iv1 to iv3 and loads zoomAnim and
        // blinkAnim, which would otherwise still be null.
        noteInit();

        state = pref.getString("state", null); // getting data using key
        // No saved key means first launch: default to "F" and store it at once so later launches
        // take the else branch.
        if (state == null) {
            state = "F";
            editor = pref.edit();
            editor.putString("state", "F"); // Saving string data
            editor.commit(); // commit changes
        } else {
            // Same test as in startIconService, so the image matches what the next tap will do: a
            // saved "T" whose service is not running is shown like "F".
            if (state.equals("F") || !InstalledIconServices.isServiceRunning) {
                tbtn.setBackgroundResource(R.drawable.on);
            } else {
                tbtn.setBackgroundResource(R.drawable.off);
            }

        }

        tbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


               // From API 23 overlays need a user grant; without it the service is not started
               // here, and the grant screen's result is handled in onActivityResult.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(MainActivity.this)) {
                        checkDrawOverlayPermission();
                    } else {
                        startIconService();
                    }
                } else {
                    startIconService();
                }
            }
        });
        // This activity is the animation listener so that onAnimationEnd can hide the hint images
        // when blinking stops.
        zoomAnim.setAnimationListener(this);
        blinkAnim.setAnimationListener(this);
        iv1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // First tap (i = 0) shows both images and starts their animations, setting i = 1;
                // a second tap stops and hides them and sets i back to 0.
                if (i == 0) {
                    i = 1;
                    iv2.setVisibility(View.VISIBLE);
                    iv2.startAnimation(zoomAnim);
                    iv3.setVisibility(View.VISIBLE);
                    iv3.startAnimation(blinkAnim);

                } else if (i == 1) {
                    iv2.clearAnimation();
                    iv3.clearAnimation();
                    iv2.setVisibility(View.GONE);
                    iv3.setVisibility(View.GONE);
                    i = 0;
                }
            }
        });
        ((Button) findViewById(R.id.settings))
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(), SettingsActivity.class));

                    }
                });
        adView = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        setAdsLoad();

    }
    /**
     * Opens the system overlay permission page for this package only if the permission is missing;
     * the answer returns through onActivityResult with REQUEST_CODE.
     */
    public void checkDrawOverlayPermission() {
        /** check if we already  have permission to draw over other apps */
        if (!Settings.canDrawOverlays(this)) {
            /** if not construct intent to request permission */
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            /** request permission via start activity for result */
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    private void setAdsLoad() {

        // A boolean resource switches ads on or off; when off, the ad view keeps whatever
        // visibility the layout gives it.
        boolean isAdvisible = getResources().getBoolean(R.bool.isAdVisible);
        if (isAdvisible) {

            try {
                adView.loadAd(adRequest);
                // The banner is hidden when loading fails and shown when an ad arrives.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                        super.onAdFailedToLoad(errorCode);
                        adView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        super.onAdLoaded();
                        adView.setVisibility(View.VISIBLE);
                    }

                });
            } catch (Exception e) {
                // Any error while requesting the ad is only printed; the screen carries on without
                // it.
                e.printStackTrace();
            }


        }
    }
    /**
     * The grant is read from Settings.canDrawOverlays rather than from resultCode, and replies to
     * other request codes are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (Settings.canDrawOverlays(this)) {
                startIconService();
            } else { //permission is not granted
                Toast.makeText(this, "Sorry. Can't draw overlays without permission...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Toggles the service: when it is off ("F" or not running) it starts it, stores "T" and sets
     * AutoStart to "restart"; otherwise it stops it, sets the field to "F" and AutoStart to
     * "dontStart".
     */
    public void startIconService() {

        SharedPreferences.Editor restarteditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        Intent intent = new Intent(getApplicationContext(),
                InstalledIconServices.class);
        if (state.equals("F") || !InstalledIconServices.isServiceRunning) {
            state = "T";
            tbtn.setBackgroundResource(R.drawable.off);
            editor = pref.edit();
            editor.putString("state", "T"); // Saving string data
            editor.commit(); // commit changes
            startService(intent);
            restarteditor.putString("AutoStart","restart");
            restarteditor.commit();
        } else {
            state = "F";
            tbtn.setBackgroundResource(R.drawable.on);
            stopService(intent);
           restarteditor.putString("AutoStart","dontStart");
           restarteditor.commit();

        }
    }




    /**
     * Draws the view into a new bitmap of its current size; RGB_565 has no alpha channel, and a
     * view with zero width or height makes createBitmap throw.
     */
    public static Bitmap loadBitmapFromView1(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Writes bmpshare as a quality-90 JPEG named by the current time to the second, so two saves
     * within one second reuse one name; any failure is only printed.
     */
    void saveandforward() {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Calendar c = Calendar.getInstance();
            filename = sdf.format(c.getTime());
            FileOutputStream out = new FileOutputStream(new File(APP_FILE_PATH,
                    filename + ".jpg"));

            bmpshare.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void theme(View v) {
        startActivity(new Intent(MainActivity.this, ThemeActivity.class));
    }

    public void help(View v) {
        // Help dialog without a title bar that closes on back or on an outside touch;
        // requestWindowFeature has to come before setContentView.
        final Dialog d = new Dialog(MainActivity.this);
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.help);
        d.show();
    }


    @Override
    public void onClick(View v) {

    }






    /**
     * Hint images start INVISIBLE, so they keep their layout space until the first tap shows them.
     */
    public void noteInit() {
        iv1 = (ImageView) findViewById(R.id.note);
        iv2 = (ImageView) findViewById(R.id.notice);
        iv3 = (ImageView) findViewById(R.id.pointing);
        iv2.setVisibility(View.INVISIBLE);
        iv3.setVisibility(View.INVISIBLE);
        zoomAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.zoom_inanim);
        blinkAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.blink);

    }

    @Override
    public void onAnimationStart(Animation arg0) {

    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // Only the end of the blink animation resets the hint; resetting i to 0 lets the next tap
        // show it again.
        if (arg0 == blinkAnim) {
            iv2.clearAnimation();
            iv3.clearAnimation();
            iv2.setVisibility(View.GONE);
            iv3.setVisibility(View.GONE);
            i = 0;
        }

    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

}
