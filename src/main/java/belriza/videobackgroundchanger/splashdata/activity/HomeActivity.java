/*
 * Runs the home screen: a native ad, a grid of other apps, and two buttons that open either the
 * video list or the saved-creations screen behind an interstitial ad. The app grid follows the
 * same cache-or-fetch flow as the exit screen, with its own keys. checkSplashTime uses the JSON
 * cached under splash1_json when its stamp is under 6 hours old or the device is offline;
 * otherwise fetchSplashData downloads it on a new thread, stores it with a fresh stamp and re-runs
 * the check. Button taps set openVideoList, which the ad callbacks read later to choose the screen
 * to start. On Android 6.0 and later, the taps first go through requestPermissionsAndRun.
 */
package belriza.videobackgroundchanger.splashdata.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import adapters.MoreAppsAdapter;
import common.ApiClient;
import common.AppConfig;
import common.PrefsHelper;
import belriza.videobackgroundchanger.R;
import belriza.videobackgroundchanger.appdata.activities.MyCreationActivity;
import belriza.videobackgroundchanger.appdata.activities.VideoListActivity;
import progress.LoadingDialog;
import progress.LoadingIndicator;
import tasks.LoadVideosTask;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {
    /**
     * Created in onCreate and reused by every showProgressAndLoadAd call, so it exists before any
     * button can be tapped.
     */
    LoadingDialog progressDialog;
    InterstitialAd interstitialAd;
    public RecyclerView appsGrid;
    /**
     * Static, so its contents outlive the activity; it is cleared in each onCreate.
     */
    public static ArrayList<String> cachedIcons = new ArrayList<>();
    /**
     * Index-aligned like the exit screen's lists: entry i of iconUrls, appNames and appLinks is
     * one app.
     */
    public static ArrayList<String> iconUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    /**
     * Selects the screen the ad flow opens: true opens VideoListActivity, false opens
     * MyCreationActivity. It is read only when an ad callback or the offline delay fires, so it
     * must be set before showProgressAndLoadAd is called.
     */
    boolean openVideoList;
    private ImageView startButton;
    private ImageView myCreationButton;
    private PrefsHelper prefs;
    private int hoursSinceSplash;
    /**
     * Milliseconds between the stored splash stamp and now. When parsing fails it keeps its
     * previous value, because the catch resets only the hour count.
     */
    private long timeDiffMillis = 0;
    private boolean appsLoaded = false;
    NativeAd nativeAd;
    LinearLayout nativeAdContainer;
    LinearLayout bannerLayout;
    /**
     * Set by any fetch response, success or not. It stops parseSplashJson from fetching again when
     * the cache is empty or has no apps.
     */
    private boolean responseReceived = false;
    int mode = 0;

    /**
     * Shows a non-cancelable progress dialog and then leaves by one of three paths, each
     * dismissing the dialog before navigating. If the ad loads, it is shown and the target opens
     * when the ad is dismissed. If loading fails, the target opens at once. If offline, the target
     * opens after a 1000 ms delay.
     */
    private void showProgressAndLoadAd() {
        // A new indicator is assigned before every show(), replacing the previous one on the
        // shared dialog.
        LoadingIndicator loadingIndicator = new LoadingIndicator(getApplicationContext());
        progressDialog.indicator = loadingIndicator;
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) { }
        });
        progressDialog.show();

        if(isNetworkAvailable()) {
            interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial_id_1));
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                    // Show the ad
                    progressDialog.dismiss();
                    interstitialAd.show();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad failed to load
                    Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                    progressDialog.dismiss();
                    if (openVideoList) {
                        // On a load failure the user still reaches the chosen screen, just without
                        // the interstitial.
                        startActivity(new Intent(HomeActivity.this, VideoListActivity.class));
                    } else {
                        startActivity(new Intent(HomeActivity.this, MyCreationActivity.class));
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d("TAG", "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d("TAG", "Interstitial ad impression logged!");
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Called when the ad is displayed
                    Log.e("TAG", "Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Called when the ad is dismissed
                    Log.e("TAG", "Interstitial ad dismissed.");

                    // Start the corresponding activity after ad is dismissed
                    if (openVideoList) {
                        // The target opens only after the user closes the ad, so a displayed ad
                        // always comes before navigation.
                        startActivity(new Intent(HomeActivity.this, VideoListActivity.class));
                    } else {
                        startActivity(new Intent(HomeActivity.this, MyCreationActivity.class));
                    }
                }
            });
            interstitialAd.loadAd();
        } else {
            // Offline there is no ad to wait for; the 1 s delay keeps the progress dialog on
            // screen briefly before the target starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    if (openVideoList) {
                        startActivity(new Intent(HomeActivity.this, VideoListActivity.class));
                    } else {
                        startActivity(new Intent(HomeActivity.this, MyCreationActivity.class));
                    }
                }
            }, 1000);
        }
    }

    /**
     * Example: a stamp 2 h 30 min old gives 9,000,000 ms / 3,600,000 = 2, so the cache is used. A
     * stamp that can't be parsed sets the age to 0 and also takes the cache path, which fetches
     * when nothing is cached.
     */
    private void checkSplashTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDate = dateFormat.format(c.getTime());
        String lastTimeStampStr = PrefsHelper.getString("time_of_get_app_splash");
        Date oldDate = null;
        Date currentDate_ = null;

        try {
            currentDate_ = dateFormat.parse(currentDate);
            oldDate = dateFormat.parse(lastTimeStampStr);
            timeDiffMillis  = currentDate_.getTime() - oldDate.getTime();
            hoursSinceSplash = (int) (timeDiffMillis / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            hoursSinceSplash = 0;
        }

        // && binds tighter than ||, so offline always reads the cache. A negative age, from a
        // stamp later than the clock, triggers a fetch when online.
        if (hoursSinceSplash >= 0 && hoursSinceSplash < 6 || !isNetworkAvailable()) {
            parseSplashJson();
        }
        else {
            fetchSplashData();
        }
    }
    /**
     * Parses splash1_json and rebuilds the three static lists. It may run on the fetch thread,
     * hence runOnUiThread for the adapter.
     */
    private void parseSplashJson() {
        String cachedJson = PrefsHelper.getString("splash1_json");
        if (!TextUtils.isEmpty(cachedJson)) {
            try {
                JSONObject json = new JSONObject(cachedJson);
                // optString returns an empty string for a missing key, so only present, non-empty
                // links replace the AppConfig values.
                if (json.optString("ac_link") != null && !TextUtils.isEmpty(json.optString("ac_link")))
                    AppConfig.acLink = json.optString("ac_link");
                if (json.optString("privacy_link") != null && !TextUtils.isEmpty(json.optString("privacy_link")))
                    AppConfig.privacyLink = json.optString("privacy_link");
                // A missing data array throws JSONException, which is only printed; the grid keeps
                // its current adapter and no fetch starts.
                JSONArray array = json.getJSONArray("data");
                Log.e("---AppSize",""+array.length());
                if (array.length() != 0) {
                    appsLoaded = true;
                    // Clearing happens only when the new array is non-empty, so an empty response
                    // leaves the earlier static lists untouched.
                    iconUrls.clear(); appNames.clear(); appLinks.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String name = obj.getString("application_name");
                        String link = obj.getString("application_link");
                        String icon = obj.getString("icon");
                        iconUrls.add("http://moreapps.example/images/" + icon);
                        appNames.add(name);
                        appLinks.add(link);
                    }
                    final MoreAppsAdapter adapter = new MoreAppsAdapter(this, appLinks, iconUrls, appNames);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appsGrid.setAdapter(adapter);
                        }
                    });
                }
                else {
                    // Without any response yet, an empty list triggers one fetch. Once
                    // responseReceived is set, the method stops here.
                    if (!responseReceived) fetchSplashData();
                }

            } catch (JSONException e) { e.printStackTrace(); }
        } else if (!responseReceived) { fetchSplashData(); }
    }

    private void fetchSplashData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Works like the exit-screen fetch, but with the screen_7/ prefix and the splash
                // keys. The body is stored unparsed, so a 200 reply with malformed JSON is saved
                // and only fails later, inside parseSplashJson.
                ApiClient.request("screen_7/" + AppConfig.apiPath, new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(int code, String response) {
                        // Raised before the status check, so the error branch's parseSplashJson
                        // call cannot start another fetch.
                        responseReceived = true;
                        // An error status keeps the cached list as it was. A 200 body is stored and
                        // the timestamp is reset, so the next 6 hours reuse it.
                        if (code != HttpURLConnection.HTTP_OK) { parseSplashJson(); return; }
                        PrefsHelper.putString("splash1_json", response);
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        PrefsHelper.putString("time_of_get_app_splash", dateFormat.format(c.getTime()));
                        // With the stamp just written, the age is 0, so the check reaches
                        // parseSplashJson and shows the new data.
                        checkSplashTime();
                    }
                });
            }
        }).start();
    }
    /**
     * True only when an active network exists and is connected or connecting.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Requests storage read and write together and acts only when every permission is granted. A
     * denial, or a type other than "1", "2" or "3", does nothing.
     */
    public final void requestPermissionsAndRun(final String type) {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        if (multiplePermissionsReport.areAllPermissionsGranted()) {
                            if (type.equals("1")) {
                                openVideoList = true;
                                // Video loading starts alongside the progress-and-ad flow, before
                                // the target screen opens.
                                new LoadVideosTask(HomeActivity.this).execute();
                                showProgressAndLoadAd();

                            } else if (type.equals("2")) {
                                openVideoList = false;
                                showProgressAndLoadAd();
                            } else if (type.equals("3")) {
                                // Type "3" decodes the banner drawable, inserts it into the system
                                // image store, and shares the returned URI together with the share
                                // text and creator name.
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.shareText + "\nCreated By :" + AppConfig.creatorName);
                                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.banner);
                                ContentResolver cr = getContentResolver();
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(cr,icon, null, null)));
                                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // Continues straight to the system prompt without showing an explanation
                        // first.
                        permissionToken.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this activity first; the two static flags are raised
        // afterwards, and this class never lowers them.
        super.onBackPressed();
        AppConfig.homeBackPressed = true;
        MainActivity.returnedFromHome = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);

        progressDialog = new LoadingDialog(this);
        // Emptied on every creation, so its contents never carry over from a previous instance of
        // this screen.
        cachedIcons.clear();
        prefs = PrefsHelper.getInstance(this);

        LinearLayout adSize = (LinearLayout) findViewById(R.id.adsize);
        if (isNetworkAvailable()) {
            adSize.setVisibility(View.VISIBLE);
        } else {
            adSize.setVisibility(View.GONE);
        }

        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);

        // Online, the native ad takes the slot and the banner is INVISIBLE, still holding its
        // space. Offline, the banner shows and the ad container is GONE.
        if (isNetworkAvailable()) {
            bannerLayout.setVisibility(View.INVISIBLE);
            nativeAdContainer.setVisibility(View.VISIBLE);
            nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native_id) );
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed!
                    Log.d("TAG", "Native ad is loaded and ready to be displayed!");
                    // Create native UI using the ad metadata.
                    nativeAdContainer = (LinearLayout)  findViewById(R.id.native_ad_container);

                    LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
                    final LinearLayout adViews = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                    nativeAdContainer.addView(adViews);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(HomeActivity.this, nativeAd);
                    adChoicesContainer.addView(adChoicesView, 0);

                    // Create native UI using the ad metadata.
                    AdIconView nativeAdIcon = (AdIconView) adViews.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adViews.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = (MediaView) adViews.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = (TextView) adViews.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = (TextView) adViews.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = (TextView) adViews.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = (Button) adViews.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    // Without a call to action the button turns INVISIBLE, keeping its space.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                    // You can use the following to specify the clickable areas.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    // Only the title and call-to-action are passed as clickable views.
                    nativeAd.registerViewForInteraction(adViews, nativeAdMedia, nativeAdIcon, clickableViews);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // A failed load is only logged, leaving the visible container empty.
                    Log.e("TAG", "Native ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("TAG", "Native ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("TAG", "Native ad impression logged!");
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    Log.e("TAG", "Native ad finished downloading all assets.");
                }
            });

            // Request an ad
            nativeAd.loadAd();


        } else {
            bannerLayout.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.GONE);
        }

        startButton = (ImageView) findViewById(R.id.start);
        myCreationButton = (ImageView) findViewById(R.id.mycreation);
        // Three columns. The grid needs its layout manager before checkSplashTime, because the
        // cache path attaches an adapter to it.
        appsGrid = (RecyclerView) findViewById(R.id.grid_More_Apps);
        GridLayoutManager appsGridLayoutManager = new GridLayoutManager(this, 3);
        appsGrid.setLayoutManager(appsGridLayoutManager);

        // Runs after appsGrid is ready. The button listeners below do not depend on its result,
        // since the fetch, if any, finishes on another thread.
        checkSplashTime();
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Runtime permission requests exist from Android 6.0 (M). Older versions go
                // straight to loading videos and the ad flow, relying on install-time grants.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissionsAndRun("1");
                }
                else {
                    openVideoList = true;
                    new LoadVideosTask(HomeActivity.this).execute();
                    showProgressAndLoadAd();
                }
            }
        });
        myCreationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Type "2" goes through the same permission check but only sets openVideoList
                    // to false before the ad flow, without starting video loading.
                    requestPermissionsAndRun("2");
                }
                else {
                    openVideoList = false;
                    showProgressAndLoadAd();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
