/*
 * Exercises StartActivity's start screen with Robolectric: a grid and a dialog of promoted apps
 * loaded over HTTP, buttons that open store, privacy and share links or MainActivity, an exit
 * confirmation, and reloading when the network returns. Each test runs its own AdsServer, started
 * before and stopped after, on the port named in the ads_server_url resource. The app's requests
 * therefore reach it, and click counts can be read back. Loading finishes on other threads and
 * posts to the main looper, so tests poll with waitFor. Offline cases clear the active network in
 * the shadow ConnectivityManager.
 */
package dream.villa.multi.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import dream.villa.multi.window.MitUtils.AdsGridServiceUtils.AdsDataGetSet;

import adsserver.AdsServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private AdsServer server;

    @Before
    public void startAdsServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Uri.getPort returns -1 when the URL names no port, and InetSocketAddress rejects -1, so
        // the resource has to carry an explicit port.
        server = new AdsServer(Uri.parse(app.getString(R.string.ads_server_url)).getPort());
        server.start();
    }

    @After
    public void stopAdsServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for work handed over by other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows 10 seconds. Each pass sleeps 20 ms, then idles the main looper so results posted
        // from other threads get to run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" instead of hanging the run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Takes the active network away and returns it. */
    private static NetworkInfo goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so a test can later restore the same network.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, code that reads getActiveNetworkInfo sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        return network;
    }

    private StartActivity startLoaded() throws InterruptedException {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The grid turning visible marks a finished, successful load.
        waitFor(() -> activity.adsGridView.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Notes when the loader has answered, since a failed load changes nothing on screen. */
    public static class AnswerSeen extends StartActivity {
        boolean answered;

        @Override
        public void onMitGridLoading(ArrayList<AdsDataGetSet> arrayList) {
            // The flag is set after the activity's own handling, so once waitFor sees it, that
            // handling is complete.
            super.onMitGridLoading(arrayList);
            answered = true;
        }
    }

    private static Uri nextStartedUri(StartActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the launch after
        // the last one checked. When nothing was started it returns null, and getData then throws.
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void gridFillsWithThePromotedApps() throws Exception {
        GridView grid = startLoaded().adsGridView;
        // Three items, in served order, match the three apps the AdsServer lists, with "Quick
        // Notes" first.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Quick Notes", grid.getAdapter().getItem(0).toString());
    }

    @Test
    public void gridStaysHiddenWhenTheAdsServerIsDown() throws Exception {
        // The server is stopped before the activity is built, so the load fails. With nothing
        // changing on screen, AnswerSeen is how the test knows the answer has arrived.
        server.stop();
        AnswerSeen activity = Robolectric.buildActivity(AnswerSeen.class).setup().get();
        waitFor(() -> activity.answered);
        assertEquals(View.GONE, activity.adsGridView.getVisibility());
    }

    @Test
    public void tappingAPromotedAppCountsTheClickAndOpensItsStorePage() throws Exception {
        StartActivity activity = startLoaded();
        // Position 1 is the second served app, com.example.weather.
        activity.adsGridView.performItemClick(null, 1, 1);
        assertEquals(Uri.parse(Constants.RATE_APP_LINK + "com.example.weather"), nextStartedUri(activity));
        // The click is reported by a separate request, so the test polls until the server has
        // counted exactly one.
        waitFor(() -> server.clicks("com.example.weather") == 1);
    }

    @Test
    public void startOpensTheMainScreen() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.btn_start.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateUsMoreAppsAndPrivacyOpenTheirLinks() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.btn_rateus.performClick();
        // Each click is followed by its own check, because each nextStartedUri call consumes one
        // started intent.
        assertEquals(Uri.parse(Constants.RATE_APP_LINK + activity.getPackageName()), nextStartedUri(activity));
        activity.btn_moreapps.performClick();
        assertEquals(Uri.parse(Constants.MORE_APP_LINK), nextStartedUri(activity));
        activity.btn_privacypolicy.performClick();
        assertEquals(Uri.parse(activity.getString(R.string.privacy_url)), nextStartedUri(activity));
    }

    @Test
    public void networkButtonsDoNothingButTrendingWarnsWhenOffline() {
        // Offline before the build, so the activity starts without a network.
        goOffline();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.btn_rateus.performClick();
        activity.btn_moreapps.performClick();
        activity.btn_privacypolicy.performClick();
        // Null means none of the three buttons started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.btn_trendingapps.performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // When offline, the trending button shows a toast and opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareOpensAChooserWithTheShareText() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.btn_shareapp.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Created via - " + Constants.RATE_APP_LINK + activity.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trendingShowsThePromotedAppsAndATapOpensTheStorePage() throws Exception {
        // The apps are loaded first, so the dialog has items to show.
        StartActivity activity = startLoaded();
        activity.btn_trendingapps.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = dialog.findViewById(R.id.ads_dialog_grid);
        assertEquals(3, grid.getAdapter().getCount());
        // Position 2 is the third served app, com.example.torch.
        grid.performItemClick(null, 2, 2);
        assertEquals(Uri.parse(Constants.RATE_APP_LINK + "com.example.torch"), nextStartedUri(activity));
    }

    @Test
    public void exitAndBackAskFirstAndOnlyExitFinishes() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.btn_exit.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // "No" closes the dialog but leaves the activity running.
        dialog.findViewById(R.id.btn_exit_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The back key opens the dialog anew; getLatestDialog returns this newer one.
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_exit_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gridLoadsOnceTheNetworkComesBack() throws Exception {
        NetworkInfo network = goOffline();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs any pending startup work, so a hidden grid means the load did not happen while
        // offline, not that it has not run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.adsGridView.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network);
        // The network comes back first, then the connectivity broadcast. The grid turning visible
        // shows the activity reacted to that broadcast by loading.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> activity.adsGridView.getVisibility() == View.VISIBLE);
    }
}
