package dream.villa.multi.window.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import dream.villa.multi.window.R;

/**
 * The exit dialog: the promoted apps loaded so far, an exit button that finishes the activity and
 * a cancel button that only closes the dialog.
 */
public class OnBackAdsDialog extends OnHotAdsDialog {

    public OnBackAdsDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void showOnBackAdsDialog() {
        final Dialog dialog = showAdsDialog(R.layout.back_ads_dialog);
        dialog.findViewById(R.id.btn_exit_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.findViewById(R.id.btn_exit_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
