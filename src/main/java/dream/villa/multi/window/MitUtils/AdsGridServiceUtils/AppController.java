package dream.villa.multi.window.MitUtils.AdsGridServiceUtils;

import android.app.Application;

/**
 * The application, reachable from code that has no context of its own.
 */
public class AppController extends Application {

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static AppController getInstance() {
        return mInstance;
    }
}
