/*
 * Robolectric tests for login, registration, OTP entry by SMS and by hand, OTP resend and
 * forgotten password, each driving a real activity against the local game server from AppTestBase.
 * A test fills fields with type, taps with click, then runs the main looper with await until a
 * toast, a started intent or a finished activity shows the outcome. Each user gets a fresh mobile
 * number. SMS arrival is simulated by broadcasting a hand-built SMS-DELIVER PDU.
 */
package com.dradetor;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.dradetor.activity.DashboardActivity;
import com.dradetor.activity.ForgotPasswordActivity;
import com.dradetor.activity.LoginActivity;
import com.dradetor.activity.RegistrationActivity;
import com.dradetor.activity.VerifyOtpActivity;
import com.dradetor.controller.ControllerManager;
import com.dradetor.manager.SpManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    private SpManager spManager;

    @Before
    public void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
        // The login test expects this id back from spManager.getDeviceID.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        spManager = ControllerManager.getInstance().getSpManager();
    }

    /**
     * Returns right after the tap while the request is still in flight, so callers await the
     * outcome.
     */
    private LoginActivity login(String mobile, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edt_username, mobile);
        type(activity, R.id.edt_password, password);
        click(activity, R.id.rl_login);
        return activity;
    }

    @Test
    public void loginOpensTheDashboardAndStoresTheSession() throws Exception {
        String mobile = verifiedUser();
        LoginActivity activity = login(mobile, "secret1");

        await(() -> started(activity) != null);
        assertEquals(DashboardActivity.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A freshly verified user has no points, so the stored balance is zero.
        assertEquals("0", spManager.getWalletbalance());
        // A non-empty logout time and token show that the session was stored.
        assertFalse(spManager.getLogoutTime().isEmpty());
        assertTrue(spManager.getToken().length() > 0);
        // The FCM id stored at login is the Firebase token for the app's sender id resource.
        assertEquals(FirebaseInstanceId.getInstance().getToken(activity.getString(R.string.fcm_release_pno), "FCM"), spManager.getFCMid());
        assertEquals("356938035643809", spManager.getDeviceID());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        String mobile = verifiedUser();
        login(mobile, "wrong-password");

        await(() -> "Invalid mobile number or password".equals(toast()));
    }

    @Test
    public void shortLoginFieldsShowErrorsAndSendNothing() throws Exception {
        LoginActivity activity = login("98765", "abc");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("enter a valid mobile number", ((EditText) activity.findViewById(R.id.edt_username)).getError().toString());
        assertEquals("password length must be greater than 4", ((EditText) activity.findViewById(R.id.edt_password)).getError().toString());
        // No stored FCM id shows the login went no further than validation.
        assertNull(spManager.getFCMid());
    }

    /**
     * Static, so it needs no per-test state; only name, mobile, passwords and the terms box vary
     * between callers.
     */
    static RegistrationActivity register(String name, String mobile, String password, String confirm, boolean terms) {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(activity, R.id.input_name, name);
        type(activity, R.id.input_email, "player@mail.example");
        type(activity, R.id.input_mobile, mobile);
        type(activity, R.id.input_password, password);
        type(activity, R.id.input_confirmpassword, confirm);
        if (terms) {
            click(activity, R.id.check_register);
        }
        click(activity, R.id.btn_signup);
        return activity;
    }

    @Test
    public void registrationSendsTheFormAndOpensOtpEntry() throws Exception {
        String mobile = newMobile();
        RegistrationActivity activity = register("New Player", mobile, "secret1", "secret1", true);

        await(() -> started(activity) != null);
        Intent otp = started(activity);
        assertEquals(VerifyOtpActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals(mobile, otp.getStringExtra("mobile_no"));
        // The game server records the OTP SMS it would send, and the test expects that text to
        // mention the code.
        assertTrue(server.lastSms(mobile).contains("otp is"));
    }

    @Test
    public void registeringAVerifiedMobileShowsTheServersMessage() throws Exception {
        String mobile = verifiedUser();
        register("New Player", mobile, "secret1", "secret1", true);

        await(() -> "Mobile number already registered".equals(toast()));
    }

    @Test
    public void registrationChecksEveryField() {
        // Every field is invalid at once: a two-letter name, a five-digit mobile, a three-letter
        // password, a mismatched confirm and no terms.
        RegistrationActivity activity = register("Al", "12345", "abc", "abd", false);

        assertEquals("at least 3 characters", ((EditText) activity.findViewById(R.id.input_name)).getError().toString());
        assertEquals("enter a valid mobile number", ((EditText) activity.findViewById(R.id.input_mobile)).getError().toString());
        assertEquals("password length must be greater than 4", ((EditText) activity.findViewById(R.id.input_password)).getError().toString());
        assertEquals("confirm password not match with password", ((EditText) activity.findViewById(R.id.input_confirmpassword)).getError().toString());
        // With the terms box unchecked the app toasts instead of setting a field error.
        assertEquals("accept terms and conditions", toast());
        assertNull(started(activity));
    }

    /**
     * Packs the low seven bits of each char, least significant first, into one continuous bit
     * stream; the char value itself is packed with no alphabet mapping. Example: 9 chars take 63
     * bits, so (63 + 7) / 8 gives 8 bytes.
     */
    private static byte[] gsm7(String text) {
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0, bit = 0; i < text.length(); i++) {
            for (int b = 0; b < 7; b++, bit++) {
                // Bit b of char i lands at overall bit i*7+b; for example, the first bit of the
                // second char is bit 7, the top bit of byte 0.
                if ((text.charAt(i) >> b & 1) != 0) {
                    packed[bit / 8] |= 1 << (bit % 8);
                }
            }
        }
        return packed;
    }

    /**
     * A GSM SMS-DELIVER PDU from an alphanumeric sender, as the radio hands it on.
     */
    static byte[] smsPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // Address length in semi-octets of the packed sender: "VM-BGAMES" is 9 chars, 63 bits, and
        // (63 + 3) / 4 gives 16.
        pdu.write((sender.length() * 7 + 3) / 4);
        pdu.write(0xD0);
        pdu.writeBytes(gsm7(sender));
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00});
        // The user data length counts chars, not bytes, for 7-bit text.
        pdu.write(body.length());
        pdu.writeBytes(gsm7(body));
        return pdu.toByteArray();
    }

    /**
     * Delivered as a broadcast carrying the PDU array and the 3gpp format extra; idling afterwards
     * lets receivers run before the caller checks the screen.
     */
    static void receiveSms(String sender, String body) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu(sender, body)}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VerifyOtpActivity otpScreen(String mobile) {
        return Robolectric.buildActivity(VerifyOtpActivity.class, new Intent().putExtra("mobile_no", mobile)).setup().get();
    }

    @Test
    public void theSmsFillsTheCodeThatVerifiesTheNumber() throws Exception {
        String mobile = newMobile();
        // Registered directly, not through the screen, so the game server holds an unverified
        // number with a fresh code.
        call("/auth/register", null, "full_name", "New Player", "mobile", mobile, "password", "secret1", "c_password", "secret1");
        VerifyOtpActivity activity = otpScreen(mobile);

        receiveSms("VM-BGAMES", server.lastSms(mobile));
        // The code is the SMS's last six characters, as verifiedUser also takes it.
        String code = server.lastSms(mobile).substring(server.lastSms(mobile).length() - 6);
        assertEquals(code, text(activity, R.id.edt_otp));
        click(activity, R.id.btn_verifyotp);

        await(activity::isFinishing);
        // The screen finishes with result code 10 after a verified answer.
        assertEquals(10, shadowOf(activity).getResultCode());
        assertEquals("Verified mobile number", toast());
        // A second screen for another number shows that number at the end of its message text.
        assertTrue(text(otpScreen("98765"), R.id.tv_otpmsg).endsWith("98765"));
    }

    @Test
    public void aPausedOtpScreenIsNotFilled() {
        ActivityController<VerifyOtpActivity> screen = Robolectric.buildActivity(VerifyOtpActivity.class, new Intent().putExtra("mobile_no", "9800000001")).setup();
        // Paused before the SMS arrives; the test expects the field to stay empty while the screen
        // is paused.
        screen.pause();
        receiveSms("VM-BGAMES", "Your otp is 654321");

        assertEquals("", text(screen.get(), R.id.edt_otp));
    }

    @Test
    public void aWrongCodeShowsInvalidOtp() throws Exception {
        String mobile = newMobile();
        call("/auth/register", null, "full_name", "New Player", "mobile", mobile, "password", "secret1", "c_password", "secret1");
        VerifyOtpActivity activity = otpScreen(mobile);
        String code = server.lastSms(mobile).substring(server.lastSms(mobile).length() - 6);
        // Picks whichever of two codes differs from the real one, so the typed code is always
        // wrong.
        type(activity, R.id.edt_otp, code.equals("000000") ? "111111" : "000000");
        click(activity, R.id.btn_verifyotp);

        await(() -> "Invalid OTP".equals(toast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aVerifyAnswerThatCannotBeReadIsSentAgainOnlyOnce() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // A server on a free port that answers every path with a 200 HTML page, counting each
        // request.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            asked.incrementAndGet();
            byte[] body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        String port = System.getProperty("stub.server.port");
        // Points the port property at this server so the app's requests reach it; the old value is
        // restored in finally, so later tests reach the game server again.
        System.setProperty("stub.server.port", String.valueOf(broken.getAddress().getPort()));
        try {
            VerifyOtpActivity activity = otpScreen("9800000002");
            type(activity, R.id.edt_otp, "123456");
            click(activity, R.id.btn_verifyotp);
            // Waits for the second request, the one resend the screen is expected to make.
            await(() -> asked.get() >= 2);
            // About a second more of looper time, 50 turns of 20 ms, gives a third request the
            // chance to arrive before the count is checked.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
        } finally {
            System.setProperty("stub.server.port", port);
            broken.stop(0);
        }
        assertEquals(2, asked.get());
    }

    @Test
    public void resendAfterTheCountdownAsksForANewCode() throws Exception {
        String mobile = newMobile();
        call("/auth/register", null, "full_name", "New Player", "mobile", mobile, "password", "secret1", "c_password", "secret1");
        VerifyOtpActivity activity = otpScreen(mobile);
        assertFalse(activity.findViewById(R.id.btn_resendotp).isEnabled());

        // Advancing the looper clock by 61 seconds lets the countdown end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(activity.findViewById(R.id.btn_resendotp).isEnabled());
        click(activity, R.id.btn_resendotp);

        await(() -> ("OTP sent to " + mobile).equals(toast()));
        assertFalse(activity.findViewById(R.id.btn_resendotp).isEnabled());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        String mobile = verifiedUser();
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(activity, R.id.edt_forgotpass_mobileno, mobile);
        click(activity, R.id.btn_forgotpass_validate);

        await(() -> "A new password has been sent to your mobile number".equals(toast()));
        assertTrue(server.lastSms(mobile).startsWith("Your new password is"));

        // A five-digit number fails the screen's own check, which sets the error at once with no
        // await.
        type(activity, R.id.edt_forgotpass_mobileno, "98765");
        click(activity, R.id.btn_forgotpass_validate);
        assertEquals("Enter valid mobile number", ((EditText) activity.findViewById(R.id.edt_forgotpass_mobileno)).getError().toString());
    }

    @Test
    public void theDrawerHeaderShowsTheLoggedInUser() throws Exception {
        String mobile = verifiedUser();
        LoginActivity login = login(mobile, "secret1");
        await(() -> started(login) != null);

        // The dashboard is built from the very intent login started, so it sees any extras login
        // put there.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, started(login)).setup().get();
        ((DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Idling after the unanimated open lets the drawer header bind before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Test Player", text(dashboard, R.id.tv_dash_username));
        assertEquals(mobile + "@mail.example", text(dashboard, R.id.tv_dash_email));
    }
}
