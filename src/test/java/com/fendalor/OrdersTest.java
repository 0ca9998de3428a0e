/*
 * Tests the Orders list, ViewOrders, TrackOrders and WalletStatement against orders placed
 * directly on the test server through call(), not through the UI. The id field keeps the logged-in
 * user across order() calls in one test, so several orders share one account. JUnit makes a fresh
 * instance per test, so id starts null in each. server.moveOn advances an order one status step,
 * which lets tests reach Packed and later tracking steps.
 */
package com.fendalor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendalor.app.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders with cancel, view and track, one order's details, tracking, the wallet statement. */
public class OrdersTest extends ShopTest {

    /**
     * Set either by the first order() call or, in the wallet test, before it, so a referral credit
     * lands on the account that orders.
     */
    private String id;

    /** Places a cash order of three tomatoes, and returns its number. */
    private String order(String wallet) throws Exception {
        // Logs in only on the first call; each call still adds a new address and a new cart line.
        if (id == null) id = logIn("Asha", "9876543210");
        String address = call("addAddress.php", "user_id=" + id + "&user_name=Asha&user_contact=9876543210&user_add=1 MG Road&landmark=Temple&pin_code=411001").getString("add_id");
        call("addToCart.php", "user_id=" + id + "&product_id=1&qty=3");
        // Items of 120 plus delivery of 30 make the 150 shown in the order details. wallet is
        // "true" or "false", and "true" spends the balance.
        call("make_payment.php", "user_id=" + id + "&address_id=" + address + "&deliveryamount=30&total=120&coupon_code=&type=cash&wallet=" + wallet);
        // The newest order is last in server.orders.
        return server.orders.get(server.orders.size() - 1).number;
    }

    private RecyclerView orders(Orders screen, int count) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The list loads asynchronously, so this polls until the adapter holds exactly count rows.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    private String status(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void ordersListCancelAndView() throws Exception {
        String number = order("false");
        // Clearing the cached balance makes Orders fetch it; a user with no credit must then show
        // and store 0.
        new SessionManager(app).setWalletAmt(null);
        Orders screen = start(Orders.class);
        RecyclerView list = orders(screen, 1);
        assertEquals("\u20B9 0", text(screen, R.id.txtWalletAmt));
        assertEquals("0", new SessionManager(app).sessionWalletAmt());
        assertEquals("Status : Ordered", status(list, 0));

        click(row(list, 0), "Cancel Order");
        // Cancel asks for confirmation, and the result comes back in a second dialog.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Order " + number + " cancelled", message(waitForDialog()));
        // A fresh Orders reloads from the server and shows the new status.
        assertEquals("Status : Cancelled", status(orders(start(Orders.class), 1), 0));

        // The original list is reused, so its row must already offer View after the cancel without
        // a reload.
        click(row(list, 0), "View");
        ViewOrders details = (ViewOrders) follow(nextScreen());
        assertEquals("Order Number : " + number, text(details, R.id.order_number));
        assertEquals("Address : 1 MG Road Temple", text(details, R.id.address));
        // 120 plus 30 delivery.
        assertEquals("\u20B9150", text(details, R.id.final_total));
        RecyclerView lines = details.findViewById(R.id.recycler_view);
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals("Qty: 3", ((TextView) row(lines, 0).findViewById(R.id.qty)).getText().toString());
    }

    @Test
    public void rowReusedForAnOrderNotCancelledShowsItsAction() throws Exception {
        order("false");
        call("cancelOrder.php", "order_id=" + server.orders.get(0).id);
        order("false");
        RecyclerView list = orders(start(Orders.class), 2);
        // The server's row order is not assumed, so the cancelled order's position is looked up.
        // Its holder is then rebound with the other order, whose action must be visible and read
        // Cancel Order.
        int cancelled = status(list, 0).endsWith("Cancelled") ? 0 : 1;
        RecyclerView.ViewHolder reused = list.findViewHolderForAdapterPosition(cancelled);
        list.getAdapter().bindViewHolder(reused, 1 - cancelled);
        TextView action = reused.itemView.findViewById(R.id.bt_track);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals("Cancel Order", action.getText().toString());
    }

    @Test
    public void ordersCancelAndTrackCloseTheirDialogWhenServerAnswersAnErrorOrIsGone() throws Exception {
        String number = order("false");
        RecyclerView list = orders(start(Orders.class), 1);
        // The failure is set after the list has loaded, so only the cancel request fails.
        serverFails(500);
        click(row(list, 0), "Cancel Order");
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitForLoadingToClose();
        // Each pass loads Orders and TrackOrders under a failing server, first with an error
        // answer (500) and then with no answer (0).
        for (int status : new int[]{500, 0}) {
            serverFails(status);
            start(Orders.class);
            start(TrackOrders.class, new Intent(app, TrackOrders.class).putExtra("EXTRA_ORDER_NUMBER", number));
            waitForLoadingToClose();
        }
    }

    @Test
    public void orderThatMovedOnIsTrackedAndCannotBeCancelled() throws Exception {
        String number = order("false");
        RecyclerView list = orders(start(Orders.class), 1);
        // The order moves on after the list has loaded, so the row still offers Cancel Order while
        // the server refuses it.
        server.moveOn(number);
        click(row(list, 0), "Cancel Order");
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Only an order that is not yet packed can be cancelled", waitForToast());

        // A reload shows Packed, and the row's action becomes Track Order, which passes the number
        // on.
        RecyclerView moved = orders(start(Orders.class), 1);
        assertEquals("Status : Packed", status(moved, 0));
        click(row(moved, 0), "Track Order");
        assertEquals(number, nextScreen().getStringExtra("EXTRA_ORDER_NUMBER"));
    }

    @Test
    public void trackShowsEachStepReachedAndUnknownNumberShowsNoOrder() throws Exception {
        String number = order("false");
        server.moveOn(number);
        // Two moves after ordering reach the third step, so date_three shows and date_four stays
        // hidden.
        server.moveOn(number);
        TrackOrders track = start(TrackOrders.class, new Intent(app, TrackOrders.class).putExtra("EXTRA_ORDER_NUMBER", number));
        waitFor(() -> track.findViewById(R.id.date_three).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, track.findViewById(R.id.date_four).getVisibility());
        assertTrue(text(track, R.id.date_one).startsWith("20"));

        // An unknown number hides the order details and shows the no-order view.
        type(track, R.id.edit_text, "ORD9999");
        click(track, "Track");
        waitFor(() -> track.findViewById(R.id.no_order).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, track.findViewById(R.id.relative_main).getVisibility());
    }

    @Test
    public void blankOrderNumberIsRefusedAndTrackingNeedsLogin() throws Exception {
        // Without a login, TrackOrders sends the user to Login and finishes.
        TrackOrders guest = start(TrackOrders.class);
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guest.isFinishing());

        logIn("Asha", "9876543210");
        TrackOrders track = start(TrackOrders.class);
        // Spaces alone count as blank: the field shows an error and no loading dialog is left
        // showing.
        type(track, R.id.edit_text, "   ");
        click(track, "Track");
        assertEquals(app.getString(R.string.invalid_order_number), track.<EditText>findViewById(R.id.edit_text).getError().toString());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void walletStatementLeftBeforeItsHistoryArrivesClosesItsDialog() throws Exception {
        logIn("Asha", "9876543210");
        new SessionManager(app).setWalletAmt(null);
        // The stand-in answers no call while the test holds it, so the history is still on its way.
        synchronized (server) {
            // setup() runs create, start and resume, so the history request is sent and its
            // loading dialog shown. Destroying the screen before the reply must dismiss that
            // dialog.
            ActivityController<WalletStatement> wallet = Robolectric.buildActivity(WalletStatement.class).setup();
            wallet.pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Once the lock is released the reply still arrives, and its zero balance is stored.
        waitFor(() -> "0".equals(new SessionManager(app).sessionWalletAmt()));
    }

    @Test
    public void walletStatementShowsReferralCreditAndOrderDebit() throws Exception {
        id = logIn("Asha", "9876543210");
        // Ravi signs up with Asha's code, crediting her 50. The order with wallet "true" then
        // spends it, leaving 0 and two rows.
        signUp("Ravi", "9123456780", "FEN1001");
        String number = order("true");
        WalletStatement wallet = start(WalletStatement.class);
        RecyclerView list = wallet.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("\u20B9 0", text(wallet, R.id.tvBalance));
        // Rows are newest first: the order debit is at 0 and Ravi's credit at 1.
        View debit = row(list, 0);
        assertEquals("\u20B9 50", ((TextView) debit.findViewById(R.id.amount)).getText().toString());
        assertEquals("debit", ((TextView) debit.findViewById(R.id.status)).getText().toString());
        assertEquals("Order: " + number, ((TextView) debit.findViewById(R.id.order_number)).getText().toString());
        View credit = row(list, 1);
        assertEquals("credit", ((TextView) credit.findViewById(R.id.status)).getText().toString());
        assertEquals("From: Ravi", ((TextView) credit.findViewById(R.id.tv_from)).getText().toString());
    }
}
