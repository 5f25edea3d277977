package com.dradetor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.dradetor.activity.ForgotPasswordActivity;
import com.dradetor.activity.LoginActivity;
import com.dradetor.activity.RegistrationActivity;
import com.dradetor.controller.ControllerManager;
import com.dradetor.controller.DradeTor;
import com.dradetor.stub.AppLauncher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        assertTrue(((EditText) activity.findViewById(R.id.edt_username)).isShown());
        assertTrue(((EditText) activity.findViewById(R.id.edt_password)).isShown());
        activity.findViewById(R.id.rl_register).performClick();
        assertEquals(RegistrationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.login_forgotpass).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = packageManager.getPackageInfo("com.dradetor", PackageManager.GET_ACTIVITIES).activities;
        assertEquals(18, activities.length);
        for (ActivityInfo info : activities) {
            Intent intent = new Intent().putExtra("type_id", "1").putExtra("type", "Single Digits").putExtra("mobile_no", "9800000000");
            Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
        }
    }
}
