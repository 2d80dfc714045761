/*
 * Broadcast receiver that starts InstalledIconServices only when the default preferences hold
 * AutoStart = "restart", the value MainActivity.startIconService writes when it starts the
 * service.
 */
package dream.villa.multi.window;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class MyReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // A missing key counts as "dontStart", so the service is not started before the user has
        // ever switched it on.
        if (preferences.getString("AutoStart", "dontStart").equals("restart")) {
            context.startService(new Intent(context, InstalledIconServices.class));
        } else {
            Log.i("Status", "Don't Start");
        }
    }

}
