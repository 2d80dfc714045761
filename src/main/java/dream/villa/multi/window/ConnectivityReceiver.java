/*
 * Reports network changes to a single static listener. On each broadcast, onReceive reads the
 * active network from ConnectivityManager and passes whether it is connected or connecting to cdl,
 * if one is set. The static isConnected makes the same check on demand through the AppController
 * application context.
 */
package dream.villa.multi.window;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import dream.villa.multi.window.MitUtils.AdsGridServiceUtils.AppController;

public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Only one listener is held, so assigning a new one replaces the old one.
     */
    public static CDL cdl;

    @Override
    public void onReceive(Context context, Intent arg1) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as not connected.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if(cdl!=null)
            cdl.onNwChanged(isConnected);
    }


    public interface CDL {
        void onNwChanged(boolean isConnected);
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                AppController.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
