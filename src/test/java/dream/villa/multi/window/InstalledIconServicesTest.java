/*
 * Robolectric tests for the InstalledIconServices overlay panel, driven through its windows and
 * its static fields. Each test seeds stored state first (MyPref, the default preferences and the
 * serialized favourites file appInfo.dat), then starts the service with startPanel. It finds views
 * across the windows the service added, performs clicks, touches and drag events, and checks the
 * in-memory favourites, the file on disk, launched intents and toasts. The service's state lives
 * in static fields, so tests read and sometimes assign them directly, and the @After hook destroys
 * any started service.
 */
package dream.villa.multi.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstalledIconServicesTest {

    private Application app;
    private ServiceController<InstalledIconServices> controller;

    /**
     * Runs before each test, so each panel sees the same three launchable apps, registered as
     * Mail, Camera and browser.
     */
    @Before
    public void installApps() {
        app = RuntimeEnvironment.getApplication();
        installApp("com.example.mail", "Mail");
        installApp("com.example.camera", "Camera");
        installApp("com.example.browser", "browser");
    }

    @After
    public void stopService() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Registers the package, its Main activity and a launcher filter on that activity, so the
     * package manager lists it when asked for ACTION_MAIN/CATEGORY_LAUNCHER activities.
     */
    static void installApp(String packageName, String label) {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is the label the package manager reports for the app without any
        // string resources.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Starts the panel as the system does when MainActivity asks for it. */
    static ServiceController<InstalledIconServices> startPanel() {
        // The service is created, then sent one start command with no flags and start id 1, the
        // order the system uses.
        ServiceController<InstalledIconServices> controller =
                Robolectric.buildService(InstalledIconServices.class).create().startCommand(0, 1);
        // Under Robolectric's paused main looper, work the service posted while starting runs only
        // when idled; without this its windows and lists may not be ready for the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private InstalledIconServices start() {
        controller = startPanel();
        return controller.get();
    }

    private static List<View> windows(Context context) {
        // Robolectric's window manager shadow records views added through addView and drops them
        // on removeView, so this list reflects the panel's current windows.
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private View find(InstalledIconServices service, int id) {
        // Searches each window's tree in turn and returns the first view with the id, since the
        // panel's views are spread over several windows.
        for (View window : windows(service)) {
            View view = window.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        // Throwing here, rather than returning null, makes a missing view fail the test at the
        // lookup instead of with a later NullPointerException.
        throw new AssertionError("no view " + id);
    }

    private static void saveFavourites(Context context, ApplicationInformation... apps) throws Exception {
        // Writes the favourites as the tests expect the service to read them: one serialized
        // ArrayList of ApplicationInformation in files/appInfo.dat, in the order given.
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(context.getFilesDir(), "appInfo.dat")))) {
            out.writeObject(new ArrayList<>(Arrays.asList(apps)));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> savedPackages(Context context) throws Exception {
        List<String> packages = new ArrayList<>();
        try (ObjectInputStream in = new ObjectInputStream(
                new FileInputStream(new File(context.getFilesDir(), "appInfo.dat")))) {
            // The unchecked cast matches the single ArrayList that saveFavourites writes; the
            // names come back in stored order.
            for (ApplicationInformation info : (ArrayList<ApplicationInformation>) in.readObject()) {
                packages.add(info.PackageName);
            }
        }
        return packages;
    }

    private static List<String> favouritePackages() {
        List<String> packages = new ArrayList<>();
        // Unlike savedPackages, this reads the in-memory list, so it shows changes that have not
        // been written to disk yet.
        for (ApplicationInformation info : InstalledIconServices.favAppList) {
            packages.add(info.PackageName);
        }
        return packages;
    }

    /** Runs the panel's close animation to its end. */
    private static void finishAnimations() {
        // Two seconds of fake time is taken to outlast the close animation; the GONE checks that
        // follow depend on the animation having ended.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void startingAddsTheWindowsAndNotificationAndTakesTheStoredSettings() throws Exception {
        // Theme, animation speed and order go to MyPref and opacity to the default preferences
        // before the service starts, so the assertions show what start reads from them.
        app.getSharedPreferences("MyPref", 0).edit().putString("theme", "theme3")
                .putInt("animspeed", 600).putString("orderby", "alpha").commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("opacity", 4).commit();
        // Stored as Mail then Camera, so the Camera-first order checked at the end shows the list
        // was sorted by label on load.
        saveFavourites(app, new ApplicationInformation("com.example.mail", "Mail"),
                new ApplicationInformation("com.example.camera", "Camera"));

        InstalledIconServices service = start();

        assertEquals(3, windows(service).size());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The ongoing flag is tested as a bit in flags, since other flag bits may be set as well.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // theme3 is expected to select the container3 and btn3 drawables, compared by the resource
        // each background was created from.
        assertEquals(R.drawable.container3,
                shadowOf(InstalledIconServices.container.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.btn3,
                shadowOf(InstalledIconServices.ButtonIcon.getBackground()).getCreatedFromResId());
        // Opacity step 4 is expected as a background alpha of 150 out of 255 and a button alpha of
        // 0.6.
        assertEquals(150, InstalledIconServices.container.getBackground().getAlpha());
        assertEquals(0.6f, InstalledIconServices.ButtonIcon.getAlpha(), 0.001f);
        // The stored animspeed of 600 is expected as the panel animation's duration in
        // milliseconds.
        assertEquals(600, InstalledIconServices.animate.getDuration());
        assertEquals(Arrays.asList("com.example.camera", "com.example.mail"), favouritePackages());
    }

    @Test
    public void anUnreadableFavouritesFileIsReportedAndTheListKeptOrStartedEmpty() throws Exception {
        // The bytes are not a Java serialization stream, so ObjectInputStream fails on its header.
        writeUnreadableFavourites();
        ArrayList<ApplicationInformation> before = new ArrayList<>();
        // A non-null list is placed first so the test can tell whether the failed load replaced
        // it.
        InstalledIconServices.favAppList = before;
        start();
        assertEquals("Failed to load data", ShadowToast.getTextOfLatestToast());
        // Identity, not equality: the failed load must leave this very list in place.
        assertTrue(InstalledIconServices.favAppList == before);

        // Destroyed before the second start so a new service instance runs its start again.
        controller.destroy();
        writeUnreadableFavourites();
        InstalledIconServices.favAppList = null; // the first start in a new process
        start();
        // With no list before, a failed load still leaves an empty list rather than null.
        assertEquals(new ArrayList<ApplicationInformation>(), InstalledIconServices.favAppList);
    }

    private void writeUnreadableFavourites() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "appInfo.dat"))) {
            out.write("not a list".getBytes());
        }
    }

    @Test
    public void tapOrSwipeOpensThePanelAndDropsAppsGoneSinceAndLongPressTogglesTheStrip() throws Exception {
        // com.example.removed is saved as a favourite but was never installed, unlike Mail.
        saveFavourites(app, new ApplicationInformation("com.example.mail", "Mail"),
                new ApplicationInformation("com.example.removed", "Removed"));
        InstalledIconServices service = start();
        View button = find(service, R.id.overBtn);
        // Before the panel opens, building the row for the uninstalled package is still expected
        // to yield an icon drawable rather than fail.
        View gone = InstalledIconServices.listadap.getView(1, null, InstalledIconServices.favAppContainer);
        assertNotNull(((ImageView) gone.findViewById(R.id.favAppicon)).getDrawable());

        // Opening the panel is what drops the uninstalled package, leaving only Mail.
        button.performClick();
        assertEquals(View.VISIBLE, InstalledIconServices.container.getVisibility());
        assertTrue(InstalledIconServices.isContainerOpened);
        assertEquals(Arrays.asList("com.example.mail"), favouritePackages());

        InstalledIconServices.container.setVisibility(View.GONE);
        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp and a y of 10; only x changes, so the gesture is a
        // horizontal swipe of 40 pixels here and 100 pixels below.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 40, 10, 0));
        assertEquals("a short swipe opens nothing", View.GONE, InstalledIconServices.container.getVisibility());
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        // At 100 pixels the swipe opens the panel while 40 did not, so the opening distance lies
        // above 40 and at most 100.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 10, 0));
        assertEquals(View.VISIBLE, InstalledIconServices.container.getVisibility());

        // Set visible first so the two long presses start from a known state: the first hides the
        // strip, the second shows it again.
        InstalledIconServices.btnLayout.setVisibility(View.VISIBLE);
        button.performLongClick();
        assertEquals(View.GONE, InstalledIconServices.btnLayout.getVisibility());
        button.performLongClick();
        assertEquals(View.VISIBLE, InstalledIconServices.btnLayout.getVisibility());
    }

    @Test
    public void theAppsGridAddsFavouritesOnceInTheStoredOrderAndConfirmSavesThem() throws Exception {
        app.getSharedPreferences("MyPref", 0).edit().putString("orderby", "alpha").commit();
        saveFavourites(app, new ApplicationInformation("com.example.mail", "Mail"));
        InstalledIconServices service = start();
        // The apps button opens the grid in edit mode, where execMode is false.
        find(service, R.id.appBtn).performClick();
        View grid = find(service, R.id.gridContainer);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertFalse(InstalledIconServices.execMode);

        // The grid holds ApplicationInfo items; Camera's position is searched for so the test does
        // not depend on the grid's order.
        GridView apps = (GridView) find(service, R.id.appGrid);
        ListAdapter adapter = apps.getAdapter();
        int camera = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ApplicationInfo) adapter.getItem(i)).packageName.equals("com.example.camera")) {
                camera = i;
            }
        }
        // The click goes to a freshly built row, so it relies on the adapter setting a listener on
        // each row; under alphabetical order Camera lands before Mail.
        adapter.getView(camera, null, apps).performClick();
        assertEquals(Arrays.asList("com.example.camera", "com.example.mail"), favouritePackages());
        // Adding the same package a second time is refused with a toast, and the size stays at
        // two.
        adapter.getView(camera, null, apps).performClick();
        assertEquals("Already in Favourite List", ShadowToast.getTextOfLatestToast());
        assertEquals(2, InstalledIconServices.favAppList.size());

        // Confirm closes the grid, sets execMode back to true and writes the list to appInfo.dat
        // in the same order.
        find(service, R.id.confirmBtn).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertTrue(InstalledIconServices.execMode);
        assertEquals(Arrays.asList("com.example.camera", "com.example.mail"), savedPackages(service));
    }

    @Test
    public void tappingAFavouriteLaunchesItCountsItAndClosesThePanelOrRemovesItInEditMode() throws Exception {
        saveFavourites(app, new ApplicationInformation("com.example.camera", "Camera"),
                new ApplicationInformation("com.example.mail", "Mail"));
        InstalledIconServices service = start();
        find(service, R.id.overBtn).performClick();
        SelectedAppsAdapter list = InstalledIconServices.listadap;

        // Row 1 is Mail, as stored; tapping it outside edit mode launches that app.
        list.getView(1, null, InstalledIconServices.favAppContainer).performClick();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.mail", launched.getComponent().getPackageName());
        // Index 1 is still Mail because launching does not reorder; the tap is expected to leave
        // no_used at 1 and rec_used at 0.
        ApplicationInformation mail = InstalledIconServices.favAppList.get(1);
        assertEquals(1, mail.no_used);
        assertEquals(0, mail.rec_used);
        // The panel closes only after its animation, so the container is checked once fake time
        // has passed.
        finishAnimations();
        assertEquals(View.GONE, InstalledIconServices.container.getVisibility());
        assertFalse(InstalledIconServices.isContainerOpened);

        // The apps button switches to edit mode, where a tap on a favourite removes it instead of
        // launching it.
        find(service, R.id.appBtn).performClick();
        list.getView(0, null, InstalledIconServices.favAppContainer).performClick();
        assertEquals(Arrays.asList("com.example.mail"), favouritePackages());
        // The Mail launch was already consumed above, so null here means the removal started
        // nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDragLaunchesTheFavouriteUnlessItIsDroppedOnThePanel() throws Exception {
        saveFavourites(app, new ApplicationInformation("com.example.camera", "Camera"));
        InstalledIconServices service = start();
        find(service, R.id.overBtn).performClick();
        // Idling lets the list lay out its rows so getChildAt(0) returns the Camera row.
        shadowOf(Looper.getMainLooper()).idle();
        View row = InstalledIconServices.favAppContainer.getChildAt(0);
        InstalledIconServices.favAppContainer.getOnItemLongClickListener()
                .onItemLongClick(InstalledIconServices.favAppContainer, row, 0, 0);
        // PassObject is an inner class of the service, hence the service.new form; it carries the
        // row and its favourite as the drag's local state.
        Object dragged = service.new PassObject(row, InstalledIconServices.favAppList.get(0));

        // A drop on the panel background followed by the end of the drag is expected to launch
        // nothing.
        service.myOnDragListener.onDrag(service.BGLayout, drag(DragEvent.ACTION_DROP, dragged));
        service.myOnDragListener.onDrag(service.BGLayout, drag(DragEvent.ACTION_DRAG_ENDED, dragged));
        assertNull(shadowOf(app).getNextStartedActivity());

        // An end of drag with no drop before it launches the app, so the earlier drop must not
        // carry over to this drag.
        service.myOnDragListener.onDrag(service.BGLayout, drag(DragEvent.ACTION_DRAG_ENDED, dragged));
        assertEquals("com.example.camera",
                shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    private static DragEvent drag(int action, Object localState) {
        return DragEventBuilder.newBuilder().setAction(action).setLocalState(localState).build();
    }

    @Test
    public void settingsOpensTheMainScreenAndATouchOutsideClosesAndSaves() throws Exception {
        saveFavourites(app, new ApplicationInformation("com.example.camera", "Camera"));
        InstalledIconServices service = start();
        find(service, R.id.overBtn).performClick();
        find(service, R.id.settingsBtn).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        finishAnimations();
        assertEquals(View.GONE, InstalledIconServices.container.getVisibility());

        find(service, R.id.overBtn).performClick();
        // Added straight to the list, bypassing the grid, so the saved file shows that closing
        // writes the list as it is in memory.
        InstalledIconServices.favAppList.add(new ApplicationInformation("com.example.mail", "Mail"));
        View panel = InstalledIconServices.container.getRootView();
        long now = SystemClock.uptimeMillis();
        // ACTION_OUTSIDE is what a window receives for a touch outside it; the panel is expected
        // to close and save on it.
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 500, 10, 0));
        finishAnimations();
        assertEquals(View.GONE, InstalledIconServices.container.getVisibility());
        assertEquals(Arrays.asList("com.example.camera", "com.example.mail"), savedPackages(service));
    }

    @Test
    public void stoppingRemovesTheWindowsSavesAndStoresTheState() throws Exception {
        InstalledIconServices service = start();
        // A change made only in memory before destroy must appear in the file afterwards.
        InstalledIconServices.favAppList.add(new ApplicationInformation("com.example.mail", "Mail"));
        controller.destroy();
        // Cleared so the @After hook does not destroy the service a second time.
        controller = null;
        assertTrue(windows(service).isEmpty());
        assertEquals(Arrays.asList("com.example.mail"), savedPackages(service));
        // MainActivityTest checks this same F value after stopping the panel from its toggle.
        assertEquals("F", app.getSharedPreferences("MyPref", 0).getString("state", null));
        assertFalse(InstalledIconServices.isServiceRunning);
    }

    @Test
    public void modeMovesAnItemAboveOrBelowAnother() {
        // A moved below C gives BCAD; D below A gives ADBC; A above C lands just before C, giving
        // BACD; D above B gives ADBC; moving C onto itself leaves ABCD.
        assertEquals("BCAD", moved(0, 2, SelectedAppsAdapter.BELOW));
        assertEquals("ADBC", moved(3, 0, SelectedAppsAdapter.BELOW));
        assertEquals("BACD", moved(0, 2, SelectedAppsAdapter.ABOVE));
        assertEquals("ADBC", moved(3, 1, SelectedAppsAdapter.ABOVE));
        assertEquals("ABCD", moved(2, 2, SelectedAppsAdapter.ABOVE));
    }

    private static String moved(int oldIndex, int newIndex, int type) {
        // Four favourites whose package and label are both the letter, so the result reads as the
        // letter order.
        ArrayList<ApplicationInformation> list = new ArrayList<>();
        for (String label : new String[]{"A", "B", "C", "D"}) {
            list.add(new ApplicationInformation(label, label));
        }
        SelectedAppsAdapter.mode(list, oldIndex, newIndex, type);
        // SettingsActivityTest.labels turns the reordered list into the string compared with the
        // expected letters.
        return SettingsActivityTest.labels(list);
    }

    @Test
    public void bootStartsThePanelOnlyWhenAutoStartIsRestart() {
        // With AutoStart never set, a boot broadcast starts no service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // Only once AutoStart is restart does the same broadcast start the panel service.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("AutoStart", "restart").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InstalledIconServices.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
