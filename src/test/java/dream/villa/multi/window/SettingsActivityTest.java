/*
 * Drives SettingsActivity through its own views with Robolectric and checks up to three effects of
 * each choice: the value saved to shared preferences, which button shows its highlighted drawable,
 * and the change pushed into the static state of a running InstalledIconServices. Tests that need
 * that state start the service with InstalledIconServicesTest.startPanel and keep its controller
 * in panel, so the @After hook can end it. The sort test calls the static SettingsActivity.sort
 * directly, and the sort works on favAppList in place.
 */
package dream.villa.multi.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Controller of the service a test started. JUnit makes a new instance for each test, so this
     * is null in tests that never start the service, and stopPanel then skips it.
     */
    private ServiceController<InstalledIconServices> panel;

    @After
    public void stopPanel() {
        if (panel != null) {
            // Ends the service this test started.
            panel.destroy();
        }
    }

    private static SettingsActivity open() {
        // setup() runs create, start, postCreate, resume and visible, so the views exist and their
        // click listeners are set before the test touches them.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static int backgroundOf(View view) {
        // Gives the drawable resource the background was inflated from, so highlighting can be
        // checked against R.drawable ids instead of pixels.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void fastIsStoredHighlightedAndAppliedToThePanel() {
        panel = InstalledIconServicesTest.startPanel();
        SettingsActivity activity = open();
        // With nothing stored yet, medium is the highlighted speed before any click.
        assertEquals(R.drawable.medium_hover, backgroundOf(activity.findViewById(R.id.medium_speed)));
        activity.findViewById(R.id.fast_speed).performClick();
        // A default of 0 makes a missing "animspeed" key fail here rather than pass by accident.
        assertEquals(200, activity.getSharedPreferences("MyPref", 0).getInt("animspeed", 0));
        assertEquals(R.drawable.fast_hover, backgroundOf(activity.findViewById(R.id.fast_speed)));
        assertEquals(R.drawable.medium, backgroundOf(activity.findViewById(R.id.medium_speed)));
        // The new speed reaches the panel's static animations in both directions.
        assertEquals(200, InstalledIconServices.animate.getDuration());
        assertEquals(200, InstalledIconServices.animateback.getDuration());
    }

    @Test
    public void recentIsStoredAndResortsTheFavourites() {
        InstalledIconServicesTest.installApp("com.example.mail", "Mail");
        InstalledIconServicesTest.installApp("com.example.camera", "Camera");
        panel = InstalledIconServicesTest.startPanel();
        ApplicationInformation camera = new ApplicationInformation("com.example.camera", "Camera");
        ApplicationInformation mail = new ApplicationInformation("com.example.mail", "Mail");
        // Camera is added first but has the larger rec_used (5 against 1). The expected
        // mail-then-camera order can therefore come only from the sort, which orders by rec_used
        // from low to high.
        camera.rec_used = 5;
        mail.rec_used = 1;
        InstalledIconServices.favAppList.add(camera);
        InstalledIconServices.favAppList.add(mail);

        SettingsActivity activity = open();
        activity.findViewById(R.id.sort_recent).performClick();
        assertEquals("recuse", activity.getSharedPreferences("MyPref", 0).getString("orderby", null));
        assertEquals(R.drawable.recent_hover, backgroundOf(activity.findViewById(R.id.sort_recent)));
        List<ApplicationInformation> expected = new ArrayList<>();
        expected.add(mail);
        expected.add(camera);
        assertEquals(expected, InstalledIconServices.favAppList);
    }

    @Test
    public void sortOrdersByCaseSensitiveLabelOrByMostUseAndKeepsTheOrderForUnknownTypes() {
        panel = InstalledIconServicesTest.startPanel();
        List<ApplicationInformation> apps = InstalledIconServices.favAppList;
        for (String label : new String[]{"b", "B", "a"}) {
            ApplicationInformation app = new ApplicationInformation("com.example." + label, label);
            // Gives b=3, a=2 and B=1 uses, so each sort type yields a different order.
            app.no_used = label.equals("b") ? 3 : label.equals("a") ? 2 : 1;
            apps.add(app);
        }
        // Case-sensitive comparison puts 'B' (66) ahead of 'a' (97) and 'b' (98), giving "Bab".
        SettingsActivity.sort("alpha");
        assertEquals("Bab", labels(apps));
        // Sorts by no_used from high to low: b(3), a(2), B(1).
        SettingsActivity.sort("mostuse");
        assertEquals("baB", labels(apps));
        // Moves "b" from the front to the end, giving "aBb", so the next step can tell whether an
        // unknown type reorders anything.
        apps.add(apps.remove(0));
        SettingsActivity.sort("unknown");
        assertEquals("aBb", labels(apps));
    }

    /**
     * Joins the labels in list order, so a whole order is checked with one string compare.
     */
    static String labels(List<ApplicationInformation> apps) {
        StringBuilder labels = new StringBuilder();
        for (ApplicationInformation app : apps) {
            labels.append(app.AppLabel);
        }
        return labels.toString();
    }

    @Test
    public void opacityIsStoredAndAppliedToThePanel() {
        panel = InstalledIconServicesTest.startPanel();
        SettingsActivity activity = open();
        ((SeekBar) activity.findViewById(R.id.custom_seek)).setProgress(4);
        // Opacity goes to the default preferences, not to "MyPref" like speed and sort.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(activity).getInt("opacity", 0));
        // Progress 4 gives a button alpha of 0.6 and a container background alpha of 150 out of
        // 255. The float is compared with a 0.001 tolerance.
        assertEquals(0.6f, InstalledIconServices.ButtonIcon.getAlpha(), 0.001f);
        assertEquals(150, InstalledIconServices.container.getBackground().getAlpha());
    }

    @Test
    public void backImageAndBackKeyClose() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
        // A fresh activity is needed because the first one is already finishing.
        activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
