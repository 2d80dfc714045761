/*
 * Robolectric tests of MainActivity: the on/off toggle with its overlay-permission request, the
 * toggle image, the hint note, navigation to settings, theme and help, the banner, back and the
 * bitmap helper. Tests needing a running panel start one with InstalledIconServicesTest.startPanel
 * and destroy it themselves, since this class has no @After hook.
 */
package dream.villa.multi.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity open() {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The view showing the given text, for the views that only android:onClick names. */
    static View withText(View view, String text) {
        // Searches depth-first from the given view and returns the first TextView whose text
        // equals the string exactly, or null if none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String startedClass(Activity activity) {
        // Each call consumes the next queued launch, so consecutive calls see consecutive activity
        // starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static int backgroundOf(View view) {
        // Compares drawables by the resource they were created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void toggleAsksForOverlayPermissionThenStartsAndStopsThePanel() {
        // Overlay permission is denied first, so the toggle must ask for it before starting
        // anything.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = open();
        SharedPreferences myPref = activity.getSharedPreferences("MyPref", 0);
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(activity);

        activity.tbtn.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // Cancelled with the permission still denied: a toast and no started service.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Sorry. Can't draw overlays without permission...", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // Granted now, the same result path starts the panel, stores state T and AutoStart
        // restart, and the toggle shows off as its next action.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(InstalledIconServices.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals("T", myPref.getString("state", null));
        assertEquals("restart", defaults.getString("AutoStart", null));
        assertEquals(R.drawable.off, backgroundOf(activity.tbtn));

        // A real service is started because the toggle chooses stopping by whether the panel is
        // running, not by the stored state.
        ServiceController<InstalledIconServices> panel = InstalledIconServicesTest.startPanel();
        activity.tbtn.performClick();
        assertEquals(InstalledIconServices.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // Destroying the stopped service completes the stop; then state is F, AutoStart dontStart,
        // and the toggle shows on again.
        panel.destroy();
        assertEquals("F", myPref.getString("state", null));
        assertEquals("dontStart", defaults.getString("AutoStart", null));
        assertEquals(R.drawable.on, backgroundOf(activity.tbtn));
    }

    @Test
    public void toggleImageShowsWhatTheNextTapDoes() {
        // state T alone, without a running panel, still shows the on image.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit()
                .putString("state", "T").commit();
        assertEquals("stored on, but not running", R.drawable.on, backgroundOf(open().tbtn));
        ServiceController<InstalledIconServices> panel = InstalledIconServicesTest.startPanel();
        assertEquals(R.drawable.off, backgroundOf(open().tbtn));
        panel.destroy();
    }

    @Test
    public void noteShowsAndHidesTheHints() {
        MainActivity activity = open();
        // iv1 toggles both hints: the first tap shows them, the second hides them.
        activity.iv1.performClick();
        assertEquals(View.VISIBLE, activity.iv2.getVisibility());
        assertEquals(View.VISIBLE, activity.iv3.getVisibility());
        activity.iv1.performClick();
        assertEquals(View.GONE, activity.iv2.getVisibility());
        assertEquals(View.GONE, activity.iv3.getVisibility());
    }

    @Test
    public void settingsThemeAndHelpOpenTheirScreens() {
        MainActivity activity = open();
        View content = activity.findViewById(android.R.id.content);
        // Settings is reached by its id; Theme and Help are found by their text.
        activity.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), startedClass(activity));
        withText(content, "Theme").performClick();
        assertEquals(ThemeActivity.class.getName(), startedClass(activity));

        withText(content, "Help").performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        TextView text = (TextView) withText(help.getWindow().getDecorView(), activity.getString(R.string.help_text));
        // The help text is expected in a MainPageTextFont view whose typeface family is
        // Arturo-Light Trial.
        assertTrue(text instanceof MainPageTextFont);
        assertEquals("Arturo-Light Trial.ttf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void bannerHidesWithoutAnAdAndBackFinishes() {
        MainActivity activity = open();
        // After idling, with no ad shown, the banner view is expected to be GONE.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.adView.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadBitmapFromView1DrawsAViewOfItsSize() {
        View view = new View(open());
        // Laid out at 40 by 30 pixels, the view is expected to give a bitmap of exactly that size.
        view.layout(0, 0, 40, 30);
        Bitmap bitmap = MainActivity.loadBitmapFromView1(view);
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
    }
}
