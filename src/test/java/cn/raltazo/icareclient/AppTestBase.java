package cn.raltazo.icareclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import apistub.ApiServer;
import cn.raltazo.icareclient.bean.UserBean;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.http.MD5;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.Util;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Runs the app under Robolectric against the API stand-in, started once per test class on a free
 * port of 127.0.0.1 and set as the app's server before MyApplication starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the system pick a free port, and base() then carries the real one.
        server = ApiServer.start(0);
        // This is set in @BeforeClass, before Robolectric creates the application for the first
        // test, so the app reads this base when it starts.
        System.setProperty("icareclient.api.base", server.base());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** State the app keeps in statics outlives a test's application: start each test clean. */
    @Before
    public void cleanState() throws Exception {
        // commit, not apply, so the cleared preferences are written before the test body runs.
        MyApplication.getSharedPreferences().edit().clear().commit();
        // Dropping EventBus's static default instance makes the next getDefault() build a new bus.
        // Subscribers registered by earlier tests' screens then receive nothing. A rename of this
        // library field throws NoSuchFieldException here.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds with 20 ms sleeps bound the wait at about 10 s, matching the failure message.
        // The looper runs before each check so that posted callbacks count.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the screen the given one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from) {
        // Peeking leaves the intent queued, so returnResult can still take it when the screen was
        // started for result.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null) {
            fail("no screen was started");
        }
        try {
            // This cast is unchecked. A caller expecting the wrong screen type gets a
            // ClassCastException at its own assignment, not here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the result a finished screen set back to the screen that started it for result. */
    protected static void returnResult(Activity caller, Activity child) {
        // Takes the caller's oldest pending for-result start; with several pending, each call
        // pairs with the next in order.
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(asked.intent, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** Taps the confirming button of the dialog shown last (an AlertDialog or a MaterialDialog). */
    protected static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof MaterialDialog) {
            ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Click handlers may post work, and running the looper makes their effects visible when
        // this returns.
        shadowOf(getMainLooper()).idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** POSTs a form to the stand-in and returns its reply, for setting up data a test needs. */
    protected static Response post(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments alternate key and value, and an odd count throws on the missing value. Only
        // values are URL-encoded, so keys must already be form-safe.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.base() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The \A delimiter matches only the input's start, so next() returns the whole body; an
        // empty body throws NoSuchElementException. A non-2xx status makes getInputStream throw
        // IOException.
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new Response(scanner.useDelimiter("\\A").next());
        }
    }

    /** Registers a new account on the stand-in and logs the app in as it. */
    protected static UserBean loginAsNewUser(String account) throws Exception {
        // The code request must come first, because lastCode returns the code the server issued
        // for this account.
        post("User/registerCode", "account", account);
        Response reply = post("User/register", "account", account, "code", server.lastCode(account),
                "password", MD5.encryptMD5("secret1"));
        UserBean user = Util.fromJson(reply.data, UserBean.class);
        // Stores the user in the app, so its screens see a logged-in account.
        AccountHelper.setUser(user);
        return user;
    }
}
