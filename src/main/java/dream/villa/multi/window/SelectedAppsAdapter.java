/*
 * List adapter for the favourite apps shown by InstalledIconServices, drawing each row's label and
 * icon from the PackageManager. A row tap either removes the entry while editing or, in execMode,
 * launches the app, updates its usage counters and re-sorts the list through SettingsActivity. It
 * shares static state with InstalledIconServices (favAppList, listadap, execMode, container).
 * SELECT_POS and POS2 mark rows being rearranged, and the static mode and moveEle methods reorder
 * a list to match.
 */
package dream.villa.multi.window;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectedAppsAdapter extends ArrayAdapter<ApplicationInformation> {

    Context c;
    List<ApplicationInformation> applist;
    int id;
    PackageManager pm;
    AlertDialog itemDialog;
    /**
     * Negative sentinels never equal a real row position, so no row is highlighted until they are
     * set; resetPOS puts them back.
     */
    static int SELECT_POS = -100;
    static int POS2 = -200;
    /**
     * Values for the type argument of mode: drop the item above or below the target row.
     */
    static final int ABOVE = 1;
    static final int BELOW = -1;
    Button placeBelow;
    Button placeAbove;
    Button swap;
    Button cancel;
    private WindowManager wm;
    private WindowManager.LayoutParams params;
    private View showDialogList;

    public SelectedAppsAdapter(Context context, int resource,
                               List<ApplicationInformation> objects) {
        super(context, resource, objects);
        this.c = context;
        this.applist = objects;
        this.id = resource;
        this.pm = context.getPackageManager();
        wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        // Overlay window layout: 300 pixels wide, height wrapping its content, centred, never
        // taking key focus, letting touches outside reach the windows behind, and still being told
        // of outside touches.
        params = new WindowManager.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.RGBA_8888);
        params.gravity = Gravity.CENTER;
    }

    public CharSequence getlabel(int i) {
        return applist.get(i).AppLabel;

    }

    /**
     * Falls back to the default activity icon when the package can no longer be found.
     */
    public Drawable getIcon(int i) {
        ApplicationInfo info = null;
        try {
            info = pm
                    .getApplicationInfo(applist.get(i).PackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return pm.getDefaultActivityIcon();
        }
        return pm.getApplicationIcon(info);
    }

    /**
     * PackageManager returns null here when the package has no launchable activity.
     */
    public Intent getLaunchIntent(int i) {
        return pm.getLaunchIntentForPackage(applist.get(i).PackageName);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Inflates a row only when the list has no recycled view to reuse.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(id, null);
        }
        // The highlight overlay is sized to the row's current width minus 5 pixels and its full
        // height.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                (v.getWidth() - 5), v.getHeight());
        View arrange = v.findViewById(R.id.arrangeOverlay);
        arrange.setLayoutParams(p);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside execMode a tap deletes the entry at this row's position from the shared
                // favourites list and refreshes its adapter.
                if (InstalledIconServices.execMode == false) {
                    InstalledIconServices.favAppList.remove(position);
                    InstalledIconServices.listadap.notifyDataSetChanged();
                } else {

                    if (InstalledIconServices.isContainerOpened) {
                        if (applist != null && applist.size() > 0)
                            c.startActivity(getLaunchIntent(position));
                        // Usage bookkeeping: no_used counts launches, while rec_used counts taps
                        // since the app was last opened. With rec_used 0, 2, 5 and a tap on the
                        // second app, every value goes up by one and the tapped app then resets,
                        // giving 1, 0, 6.
                        ApplicationInformation ai =  InstalledIconServices.favAppList.get(position);
                        ai.no_used++;
                        for (int i=0;i<InstalledIconServices.favAppList.size();i++){
                            ApplicationInformation app =  InstalledIconServices.favAppList.get(i);
                            app.rec_used++;
                        }
                        InstalledIconServices.favAppList.get(position).rec_used = 0;
                        // Re-sorts by the current order setting, then plays the container's
                        // closing animation.
                        SettingsActivity.sort(InstalledIconServices.OrderBy);
                        InstalledIconServices.container
                                .startAnimation(InstalledIconServices.animateback);
                    }
                }
            }
        });
        TextView favTxt = (TextView) v.findViewById(R.id.favAppText);
        ImageView favAppicon = (ImageView) v.findViewById(R.id.favAppicon);
        favAppicon.setFocusable(false);
        favTxt.setFocusable(false);
        final ImageView crossicon = (ImageView) v.findViewById(R.id.appcross);
        // The delete cross shows only outside execMode.
        if (InstalledIconServices.execMode == true) {
            crossicon.setVisibility(View.GONE);
        } else {
            crossicon.setVisibility(View.VISIBLE);
        }
        // SELECT_POS marks the row being moved and POS2 the drop target, and each gets its own
        // tint.
        if (SELECT_POS == position || position == POS2) {
            if (position == SELECT_POS) {
                arrange.setBackgroundColor(0xFFFA9F01);
            } else {
                arrange.setBackgroundColor(0xBBFD9F01);
            }
            arrange.setVisibility(View.VISIBLE);
        } else {
            arrange.setVisibility(View.GONE);
        }
        if (applist != null && applist.size() > 0) {
            favTxt.setText(getlabel(position));
            favAppicon.setImageDrawable(getIcon(position));
        }
        return v;
    }

    static void resetPOS() {
        SELECT_POS = -100;
        POS2 = -200;
    }

    /**
     * Turns a drop position into the final index for moveEle. BELOW: moving index 1 below 4 gives
     * moveEle(1, 4), while moving 5 below 2 gives moveEle(5, 3). ABOVE: moving 1 above 4 gives
     * moveEle(1, 3), landing just before that item. Equal indexes or any other type leave the list
     * unchanged.
     */
    public static void mode(ArrayList<ApplicationInformation> al, int oldIndex,
                            int newIndex, int type) {
        switch (type) {
            case BELOW:
                if (oldIndex < newIndex) {
                    moveEle(al, oldIndex, newIndex);
                } else if (oldIndex > newIndex) {
                    moveEle(al, oldIndex, newIndex + 1);
                }
                break;

            case ABOVE:
                if (oldIndex < newIndex) {
                    moveEle(al, oldIndex, newIndex - 1);
                } else if (oldIndex > newIndex) {
                    moveEle(al, oldIndex, newIndex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves one element by swapping it with its neighbour step by step, shifting the elements in
     * between by one. For example, [A,B,C,D] moving 0 to 2 becomes [B,A,C,D] and then [B,C,A,D].
     * Indexes outside the list make Collections.swap throw.
     */
    public static void moveEle(ArrayList<ApplicationInformation> al,
                               int oldIndex, int newIndex) {
        if (oldIndex < newIndex) {
            for (int s = oldIndex; s < newIndex; s++) {
                Collections.swap(al, s, s + 1);
            }
        } else if (oldIndex > newIndex) {
            for (int s = oldIndex; s > newIndex; s--) {
                Collections.swap(al, s, s - 1);
            }
        }
    }

}
