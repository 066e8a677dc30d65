/*
 * Shows a grid of other apps on the exit screen and, when back is pressed, a dialog that either
 * leaves the app or returns to MainActivity. The app list comes from a JSON document cached in
 * PrefsHelper under exit_json with a timestamp. checkLastExitTime uses that timestamp's age and
 * the network state to choose between reading the cache (showExitApps) and refetching it
 * (fetchExitData). A successful fetch stores the body and a new stamp and then calls
 * checkLastExitTime again, which now reads the fresh cache. Parsed entries fill three static,
 * index-aligned lists that are handed to MoreAppsAdapter.
 */
package belriza.videobackgroundchanger.splashdata.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import adapters.MoreAppsAdapter;
import common.ApiClient;
import common.AppConfig;
import common.PrefsHelper;
import belriza.videobackgroundchanger.R;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends AppCompatActivity {
    /**
     * Index i of iconUrls, appNames and appLinks describes the same app. The lists are static, so
     * they outlive the activity, and a rebuild clears all three before refilling them.
     */
    public static ArrayList<String> iconUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    RecyclerView moreAppsList;
    private PrefsHelper prefs;
    private int hoursSinceExit;
    private NativeAd nativeAd;
    LinearLayout nativeAdContainer;
    private Dialog exitDialog;
    private boolean hasApps = false;
    /**
     * Set as soon as any response arrives, success or not. It stops showExitApps from starting
     * another fetch when the cache is empty or lists no apps, so an empty server reply cannot
     * start a fetch-and-check cycle.
     */
    private boolean responseReceived = false;

    /**
     * The age is in whole, truncated hours. A stamp 5 h 59 min old gives 21,540,000 ms / 3,600,000
     * = 5, so the cache is used. At 6 h 0 min the result is 6 and, when online, a fetch starts.
     */
    private void checkLastExitTime()
    {
        Calendar c = Calendar.getInstance();
        // The current time is formatted and parsed back, so both instants have this pattern's
        // whole-second precision and the same default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDate = dateFormat.format(c.getTime());
        String lastTimeStampStr = PrefsHelper.getString("time_of_get_app_EXIT");
        Date oldDate = null;
        Date currentDate_ = null;

        try {
            currentDate_ = dateFormat.parse(currentDate);
            // Any failure to parse the stored stamp lands in the catch, which sets the age to 0.
            // showExitApps then reads the cache and falls back to fetching when it is empty.
            oldDate = dateFormat.parse(lastTimeStampStr);
            long difference = currentDate_.getTime() - oldDate.getTime();
            hoursSinceExit = (int) (difference / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            hoursSinceExit = 0;
        }

        // && binds tighter than ||, so being offline always picks the cache, whatever its age. A
        // negative age, from a stamp later than the clock, fails the range test and triggers a
        // fetch when online.
        if (hoursSinceExit >= 0 && hoursSinceExit < 6 || !isNetworkAvailable()) {
            showExitApps();
        }
        else {
            fetchExitData();
        }
    }
    /**
     * Parses the cached JSON and rebuilds the lists. It can run on the fetch thread, so the
     * adapter is attached through runOnUiThread.
     */
    private void showExitApps() {
        String cachedJson = PrefsHelper.getString("exit_json");
        if (!TextUtils.isEmpty(cachedJson)) {
            try {
                JSONObject json = new JSONObject(cachedJson);
                // optString yields an empty string for a missing key, so the AppConfig links are
                // overwritten only by present, non-empty values.
                if (json.optString("ac_link") != null && !TextUtils.isEmpty(json.optString("ac_link")))
                    AppConfig.acLink = json.optString("ac_link");
                if (json.optString("privacy_link") != null && !TextUtils.isEmpty(json.optString("privacy_link")))
                    AppConfig.privacyLink = json.optString("privacy_link");
                // A missing data array throws JSONException, which the catch only prints: nothing
                // is shown and no fetch starts.
                JSONArray array = json.getJSONArray("data");
                // The lists are cleared only when the new array has entries, so an empty array
                // leaves the previous static contents in place.
                if (array.length() != 0) {
                    hasApps = true;
                    iconUrls.clear(); appNames.clear(); appLinks.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String name = obj.getString("application_name");
                        String link = obj.getString("application_link");
                        String icon = obj.getString("icon");
                        System.out.println("photo_name -" +name);
                        System.out.println("photo_link -" +link);
                        System.out.println("photo_icon -" +icon);
                        Log.e(" data ", "photo_name -" +name);
                        Log.e(" data ", "photo_link -" +link);
                        Log.e(" data ", "photo_icon -" +icon);
                        // The icon field is a file name appended to a fixed image base path; the
                        // name and link are stored as given.
                        iconUrls.add("http://moreapps.example/images/" + icon);
                        appNames.add(name);
                        appLinks.add(link);
                    }
                    // The adapter receives the static lists themselves, so later rebuilds change
                    // the same list objects it holds.
                    final MoreAppsAdapter adapter = new MoreAppsAdapter(this, appLinks, iconUrls, appNames);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moreAppsList.setAdapter(adapter);
                        }
                    });
                } else {
                    // An empty array before any response asks the server once. After a response it
                    // stops here.
                    if (!responseReceived) fetchExitData();
                }

            } catch (JSONException e) { e.printStackTrace(); }
        } else if (!responseReceived) { fetchExitData(); }
    }

    /**
     * True only when there is an active network and it is connected or connecting.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * The request runs on a new thread. On a 200 the callback stores the body and stamps the time,
     * then re-runs the check. That check finds a 0-hour age and reads the cache.
     */
    private void fetchExitData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The path joins a fixed prefix with AppConfig.apiPath. The callback may run off
                // the main thread, which is why showExitApps posts the adapter to the UI thread.
                ApiClient.request("exit_7/" + AppConfig.apiPath, new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(int code, String response) {
                        // Raised before the status check so both branches see it; on an error
                        // status, showExitApps will not start another fetch.
                        responseReceived = true;

                        System.out.println("Response-"+response);
                        System.out.println("Code-"+code);

                        // An error status keeps the cached list as it was. A 200 body is stored and
                        // the timestamp is reset, so the next 6 hours reuse it.
                        if (code != HttpURLConnection.HTTP_OK) { showExitApps(); return; }
                        PrefsHelper.putString("exit_json", response);
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        PrefsHelper.putString("time_of_get_app_EXIT", dateFormat.format(c.getTime()));
                        checkLastExitTime();
                    }
                });
            }
        }).start();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBackPressed() {
        // A new Dialog is built on each back press and stored in the field, so the buttons always
        // dismiss the latest one. setCancelable(false) means only the two buttons close it.
        // super.onBackPressed is not called, so back alone never finishes the activity.
        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.customdailog2);
        exitDialog.setCancelable(false);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout adSize = (LinearLayout) exitDialog.findViewById(R.id.adsize);
        // The ad-size frame and the native ad container follow the same connectivity check;
        // offline both are GONE and no ad is requested.
        if (isNetworkAvailable()) {
            adSize.setVisibility(View.VISIBLE);
        } else {
            adSize.setVisibility(View.GONE);
        }

        nativeAdContainer = (LinearLayout) exitDialog.findViewById(R.id.native_ad_container);

        if (isNetworkAvailable()) {
            nativeAdContainer.setVisibility(View.VISIBLE);
            // The ad loads asynchronously, and its views are built only in onAdLoaded, so the
            // container stays empty until then.
            nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native_id) );
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed!
                    Log.d("TAG", "Native ad is loaded and ready to be displayed!");
                    // Create native UI using the ad metadata.
                    nativeAdContainer = (LinearLayout)  exitDialog.findViewById(R.id.native_ad_container);

                    LayoutInflater inflater = LayoutInflater.from(BackActivity.this);
                    // Inflated with attachToRoot false and then added explicitly, giving one
                    // ad_unit per successful load.
                    final LinearLayout adViews = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                    nativeAdContainer.addView(adViews);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) adViews.findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(BackActivity.this, nativeAd);
                    // Index 0 puts the AdChoices icon first in its container.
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
                    // Without a call to action the button is INVISIBLE, so it keeps its space in
                    // the layout.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                    // You can use the following to specify the clickable areas.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    // The title and call-to-action are the views passed as clickable; the media
                    // and icon views are passed separately.
                    nativeAd.registerViewForInteraction(adViews, nativeAdMedia, nativeAdIcon, clickableViews);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // A load failure is only logged; the container stays visible but empty.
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
            nativeAdContainer.setVisibility(View.GONE);
        }

        Button btnNo = (Button) exitDialog.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK combined with CLEAR_TASK starts MainActivity as the root of a fresh
                // task, clearing the activities that were in that task.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                exitDialog.dismiss();
            }
        });

        Button btnYes = (Button) exitDialog.findViewById(R.id.btn_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity.
                finishAffinity();
                exitDialog.dismiss();
            }
        });

        exitDialog.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the grid lookup, and the grid needs its layout manager
        // before checkLastExitTime, because the cache path attaches an adapter to moreAppsList.
        setContentView(R.layout.activity_back);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs = PrefsHelper.getInstance(this);
        moreAppsList = (RecyclerView) findViewById(R.id.grid_More_Apps);
        GridLayoutManager moreAppLayoutManager = new GridLayoutManager(this, 3);
        moreAppsList.setLayoutManager(moreAppLayoutManager);
        checkLastExitTime();
    }
}
