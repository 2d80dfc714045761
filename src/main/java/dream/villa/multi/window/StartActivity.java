/*
 * Start screen whose image buttons open the main screen, the store pages, the privacy link, a
 * share sheet, a trending-apps dialog or an exit dialog. Views are bound and listeners attached
 * first, then the context, connection helper, ad grid loader and the two dialogs are created.
 * MitGridAds reports its result through onMitGridLoading, which fills the grid and records a click
 * count before opening the store page. Back does not close the screen directly; it shows the exit
 * dialog instead.
 */
package dream.villa.multi.window;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import dream.villa.multi.window.MitUtils.AdsGridServiceUtils.AdsDataGetSet;
import dream.villa.multi.window.MitUtils.AdsGridServiceUtils.AdsGridAdapter;
import dream.villa.multi.window.MitUtils.AdsGridServiceUtils.MitGridAds;
import dream.villa.multi.window.MitUtils.AdsGridServiceUtils.OnBackAdsDialog;
import dream.villa.multi.window.MitUtils.AdsGridServiceUtils.OnHotAdsDialog;
import dream.villa.multi.window.MitUtils.PlayStoreGo;

import java.util.ArrayList;

public class StartActivity extends AppCompatActivity implements View.OnClickListener,MitGridAds.OnMitAdsLoad {

    ImageView btn_start, btn_exit, btn_rateus, btn_moreapps, btn_shareapp,
            btn_trendingapps,btn_privacypolicy;
    Activity mContext;
    ConnectionDetector cd;
    GridView adsGridView;
    OnBackAdsDialog onBackAdsDialog;
    OnHotAdsDialog onHotAdsDialog;
    MitGridAds mitAdsLibs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        findData();
        mContext = this;
        cd = new ConnectionDetector(mContext);

        mitAdsLibs = new MitGridAds(mContext);
        onBackAdsDialog = new OnBackAdsDialog(mContext);
        onHotAdsDialog = new OnHotAdsDialog(mContext);
    }

    /**
     * Runs before mContext and the dialogs are set, which works because it only looks up views and
     * attaches this activity as their click listener.
     */
    private void findData() {

        adsGridView = findViewById(R.id.ads_gridview);
        btn_start = findViewById(R.id.btn_start);
        btn_rateus = findViewById(R.id.btn_rateus);
        btn_moreapps = findViewById(R.id.btn_moreapps);
        btn_shareapp = findViewById(R.id.btn_shareapp);
        btn_trendingapps = findViewById(R.id.btn_trendingApp);
        btn_privacypolicy = findViewById(R.id.btn_privacypolicy);
        btn_exit = findViewById(R.id.btn_exit);

        btn_start.setOnClickListener(this);
        btn_rateus.setOnClickListener(this);
        btn_moreapps.setOnClickListener(this);
        btn_shareapp.setOnClickListener(this);
        btn_trendingapps.setOnClickListener(this);
        btn_privacypolicy.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_exit:
                // The exit button and the back key share the same dialog.
                if(onBackAdsDialog!=null){
                    onBackAdsDialog.showOnBackAdsDialog();
                }
                break;
            case R.id.btn_moreapps:
                // Store links are opened only when ConnectivityReceiver reports a connection;
                // otherwise the tap does nothing and shows no message.
                if(ConnectivityReceiver.isConnected()) {
                    PlayStoreGo.onClickMoreApps(mContext);
                }
                break;
            case R.id.btn_privacypolicy:
                // The privacy link is opened only when the connection helper says the device is
                // connected; the tap is silently ignored when offline.
                if (cd.isConnectingToInternet()) {
                    String link = getString(R.string.privacy_url);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(i);
                }
                break;
            case R.id.btn_rateus:
                if(ConnectivityReceiver.isConnected()) {
                    PlayStoreGo.onClickRateUs(mContext);
                }
                break;
            case R.id.btn_shareapp:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/*");
                share.putExtra(Intent.EXTRA_TEXT,
                        "Created via - https://play.google.com/store/apps/details?id="
                                + getPackageName());
                // A failure to start the chooser is only printed, so a failed share leaves the
                // user on this screen.
                try {
                    startActivity(Intent.createChooser(share, "Share App"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_start:
                Intent intentStart = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intentStart);
                break;
            case R.id.btn_trendingApp:
                if(ConnectivityReceiver.isConnected()) {
                    if(onHotAdsDialog!=null){
                        onHotAdsDialog.showOnBackAdsDialog();
                    }
                }
                else{
                    // Trending apps is the only button that tells the user when the device is
                    // offline.
                    Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onMitGridLoading(final ArrayList<AdsDataGetSet> arrayList) {

        // A null list leaves the grid's visibility unchanged and sets no adapter.
        if (arrayList != null) {
            adsGridView.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        AdsGridAdapter gridViewAdapter = new AdsGridAdapter(mContext, R.layout.ads_griditem, arrayList);
        adsGridView.setAdapter(gridViewAdapter);
        adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The package is taken from the same list that backs the adapter, so position i
                // lines up with the tapped cell; the counter is updated before leaving for the
                // store page.
                String strPackageName = arrayList.get(i).getPackage_name();
                mitAdsLibs.updateCounter(strPackageName);
                PlayStoreGo.onClickToGoPlayStore(mContext, strPackageName);
            }
        });
    }

    /**
     * super.onBackPressed is not called, so back never closes the screen by itself; if the dialog
     * is null, the key does nothing.
     */
    @Override
    public void onBackPressed() {
        if(onBackAdsDialog!=null){
            onBackAdsDialog.showOnBackAdsDialog();
        }
    }
}
