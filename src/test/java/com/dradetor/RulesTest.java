/*
 * Robolectric tests of rules checked without walking whole screens: bid input validation per type,
 * the contents of the pana arrays, the twenty-minute session window, encrypted preference storage,
 * GsonRequest parsing and error hand-off, the error text each screen shows, and the SMS code
 * receiver. Several tests reach non-public members through reflection, and results are read
 * through the AppTestBase helpers toast and latestDialog.
 */
package com.dradetor;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.ClientError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dradetor.Volley.CustomError;
import com.dradetor.Volley.GsonRequest;
import com.dradetor.activity.AddMoneyActivity;
import com.dradetor.activity.ForgotPasswordActivity;
import com.dradetor.activity.LoginActivity;
import com.dradetor.activity.PlayBidActivity;
import com.dradetor.activity.RegistrationActivity;
import com.dradetor.beans.Balance;
import com.dradetor.controller.ControllerManager;
import com.dradetor.manager.AESManager;
import com.dradetor.manager.SpManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppTestBase {

    /**
     * Returns null when the field shows no error.
     */
    private static String error(EditText field) {
        return field.getError() == null ? null : field.getError().toString();
    }

    /**
     * Clears both errors before pressing play so a message left by an earlier call cannot be read.
     * Returns the digits error, else the points error, else null; null means the field checks
     * passed and any refusal shows as a toast or dialog.
     */
    private static String bidError(PlayBidActivity activity, String digits, String points) {
        type(activity, R.id.autocomplete, digits);
        type(activity, R.id.edt_platbid_points, points);
        ((EditText) activity.findViewById(R.id.autocomplete)).setError(null);
        ((EditText) activity.findViewById(R.id.edt_platbid_points)).setError(null);
        click(activity, R.id.btn_playbid);
        String digitError = error(activity.findViewById(R.id.autocomplete));
        return digitError != null ? digitError : error(activity.findViewById(R.id.edt_platbid_points));
    }

    @Test
    public void playBidChecksDigitsPerTypePointsAndTheWallet() {
        // With 100 points in the wallet, a bid of 10 stays within it and 150 exceeds it.
        ControllerManager.getInstance().getSpManager().setWalletbalance("100");
        PlayBidActivity single = GameTest.playBid("1", "Single Digits");
        assertEquals("Enter Digits", bidError(single, "", "10"));
        assertEquals("Enter Points", bidError(single, "7", ""));
        // "7" and 10 pass the field checks, but no session was chosen, so the refusal comes as a
        // toast.
        assertNull(bidError(single, "7", "10"));
        assertEquals("Select game type first", toast());
        // 150 is above the balance of 100, so the refusal comes as a dialog, not a field error.
        assertNull(bidError(single, "7", "150"));
        assertEquals("Insufficient Wallet Points", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());

        // Each type checks digits against its own set: one digit is no jodi, "112" repeats a digit
        // so it is neither a single nor a triple panna, "128" has no repeat so it is no double
        // panna, while "110" is one.
        assertEquals("please select valid digit", bidError(GameTest.playBid("2", "Jodi Digits"), "4", "10"));
        assertEquals("please select valid digit", bidError(GameTest.playBid("3", "Single Panna"), "112", "10"));
        assertEquals("please select valid digit", bidError(GameTest.playBid("4", "Double Panna"), "128", "10"));
        assertNull(bidError(GameTest.playBid("4", "Double Panna"), "110", "10"));
        assertEquals("please select valid digit", bidError(GameTest.playBid("5", "Tripple Panna"), "112", "10"));

        // Full Sangam checks its pana fields in turn: with both empty only the open pana error
        // appears, and once that is filled the close pana error.
        PlayBidActivity fullSangam = GameTest.playBid("7", "Full Sangam");
        type(fullSangam, R.id.edt_platbid_points, "10");
        click(fullSangam, R.id.btn_playbid);
        assertEquals("Enter open pana", error(fullSangam.findViewById(R.id.edt_opendigit)));
        type(fullSangam, R.id.edt_opendigit, "123");
        click(fullSangam, R.id.btn_playbid);
        assertEquals("Enter close pana", error(fullSangam.findViewById(R.id.edt_closepana)));

        // With an empty wallet, even a bid of zero points passes the field checks and is refused
        // by the wallet dialog.
        ControllerManager.getInstance().getSpManager().setWalletbalance("0");
        assertNull(bidError(GameTest.playBid("2", "Jodi Digits"), "45", "0"));
        assertEquals("Insufficient Wallet Points", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void thePanaArraysHoldEveryPanaOnceWithZeroAfterNine() {
        Context context = RuntimeEnvironment.getApplication();
        String[][] arrays = {context.getResources().getStringArray(R.array.single_pani),
                context.getResources().getStringArray(R.array.double_pani), context.getResources().getStringArray(R.array.triple_pani)};
        // The counts follow from choosing 3 digits: 120 = C(10,3) with all distinct, 90 = 10 × 9
        // with one pair, 10 with all three equal.
        int[] sizes = {120, 90, 10};
        for (int kind = 0; kind < 3; kind++) {
            assertEquals(sizes[kind], arrays[kind].length);
            for (String pana : arrays[kind]) {
                int[] rank = new int[3];
                for (int i = 0; i < 3; i++) {
                    // 0 ranks as 10 so it sorts after 9; "190" ranks 1, 9, 10, which must be
                    // non-decreasing.
                    rank[i] = pana.charAt(i) == '0' ? 10 : pana.charAt(i) - '0';
                }
                assertTrue(pana, rank[0] <= rank[1] && rank[1] <= rank[2]);
                int distinct = (int) pana.chars().distinct().count();
                // Kind 0 needs 3 distinct digits, kind 1 two and kind 2 one, hence 3 - kind.
                assertEquals(pana, 3 - kind, distinct);
            }
            // No pana may appear twice in its array.
            assertEquals(sizes[kind], (int) java.util.Arrays.stream(arrays[kind]).distinct().count());
        }
    }

    @Test
    public void sessionsLastTwentyMinutesFromTheLastStop() {
        SpManager spManager = ControllerManager.getInstance().getSpManager();
        // Exactly 20 minutes after the stop is still inside the window; 21 minutes, 65 minutes, a
        // day and 10 minutes, and a stop later than the start are all outside.
        assertTrue(spManager.dateDifference("03/01/2026 10:00:00", "03/01/2026 10:20:00"));
        assertFalse(spManager.dateDifference("03/01/2026 10:00:00", "03/01/2026 10:21:00"));
        assertFalse(spManager.dateDifference("03/01/2026 10:00:00", "03/01/2026 11:05:00"));
        assertFalse(spManager.dateDifference("03/01/2026 10:00:00", "03/02/2026 10:10:00"));
        assertFalse(spManager.dateDifference("03/01/2026 10:10:00", "03/01/2026 10:00:00"));
    }

    @Test
    public void storedSecretsAreEncryptedAndReadBack() {
        String sealed = AESManager.encrypt("token-123");
        assertNotEquals("token-123", sealed);
        // Two encryptions of the same text differ, so encrypt is not deterministic, yet decrypt
        // must reverse each one.
        assertNotEquals(sealed, AESManager.encrypt("token-123"));
        assertEquals("token-123", AESManager.decrypt(sealed));
        // Text that did not come from encrypt decrypts to null rather than throwing.
        assertNull(AESManager.decrypt("bm90IGEgY2lwaGVydGV4dCBhdCBhbGwh"));

        SpManager spManager = ControllerManager.getInstance().getSpManager();
        assertNull(spManager.getFCMid());
        // The values read back through the getters, but the raw preferences must not hold the
        // password in plain form.
        spManager.setUserPrefernces(true, "9800000000", "secret1", "session", "250", "0");
        assertEquals("9800000000", spManager.getUserId());
        assertEquals("secret1", spManager.getPassword());
        assertEquals("session", spManager.getToken());
        assertEquals("250", spManager.getWalletbalance());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("AmazeLife_SP", 0).getAll().containsValue("secret1"));
    }

    @Test
    public void gsonRequestParsesAnswersAndHandsErrorBodiesOn() throws Exception {
        GsonRequest<Balance> request = new GsonRequest<>(Request.Method.GET, "https://api.games.example/points", Balance.class,
                Collections.singletonMap("Authorization", "t"), balance -> { }, error -> { });
        // parseNetworkResponse is protected, so it is called through reflection: valid JSON
        // becomes a Balance, and "<html>" becomes a failed Response instead of an exception.
        Method parse = GsonRequest.class.getDeclaredMethod("parseNetworkResponse", NetworkResponse.class);
        parse.setAccessible(true);
        Response<?> ok = (Response<?>) parse.invoke(request, new NetworkResponse("{\"status\":\"true\",\"balance\":\"75\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("75", ((Balance) ok.result).getBalance());
        assertFalse(((Response<?>) parse.invoke(request, new NetworkResponse("<html>".getBytes(StandardCharsets.UTF_8)))).isSuccess());
        assertEquals("t", request.getHeaders().get("Authorization"));

        // Looked up on Request but invoked on the GsonRequest, so its override runs; a 404 body
        // comes back wrapped in CustomError, whose message is the raw body.
        Method error = Request.class.getDeclaredMethod("parseNetworkError", VolleyError.class);
        error.setAccessible(true);
        String body = "{\"status\":\"false\",\"message\":\"Unknown game\",\"error\":\"Unknown game\"}";
        VolleyError handed = (VolleyError) error.invoke(request, new ClientError(new NetworkResponse(404, body.getBytes(StandardCharsets.UTF_8), false, 0, Collections.emptyList())));
        assertTrue(handed instanceof CustomError);
        assertEquals(body, handed.getLocalizedMessage());
    }

    /**
     * Calls the owner's no-argument method of that name, which returns its error listener, feeds
     * it a CustomError holding the body, and returns the toast that results.
     */
    private static String shown(Object owner, String listener, String body) throws Exception {
        Method method = owner.getClass().getDeclaredMethod(listener);
        method.setAccessible(true);
        ((Response.ErrorListener) method.invoke(owner)).onErrorResponse(new CustomError(body));
        return toast();
    }

    @Test
    public void errorBodiesShowTheMessageEachScreenChooses() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Login joins an error array ("Mobile " + "blocked") and prefers error over message.
        assertEquals("Mobile blocked", shown(login, "ErrorListener", "{\"error\":[\"Mobile \",\"blocked\"]}"));
        assertEquals("Bad password", shown(login, "ErrorListener", "{\"message\":\"m\",\"error\":\"Bad password\"}"));

        Activity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Registration prefers message, joins an error array, and falls back to a fixed text when
        // the body is not JSON.
        assertEquals("Taken", shown(registration, "ErrorListener", "{\"status\":\"false\",\"message\":\"Taken\",\"error\":\"e\"}"));
        assertEquals("ab", shown(registration, "ErrorListener", "{\"error\":[\"a\",\"b\"]}"));
        assertEquals("Something went wrong please try again", shown(registration, "ErrorListener", "Bad Gateway"));

        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // Password reset shows the message; adding money joins the error array.
        assertEquals("m", shown(forgot, "ErrorListener", "{\"message\":\"m\",\"error\":\"e\"}"));
        Activity addMoney = Robolectric.buildActivity(AddMoneyActivity.class).setup().get();
        assertEquals("cd", shown(addMoney, "ErrorListener", "{\"error\":[\"c\",\"d\"]}"));

        Object wallet = ControllerManager.getInstance().getUpdateWalletBalance();
        ControllerManager.getInstance().getUpdateWalletBalance().updateBalance();
        // Balance errors show the error field, or a fixed text when only a message is present.
        assertEquals("Low", shown(wallet, "balanceErrorListener", "{\"error\":\"Low\"}"));
        assertEquals("Something Went Wrong", shown(wallet, "balanceErrorListener", "{\"message\":\"m\"}"));
    }

    @Test
    public void smsReceiverHandsOnTheCodeOfBgamesMessagesOnly() {
        List<String> codes = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(intent.getStringExtra("otp"));
            }
        }, new IntentFilter("otp"));

        // The first message yields its six-digit code, the second is broadcast with a null code
        // because it has none, and the one from AD-OTHERS is not broadcast at all.
        AccountTest.receiveSms("AD-BGAMES", "Dear user, your otp is 482913. Do not share it.");
        AccountTest.receiveSms("AD-BGAMES", "Your balance is 500");
        AccountTest.receiveSms("AD-OTHERS", "Your otp is 111111");
        assertEquals(java.util.Arrays.asList("482913", null), codes);

        // With READ_SMS denied, a raw SMS_RECEIVED broadcast is delivered once the main looper
        // idles, yet no code is added.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_SMS);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{AccountTest.smsPdu("AD-BGAMES", "Your otp is 222222")}));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, codes.size());
    }
}
