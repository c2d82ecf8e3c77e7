/*
 * Runs the game's Android activity. It checks for Google Play services, creates the Management
 * singleton with SQLite storage, device and text input, then builds the libGDX view, optionally
 * inside a RelativeLayout with a bottom banner ad and an interstitial. The game drives the ads
 * through an AdHandler that only posts messages to a Handler made on the activity's thread, so
 * every ad view call runs there. While resumed, a priority-1 receiver takes GCM pushes, stores
 * them in the database, shows a short in-game message and aborts the ordered broadcast.
 * onNewIntent cancels the notification GcmIntentService posts under the shared NOTIFICATION_ID.
 */
package com.pridalix.msa.android;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.android.management.AndroidBilling;
import com.pridalix.msa.android.management.AndroidDevice;
import com.pridalix.msa.android.management.AndroidPlog;
import com.pridalix.msa.android.management.AndroidSqliteDatabaseConnectionProvider;
import com.pridalix.msa.android.management.AndroidTextInput;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.game.management.AdHandler;
import com.pridalix.msa.game.management.Management;

import java.sql.SQLException;

public class AndroidLauncher extends AndroidApplication {
    /**
     * Message codes that the AdHandler posts and handleMessage switches on.
     */
    private static final int HIDE_BANNER = 0;
    private static final int SHOW_BANNER = 1;
    private static final int SHOW_INTERSTITIAL = 2;

    /**
     * Set only when ads is on; requestNewInterstitial and the Handler both read it.
     */
    private InterstitialAd interstitialAd;

    /**
     * Replaced in each onResume and unregistered in onPause, so it listens only while the activity
     * is in the foreground.
     */
    private BroadcastReceiver receiver;

    /**
     * billing decides whether AndroidBilling is installed in onCreate; ads decides whether
     * createLayout adds the banner and interstitial.
     */
    private boolean billing = false;
    private boolean ads = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkPlayServices may already have shown a dialog or called finish; any false result
        // still stops onCreate here, before Management exists.
        if (!checkPlayServices()) {
            throw new RuntimeException("Install Google Play Services APK.");
        }
        AndroidDevice device = new AndroidDevice();
        // Management must exist before setPlog, setBilling and createLayout, which all go through
        // getInstance.
        Management.create(new AndroidSqliteDatabaseConnectionProvider(getApplicationInfo().dataDir), device, new AndroidTextInput(new Handler()));
        Management.getInstance().setPlog(new AndroidPlog(this));
        if (billing) {
            Management.getInstance().setBilling(new AndroidBilling(this));
        }
        // createLayout calls requestWindowFeature, which must run before any content is set, so
        // building the layout inside this call keeps that order.
        setContentView(createLayout());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        AndroidBilling billing = Management.getInstance().getBilling() instanceof AndroidBilling ? (AndroidBilling) Management.getInstance().getBilling() : null;
        // Let helper object handle purchase-related results
        if (billing == null || !billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Never null: without the billing flag this is the plain Billing, whose dispose does nothing.
        if (Management.getInstance().getBilling() != null) {
            Management.getInstance().getBilling().dispose();
        }
    }

    public View createLayout() {
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useWakelock = true;
        // Forces landscape: when the measured width is smaller than the height the two are
        // swapped, so 720x1280 becomes 1280x720.
        config.resolutionStrategy = new FillResolutionStrategy() {
            @Override
            public ResolutionStrategy.MeasuredDimension calcMeasures(int widthMeasureSpec, int heightMeasureSpec) {
                ResolutionStrategy.MeasuredDimension measured = super.calcMeasures(widthMeasureSpec, heightMeasureSpec);
                if (measured.width < measured.height) {
                    measured = new ResolutionStrategy.MeasuredDimension(measured.height, measured.width);
                }
                return measured;
            }
        };

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Without ads this bare game view is what the activity shows.
        View gameView = initializeForView(MsaGame.createInstance(), config);

        if (ads) {
            RelativeLayout layout = new RelativeLayout(this);
            final AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getString(R.string.banner_id));
            AdRequest req = new AdRequest.Builder().addTestDevice("C40A722EA5DB653AA3595AB70598D4F9").build();
            adView.loadAd(req);
            // The banner starts hidden and appears only after the game calls
            // setBannerVisible(true).
            adView.setVisibility(View.GONE);
            // The game view is added first so the banner, added after it, draws on top at the
            // bottom centre.
            layout.addView(gameView);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            layout.addView(adView, adParams);

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
            // Each close starts a new load, so a fresh ad can be ready for the next
            // showInterstitial.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            // Begin loading your interstitial.
            requestNewInterstitial();

            // Computed once in pixels and cached, so getBannerHeight answers without touching the
            // view.
            final float bannerHeight = adView.getAdSize().getHeightInPixels(this);

            // Made during onCreate, so handleMessage runs on the activity's thread whatever thread
            // sends the message.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case HIDE_BANNER:
                            adView.setVisibility(View.GONE);
                            break;
                        case SHOW_BANNER:
                            adView.setVisibility(View.VISIBLE);
                            break;
                        case SHOW_INTERSTITIAL:
                            // The callback set in showInterstitial; it gets true only if a loaded
                            // ad was shown, and false at once otherwise, with no waiting for a
                            // load.
                            com.pridalix.msa.core.Callback<Boolean> callback = (com.pridalix.msa.core.Callback<Boolean>) msg.obj;
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                callback.callback(true);
                            } else {
                                callback.callback(false);
                            }
                            break;
                    }
                }
            };

            Management.getInstance().setAdControl(new AdHandler() {
                // Set as soon as the request is posted, so it can report the new state before
                // handleMessage has changed the view.
                boolean shown = false;

                @Override
                public void setBannerVisible(boolean visible) {
                    handler.sendEmptyMessage(visible ? SHOW_BANNER : HIDE_BANNER);
                    shown = visible;
                }

                @Override
                public float getBannerHeight() {
                    return bannerHeight;
                }

                @Override
                public boolean isBannerVisible() {
                    return shown;
                }

                @Override
                public void showInterstitial(Callback<Boolean> callback) {
                    Message msg = new Message();
                    msg.what = SHOW_INTERSTITIAL;
                    msg.obj = callback;
                    handler.sendMessage(msg);
                }
            });

            // The layout, holding both the game and the banner, becomes the returned view.
            gameView = layout;
        }
        return gameView;
    }

    /**
     * Request a new interstitial.
     */
    private void requestNewInterstitial() {
        // Called once at setup and again after every close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("C40A722EA5DB653AA3595AB70598D4F9").build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result is ignored here; only the dialog or finish that the check triggers matters.
        checkPlayServices();
        IntentFilter filter = new IntentFilter();
        // The category limits this to GCM intents for this package; priority 1 makes it run before
        // receivers of default priority in the ordered broadcast.
        filter.addAction("com.google.android.c2dm.intent.RECEIVE");
        filter.addCategory("com.pridalix.msa.android");
        filter.setPriority(1);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(AndroidLauncher.this);
                // The getMessageType() intent parameter must be the intent you received
                // in your BroadcastReceiver.
                String messageType = gcm.getMessageType(intent);

                // Only non-empty messages of type "gcm" are stored; a missing timestamp is stored
                // as 0.
                if (!extras.isEmpty() && "gcm".equals(messageType)) {
                    String data = intent.getExtras().getString("data");
                    Management.getInstance().getDatabaseHelper().addGcmMessage(extras.getString("type"), extras.getString("enemy"), Long.parseLong(extras.getString("timestamp", "0")));
                    String message;
                    try {
                        // The short text is read back from the database and shown inside the game
                        // instead of as a notification.
                        message = Management.getInstance().getDatabaseHelper().getNotificationShort(true);
                        MsaGame.getInstance().showMessage(message);
                    } catch (SQLException e) {
                        Log.e("MSA", "Database error!", e);
                    }
                    Log.i("MSA", "Received GCM message: " + extras.toString());
                }
                // Runs for every intent, stored or not, so the broadcast never reaches
                // lower-priority receivers while the activity is resumed.
                abortBroadcast();
            }
        };
        // Only senders holding the GCM send permission can deliver to this receiver.
        getApplicationContext().registerReceiver(receiver, filter, "com.google.android.c2dm.permission.SEND", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getApplication().unregisterReceiver(receiver);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // 9000 is the request code the dialog's result comes back with.
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                Log.i("MSA", "This device is not supported.");
                // An unrecoverable error closes the activity; both failure paths return false.
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the activity from the notification clears it.
        mNotificationManager.cancel(GcmIntentService.NOTIFICATION_ID);
    }
}
