package dream.villa.multi.window.MitUtils.AdsGridServiceUtils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows each promoted app's name in a cell whose layout is a single TextView.
 */
public class AdsGridAdapter extends ArrayAdapter<AdsDataGetSet> {

    public AdsGridAdapter(Context context, int resource, ArrayList<AdsDataGetSet> objects) {
        super(context, resource, objects);
    }
}
