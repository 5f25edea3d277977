package com.dradetor;

import android.os.Looper;

import com.dradetor.controller.CommonController;
import com.dradetor.controller.ControllerManager;
import com.dradetor.controller.PermissionController;
import com.dradetor.stub.GameServer;
import com.dradetor.stub.StubHosts;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
     * Runs the main looper, where Volley and AsyncTask deliver, until done holds (10 s at most).
     */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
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
     * Sends a form to the stand-in server and returns its answer, as a client other than the app.
     */
    protected static String post(String path, String token, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http", "127.0.0.1", Integer.getInteger("stub.server.port"), path).openConnection();
        connection.setDoOutput(true);
        if (token != null) {
            connection.setRequestProperty("Authorization", token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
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
        post("/auth/register", null, "full_name", "Test Player", "email", mobile + "@mail.example", "mobile", mobile,
                "password", "secret1", "c_password", "secret1", "device_id", "device-1");
        String sms = server.lastSms(mobile);
        post("/auth/verifyOtp", null, "mobile", mobile, "otp", sms.substring(sms.length() - 6));
        return mobile;
    }
}
