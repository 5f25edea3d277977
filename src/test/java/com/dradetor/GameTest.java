/*
 * Robolectric tests that walk the game screens against the server: the dashboard balance, drawer
 * and game list, the bid menu, placing bids, bid history, the rate, help and about pages, and the
 * redirect to login after an idle gap. Each test starts with loggedIn and a starting balance, then
 * drives activities through the AppTestBase helpers. playBid and chooseSession are package-level
 * so RulesTest can reuse them.
 */
package com.dradetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradetor.activity.AboutUsActivity;
import com.dradetor.activity.BidDetailsActivity;
import com.dradetor.activity.BidHistoryActivity;
import com.dradetor.activity.DashboardActivity;
import com.dradetor.activity.HelpActivity;
import com.dradetor.activity.LoginActivity;
import com.dradetor.activity.MyProfileActivity;
import com.dradetor.activity.PlayBidActivity;
import com.dradetor.activity.RateActivity;
import com.dradetor.activity.TransactionDetailsActivity;
import com.dradetor.controller.ControllerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameTest extends AppTestBase {

    /**
     * Pops the next intent recorded by the activity's shadow and returns its target class, so
     * repeated calls check starts in the order they happened.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void dashboardShowsTheBalanceAndItsDrawerOpensEachScreen() throws Exception {
        loggedIn(1500);
        // The stored balance is zeroed so the wait below can only end once the dashboard shows the
        // 1500 given to loggedIn.
        ControllerManager.getInstance().getSpManager().setWalletbalance("0");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        // The balance arrives later, so it is polled, and the view is null-checked first because
        // it may not exist yet.
        await(() -> dashboard.findViewById(R.id.tv_wallet_balance) != null && text(dashboard, R.id.tv_wallet_balance).equals(dashboard.getString(R.string.Rs) + "1500"));
        Class<?>[] screens = {RateActivity.class, BidHistoryActivity.class, TransactionDetailsActivity.class, MyProfileActivity.class, HelpActivity.class, AboutUsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            row(dashboard, R.id.recycle_drawer, i).performClick();
            assertEquals(screens[i].getName(), nextStarted(dashboard));
        }
        // Row 6 is logout: it needs the confirm dialog, then opens login and finishes the
        // dashboard.
        row(dashboard, R.id.recycle_drawer, 6).performClick();
        confirm();
        assertEquals(LoginActivity.class.getName(), nextStarted(dashboard));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void backWithTheDrawerClosedAsksToExit() throws Exception {
        loggedIn(0);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // With the drawer closed, back shows an exit question instead of closing the screen.
        dashboard.onBackPressed();

        assertTrue(latestDialog().isShowing());
        assertEquals("Do you want to exit?", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theGameListComesFromTheServerAndOpensTheBidMenu() throws Exception {
        loggedIn(0);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Row 1 of the server's list is the game with id "2".
        View card = row(dashboard, R.id.recycler_games, 1);

        assertEquals("Milan Day", ((TextView) card.findViewById(R.id.tv_game_name)).getText().toString());
        assertEquals("Open-Bids 03:00 PM | Close-Bids 05:00 PM", ((TextView) card.findViewById(R.id.tv_game_time)).getText().toString());
        assertEquals("***-*", ((TextView) card.findViewById(R.id.tv_resultnumber)).getText().toString());
        assertEquals("Running Today", ((TextView) card.findViewById(R.id.tv_gamestatus)).getText().toString());
        // The click must land on the card view, and the intent must carry the game's id and name.
        card.findViewById(R.id.card_dashlist_adpt).performClick();
        Intent bidMenu = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BidDetailsActivity.class.getName(), bidMenu.getComponent().getClassName());
        assertEquals("2", bidMenu.getStringExtra("game_id"));
        assertEquals("Milan Day", bidMenu.getStringExtra("game_name"));
    }

    @Test
    public void theBidMenuOpensEachBidType() throws Exception {
        loggedIn(0);
        Intent game = new Intent().putExtra("game_id", "1").putExtra("game_name", "Kalyan Morning");
        BidDetailsActivity menu = Robolectric.buildActivity(BidDetailsActivity.class, game).setup().get();
        // The three arrays run in parallel: image i opens PlayBidActivity with type id i+1 and the
        // i-th name, so iv_doublepana gives "4" and "Double Panna".
        int[] images = {R.id.iv_singledigits, R.id.iv_jodidigits, R.id.iv_singlpanna, R.id.iv_doublepana, R.id.iv_tripplepana};
        String[] types = {"Single Digits", "Jodi Digits", "Single Panna", "Double Panna", "Tripple Panna"};
        String[] ids = {"1", "2", "3", "4", "5"};
        for (int i = 0; i < images.length; i++) {
            click(menu, images[i]);
            Intent play = shadowOf(menu).getNextStartedActivity();
            assertEquals(PlayBidActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(ids[i], play.getStringExtra("type_id"));
            assertEquals(types[i], play.getStringExtra("type"));
            assertEquals("1", play.getStringExtra("game_id"));
        }
        // The menu takes the game name it received as its title.
        assertEquals("Kalyan Morning", menu.getTitle().toString());
    }

    /**
     * The first child of mBaseFrameContainer is the page, and the page's first child must be a
     * TextView or the cast fails.
     */
    private static String content(Activity activity) {
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mBaseFrameContainer)).getChildAt(0);
        return ((TextView) page.getChildAt(0)).getText().toString();
    }

    /**
     * Game id and name are fixed, so every bid placed through this is for game "1", which is why
     * bid history shows that name.
     */
    static PlayBidActivity playBid(String typeId, String type) {
        Intent intent = new Intent().putExtra("type_id", typeId).putExtra("type", type).putExtra("game_id", "1").putExtra("game_name", "Kalyan Morning");
        return Robolectric.buildActivity(PlayBidActivity.class, intent).setup().get();
    }

    /**
     * The click opens a list dialog, performItemClick selects the given position, and confirm
     * closes it; position 1 gives "CLOSE" below.
     */
    static void chooseSession(PlayBidActivity activity, int item) {
        click(activity, R.id.card_type);
        latestDialog().getListView().performItemClick(null, item, item);
        confirm();
    }

    @Test
    public void aGoodBidIsSavedTheBalanceRefreshedAndTheFieldsCleared() throws Exception {
        loggedIn(1000);
        PlayBidActivity activity = playBid("3", "Single Panna");
        // A session is chosen first because a bid without one is refused with a toast (see
        // RulesTest).
        chooseSession(activity, 1);
        assertEquals("CLOSE", text(activity, R.id.tv_session));
        type(activity, R.id.autocomplete, "128");
        type(activity, R.id.edt_platbid_points, "150");
        click(activity, R.id.btn_playbid);

        // 1000 minus the 150 points bid leaves 850; waiting on the stored balance shows the bid
        // was accepted and the wallet refreshed.
        await(() -> "850".equals(ControllerManager.getInstance().getSpManager().getWalletbalance()));
        assertEquals("Bid saved successfully.", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        assertEquals("", text(activity, R.id.autocomplete));
        assertEquals("", text(activity, R.id.edt_platbid_points));
    }

    @Test
    public void bidHistoryListsTheBidsPlacedIncludingAnOpenClosePair() throws Exception {
        loggedIn(1000);
        // Half Sangam uses separate open-digit and close-pana fields instead of the digits box.
        PlayBidActivity halfSangam = playBid("6", "Half Sangam");
        type(halfSangam, R.id.edt_opendigit, "5");
        type(halfSangam, R.id.edt_closepana, "123");
        type(halfSangam, R.id.edt_platbid_points, "100");
        click(halfSangam, R.id.btn_playbid);
        await(() -> "900".equals(ControllerManager.getInstance().getSpManager().getWalletbalance()));

        BidHistoryActivity history = Robolectric.buildActivity(BidHistoryActivity.class).setup().get();
        // The bid just placed is row 0, and its number joins open digit and close pana with a
        // dash: 5 and 123 give "5-123".
        View bid = row(history, R.id.recyclerview, 0);
        assertEquals("5-123", ((TextView) bid.findViewById(R.id.tv_bidno)).getText().toString());
        assertEquals("Half Sangam", ((TextView) bid.findViewById(R.id.tv_bidtype)).getText().toString());
        assertEquals("Kalyan Morning", ((TextView) bid.findViewById(R.id.tv_bidname)).getText().toString());
        assertEquals("100", ((TextView) bid.findViewById(R.id.tv_bidpoints)).getText().toString());
    }

    @Test
    public void bidHistoryOfANewUserSaysNoHistoryFound() throws Exception {
        loggedIn(0);
        BidHistoryActivity history = Robolectric.buildActivity(BidHistoryActivity.class).setup().get();

        // The empty-state text only appears once the history request has answered.
        await(() -> "No history found".equals(text(history, R.id.tv_nodata)));
    }

    @Test
    public void rateChartHelpAndAboutShowTheirContentAndTheBalance() throws Exception {
        loggedIn(700);
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        assertEquals(5, ((RecyclerView) rate.findViewById(R.id.recycler_rate)).getAdapter().getItemCount());
        View tripple = row(rate, R.id.recycler_rate, 4);
        assertEquals("Tripple Pana", ((TextView) tripple.findViewById(R.id.tv_commition_operator)).getText().toString());
        // Row 4 holds the triple pana rate, whose text must end with the payout for 10 points.
        assertTrue(((TextView) tripple.findViewById(R.id.tv_commition_rate)).getText().toString().endsWith("10  Ka  " + rate.getString(R.string.Rs) + "4500"));
        // The balance view appears later, so its presence is awaited before reading the 700 passed
        // to loggedIn.
        await(() -> rate.findViewById(R.id.tv_wallet_balance) != null);
        assertEquals(rate.getString(R.string.Rs) + "700", text(rate, R.id.tv_wallet_balance));

        assertTrue(content(Robolectric.buildActivity(HelpActivity.class).setup().get()).startsWith("How to play"));
        assertTrue(content(Robolectric.buildActivity(AboutUsActivity.class).setup().get()).startsWith("About Us"));
    }

    @Test
    public void aScreenStartedMoreThanTwentyMinutesAfterTheLastStopOpensLogin() throws Exception {
        loggedIn(0);
        // 21 × 60 × 1000 = 1,260,000 ms ago, in the MM/dd/yyyy HH:mm:ss form that dateDifference
        // compares, one minute past the 20 minute limit.
        String stopped = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 21 * 60 * 1000));
        ControllerManager.getInstance().getSpManager().setLogoutTime(stopped);
        BidDetailsActivity activity = Robolectric.buildActivity(BidDetailsActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());

        // Saved so finally can put the port back for later tests.
        String port = System.getProperty("stub.server.port");
        // Port 0 binds any free port; nothing is accepted or answered on it, so requests sent
        // there get no reply.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("stub.server.port", String.valueOf(silent.getLocalPort()));
            ActivityController<TransactionDetailsActivity> transactions = Robolectric.buildActivity(TransactionDetailsActivity.class).setup();
            Dialog spinner = ShadowDialog.getLatestDialog();
            assertTrue(transactions.get().isFinishing());
            // Destroying the screen while its request is unanswered must also dismiss the spinner
            // it showed.
            transactions.destroy();
            assertFalse(spinner.isShowing());
        } finally {
            System.setProperty("stub.server.port", port);
        }
    }
}
