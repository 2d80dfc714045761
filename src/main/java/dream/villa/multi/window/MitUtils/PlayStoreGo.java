/*
 * Builds per-app store links by appending a package name to Constants.RATE_APP_LINK, so rating
 * this app opens that page for its own package, while more-apps opens Constants.MORE_APP_LINK
 * unchanged.
 */
package dream.villa.multi.window.MitUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dream.villa.multi.window.Constants;

/**
 * Opens store pages with ACTION_VIEW intents.
 */
public class PlayStoreGo {

    public static void onClickRateUs(Context context) {
        onClickToGoPlayStore(context, context.getPackageName());
    }

    public static void onClickMoreApps(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MORE_APP_LINK)));
    }

    public static void onClickToGoPlayStore(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(Constants.RATE_APP_LINK + packageName)));
    }
}
