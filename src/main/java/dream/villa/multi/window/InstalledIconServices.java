/*
 * Runs a foreground service that draws a floating launcher over other apps. It uses three overlay
 * windows: a thin strip holding the open button, a button layout, and a full-height window with a
 * slide-in container listing favourite apps plus a grid of every launchable app for picking new
 * ones. onCreate reads the sort order, animation speed, theme and opacity, loads the favourites
 * file into the static favAppList, wires the touch, click, drag and animation handlers, and then
 * adds the windows. favAppList and the static views are shared with Addapter, SelectedAppsAdapter
 * and SettingsActivity. The list is saved on confirm, when the close animation ends, and in
 * onDestroy.
 */
package dream.villa.multi.window;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class InstalledIconServices extends Service{

    public static String DATA_PATH;
    /**
     * Stays null until loadData runs; after that, listadap and Addapter work on this same list
     * object.
     */
    static ArrayList<ApplicationInformation> favAppList;

    protected int id = 0;
    /**
     * params holds the favourites window, params2 the button layout, and params3 the strip with
     * the open button.
     */
    private WindowManager.LayoutParams params,params2,params3;
    private WindowManager wm;
    private View myView;
    private View myView2;
    private View myView3;
    static ListView favAppContainer;
    static ImageView appBtn;
    static ImageView settingsBtn;
    static SelectedAppsAdapter listadap;
    static LinearLayout container;
    static LinearLayout ButtonIcon;
    static RelativeLayout btnLayout;
    /**
     * Set true when the container slides in and false only when the close animation ends.
     */
    static boolean isContainerOpened;
    /**
     * Normal launch mode is true; false while the all-apps grid is open for editing favourites.
     */
    static boolean execMode;
    static String OrderBy;
    /**
     * Set by a long press on the open button, so that the end of the close animation does not show
     * btnLayout again.
     */
    static boolean hideMode;
    boolean animatebackRunning;
    Animation zoom;
    static boolean hidetry;
    static Animation animate;
    static Animation animateback;
    static int[][] theme;
    static int[] themeArray;
    static String themeType;
    SharedPreferences pref;
    RelativeLayout BGLayout;
    /**
     * Raw touch coordinates from ACTION_DOWN, used to measure a swipe on the open button.
     */
    float oldX,oldY,diffX,diffY;
    static boolean isServiceRunning=false;

    /**
     * Travels as the drag's local state, so the drop handler can find the list the dragged row
     * came from.
     */
    class PassObject
    {
        View view;
        ApplicationInformation item;
        PassObject (View v,ApplicationInformation i) {
            view=v;
            item=i;
        }
    }


    public void onCreate(){
        super.onCreate();

        // Each row is one theme, with columns for the button background, container background,
        // apps icon, settings icon and grid background; setTheme uses columns 0–3 and appBtn uses
        // column 4.
        theme = new int[][]{
                {R.drawable.btn1,R.drawable.container1,R.drawable.apps,R.drawable.settings,R.drawable.bg1},
                {R.drawable.btn2,R.drawable.container2,R.drawable.apps,R.drawable.settings,R.drawable.bg2},
                {R.drawable.btn3,R.drawable.container3,R.drawable.apps,R.drawable.settings,R.drawable.bg3},
                {R.drawable.btn4,R.drawable.container4,R.drawable.apps,R.drawable.settings,R.drawable.bg4},
                {R.drawable.btn5,R.drawable.container5,R.drawable.apps,R.drawable.settings,R.drawable.bg5},
                {R.drawable.btn6,R.drawable.container6,R.drawable.apps,R.drawable.settings,R.drawable.bg6},
                {R.drawable.btn7,R.drawable.container7,R.drawable.apps,R.drawable.settings,R.drawable.bg7},
                {R.drawable.btn8,R.drawable.container8,R.drawable.apps,R.drawable.settings,R.drawable.bg8},
                {R.drawable.btn9,R.drawable.container9,R.drawable.apps,R.drawable.settings,R.drawable.bg9},
                {R.drawable.btn10,R.drawable.container10,R.drawable.apps,R.drawable.settings,R.drawable.bg10}};

        hideMode=false;
        hidetry=false;
        pref = getBaseContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Defaults apply on first run: order "alpha", 300 ms animations and "theme1".
        OrderBy =  pref.getString("orderby", "alpha");
        int speed = pref.getInt("animspeed", 300);
        themeType = pref.getString("theme", "theme1");


        // Maps "themeN" to row N−1; any other value leaves themeArray at its previous value.
        if (themeType.equals("theme1")){
            themeArray = theme[0];
        }else if (themeType.equals("theme2")){
            themeArray = theme[1];
        }else if (themeType.equals("theme3")){
            themeArray = theme[2];
        }else if (themeType.equals("theme4")){
            themeArray = theme[3];
        }else if (themeType.equals("theme5")){
            themeArray = theme[4];
        }else if (themeType.equals("theme6")){
            themeArray = theme[5];
        }else if (themeType.equals("theme7")){
            themeArray = theme[6];
        }else if (themeType.equals("theme8")){
            themeArray = theme[7];
        }else if (themeType.equals("theme9")){
            themeArray = theme[8];
        }else if (themeType.equals("theme10")){
            themeArray = theme[9];
        }

        isContainerOpened = false;
        execMode=true;
        animatebackRunning = false;
        // DATA_PATH must be set before loadData and saveData run, both of which read it.
        DATA_PATH = getFilesDir() + "/appInfo.dat";
        isServiceRunning=true;

        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Full-height and left-centred; outside touches are reported here while the window never
        // takes focus, so the app underneath keeps keyboard input.
        params = new WindowManager.LayoutParams( WindowManager.LayoutParams.WRAP_CONTENT ,
                WindowManager.LayoutParams.MATCH_PARENT ,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        params2 = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);
        params2.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

        // The open button's window is 30 pixels wide, which keeps it a thin strip at the left
        // edge.
        params3 = new WindowManager.LayoutParams(30,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);
        params3.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;


        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        myView = inflater.inflate(R.layout.installed_btn, null);
        myView2 = inflater.inflate(R.layout.btnlayout, null);
        myView3 = inflater.inflate(R.layout.btnlaunch, null);

        animate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translateanim);
        animateback = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translatebackanim);
        zoom = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoomanim);

        // Both slide animations share the stored speed in milliseconds, so opening and closing
        // take equal time.
        animate.setDuration(speed);
        animateback.setDuration(speed);


        final Button b = (Button) myView3.findViewById(R.id.overBtn);
        b.setVisibility(View.VISIBLE);
        btnLayout = (RelativeLayout) myView2.findViewById(R.id.btnLayout);
        container = (LinearLayout) myView.findViewById(R.id.container);
        BGLayout = (RelativeLayout) myView.findViewById(R.id.BGLayout);
        final GridView appGrid = (GridView) myView.findViewById(R.id.appGrid);
        final LinearLayout gridContainer = (LinearLayout) myView.findViewById(R.id.gridContainer);
        BGLayout.setOnDragListener(myOnDragListener);
        favAppContainer = (ListView) myView.findViewById(R.id.favAppContainer);
        appBtn = (ImageView) myView.findViewById(R.id.appBtn);
        settingsBtn = (ImageView) myView.findViewById(R.id.settingsBtn);
        ImageView confirmBtn = (ImageView) myView.findViewById(R.id.confirmBtn);


        // Opacity is read from the default preferences, not from "MyPref"; setTheme runs first
        // because replacing the background resource would drop an alpha set earlier.
        int opacityOfTab = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("opacity",0);
        ButtonIcon = (LinearLayout) myView2.findViewById(R.id.btn_icon);
        setTheme();

        // Level 0 gives alpha 255 and button alpha 1.0, and levels 1–9 give 250−25n; for example,
        // 4 gives 150 and 0.6. Level 10 repeats level 9, and other values leave both untouched.
        switch(opacityOfTab){
            case 0: container.getBackground().setAlpha(255);
                ButtonIcon.setAlpha((float) 1.0);
                break;
            case 1: container.getBackground().setAlpha(225);
                ButtonIcon.setAlpha((float) 0.9);
                break;
            case 2: container.getBackground().setAlpha(200);
                ButtonIcon.setAlpha((float) 0.8);
                break;
            case 3: container.getBackground().setAlpha(175);
                ButtonIcon.setAlpha((float) 0.7);
                break;
            case 4: container.getBackground().setAlpha(150);
                ButtonIcon.setAlpha((float) 0.6);
                break;
            case 5: container.getBackground().setAlpha(125);
                ButtonIcon.setAlpha((float) 0.5);
                break;
            case 6: container.getBackground().setAlpha(100);
                ButtonIcon.setAlpha((float) 0.4);
                break;
            case 7: container.getBackground().setAlpha(75);
                ButtonIcon.setAlpha((float) 0.3);
                break;
            case 8: container.getBackground().setAlpha(50);
                ButtonIcon.setAlpha((float) 0.2);
                break;
            case 9: container.getBackground().setAlpha(25);
                ButtonIcon.setAlpha((float) 0.1);
                break;
            case 10: container.getBackground().setAlpha(25);
                ButtonIcon.setAlpha((float) 0.1);
                break;

        }

        PackageManager pm = getPackageManager();
        // Only packages with a launch intent are kept, so every grid cell can be started.
        List<PackageInfo> lis = pm.getInstalledPackages(0);

        List<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();
        for (PackageInfo p : lis) {
            if (pm.getLaunchIntentForPackage(p.packageName) != null) {
                applist.add(p.applicationInfo);
            }
        }

        Addapter gridadap = new Addapter(getApplicationContext(),
                R.layout.grid_vieww, applist);

        // loadData must come before listadap is built, so the adapter wraps the loaded list and
        // not a null one.
        loadData();
        listadap = new SelectedAppsAdapter(getApplicationContext(),
                R.layout.selected_apps, favAppList);

        appGrid.setAdapter(gridadap);
        favAppContainer.setAdapter(listadap);
        // The list scrolls to its end on every change, which keeps a newly added favourite in
        // view.
        favAppContainer.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        favAppContainer.setOnItemLongClickListener(myOnItemLongClickListener);


        b.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A release more than 60 px right of the press opens the container and returns
                // true so the click does not fire as well; for example, down at 10 and up at 80
                // gives 70, which opens it. Anything else returns false so the click and
                // long-click listeners still run.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        oldX = event.getRawX();
                        oldY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        diffX = event.getRawX() - oldX;
                        if (diffX > 60) {
                            container.setVisibility(View.VISIBLE);
                            // Favourites whose package no longer has a launch intent are removed;
                            // i-- rechecks the index that the next entry shifted into.
                            for (int i = 0; i < favAppList.size(); i++) {
                                if (listadap.getLaunchIntent(i) == null) {
                                    favAppList.remove(i);
                                    i--;
                                    listadap.notifyDataSetChanged();
                                }
                            }
                            b.setVisibility(View.GONE);
                            btnLayout.setVisibility(View.GONE);
                            container.startAnimation(animate);
                            isContainerOpened = true;
                            return true;
                        }
                        break;
                }
                return false;
            }
        });

        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                b.setVisibility(View.GONE);
                btnLayout.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                for (int i = 0; i < favAppList.size(); i++) {
                    if (listadap.getLaunchIntent(i) == null) {
                        favAppList.remove(i);
                        i--;
                        listadap.notifyDataSetChanged();
                    }
                }
                container.startAnimation(animate);
                isContainerOpened = true;
            }
        });

        b.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The button layout and hideMode toggle together, so the hidden state survives the
                // next close.
                if (btnLayout.getVisibility() == View.VISIBLE) {
                    hideMode = true;
                    btnLayout.setVisibility(View.GONE);

                } else {
                    hideMode = false;
                    btnLayout.setVisibility(View.VISIBLE);

                }

                return true;
            }
        });


        appBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the edit grid and switches to edit mode; the favourites list is refreshed
                // for the new mode.
                gridContainer.setVisibility(View.VISIBLE);
                BGLayout.setBackgroundResource(themeArray[4]);
                gridContainer.startAnimation(zoom);
                execMode = false;
                listadap.notifyDataSetChanged();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gridContainer.setVisibility(View.GONE);
                execMode =true;
                // Leaving edit mode writes the favourites to disk right away.
                saveData();
                BGLayout.setBackgroundColor(Color.TRANSPARENT);
                listadap.notifyDataSetChanged();
            }
        });

        settingsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (execMode == false) {
                    gridContainer.setVisibility(View.GONE);
                    execMode = true;
                    BGLayout.setBackgroundColor(Color.TRANSPARENT);
                    listadap.notifyDataSetChanged();
                }
                // The container is closed through the normal close animation before MainActivity
                // opens; NEW_TASK is needed because a service starts the activity.
                container.startAnimation(animateback);
                Intent i = new Intent(InstalledIconServices.this,MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        myView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch reaching the full-height window, including outside touches, closes an
                // open container; the running flag stops the close animation from restarting on
                // every touch event.
                if (container.getVisibility() == View.VISIBLE) {
                    if (animatebackRunning == false) {
                        container.startAnimation(animateback);
                    }
                    if (execMode == false) {
                        gridContainer.setVisibility(View.GONE);
                        execMode = true;
                        BGLayout.setBackgroundColor(Color.TRANSPARENT);
                        listadap.notifyDataSetChanged();
                    }

                }


                // Returning false leaves the touch unconsumed.
                return false;
            }
        });


        animateback.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animatebackRunning = true;
                // The adapter position is reset as soon as closing starts.
                SelectedAppsAdapter.resetPOS();
                listadap.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animatebackRunning = false;
                isContainerOpened = false;
                b.setVisibility(View.VISIBLE);
                if(hideMode==false)
                    btnLayout.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);
                // Saving here stores any change made while the container was open.
                saveData();
            }
        });

        wm.addView(myView, params);
        wm.addView(myView3, params3);
        wm.addView(myView2, params2);
        // The loaded favourites are sorted once, with the stored order, after the windows are
        // shown.
        SettingsActivity.sort(InstalledIconServices.OrderBy);

    }

    AdapterView.OnItemLongClickListener myOnItemLongClickListener = new AdapterView.OnItemLongClickListener(){

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            // The long-pressed row's position is kept in pos, which the drag-end handler uses to
            // launch that favourite.
            view.startDrag(data, shadowBuilder,new PassObject(view,(ApplicationInformation)(parent.getItemAtPosition(position))), 0);
            pos = position;
            return true;
        }
    };

    int pos;

    View.OnDragListener myOnDragListener = new View.OnDragListener() {

        // Becomes 1 when a favourites row was dropped on BGLayout, and is cleared after the drag
        // ends.
        int check;
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.i("Drag-Started", "Yes");
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.i("Drag-Entered", "Yes");
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.i("Drag-Exited", "Yes");
                    break;
                case DragEvent.ACTION_DROP:
                    Log.i("Drag-Drop", "Yes");
                    RelativeLayout newParent = (RelativeLayout) v;
                    // The row's parent identifies the source list, and the view receiving the
                    // event must be BGLayout.
                    if (((ListView) ((PassObject) event.getLocalState()).view.getParent()).equals(favAppContainer)
                            && newParent.equals(BGLayout)) {
                        check = 1;
                        break;
                    }
                    // any other drop is handled like the end of the drag
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.i("Drag-Ended", "Yes");
                    // A drag that ends without the matching drop starts the favourite at pos.
                    if (check != 1) {
                        startActivity(listadap.getLaunchIntent(pos));
                    }
                    check = 0;
                    break;
                default:
                    break;
            }
            return true;
        }

    };

    /**
     * A missing file gives an empty list. A read failure only shows a toast and leaves favAppList
     * as it was, or empty when there was none yet.
     */
    void loadData() {

        try {
            File fil =  new File(DATA_PATH);
            if(fil.exists()) {
                try (FileInputStream fis = new FileInputStream(DATA_PATH);
                     ObjectInputStream ois = new ObjectInputStream(fis)) {

                    // The cast assumes the file holds the ArrayList written by saveData.
                    favAppList = (ArrayList<ApplicationInformation>) ois.readObject();
                }
            }else{
                favAppList = new ArrayList<>();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Failed to load data",
                    Toast.LENGTH_LONG).show();
        }
        // Covers a read failure on the first load, so favAppList is never left null.
        if (favAppList == null) {
            favAppList = new ArrayList<>();
        }
    }

    /**
     * Overwrites the whole file with the current list; on failure only a toast is shown and the
     * earlier contents may be lost.
     */
    private void saveData() {
        try (FileOutputStream fos = new FileOutputStream(DATA_PATH);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(favAppList);
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), "Failed to save data",
                    Toast.LENGTH_LONG).show();
        }

    }

    public void onDestroy(){
        super.onDestroy();
        // Each window is removed once and its reference nulled, so these removals are skipped if
        // it has no view left.
        if (myView != null) {
            wm.removeView(myView);
            myView = null;
        }
        if (myView2 != null) {
            wm.removeView(myView2);
            myView2 = null;
        }
        if (myView3 != null) {
            wm.removeView(myView3);
            myView3 = null;
        }
        saveData();
        isServiceRunning=false;
        SharedPreferences.Editor editor = pref.edit();
        // Records "F" under "state" in "MyPref"; commit writes it before onDestroy returns.
        editor.putString("state", "F");
        editor.commit();
    }

    /**
     * Reads the static views, so it works only after onCreate has assigned them and themeArray;
     * call it again after changing themeArray to restyle.
     */
    public static void setTheme(){

        ButtonIcon.setBackgroundResource(themeArray[0]);
        container.setBackgroundResource(themeArray[1]);
        appBtn.setBackgroundResource(themeArray[2]);
        settingsBtn.setBackgroundResource(themeArray[3]);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent,int flags, int startId) {
        // The service runs in the foreground with a fixed notification id; START_STICKY asks the
        // system to recreate it after a kill, which runs onCreate again.
        startForeground(140192, getCompatNotification());
        return START_STICKY;
    }

    @SuppressLint("NewApi")
    private Notification getCompatNotification()
    {
        // The notification is ongoing, minimal-priority and has an empty title; tapping it opens
        // MainActivity.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(false).setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setSmallIcon(R.drawable.trans).setContentTitle("");
        builder.setContentIntent(PendingIntent.getActivity(this, 1401, new Intent(getApplicationContext(), MainActivity.class), 0));
        return builder.build();
    }

}
