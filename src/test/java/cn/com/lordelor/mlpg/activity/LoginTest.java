/*
 * Drives the sign-in screen under Robolectric. The shared helper signIn fills the account, the
 * password and the remember box, taps login, and waits until the screen finishes (success) or a
 * new toast appears (failure). The tests check what a sign-in leaves behind: the result code, both
 * sso cookies in cookiePref and in the app-wide cookie manager, the stored user name and the
 * account list. They also check that a fresh application start rebuilds the cookie store. offline
 * and click adjust the environment so that network failure and repeated taps can be exercised.
 */
package cn.com.lordelor.mlpg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.lordelor.mlpg.AppTestBase;
import cn.com.lordelor.mlpg.LordelorApplication;
import cn.com.lordelor.mlpg.MainActivityWithNavigationBar;
import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.topic.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class LoginTest extends AppTestBase {

    /** Types the account into a new sign-in screen and taps login, then waits for the answer. */
    static ActivityLogin signIn(Intent intent, String name, String password, boolean remember) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(name);
        ((EditText) login.findViewById(R.id.pword)).setText(password);
        ((CheckBox) login.findViewById(R.id.remeber)).setChecked(remember);
        // The toast count is read before the tap. The wait below can then tell a toast raised by
        // this sign-in from toasts left by earlier tests, and it stops on whichever outcome comes
        // first.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.user_login).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return login;
    }

    static ActivityLogin signIn(String name, String password) {
        // Passes no start intent and leaves remember unchecked.
        return signIn(null, name, password, false);
    }

    /** The stub's answer to a GET, fetched through the proxy the app uses. */
    static String fetch(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** Runs the action with the app's https proxy at a closed loopback port, as with no network. */
    static <T> T offline(Supplier<T> action) throws IOException {
        int closed;
        // Binding port 0 lets the system pick a free loopback port. Closing the socket at the end
        // of the try frees that port again, so proxy connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        // The previous port is put back in finally, so it is restored even when the action throws.
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", String.valueOf(closed));
        try {
            return action.get();
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    /** A tap; ButterKnife ignores further taps in this JVM until its posted re-enable has run. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void signInKeepsBothCookiesAndTheMainWindowShowsSuccess() {
        MainActivityWithNavigationBar main =
                Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup().get();
        // Starting with request code 101 lets the shadow return this exact request, which
        // receiveResult needs later to route the login's result back to main.
        main.startActivityForResult(new Intent(main, ActivityLogin.class), 101);
        Intent request = shadowOf(main).getNextStartedActivity();

        ActivityLogin login = signIn(request, "tester", "test1234", false);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // cookiePref keeps each cookie as header text, so each value must start with its cookie
        // name. The manager must hold exactly these two cookies.
        String auth = LordelorApplication.cookiePref.getString("cookie_auth", "");
        String client = LordelorApplication.cookiePref.getString("cookie_client", "");
        assertTrue(auth.startsWith("sso_auth=") && client.startsWith("sso_client="));
        assertEquals(2, LordelorApplication.gxCookieManager.getCookieStore().getCookies().size());
        assertEquals("tester", login.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user_name", null));

        // Handing main the login's result code and intent is what triggers the success toast.
        shadowOf(main).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(main.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());

        // The next start rebuilds the cookie store from the preferences.
        LordelorApplication.gxCookieManager = new CookieManager();
        // onCreate runs on a brand-new CookieManager, so the two cookies can only come from
        // cookiePref. Each saved header is parsed again and must match a restored cookie.
        RuntimeEnvironment.getApplication().onCreate();
        List<HttpCookie> restored = LordelorApplication.gxCookieManager.getCookieStore().getCookies();
        assertEquals(2, restored.size());
        assertTrue(restored.containsAll(HttpCookie.parse(auth)) && restored.containsAll(HttpCookie.parse(client)));
    }

    @Test
    public void agreementGatesLoginAndSignUpOpensTheRegisterPage() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        CheckBox agree = (CheckBox) login.findViewById(R.id.agree);
        View button = login.findViewById(R.id.user_login);
        // The agreement box starts checked. Login stays enabled only while it is, and toggling
        // remember does not change that.
        assertTrue(agree.isChecked() && button.isEnabled());
        agree.performClick();
        assertFalse(button.isEnabled());
        ((CheckBox) login.findViewById(R.id.remeber)).performClick();
        assertFalse(button.isEnabled());
        agree.performClick();
        assertTrue(button.isEnabled());

        // Uses click rather than performClick so the main looper runs before any later tap in this
        // JVM.
        click(login.findViewById(R.id.signup));
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://sso.portal.example/register.php", web.getStringExtra("url"));
    }

    @Test
    public void wrongPasswordOrNoNetworkShowsWhyAndEnablesTheFieldsAgain() throws Exception {
        // A rejected password keeps the screen open and shows the error text as a toast.
        ActivityLogin login = signIn("tester", "wrong");
        assertFalse(login.isFinishing());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // The same valid account with the proxy port closed fails with the network_error string
        // instead.
        ActivityLogin offline = offline(() -> signIn("tester", "test1234"));
        assertFalse(offline.isFinishing());
        assertEquals(offline.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // Both failure paths must re-enable the two fields and both buttons, and neither may leave
        // a cookie in the shared manager.
        for (int id : new int[]{R.id.account, R.id.pword, R.id.user_login, R.id.signup}) {
            assertTrue(login.findViewById(id).isEnabled() && offline.findViewById(id).isEnabled());
        }
        assertTrue(LordelorApplication.gxCookieManager.getCookieStore().getCookies().isEmpty());
    }

    @Test
    public void storedAccountsPrefillAndFillFromTheDropDown() {
        // The older sign-in asks to remember, the newer one does not. The stored accounts text
        // must not contain the remembered password as plain text.
        signIn(null, "youjiang", "yj123456", true);
        signIn("tester", "test1234");
        String stored = LordelorApplication.context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("accounts", "");
        assertFalse(stored.contains("yj123456"));

        // The newest account prefills the name; without "remember" its password stays blank.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertEquals("tester", text(login, R.id.account));
        assertEquals("", text(login, R.id.pword));

        click(login.findViewById(R.id.dropdown));
        ListView names = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The list is newest first. Picking index 1 still fills in the password, even though it
        // was not stored as plain text.
        assertEquals(2, names.getAdapter().getCount());
        assertEquals("tester", names.getAdapter().getItem(0));
        assertEquals("youjiang", names.getAdapter().getItem(1));
        names.performItemClick(null, 1, 1);
        assertEquals("youjiang", text(login, R.id.account));
        assertEquals("yj123456", text(login, R.id.pword));
    }
}
