/*
 * Adapts a list of installed apps to a grid, showing each entry as an icon and label looked up
 * through the PackageManager. Tapping a cell adds that app to the shared favourites list held in
 * InstalledIconServices, unless an entry with the same package name is already there. After an
 * add, the list is re-sorted through SettingsActivity.sort using the current
 * InstalledIconServices.OrderBy. The position-based getters read the same list that getView
 * renders, so a position means the same app in both.
 */
package dream.villa.multi.window;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;

public class Addapter extends ArrayAdapter<ApplicationInfo> {

    Context c;
    PackageManager pm;
    int id;
    List<ApplicationInfo> applist;

    public Addapter(Context context, int resource,
                    List<ApplicationInfo> objects) {
        super(context, resource, objects);
        c = context;
        applist = objects;
        id = resource;
        // The PackageManager is cached once so that each label and icon lookup in getView reuses
        // it.
        pm = context.getPackageManager();
    }

    public CharSequence getlabel(int position) {
        // The label comes from the PackageManager for the ApplicationInfo at this position, not
        // from a stored field.
        return pm.getApplicationLabel(applist.get(position));
    }

    public String getPackage(int position) {
        return applist.get(position).packageName;
    }

    public Drawable getIcon(int position) {
        return pm.getApplicationIcon(applist.get(position));
    }

    public Intent getLaunchIntent(int position) {
        // Returns whatever the PackageManager gives for the package, including null.
        return pm.getLaunchIntentForPackage(applist.get(position).packageName);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated without a parent, so its layout uses the inflated resource as
            // it stands.
            v = vi.inflate(id, null);
        }

        // The listener is set again on every call, including for recycled views, so it always
        // captures the position being bound now.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean found = false;
                String pkgNm = getPackage(position);
                // This linear scan by package name is the only duplicate check; a matching entry
                // shows a toast and stops the scan.
                Iterator it = InstalledIconServices.favAppList.iterator();
                ApplicationInformation temp;
                while (it.hasNext()) {
                    temp = (ApplicationInformation) it.next();
                    if (temp.PackageName.equals(pkgNm)) {
                        found = true;
                        Toast.makeText(c, "Already in Favourite List",
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                if (found == false) {
                    InstalledIconServices.favAppList.add(new ApplicationInformation(
                            pkgNm, (String) getlabel(position)));
                    // Sorting happens right after the append, so a new favourite moves to its
                    // ordered place instead of staying at the end.
                    SettingsActivity.sort(InstalledIconServices.OrderBy);
                }

            }
        });

        ApplicationInfo pi = applist.get(position);

        // Binding is skipped for a null entry, so a recycled view keeps the text and icon it last
        // showed.
        if (pi != null) {
            ImageView appicon = (ImageView) v.findViewById(R.id.appicon);
            TextView appname = (TextView) v.findViewById(R.id.appText);

            appname.setText(pm.getApplicationLabel(pi));
            appicon.setImageDrawable(pm.getApplicationIcon(pi));
        }
        return v;
    }
}
