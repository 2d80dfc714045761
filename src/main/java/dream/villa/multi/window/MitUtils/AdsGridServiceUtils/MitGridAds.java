package dream.villa.multi.window.MitUtils.AdsGridServiceUtils;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import dream.villa.multi.window.ConnectivityReceiver;
import dream.villa.multi.window.R;

/**
 * Loads the promoted apps from the ads server (R.string.ads_server_url) off the main thread and
 * hands them to the activity, which must implement OnMitAdsLoad, on the main thread: the list, or
 * null when the load failed. Without a network it waits for ConnectivityReceiver to report one.
 */
public class MitGridAds implements ConnectivityReceiver.CDL {

    public interface OnMitAdsLoad {
        void onMitGridLoading(ArrayList<AdsDataGetSet> arrayList);
    }

    /**
     * The list of the last successful load, which the ads dialogs show. Null until then.
     */
    static ArrayList<AdsDataGetSet> adsList;

    private Activity activity;
    private String serverUrl;
    private boolean waitingForNetwork;

    public MitGridAds(Activity activity) {
        this.activity = activity;
        serverUrl = activity.getString(R.string.ads_server_url);
        ConnectivityReceiver.cdl = this;
        if (ConnectivityReceiver.isConnected()) {
            loadAds();
        } else {
            waitingForNetwork = true;
        }
    }

    @Override
    public void onNwChanged(boolean isConnected) {
        if (isConnected && waitingForNetwork) {
            waitingForNetwork = false;
            loadAds();
        }
    }

    private void loadAds() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AdsDataGetSet> list = null;
                try {
                    JSONArray apps = new JSONArray(get("ads"));
                    list = new ArrayList<>();
                    for (int i = 0; i < apps.length(); i++) {
                        JSONObject app = apps.getJSONObject(i);
                        list.add(new AdsDataGetSet(app.getString("app_name"),
                                app.getString("package_name")));
                    }
                    adsList = list;
                } catch (Exception e) {
                    list = null;
                    e.printStackTrace();
                }
                final ArrayList<AdsDataGetSet> result = list;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((OnMitAdsLoad) activity).onMitGridLoading(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Reports one click on a promoted app to the ads server, off the main thread.
     */
    public void updateCounter(final String packageName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    get("click?package=" + URLEncoder.encode(packageName, "UTF-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("ads server answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
