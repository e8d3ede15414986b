/*
 * Drives the app's start, the splash screen's login check and the login screen under Robolectric,
 * checking which activity opens, which dialog shows and what lands in preferences and
 * ServerConfig. setUp runs AppHost.start and clears ServerConfig's static user, settings and
 * services, so a filled value proves the current test filled it. A test either keeps the
 * AuthClient.baseUrl it starts with, points it at DOWN, or uses serve to point it at a local
 * HttpServer that gives one fixed reply. Replies may come after the triggering call returns, so
 * await polls while idling the main looper, and awaitStarted and awaitDialog build on it. tearDown
 * stops the last fake server started.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lastvpn.client.R;
import com.rensavio.Activities.LoginActivity;
import com.rensavio.Activities.MainActivity;
import com.rensavio.Activities.SplashScreenActivity;
import com.rensavio.MyVPNApplication;
import com.sun.net.httpserver.HttpServer;

import data.ServerConfig;
import helpers.AuthClient;
import host.AppHost;
import util.Utils;
import utils.PrefsHelper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 1-3: app start, the splash screen's login check and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartSplashLoginTest {
    /**
     * Tests that point AuthClient.baseUrl here expect no account server to answer, so the app
     * takes its unreachable or offline path.
     */
    private static final String DOWN = "http://127.0.0.1:1";
    private Application app;
    /**
     * Holds only the latest server from serve; a test that calls serve twice must stop the first
     * itself, as the loop in loginServerDownAndUnreadableRepliesShowErrors does with tearDown.
     */
    private HttpServer fake;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
        ServerConfig.settings = null;
        ServerConfig.user = null;
        ServerConfig.services = null;
    }

    @After
    public void tearDown() {
        if (fake != null) {
            fake.stop(0);
        }
    }

    /** Points the app at a local server that answers every request with code and body. */
    private void serve(int code, String body) throws Exception {
        // Port 0 lets the system pick a free port, which the last line reads back into the base
        // URL.
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The reply never depends on the request; the posted body is read and dropped before
            // answering.
            ex.getRequestBody().readAllBytes();
            // The length sent is the UTF-8 byte count, not the character count, so non-ASCII
            // bodies are still framed exactly.
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        fake.start();
        AuthClient.baseUrl = "http://127.0.0.1:" + fake.getAddress().getPort();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 20 ms each, about 6 seconds. Each round idles the main looper so
        // that posted callbacks run. Running out of time does not fail here; the caller's
        // assertions catch it.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle runs whatever was posted in the same round in which the condition turned
        // true.
        ShadowLooper.idleMainLooper();
    }

    private Intent awaitStarted() throws InterruptedException {
        // Peeking leaves the intent queued, so the next line still takes it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private AlertDialog awaitDialog(Dialog previous) throws InterruptedException {
        // Compared by identity with the dialog seen before, so a fresh dialog is noticed even
        // while the old one was the latest; pass null when none has shown yet.
        await(() -> ShadowDialog.getLatestDialog() != previous);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling lets the click's effects, such as activity starts, be recorded before the caller
        // checks them.
        ShadowLooper.idleMainLooper();
    }

    private static void assertOpens(Class<? extends Activity> cls, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    private SplashScreenActivity splash(String user, String password) {
        PrefsHelper.putString(app, "USERNAME", user);
        PrefsHelper.putString(app, "PASSWORD", password);
        // The activity is built only after both preferences are written, so its login check sees
        // these credentials.
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /**
     * Builds an encoded CONNECTION_DATA with User status OK, the given expiry and empty Settings
     * and Services; below, "2099-12-31 11:00:00" serves as a still-valid cache and "2020-01-01
     * 11:00:00" as an expired one.
     */
    private static String cache(String expiry) throws Exception {
        return Utils.encode(new JSONObject().put("User", new JSONObject().put("Status", "OK").put("ExpiryDate", expiry))
                .put("Settings", new JSONObject()).put("Services", new JSONObject()).toString());
    }

    private LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.usernameInput.setText(user);
        activity.passwordInput.setText(password);
        // Clicks login and returns at once without waiting for the reply.
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    // Job 1
    @Test
    public void appStartsWithSavedLanguageAndLauncherOpensLogin() throws Exception {
        assertTrue(app instanceof MyVPNApplication);
        assertEquals(app, MyVPNApplication.getContext());
        // app.onCreate changes the JVM-wide default locale, so the old one is restored in finally
        // to keep it from leaking into later tests.
        Locale before = Locale.getDefault();
        try {
            PrefsHelper.putString(app, "APP_LANG", "de");
            // onCreate runs a second time so that the APP_LANG written just before is applied.
            app.onCreate();
            assertEquals("de", Locale.getDefault().getLanguage());
            assertEquals("de", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Locale.setDefault(before);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // No credentials are saved in this test, so the splash is expected to send the user to the
        // login screen.
        Intent login = awaitStarted();
        assertOpens(LoginActivity.class, login);
        assertTrue(activity.isFinishing());
        // first run: Shop opens the ShopUrl of the Settings that the server's Wrong reply brought
        Robolectric.buildActivity(LoginActivity.class, login).setup().get().findViewById(R.id.btnShop).performClick();
        assertEquals("https://www.vpn.example/shop", shadowOf(app).getNextStartedActivity().getDataString());
    }

    // Job 2
    @Test
    public void splashWithSavedOkLoginOpensMainAndCachesReply() throws Exception {
        // These credentials are expected to be accepted by the account server in use at test
        // start.
        SplashScreenActivity activity = splash("demo", "demo1234");
        assertOpens(MainActivity.class, awaitStarted());
        assertTrue(activity.isFinishing());
        // CONNECTION_DATA is stored encoded, so it is passed through Utils.decode before it is
        // parsed as JSON.
        JSONObject cached = new JSONObject(Utils.decode(PrefsHelper.getString(app, "CONNECTION_DATA", "")));
        assertEquals("OK", cached.getJSONObject("User").getString("Status"));
        assertNotNull(ServerConfig.services);
        assertNotNull(ServerConfig.settings);
    }

    @Test
    public void splashSendsWrongLockedAndStatuslessLoginsToLoginScreen() throws Exception {
        String[][] logins = {{"nobody", "nothing1"}, {"locked", "locked1234"}, {"demo", "demo1234"}};
        for (String[] login : logins) {
            // serve is called only for the third login, so the unknown and locked logins still
            // reach the server the test started with.
            if (login[0].equals("demo")) { // a reply whose User has no Status
                serve(200, "{\"User\": {}, \"Settings\": {}}");
            }
            splash(login[0], login[1]);
            assertOpens(LoginActivity.class, awaitStarted());
        }
        // None of the three refused logins may leave a cached reply behind.
        assertEquals("", PrefsHelper.getString(app, "CONNECTION_DATA", ""));
    }

    @Test
    public void splashExpiredShowsRechargeThatOpensShopThenLogin() throws Exception {
        splash("expired", "expired1234");
        AlertDialog dialog = awaitDialog(null);
        assertEquals(app.getString(R.string.account_expired), message(dialog));
        // The dialog cannot be dismissed, and nothing opens until the user answers it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(app).getNextStartedActivity());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // getNextStartedActivity gives the latest start first
        assertOpens(LoginActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("https://www.vpn.example/shop", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void splashServerDownWithValidCacheOffersOfflineMain() throws Exception {
        // A cache that is valid until 2099, together with an unreachable server, should give the
        // offline offer instead of an error.
        PrefsHelper.putString(app, "CONNECTION_DATA", cache("2099-12-31 11:00:00"));
        AuthClient.baseUrl = DOWN;
        splash("demo", "demo1234");
        AlertDialog dialog = awaitDialog(null);
        assertEquals(app.getString(R.string.offline_mode), message(dialog));
        // ServerConfig.user is filled from the cache before any button is pressed.
        assertEquals("OK", ServerConfig.user.getString("Status"));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertOpens(MainActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void splashServerDownWithoutValidCacheOffersRetryOrExit() throws Exception {
        AuthClient.baseUrl = DOWN;
        Dialog previous = null;
        // Two cases are run: no cache, and a cache that expired in 2020. Both must give
        // server_unreachable, and the expired cache is also cleared.
        for (String cached : new String[]{"", cache("2020-01-01 11:00:00")}) {
            PrefsHelper.putString(app, "CONNECTION_DATA", cached);
            SplashScreenActivity activity = splash("demo", "demo1234");
            // Passing the previous dialog makes the second round wait for its own new dialog.
            AlertDialog dialog = awaitDialog(previous);
            previous = dialog;
            assertEquals(app.getString(R.string.server_unreachable), message(dialog));
            assertEquals("", PrefsHelper.getString(app, "CONNECTION_DATA", ""));
            // The negative button exits: the splash finishes and no activity is started.
            click(dialog, DialogInterface.BUTTON_NEGATIVE);
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void splashUnreadableReplyShowsParseErrorAndRetryLogsIn() throws Exception {
        // An HTML body with status 200 is not JSON, so it must give the parse-error dialog.
        serve(200, "<html>busy</html>");
        SplashScreenActivity activity = splash("demo", "demo1234");
        AlertDialog dialog = awaitDialog(null);
        assertEquals(app.getString(R.string.unable_to_parse_server_data), message(dialog));
        // The URL is switched back to AppHost's server before Retry is pressed, so the retried
        // login succeeds and opens the main screen.
        AuthClient.baseUrl = AppHost.server.url();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertOpens(MainActivity.class, awaitStarted());
        assertTrue(activity.isFinishing());
    }

    // Job 3
    @Test
    public void loginOkStoresCredentialsAndOpensMain() throws Exception {
        LoginActivity activity = login("demo", "demo1234");
        // The progress view is already visible right after the click, before any reply has
        // arrived.
        assertEquals(View.VISIBLE, activity.progressView.getVisibility());
        assertOpens(MainActivity.class, awaitStarted());
        assertTrue(activity.isFinishing());
        assertEquals("demo", PrefsHelper.getString(app, "USERNAME", ""));
        assertEquals("demo1234", PrefsHelper.getString(app, "PASSWORD", ""));
        // A successful login also stores the user name under _USERNAME, next to USERNAME.
        assertEquals("demo", PrefsHelper.getString(app, "_USERNAME", ""));
        JSONObject cached = new JSONObject(Utils.decode(PrefsHelper.getString(app, "CONNECTION_DATA", "")));
        assertEquals("OK", cached.getJSONObject("User").getString("Status"));
        assertNotNull(ServerConfig.services);
    }

    @Test
    public void loginEmptyFieldAndFreeAccountShowMessages() throws Exception {
        // An empty password gives the enter_user_pass dialog without showing progress, so no
        // request appears to be made.
        LoginActivity activity = login("demo", "");
        AlertDialog dialog = awaitDialog(null);
        assertEquals(app.getString(R.string.enter_user_pass), message(dialog));
        assertEquals(View.GONE, activity.progressView.getVisibility());
        activity.findViewById(R.id.btnFreeAccount).performClick();
        // The free-account button is expected to answer with this fixed maintenance text.
        assertEquals("Unable to get free account due the maintenance.", message(awaitDialog(dialog)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginRefusalsShowWrongLockedAndExpiredDialogs() throws Exception {
        login("demo", "wrong");
        AlertDialog dialog = awaitDialog(null);
        assertEquals(app.getString(R.string.invalid_credentials), message(dialog));

        login("locked", "locked1234");
        dialog = awaitDialog(dialog);
        assertEquals(app.getString(R.string.security_locked), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://www.vpn.example/locked", shadowOf(app).getNextStartedActivity().getDataString());

        login("expired", "expired1234");
        dialog = awaitDialog(dialog);
        assertEquals(app.getString(R.string.account_expired), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://www.vpn.example/shop", shadowOf(app).getNextStartedActivity().getDataString());
        // Each refusal opens only the browser link that its dialog offers, and no screen beyond
        // that.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Refused logins do not store the user name.
        assertEquals("", PrefsHelper.getString(app, "USERNAME", ""));
    }

    @Test
    public void loginServerDownAndUnreadableRepliesShowErrors() throws Exception {
        AuthClient.baseUrl = DOWN;
        LoginActivity activity = login("demo", "demo1234");
        AlertDialog dialog = awaitDialog(null);
        assertEquals(app.getString(R.string.server_unreachable), message(dialog));
        assertEquals(View.GONE, activity.progressView.getVisibility());
        String[][] replies = {{"200", "{\"User\": "}, {"500", "{\"User\": {\"Status\": \"OK\"}, \"Settings\": {}, \"Services\": {}}"}};
        for (String[] reply : replies) { // unreadable, and readable but not 200
            // Stops the server from the previous round before serve replaces the field; in the
            // first round none is running, since the test used DOWN.
            tearDown();
            serve(Integer.parseInt(reply[0]), reply[1]);
            login("demo", "demo1234");
            dialog = awaitDialog(dialog);
            // The broken JSON and the non-200 reply both give the same parse-error message.
            assertEquals(app.getString(R.string.unable_to_parse_server_data), message(dialog));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
