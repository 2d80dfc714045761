package dream.villa.multi.window.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import dream.villa.multi.window.MitUtils.PlayStoreGo;
import dream.villa.multi.window.R;

/**
 * The trending-apps dialog: the promoted apps loaded so far in a grid. A tap opens the app's store
 * page.
 */
public class OnHotAdsDialog {

    Activity activity;

    public OnHotAdsDialog(Activity activity) {
        this.activity = activity;
    }

    public void showOnBackAdsDialog() {
        showAdsDialog(R.layout.hot_ads_dialog);
    }

    /**
     * Shows a dialog with the given layout, whose GridView ads_dialog_grid gets the promoted apps.
     */
    Dialog showAdsDialog(int layout) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        final ArrayList<AdsDataGetSet> list = MitGridAds.adsList;
        if (list != null) {
            GridView grid = dialog.findViewById(R.id.ads_dialog_grid);
            grid.setAdapter(new AdsGridAdapter(activity, R.layout.ads_griditem, list));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    PlayStoreGo.onClickToGoPlayStore(activity, list.get(i).getPackage_name());
                }
            });
        }
        dialog.show();
        return dialog;
    }
}
