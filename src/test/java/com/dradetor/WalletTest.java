/*
 * Drives the wallet, history, dashboard, profile and permission screens under Robolectric against
 * the server helpers of AppTestBase, checking both what the screens show and what the server then
 * reports. Each test first calls loggedIn with a starting balance; the later balance checks show
 * it, for example 600 minus a 500 withdrawal reading back as 100. Client-side refusals are
 * asserted right away, while anything that waits on a server reply goes through await. The last
 * test runs its own HttpServer to check CustomJsonArrayRequest directly.
 */
package com.dradetor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.dradetor.Volley.CustomJsonArrayRequest;
import com.dradetor.activity.AddMoneyActivity;
import com.dradetor.activity.DashboardActivity;
import com.dradetor.activity.MoneyRequestHistoryActivity;
import com.dradetor.activity.MyProfileActivity;
import com.dradetor.activity.TransactionDetailsActivity;
import com.dradetor.activity.WithdrawMoneyActivity;
import com.dradetor.activity.WithdrawRequestActivity;
import com.dradetor.controller.ControllerManager;
import com.dradetor.controller.DradeTor;
import com.dradetor.controller.PermissionController;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTestBase {

    /**
     * Reads the text of the view with this id inside a row or screen; it throws if the id is
     * missing or is not a TextView.
     */
    private static String field(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void addingPointsSendsFiveHundredOrMoreAndTheBalanceGrows() throws Exception {
        String token = loggedIn(0);
        AddMoneyActivity activity = Robolectric.buildActivity(AddMoneyActivity.class).setup().get();
        // 499 is refused on the screen with a snackbar, while 500 is accepted further down, so the
        // lower bound is 500 inclusive.
        type(activity, R.id.edt_points, "499");
        click(activity, R.id.btn_addmoney);
        assertEquals("Points must be greater than 500", snackbar(activity));
        type(activity, R.id.edt_points, "");
        click(activity, R.id.btn_addmoney);
        assertEquals("Enter Valid Points", ((EditText) activity.findViewById(R.id.edt_points)).getError().toString());
        // An 11-digit value, past Integer.MAX_VALUE (2147483647), gets the same field error as
        // empty input.
        type(activity, R.id.edt_points, "99999999999");
        click(activity, R.id.btn_addmoney);
        assertEquals("Enter Valid Points", ((EditText) activity.findViewById(R.id.edt_points)).getError().toString());
        // The balance is still 0, which shows that none of the three refusals reached the server.
        assertTrue(call("/points", token).contains("\"balance\":\"0\""));

        type(activity, R.id.edt_points, "500");
        click(activity, R.id.btn_addmoney);

        // The toast text is the server's reply, built as type + " request of " + points + " points
        // approved".
        await(() -> "Deposit request of 500 points approved".equals(toast()));
        assertTrue(call("/points", token).contains("\"balance\":\"500\""));
    }

    @Test
    public void withdrawingPastTheBalanceShowsTheRefusal() throws Exception {
        String token = loggedIn(600);
        WithdrawMoneyActivity activity = Robolectric.buildActivity(WithdrawMoneyActivity.class).setup().get();
        type(activity, R.id.edt_points, "400");
        click(activity, R.id.btn_withdrawmoney);
        assertEquals("Points must be greater than 500", snackbar(activity));
        type(activity, R.id.edt_points, "99999999999");
        click(activity, R.id.btn_withdrawmoney);
        assertEquals("Enter Valid Points", ((EditText) activity.findViewById(R.id.edt_points)).getError().toString());
        // 700 passes the 500 minimum on the screen, but the server refuses it because 700 is more
        // than the balance of 600.
        type(activity, R.id.edt_points, "700");
        click(activity, R.id.btn_withdrawmoney);
        await(() -> "Insufficient wallet balance".equals(toast()));

        type(activity, R.id.edt_points, "500");
        click(activity, R.id.btn_withdrawmoney);

        await(() -> "Withdraw request of 500 points approved".equals(toast()));
        // 600 - 500 = 100.
        assertTrue(call("/points", token).contains("\"balance\":\"100\""));
    }

    @Test
    public void pointRequestsListTheRequestsMade() throws Exception {
        String token = loggedIn(1000);
        // The withdrawal is made straight on the server, so the screen only has to list it.
        call("/points/withdrawRequest", token, "points", "600");
        MoneyRequestHistoryActivity activity = Robolectric.buildActivity(MoneyRequestHistoryActivity.class).setup().get();
        // Index 1 is the second row, so one entry is expected ahead of the withdrawal.
        View withdrawal = row(activity, R.id.recyclerview, 1);

        assertTrue(field(withdrawal, R.id.tv_point_date).startsWith("Date : "));
        assertEquals("600", field(withdrawal, R.id.tv_point));
        assertEquals("Approved", field(withdrawal, R.id.tv_point_approved));
        // "Withdraw approved" and "Approved" are the remark and status the server stores with each
        // request; the screen adds the "Date : " prefix itself.
        assertEquals("Withdraw approved", field(withdrawal, R.id.tv_point_remark));
        assertEquals("Withdraw", field(withdrawal, R.id.tv_point_type));
    }

    @Test
    public void listsOfANewUserSayThereIsNothing() throws Exception {
        // A zero balance means the new user has no entries at all.
        loggedIn(0);
        Activity requests = Robolectric.buildActivity(MoneyRequestHistoryActivity.class).setup().get();
        Activity transactions = Robolectric.buildActivity(TransactionDetailsActivity.class).setup().get();

        // Both screens load asynchronously, so a single await waits until both show their
        // empty-list text.
        await(() -> "No data found".equals(text(requests, R.id.tv_nodata)) && "No transactions found".equals(text(transactions, R.id.tv_nodata)));
    }

    @Test
    public void theDashboardOpensTheWalletScreens() throws Exception {
        loggedIn(0);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        int[] buttons = {R.id.btn_addpoints, R.id.btn_withdrawpoints, R.id.btn_pointrequests, R.id.btn_withdrawrequests};
        Class<?>[] screens = {AddMoneyActivity.class, WithdrawMoneyActivity.class, MoneyRequestHistoryActivity.class, WithdrawRequestActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(dashboard, buttons[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen started by its own click.
            assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }

        Activity withdrawRequests = Robolectric.buildActivity(WithdrawRequestActivity.class).setup().get();
        assertTrue(withdrawRequests.findViewById(R.id.recyclerview).isShown());
    }

    @Test
    public void transactionsListTheCreditsAndDebits() throws Exception {
        String token = loggedIn(1000);
        // Type 1 is the server's "Single Digits" bid, and the server builds the debit's particular
        // as game name, bid type and number.
        call("/bids", token, "game", "1", "type", "1", "session", "OPEN", "choice_number", "7", "amount", "250");
        TransactionDetailsActivity activity = Robolectric.buildActivity(TransactionDetailsActivity.class).setup().get();

        // Row 0 is the 1000 credit from the starting balance, taken when the balance was 0; row 1
        // is the 250 bid debit.
        View credit = row(activity, R.id.recyclerview, 0);
        assertEquals("Credit", field(credit, R.id.tv_trans_type));
        assertEquals("1000", field(credit, R.id.tv_amount));
        assertEquals("0", field(credit, R.id.tv_previous_balance));
        View debit = row(activity, R.id.recyclerview, 1);
        assertEquals("Debit", field(debit, R.id.tv_trans_type));
        assertEquals("250", field(debit, R.id.tv_amount));
        assertEquals("Kalyan Morning Single Digits 7", field(debit, R.id.tv_particular));
    }

    private static AlertDialog openCard(Activity activity, int card) throws InterruptedException {
        // Clearing the latest dialog stops a dialog from an earlier call from satisfying the
        // check.
        ShadowDialog.reset();
        // The click sits inside the polled condition, so it is repeated on each poll until a
        // dialog has opened.
        await(() -> {
            click(activity, card);
            return ShadowDialog.getLatestDialog() != null;
        });
        return latestDialog();
    }

    /**
     * Sets the text directly on the dialog's field rather than going through the activity.
     */
    private static void fill(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void theProfileDialogsShowSaveAndCheckTheDetails() throws Exception {
        String token = loggedIn(0);
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        AlertDialog personal = openCard(activity, R.id.card_address);
        // The dialog is pre-filled with the full name the logged-in user was registered with.
        assertEquals("Test Player", ((EditText) personal.findViewById(R.id.edt_fullname)).getText().toString());
        fill(personal, R.id.edt_address, "12 Main Road");
        fill(personal, R.id.edt_pincode, "411001");
        // City is left empty, so the save is refused with a field error and the dialog stays open.
        personal.findViewById(R.id.btn_add_personaldetails).performClick();
        assertEquals("Enter City", ((EditText) personal.findViewById(R.id.edt_city)).getError().toString());
        assertTrue(personal.isShowing());
        fill(personal, R.id.edt_city, "Pune");
        personal.findViewById(R.id.btn_add_personaldetails).performClick();
        await(() -> "Profile updated successfully".equals(toast()));

        AlertDialog bank = openCard(activity, R.id.card_bankdetail);
        fill(bank, R.id.edt_acno, "123456789");
        fill(bank, R.id.edt_bankname, "State Bank");
        fill(bank, R.id.edt_ifsc, "SBIN0001234");
        fill(bank, R.id.edt_name, "T Player");
        bank.findViewById(R.id.btn_addbank).performClick();
        await(() -> "Bank details updated successfully".equals(toast()));
        // The bank details are checked on the server as well as in the toast.
        assertTrue(call("/profile", token).contains("\"Account_holder_name\":\"T Player\""));

        // A fresh activity reloads the details, so the saved city and IFSC must come back from
        // storage rather than from the dialogs already open.
        MyProfileActivity again = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        assertEquals("Pune", ((EditText) openCard(again, R.id.card_address).findViewById(R.id.edt_city)).getText().toString());
        assertEquals("SBIN0001234", ((EditText) openCard(again, R.id.card_bankdetail).findViewById(R.id.edt_ifsc)).getText().toString());
    }

    @Test
    public void updateBalanceFetchesAndStoresTheBalanceAndSaysWhenOffline() throws Exception {
        loggedIn(800);
        // Resetting the stored balance to "0" shows that the 800 awaited below was fetched from
        // the server.
        ControllerManager.getInstance().getSpManager().setWalletbalance("0");
        ControllerManager.getInstance().getUpdateWalletBalance().updateBalance();
        await(() -> "800".equals(ControllerManager.getInstance().getSpManager().getWalletbalance()));

        Application app = RuntimeEnvironment.getApplication();
        // With no active network, updateBalance shows its toast during the call itself, so the
        // check below needs no await.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ControllerManager.getInstance().getUpdateWalletBalance().updateBalance();
        // The text must match exactly, including the trailing space.
        assertEquals("Check Netwok Connection ", toast());
    }

    @Test
    public void permissionControllerNamesChecksAndRequestsPermissions() {
        PermissionController permissions = PermissionController.getInstance();
        // Codes 1 to 6 map to permissions; 0 and 7 lie outside that range and give empty names.
        String[] names = {"", "android.permission.READ_CONTACTS", "android.permission.GET_ACCOUNTS", "android.permission.RECEIVE_SMS",
                "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS", "android.permission.CALL_PHONE", ""};
        for (int code = 0; code < names.length; code++) {
            assertEquals(names[code], permissions.getPermissionName(code));
        }
        Activity activity = Robolectric.buildActivity(WithdrawRequestActivity.class).setup().get();
        // Codes 3 (RECEIVE_SMS) and 5 (READ_SMS) are both still denied at this point.
        assertFalse(permissions.checkMultiplePermission(activity, new int[]{3, 5}));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        assertTrue(permissions.checkPermission(activity, 3));
        // With only RECEIVE_SMS granted the combined check still fails, so every listed permission
        // must be granted.
        assertFalse(permissions.checkMultiplePermission(activity, new int[]{3, 5}));

        permissions.requestMultiplePermissions(activity, new int[]{4, 6});
        // The request uses code 100, and CALL_PHONE (code 6) comes second, so the permissions are
        // requested in array order.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.permission.CALL_PHONE", shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);

        permissions.showPermissionSnackBar(activity, activity.findViewById(R.id.recyclerview));
        assertEquals("Allow Permission for better performance ", snackbar(activity));
        // The snackbar's action button is expected to open this app's details page in system
        // settings.
        activity.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void customJsonArrayRequestSendsItsHeadersAndFormAndHandsOnTheArray() throws Exception {
        AtomicReference<String> key = new AtomicReference<>();
        AtomicReference<String> form = new AtomicReference<>();
        // Port 0 binds a free port; the handler records the X-Key header and the method and body
        // of the latest request.
        HttpServer list = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        list.createContext("/list", exchange -> {
            key.set(exchange.getRequestHeaders().getFirst("X-Key"));
            form.set(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "[\"a\",\"b\"]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        list.start();
        AtomicReference<JSONArray> answer = new AtomicReference<>();
        try {
            String url = "http://127.0.0.1:" + list.getAddress().getPort() + "/list";
            DradeTor.getInstance().addToRequestQueue(new CustomJsonArrayRequest(url, Collections.singletonMap("X-Key", "k1"),
                    (Response.Listener<JSONArray>) answer::set, error -> { }), "list");
            await(() -> answer.get() != null);
            assertEquals("k1", key.get());
            assertEquals("b", answer.get().getString(1));

            // Clearing answer makes the next await wait for the second response rather than the
            // first.
            answer.set(null);
            DradeTor.getInstance().addToRequestQueue(new CustomJsonArrayRequest(url, Collections.singletonMap("X-Key", "k2"),
                    (Response.Listener<JSONArray>) answer::set, error -> { }, Collections.singletonMap("game", "Main Day")), "list");
            await(() -> answer.get() != null);
        } finally {
            // Stopping in finally frees the port even when an assertion or await fails.
            list.stop(0);
        }
        // form holds the second request only; the extra map turns it into a POST whose body
        // encodes the space as %20.
        assertEquals("POST game=Main%20Day", form.get());
    }
}
