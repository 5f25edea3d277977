/*
 * Robolectric tests of app start-up. Launching as the system would must create the application
 * class and land on the login screen, which asks for SMS and phone permissions and links to
 * registration and password reset; a registration then reaches the OTP screen, and the SMS the
 * server sent fills in the code. A second test opens every activity the manifest declares.
 */
package com.dradetor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.dradetor.activity.ForgotPasswordActivity;
import com.dradetor.activity.LoginActivity;
import com.dradetor.activity.RegistrationActivity;
import com.dradetor.activity.VerifyOtpActivity;
import com.dradetor.controller.ControllerManager;
import com.dradetor.controller.DradeTor;
import com.dradetor.stub.AppLauncher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.RECEIVE_SMS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void appStartsAsAndroidStartsItOnTheLoginScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DradeTor);
        assertNotNull(ControllerManager.getInstance().getSpManager());

        Activity activity = AppLauncher.launch();

        assertTrue(activity instanceof LoginActivity);
        // The three permissions are requested together, in this order.
        assertArrayEquals(new String[]{RECEIVE_SMS, READ_PHONE_STATE, READ_SMS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Drops intents queued during launch so the next two reads see only the intents from the
        // clicks.
        shadowOf(activity).clearNextStartedActivities();
        assertTrue(((EditText) activity.findViewById(R.id.edt_username)).isShown());
        assertTrue(((EditText) activity.findViewById(R.id.edt_password)).isShown());
        activity.findViewById(R.id.rl_register).performClick();
        assertEquals(RegistrationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.login_forgotpass).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The user allows what the login screen asked for, registers, and the SMS fills the code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECEIVE_SMS, READ_PHONE_STATE, READ_SMS);
        String mobile = newMobile();
        RegistrationActivity registration = AccountTest.register("New Player", mobile, "secret1", "secret1", true);
        // Registration answers later, so the started intent is awaited.
        await(() -> started(registration) != null);
        Intent otp = started(registration);
        assertEquals(VerifyOtpActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals(mobile, otp.getStringExtra("mobile_no"));

        VerifyOtpActivity otpScreen = Robolectric.buildActivity(VerifyOtpActivity.class, otp).setup().get();
        // The server's last SMS to this number is delivered from a BGAMES sender; its last six
        // characters are the code the OTP field must show.
        String sms = server.lastSms(mobile);
        AccountTest.receiveSms("VM-BGAMES", sms);
        assertEquals(sms.substring(sms.length() - 6), text(otpScreen, R.id.edt_otp));
    }

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = packageManager.getPackageInfo("com.dradetor", PackageManager.GET_ACTIVITIES).activities;
        // The manifest declares 18 activities; each is built with shared extras for bid type and
        // mobile number so screens reading them have values, and the test passes if no setup
        // throws.
        assertEquals(18, activities.length);
        for (ActivityInfo info : activities) {
            Intent intent = new Intent().putExtra("type_id", "1").putExtra("type", "Single Digits").putExtra("mobile_no", "9800000000");
            Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
        }
    }
}
