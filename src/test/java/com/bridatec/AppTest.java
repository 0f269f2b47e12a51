/*
 * Drives the app's screens under Robolectric against a StandInServer, checking what each screen
 * posts, stores, shows and starts. Helpers grant or answer permissions as the system would, swap
 * the shared SplashAdLoader so a chosen ad position loads, and pump the main looper while answers
 * come back from the request thread. setUp starts a server for each test and tearDown stops it and
 * restores a plain loader, since the server URL and the loader are static and would carry into
 * later tests.
 */
package com.bridatec;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridatec.base.R;
import com.bridatec.base.ad.listener.SplashAdListener;
import com.bridatec.base.ad.loader.SplashAdLoader;
import com.bridatec.base.common.config.HttpConfig;
import com.bridatec.base.manager.ConfigManager;
import com.bridatec.base.utils.SpUtil;
import com.bridatec.pintu.start.ui.MainActivity;
import com.bridatec.pintu.start.ui.SplashActivity;
import com.bridatec.pintu.start.ui.SplashFragment;
import com.bridatec.pintu.webview.ui.X5WebActivity;
import com.bridatec.server.StandInServer;
import com.kwad.sdk.api.KsSplashScreenAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app in Robolectric against the server stand-in, on a device whose id is "device-1".
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Granted by launchSplash before each splash launch.
     */
    private static final String[] PHONE = {"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION"};
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private StandInServer server;
    /**
     * Set by the user_login_success subscriber while this test is registered on the EventBus.
     */
    private boolean loginPosted;

    /**
     * Shared with AppStart; because SERVER_URL is static, every later request goes to this server,
     * and device-1 is the id the oaid check expects.
     */
    static StandInServer startServer() throws Exception {
        StandInServer server = new StandInServer();
        HttpConfig.SERVER_URL = server.url();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // loadAdsFor swaps the static instance, and resetting it keeps the override out of the
        // next test.
        ReflectionHelpers.setStaticField(SplashAdLoader.class, "instance", new SplashAdLoader());
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    // The screens ship the ad position "your_splash_ad_id", which the SDK can't take: load positionId's ad (null: none).
    private static void loadAdsFor(final String positionId) {
        // Ignores the shipped id; with null, load does nothing, so the listener is never called.
        ReflectionHelpers.setStaticField(SplashAdLoader.class, "instance", new SplashAdLoader() {
            @Override
            public void load(String shippedId, ViewGroup container, SplashAdListener listener) {
                if (positionId != null) {
                    super.load(positionId, container, listener);
                }
            }
        });
    }

    static void idleFor(long millis) {
        // Runs main-looper tasks due within millis of fake time; 0 runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Runs the main thread while the server's answers come in, until done holds (10 s at most).
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each pass runs the main-thread tasks the answers posted, then sleeps so the request
        // thread can progress; the final assert fails the test on timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idleFor(0);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    // Answers the activity's last permission prompt the way the system does.
    static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED, one per requested permission.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? 0 : -1);
        // Granting in the shadow first makes later checkSelfPermission calls agree with the result
        // sent.
        if (grant) {
            grant(request.requestedPermissions);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Activity's hidden dispatchRequestPermissionsResult, reached by reflection with the
        // extras a real prompt returns, delivers the result as the system would.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        // Runs anything the result posted, such as the helper's answer.
        idleFor(0);
    }

    private SplashActivity launchSplash() {
        // Phone permissions are granted before launch; deniedPermissionsShowTheDialogThatAsksAgain
        // builds the activity without them.
        grant(PHONE);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The splash is up exactly while a fragment sits in splash_container.
     */
    private static boolean splashShown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.splash_container) != null;
    }

    /**
     * A server stopped at once leaves a URL nobody answers, so posts fail with code -1.
     */
    private void serverDown() throws Exception {
        StandInServer down = new StandInServer();
        down.stop();
        HttpConfig.SERVER_URL = down.url();
    }

    private static TextView dialogButton() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit);
    }

    @Test
    public void activationIsSentAgainUntilTheServerTakesIt() throws Exception {
        serverDown();
        launchSplash();
        HttpConfig.SERVER_URL = server.url();
        launchSplash();
        await(() -> SpUtil.getInstance().getInt("sp_first_start", 0) == 100);
        launchSplash();
        await(() -> server.received("login").size() == 2);
        assertEquals(1, server.received("report").size());
        assertEquals("activation", server.received("report").get(0).get("event"));
    }

    @Test
    public void upgradeIsReportedOnceAndOnlyAfterAnUpgrade() throws Exception {
        launchSplash();
        SpUtil.getInstance().putInt("pre_ver_code", 3);
        launchSplash();
        SpUtil.getInstance().putInt("pre_ver_code", 1);
        launchSplash();
        launchSplash();
        await(() -> server.received("login").size() == 4);
        assertEquals(1, server.received("upgrade").size());
        assertEquals("4", server.received("upgrade").get(0).get("type"));
    }

    @Subscriber(tag = "user_login_success")
    private void onLogin(boolean success) {
        loginPosted = success;
    }

    @Test
    public void allowedLoginOpensTheWebHome() throws Exception {
        EventBus.getDefault().register(this);
        SplashActivity activity = launchSplash();
        await(activity::isFinishing);
        EventBus.getDefault().unregister(this);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The web home is X5WebActivity at the server's home path without a title bar, and the
        // device id was stored as oaid.
        assertEquals(X5WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.url() + "home", next.getStringExtra("url"));
        assertEquals("1", next.getStringExtra("not_title"));
        assertTrue(loginPosted);
        assertEquals("device-1", SpUtil.getInstance().getString("oaid", null));
    }

    @Test
    public void failedLoginClearsTheUserAndItsDialogRetries() throws Exception {
        SpUtil.getInstance().putString("sp_user", "{\"uid\":7}");
        serverDown();
        SplashActivity activity = launchSplash();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(null, SpUtil.getInstance().getString("sp_user", null));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).getVisibility());
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        assertEquals("登录", dialogButton().getText().toString());
        HttpConfig.SERVER_URL = server.url();
        dialogButton().performClick();
        await(activity::isFinishing);
    }

    @Test
    public void deniedPermissionsShowTheDialogThatAsksAgain() {
        // Built without granting, so the splash asks at once, and that request is denied.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        answerPermissions(activity, false);
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        assertEquals("去授权", dialogButton().getText().toString());
        dialogButton().performClick();
        idleFor(0);
        // A new request object shows that the button asked again.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void shownAdIsPingedAndItsSkipOpensTheWebHome() throws Exception {
        // Position 1 makes the SDK load an ad, while the ping still reports the shipped id as
        // ad_id.
        loadAdsFor("1");
        SplashActivity activity = launchSplash();
        await(() -> server.received("ad_stat").size() == 1 && SpUtil.getInstance().getString("sp_user", null) != null);
        Map<String, String> ping = server.received("ad_stat").get(0);
        assertEquals("1 6 your_splash_ad_id 7", ping.get("action") + " " + ping.get("type") + " " + ping.get("ad_id") + " " + ping.get("platform"));
        // The ad alone must not end the splash; only the skip does.
        assertFalse(activity.isFinishing());
        ArrayList<View> skip = new ArrayList<>();
        ViewGroup ads = activity.findViewById(R.id.ads_Ly);
        ads.findViewsWithText(skip, "跳过", View.FIND_VIEWS_WITH_TEXT);
        skip.get(0).performClick();
        assertEquals(0, ads.getChildCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unansweredAdTimesOutToTheWebHome() throws Exception {
        loadAdsFor(null);
        SplashActivity activity = launchSplash();
        // Fake time runs past the ad wait while no ad ever answers.
        idleFor(SplashAdLoader.TIMEOUT);
        await(activity::isFinishing);
    }

    @Test
    public void mainActivityDismissesTheSplashToTheWebHomeOnceStorageIsGrantedAndTheAdEnds() throws Exception {
        loadAdsFor("1");
        MainActivity activity = launchMain();
        // The first prompt is granted; then the config with the home URL and one ad ping must
        // arrive.
        answerPermissions(activity, true);
        await(() -> (server.url() + "home").equals(ConfigManager.getInstance().getHomeUrl()) && server.received("ad_stat").size() == 1);
        // The next prompt asks for storage; granting it still leaves the splash up until the ad's
        // countdown ends.
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(activity, true);
        assertTrue(splashShown(activity));
        // Running the countdown's fake time ends the ad, which dismisses the splash and loads the
        // home URL.
        idleFor(KsSplashScreenAd.COUNTDOWN);
        assertFalse(splashShown(activity));
        assertEquals(server.url() + "home", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void deniedStorageShowsTheDialogForItsAnswer() {
        // Only the first phone permission is granted; storage is then denied twice, first with a
        // rationale, which gives the ask-again button, then without, which gives the settings
        // button.
        grant(PHONE[0]);
        MainActivity activity = launchMain();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        answerPermissions(activity, false);
        assertEquals("去授权", dialogButton().getText().toString());
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        dialogButton().performClick();
        idleFor(0);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        answerPermissions(activity, false);
        assertEquals("去设置", dialogButton().getText().toString());
        // Cleared so the next started activity is the settings screen the button opens.
        shadowOf(activity).clearNextStartedActivities();
        dialogButton().performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        grant(STORAGE);
        // Coming back from settings with storage granted dismisses the splash even though the
        // result is canceled.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idleFor(0);
        assertFalse(splashShown(activity));
    }

    @Test
    public void ksSplashAdShowsInItsContainerAndItsEndDismissesTheSplash() {
        // loadAdsFor(null) keeps SplashAdLoader from loading anything, so the container's ad view
        // is expected from the direct loadKsSplashAd call.
        grant(PHONE[0], STORAGE);
        loadAdsFor(null);
        MainActivity activity = launchMain();
        SplashFragment splash = (SplashFragment) activity.getSupportFragmentManager().findFragmentById(R.id.splash_container);
        splash.loadKsSplashAd(1);
        idleFor(100);
        FrameLayout container = (FrameLayout) splash.findViewById(R.id.splash_ad_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        idleFor(KsSplashScreenAd.COUNTDOWN);
        assertFalse(splashShown(activity));
    }

    @Test
    public void webActivityShowsItsUrlWithTheTitleBarUnlessNotTitle() {
        // "1" hides the title bar and "0" keeps it; both load the given URL.
        for (String notTitle : new String[]{"1", "0"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), X5WebActivity.class).putExtra("url", "about:blank").putExtra("not_title", notTitle);
            X5WebActivity activity = Robolectric.buildActivity(X5WebActivity.class, intent).setup().get();
            assertEquals("about:blank", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
            assertEquals(notTitle.equals("1") ? View.GONE : View.VISIBLE, activity.findViewById(R.id.tv_title).getVisibility());
        }
    }
}
