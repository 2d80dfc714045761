/*
 * One test covers the theme screen end to end. Tapping theme5 saves "theme5" under "theme" in
 * "MyPref", finishes the activity and switches the running panel's container and button
 * backgrounds. A fresh ThemeActivity then shows theme5 with its select drawable while other tiles
 * keep their plain one.
 */
package dream.villa.multi.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    @Test
    public void aTileIsStoredHighlightedNextTimeAndAppliedToTheRunningPanel() {
        ServiceController<InstalledIconServices> panel = InstalledIconServicesTest.startPanel();
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        activity.theme5.performClick();
        assertTrue(activity.isFinishing());
        assertEquals("theme5", activity.getSharedPreferences("MyPref", 0).getString("theme", null));
        assertEquals(R.drawable.container5,
                shadowOf(InstalledIconServices.container.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.btn5,
                shadowOf(InstalledIconServices.ButtonIcon.getBackground()).getCreatedFromResId());
        // Ends the service before the second half, which checks only what a new ThemeActivity
        // shows for the stored choice.
        panel.destroy();

        activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        assertEquals(R.drawable.theme5_select, shadowOf(activity.theme5.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.theme1, shadowOf(activity.theme1.getBackground()).getCreatedFromResId());
    }
}
