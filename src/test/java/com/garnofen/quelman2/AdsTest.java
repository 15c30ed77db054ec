/*
 * Tests the ad library through the running app under Robolectric. Most tests set StandInServer's
 * static answer (variables, unreachable hosts, versio, banner, newPackage) and start MainActivity
 * through Host.start. They then check AppParams, the banner placed in the bottom ad surface, the
 * latest dialog and the next started activity. StandInServer is reset before every test, and its
 * request and click logs are read back. InterstitialActivity is also built on its own with chosen
 * extras to check its URL, spinner and link routing.
 */
package com.garnofen.quelman2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.appbrain.AppBrainBanner;
import com.jalvotra.mypubli.jdk.AppParams;
import com.jalvotra.mypubli.jdk.InterstitialActivity;
import com.jalvotra.mypubli.jdk.PubliInterface;
import com.jalvotra.mypubli.jdk.PubliView;
import com.startapp.android.publish.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import standin.StandInServer;

/** The ad library: start and config (job 15), the MyPubli banner (16), popups and interstitials (17). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Set by start and read by banner() and next().
     */
    private MainActivity activity;

    @Before
    public void freshServer() {
        // StandInServer keeps static state, and start only adds to it, so each test begins from
        // its initial answer.
        StandInServer.reset();
    }

    /** The app with the ad servers' config set by the test (the start resets it first). */
    private AppParams start(String variables, String... down) throws Exception {
        // A null variables argument keeps the server's default config, and each host passed in
        // down is made unreachable. The AppParams instance is read by reflection from
        // MainActivity's private appParams field.
        if (variables != null) StandInServer.variables = variables;
        StandInServer.down.addAll(java.util.List.of(down));
        activity = Host.start().get();
        return (AppParams) Host.field(activity, "appParams");
    }

    private View banner() {
        ViewGroup bottom = activity.findViewById(R.id.publicitatSurfaceBottom);
        // The banner the library placed is the first child of the bottom ad surface.
        return bottom.getChildAt(0);
    }

    private Intent next() {
        // Idling the main looper first runs any posted startActivity calls. getNextStartedActivity
        // consumes one intent and gives null when none was started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void serversAreAskedInTurnUntilOneAnswers() throws Exception {
        // Servers 1 and 2 are down, so only server 3 can answer.
        AppParams ads = start(null, "server1.example", "server2.example");
        assertEquals("https://server3.example/publicitat2", ads.getServerUrl());
        assertEquals("connected", ads.getParam("server 3"));
        // from a random first server on, in turn: 1, 2, 3 or 2, 3 or 3
        String asked = StandInServer.requests.stream().filter(r -> r.endsWith("/publicitat2/apis"))
            .map(r -> r.substring(6, 7)).collect(java.util.stream.Collectors.joining());
        // With requests recorded from the host name on, character 6 is the server digit, so asked
        // reads like "23". Being a suffix of "123" means the tries ran upward to server 3 with
        // none skipped; "13" or "32" would fail.
        assertTrue(asked, "123".endsWith(asked));
        // A reached server puts the library's own PubliView in the bottom surface.
        assertTrue(banner() instanceof PubliView);
    }

    @Test
    public void noServerLeavesTheAppsOwnDefaults() throws Exception {
        // With all three servers down, serverUrl stays null, the error parameter is set, and the
        // banner comes from the app's defaults.
        AppParams ads = start(null, "server1.example", "server2.example", "server3.example");
        assertNull(ads.getServerUrl());
        assertEquals("Servidor no encontrado", ads.getParam("error"));
        assertTrue(banner() instanceof AppBrainBanner);
    }

    @Test
    public void mostSpecificKeyForHourLanguageAndCountryPicksTheNetwork() throws Exception {
        // The hour is read before start, so the chosen key may name this hour or the next one.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Keys are name_hour_language_country with "all" as a wildcard. Under the test's en/us
        // locale, banner_all_ca_us fails on language, and popup_(hour+12)h_en_us fails on hour.
        AppParams ads = start("banner=appbrain\nbanner_all_en=admob\nbanner_all_all_us=startapp\nbanner_all_ca_us=mypubli\n"
            + "popup=appbrain\npopup_" + hour + "h=startapp\npopup_" + (hour + 1) % 24 + "h=startapp\npopup_" + (hour + 12) % 24 + "h_en_us=admob");
        // The key that matches by country beats both the language-only key and the bare banner
        // key.
        assertEquals("banner_all_all_us", ads.getParam("choosed_banner"));
        assertTrue(banner() instanceof Banner);
        // the hour at the start (which may have just turned)
        String popup = ads.getParam("choosed_popup");
        // At hour 23, for example, either popup_23h or popup_0h passes, which is why both sides
        // use % 24.
        assertTrue(popup, popup.equals("popup_" + hour + "h") || popup.equals("popup_" + (hour + 1) % 24 + "h"));
    }

    @Test
    public void requiredUpgradeSendsToTheStoreOrCloses() throws Exception {
        // versio 21 in the server's answer makes start show the must-upgrade dialog. Its positive
        // button opens the app's store page and finishes the activity.
        StandInServer.versio = 21;
        start(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("To run, you must upgrade the latest version of this application", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.garnofen.quelman2", next().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerVersionAndNewPackageAreOffered() throws Exception {
        // A lastVersion variable only offers the upgrade, whereas newPackage in the answer demands
        // a replacement whose store link names the new package.
        start("lastVersion=21");
        assertEquals("Is available a new version of this application, do you want to upgrade it?",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Both dialogs and server are cleared between the two starts, so the second check cannot
        // see the first dialog.
        ShadowAlertDialog.reset();
        StandInServer.reset();
        StandInServer.newPackage = "com.example.quelman3";
        start(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("To run, this version must be replaced", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.example.quelman3", next().getDataString());
    }

    @Test
    public void cookieNoticeForEuropeOnTheFirstRunIsRemembered() throws Exception {
        // A Spain locale puts the device in Europe, where the cookie notice applies.
        RuntimeEnvironment.setQualifiers("es-rES");
        start(null);
        String firstTime = activity.getPackageName() + ".publi.firstTime";
        // The first start has already run, so the first-run flag is forced back to true for the
        // AppParams built next.
        activity.getPreferences(0).edit().putBoolean(firstTime, true).commit();
        AppParams ads = new AppParams(activity, activity.getPackageName());
        ads.setAppLanguage("es");
        ads.setCookiesMessage(AppParams.SHOW_COOKIES_MESSAGE_IF_FIRST_TIME_OR_UNACCEPTED);
        ads.init();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(notice).getMessage().toString().startsWith("En esta aplicación se usan identificadores"));
        // The negative button opens the privacy policy on server1, and the cookies preference is
        // expected to be true afterwards as well.
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("https://server1.example/publicitat2/privatePolicy.xml", next().getDataString());
        assertTrue(activity.getPreferences(0).getBoolean(activity.getPackageName() + ".publi.cookies", false));
        // The first-run flag is cleared off the main thread, so the test polls until it reads
        // false.
        Host.waitFor(() -> !activity.getPreferences(0).getBoolean(firstTime, true));
        ShadowAlertDialog.reset();
        // A second init, after the notice was answered, shows no dialog.
        new AppParams(activity, activity.getPackageName()).init();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bannerTapOpensItsPackageAndReportsTheClick() throws Exception {
        // The banner spec is image|package:name|id, split on the pipes.
        StandInServer.banner = "other.png|package:com.example.other|42";
        start(null);
        Host.waitFor(() -> banner().getBackground() != null && banner().hasOnClickListeners());
        // The centre colour 0xff8020 tells other.png apart from the default banner image.
        assertEquals(0xff8020, Host.colour(banner().getBackground()));
        banner().performClick();
        assertEquals("market://details?id=com.example.other", next().getDataString());
        Host.waitFor(() -> StandInServer.clicks.size() == 1);
        // The click report carries the banner's id, 42, and newInstall true.
        assertEquals("42", StandInServer.clicks.get(0).get("id"));
        assertEquals("true", StandInServer.clicks.get(0).get("newInstall"));
    }

    @Test
    public void bannerTapOpensItsLink() throws Exception {
        start(null);
        Host.waitFor(() -> banner().hasOnClickListeners());
        banner().performClick();
        // The default banner opens a plain URL and sends no click report.
        assertEquals("https://games.example/apps", next().getDataString());
        assertTrue(StandInServer.clicks.isEmpty());
    }

    @Test
    public void popupCounterCountsCallsAndFallsBackToAReadyNetwork() throws Exception {
        // popupCounter 3 shows on the third call, and popupTime -1 keeps time out of it.
        AppParams ads = start("popup=admob\npopupCounter=3\npopupTime=-1");
        assertFalse(ads.showPopup());
        assertFalse(ads.showPopup());
        assertNull(next());
        assertTrue(ads.showPopup());
        // AdMob has no ad: MyPubli's interstitial page shows instead
        assertEquals(InterstitialActivity.class.getName(), next().getComponent().getClassName());
        ads.showPopupForce(AppParams.SHOW_ADMOB);
        // A forced SHOW_ADMOB with no ad ready starts nothing.
        assertNull(next());
    }

    @Test
    public void rewardedStatusCodesReadTheirOwnNames() {
        // REWARDED_STATUS is indexed by the status codes, so the array order must follow the
        // constants' values.
        assertEquals("FILL_RATE_ERROR", PubliInterface.REWARDED_STATUS[PubliInterface.REWARDED_FILL_RATE_ERROR]);
        assertEquals("CLOSED", PubliInterface.REWARDED_STATUS[PubliInterface.REWARDED_CLOSED]);
        assertEquals("NO_NETWORKS_DEFINED", PubliInterface.REWARDED_STATUS[PubliInterface.REWARDED_NO_NETWORKS_READY]);
    }

    @Test
    public void popupTimeShowsOneWhenEnoughTimeHasPassed() throws Exception {
        // popupTime 0 lets the second call show even though the counter of 5 is not reached; TYPE
        // 1 is an interstitial.
        AppParams ads = start("popup=mypubli\npopupCounter=5\npopupTime=0");
        assertFalse(ads.showPopup());
        assertTrue(ads.showPopup());
        assertEquals(1, next().getIntExtra("TYPE", -1));
    }

    @Test
    public void promotedAppTakesTheFirstPopup() throws Exception {
        // A promoteApp variable takes the first call whatever the counter, as a TYPE 2 page
        // carrying the package.
        AppParams ads = start("popup=mypubli\npopupCounter=4\npromoteApp=com.example.promo");
        assertTrue(ads.showPopup());
        Intent promo = next();
        assertEquals(2, promo.getIntExtra("TYPE", -1));
        assertEquals("com.example.promo", promo.getStringExtra("PACKAGE"));
    }

    @Test
    public void interstitialPageLinksCloseOpenAPackageOrAUrl() throws Exception {
        String[] links = {"action:close", "package:com.example.other", "url:games.example/apps", "http://games.example:8080/apps?at=12:30"};
        String[] opened = {null, "market://details?id=com.example.other&referrer=notyx", "https://games.example/apps", links[3]};
        for (int link = 0; link < links.length; link++) {
            // The type cycles 0, 1, 2, 0, so each page type is loaded.
            int type = link % 3;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterstitialActivity.class)
                .putExtra("SERVER", "https://server1.example/publicitat2").putExtra("LANG", "en").putExtra("TYPE", type);
            InterstitialActivity page = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
            // The FrameLayout from onCreate is the content frame's first child; its child 0 is the
            // WebView and child 1 is the spinner.
            FrameLayout surface = (FrameLayout) ((FrameLayout) page.findViewById(android.R.id.content)).getChildAt(0);
            WebView web = (WebView) surface.getChildAt(0);
            String url = shadowOf(web).getLastLoadedUrl();
            assertTrue(url, url.startsWith("https://server1.example/publicitat2/interstitial?") && url.contains("type=" + type));
            WebViewClient client = shadowOf(web).getWebViewClient();
            // Page load finishing must hide the spinner through hideProgress.
            client.onPageFinished(web, url);
            assertEquals(View.GONE, surface.getChildAt(1).getVisibility());
            // Every link kind is consumed by the client and closes the page; action:close starts
            // nothing.
            assertTrue(client.shouldOverrideUrlLoading(web, links[link]));
            assertTrue(page.isFinishing());
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals(opened[link], next == null ? null : next.getDataString());
        }
        Intent noServer = new Intent(RuntimeEnvironment.getApplication(), InterstitialActivity.class).putExtra("TYPE", 1);
        // Without SERVER, create alone leaves the activity finishing.
        assertTrue(Robolectric.buildActivity(InterstitialActivity.class, noServer).create().get().isFinishing());
    }
}
