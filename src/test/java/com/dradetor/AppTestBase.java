package com.dradetor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dradetor.controller.CommonController;
import com.dradetor.controller.ControllerManager;
import com.dradetor.controller.PermissionController;
import com.dradetor.manager.SpManager;
import com.dradetor.stub.GameServer;
import com.dradetor.stub.StubHosts;

import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-in server, with the app's hosts pointed at it. Robolectric makes
 * a new Application (and so a new ControllerManager) for every test in one JVM, so the app's
 * singletons are cleared after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static int nextMobile = 1;
    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        StubHosts.install();
    }

    @After
    public void clearSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{ControllerManager.class, CommonController.class, PermissionController.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Runs the main looper, where Volley and AsyncTask deliver, until done holds (10 s at most);
     * its clock moves on with each turn, so frames and posted work come due.
     */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    protected static synchronized String newMobile() {
        return String.format("98%08d", nextMobile++);
    }

    /**
     * Sends a form (or, with none, a GET) to the stand-in server and returns its answer, as a
     * client other than the app.
     */
    protected static String call(String path, String token, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http", "127.0.0.1", Integer.getInteger("stub.server.port"), path).openConnection();
        if (token != null) {
            connection.setRequestProperty("Authorization", token);
        }
        if (pairs.length > 0) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Registers and verifies a new user on the stand-in server; its password is "secret1".
     */
    protected String verifiedUser() throws Exception {
        String mobile = newMobile();
        call("/auth/register", null, "full_name", "Test Player", "email", mobile + "@mail.example", "mobile", mobile,
                "password", "secret1", "c_password", "secret1", "device_id", "device-1");
        String sms = server.lastSms(mobile);
        call("/auth/verifyOtp", null, "mobile", mobile, "otp", sms.substring(sms.length() - 6));
        return mobile;
    }

    /**
     * A verified user with the given points, logged in the way LoginActivity leaves the app:
     * token, balance and a fresh session stored. Returns the token.
     */
    protected String loggedIn(int points) throws Exception {
        String mobile = verifiedUser();
        String token = new JSONObject(call("/auth/login", null, "username", mobile, "password", "secret1", "firebase_token", "t")).getString("token");
        if (points > 0) {
            call("/points/depositRequest", token, "points", String.valueOf(points));
        }
        SpManager spManager = ControllerManager.getInstance().getSpManager();
        spManager.setIsLoggedIn(true);
        spManager.setToken(token);
        spManager.setWalletbalance(String.valueOf(points));
        spManager.setLogoutTime("");
        return token;
    }

    /**
     * The row at position of a RecyclerView, once its list has it and it is laid out.
     */
    protected static View row(Activity activity, int recycler, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the positive button of the latest dialog; its handler runs on the main looper.
     */
    protected static void confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent started(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /**
     * The text of the snackbar showing in the activity, or null.
     */
    protected static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
