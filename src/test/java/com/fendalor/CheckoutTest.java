/*
 * Tests for the cart, checkout and payment, run against the test shop server. cart() logs in,
 * seeds the server cart with product and quantity pairs and waits for CartTabs to settle.
 * checkout() and withAddress() build on it to reach PlaceOrder, and payDialog drives the payment
 * dialog. The id and address fields carry the logged-in user and the saved address id into later
 * server calls and assertions. Results are checked on screens, dialogs, toasts, next intents, the
 * local DatabaseHelper cart and server.orders.
 */
package com.fendalor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart, checkout with address, coupon and wallet, and online payment. */
public class CheckoutTest extends ShopTest {

    /**
     * Set by cart(). Every later call(...) for this user depends on it, so cart() must run first.
     */
    private String id;

    private CartTabs cart(String... productQty) throws Exception {
        id = logIn("Asha", "9876543210");
        // Arguments come in pairs of product id and quantity. ("1","3","4","1") adds three of
        // product 1 and one of product 4; an odd count would read past the end of the array.
        for (int i = 0; i < productQty.length; i += 2) {
            call("addToCart.php", "user_id=" + id + "&product_id=" + productQty[i] + "&qty=" + productQty[i + 1]);
        }
        CartTabs cart = start(CartTabs.class);
        // Waits until either tab count is nonzero, or until the not-found text shows for an empty
        // cart.
        waitFor(() -> !text(cart, R.id.tv_count_veg).equals("0") || !text(cart, R.id.tv_count_grocery).equals("0")
                || cart.findViewById(R.id.tv_not_found).getVisibility() == View.VISIBLE);
        return cart;
    }

    /** The cart with tomatoes and rice, checked out to PlaceOrder. */
    private PlaceOrder checkout() throws Exception {
        CartTabs cart = cart("1", "3", "4", "1");
        click(cart, "Checkout");
        return (PlaceOrder) follow(nextScreen());
    }

    private Dialog payDialog(PlaceOrder order, String type, boolean wallet) {
        click(order, "Place Order");
        Dialog pay = ShadowDialog.getLatestDialog();
        // A null type leaves the payment type unchosen, which tests the "Please Select Payment
        // Type" toast. wallet ticks "Pay from wallet" before Pay.
        if (type != null) click(pay.getWindow().getDecorView(), type);
        if (wallet) click(pay.getWindow().getDecorView(), "Pay from wallet");
        click(pay.getWindow().getDecorView(), "Pay");
        return pay;
    }

    @Test
    public void cartShowsTabsCountsBannerAndChecksOutWithTotals() throws Exception {
        CartTabs cart = cart("1", "3", "4", "1");
        assertEquals("1", text(cart, R.id.tv_count_veg));
        assertEquals("1", text(cart, R.id.tv_count_grocery));
        assertEquals("Order above \u20B9 200 to avail Free Delivery", text(cart, R.id.txtMinAmt));
        click(cart, "Groceries");
        assertEquals(View.VISIBLE, cart.findViewById(R.id.recycler_view_groceries).getVisibility());
        assertEquals("Order above \u20B9 500 to avail Free Delivery", text(cart, R.id.txtMinAmt));

        click(cart, "Checkout");
        Intent placeOrder = nextScreen();
        assertEquals(PlaceOrder.class.getName(), placeOrder.getComponent().getClassName());
        // The item total is 570 and the service charge 60, so the grand total is 570 + 60 = 630.
        // The banner minimum depends on the tab: 200 for vegetables, 500 for groceries.
        assertEquals("570", placeOrder.getStringExtra("sTotal"));
        assertEquals("60", placeOrder.getStringExtra("sServiceCharge"));
        assertEquals("630", placeOrder.getStringExtra("sGrandTotal"));
        try (DatabaseHelper db = new DatabaseHelper(app)) {
            // The local revised cart must hold both lines the server accepted; try-with-resources
            // closes the helper.
            assertEquals(2, db.getRevisedCart().size());
        }
    }

    @Test
    public void cartErrorStaysAndCutStockAsksThenGoesOn() throws Exception {
        CartTabs soldOut = cart("8", "1");
        click(soldOut, "Checkout");
        // Gulal (product 8) is sold out. The error dialog stays, and no next screen starts.
        assertEquals("Gulal is out of stock", message(waitForDialog()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Five onions are asked for, but the server has two left. Accepting the dialog continues
        // to PlaceOrder with a total of 70.
        call("addToCart.php", "user_id=" + id + "&product_id=3&qty=5");
        CartTabs cut = start(CartTabs.class);
        waitFor(() -> text(cut, R.id.tv_count_veg).equals("1"));
        click(cut, "Checkout");
        Dialog dialog = waitForDialog();
        assertEquals("Onion has only 2 left", message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent placeOrder = nextScreen();
        assertEquals("70", placeOrder.getStringExtra("sTotal"));
    }

    @Test
    public void emptyCartShowsEmptyTextsAndAsksForProducts() throws Exception {
        CartTabs cart = cart();
        // An empty cart hides the checkout button. Calling the handler directly, with a null view,
        // must still show the prompt.
        assertEquals(View.GONE, cart.findViewById(R.id.bt_check).getVisibility());
        click(cart, "Groceries");
        assertEquals(View.VISIBLE, cart.findViewById(R.id.tv_not_found_groce).getVisibility());
        cart.onClickProceedCheckOut(null);
        assertEquals("Please add product to proceed", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void cashOrderNeedsAddressAndTypeThenUsesWalletAndOpensOrders() throws Exception {
        PlaceOrder order = checkout();
        signUp("Ravi", "9123456780", "FEN1001");
        // Waits until PlaceOrder shows that no saved address was found.
        waitFor(() -> order.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
        click(order, "Place Order");
        assertEquals("Please Select Address", ShadowToast.getTextOfLatestToast());

        click(order, "No address found. Tap here to add one.");
        Dialog form = ShadowDialog.getLatestDialog();
        click(form.getWindow().getDecorView(), "Add");
        // The form checks empty fields first, then rejects the five-digit mobile "98765", then
        // accepts ten digits.
        assertEquals("All Fields Required", ShadowToast.getTextOfLatestToast());
        ((android.widget.TextView) form.findViewById(R.id.et_name)).setText("Asha");
        ((android.widget.TextView) form.findViewById(R.id.et_mobile)).setText("98765");
        ((android.widget.TextView) form.findViewById(R.id.et_address)).setText("1 MG Road");
        ((android.widget.TextView) form.findViewById(R.id.et_pin_code)).setText("411001");
        click(form.getWindow().getDecorView(), "Add");
        assertEquals("Please enter a valid number", ShadowToast.getTextOfLatestToast());
        ((android.widget.TextView) form.findViewById(R.id.et_mobile)).setText("9876543210");
        click(form.getWindow().getDecorView(), "Add");
        press(waitForDialog(), DialogInterface.BUTTON_POSITIVE);

        payDialog(order, null, false);
        assertEquals("Please Select Payment Type", ShadowToast.getTextOfLatestToast());
        // A cash order paid from the wallet gets ORD1001. Afterwards the screen finishes, opens
        // Orders and the local cart is empty.
        payDialog(order, "Cash", true);
        Dialog done = waitForDialog();
        assertEquals("Order ORD1001 placed successfully", message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Orders.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(order.isFinishing());
        try (DatabaseHelper db = new DatabaseHelper(app)) {
            assertTrue(db.getAllCart().isEmpty());
        }
        JSONObject placed = call("showUserOrder.php", "userId=" + id);
        // The server records a final total of 630 and leaves the user's wallet at "0".
        assertEquals("630", placed.getJSONArray("result").getJSONObject(0).getString("final_total"));
        assertEquals("0", placed.getString("wallet_amount"));
    }

    @Test
    public void couponIsRefusedAppliedAndRemovedAndInfoShowsTooltip() throws Exception {
        PlaceOrder order = withAddress();
        type(order, R.id.et_coupon, "NOPE");
        order.findViewById(R.id.iv_apply).performClick();
        // An unknown coupon is refused, and an empty coupon string is then passed on to
        // UPIOptions.
        assertEquals("Invalid coupon or order below its minimum", message(waitForDialog()));
        payDialog(order, "UPI", false);
        assertEquals("", nextScreen().getStringExtra("EXTRA_Coupon"));

        type(order, R.id.et_coupon, "SAVE10");
        order.findViewById(R.id.iv_apply).performClick();
        press(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
        // SAVE10 takes 10% of the 570 item total, so the discount is 57 and the final total is 630
        // − 57, shown as "₹573.0".
        waitFor(() -> text(order, R.id.coupon_discount).equals("\u20B957"));
        assertEquals("\u20B9573.0", text(order, R.id.final_total));
        assertEquals(View.VISIBLE, order.findViewById(R.id.iv_un_apply).getVisibility());
        payDialog(order, "UPI", false);
        assertEquals("SAVE10", nextScreen().getStringExtra("EXTRA_Coupon"));

        // Removing the coupon resets the discount to ₹0 and the final total to ₹630, and the
        // coupon extra becomes empty again.
        order.findViewById(R.id.iv_un_apply).performClick();
        assertEquals("\u20B90", text(order, R.id.coupon_discount));
        assertEquals("\u20B9630", text(order, R.id.final_total));
        payDialog(order, "UPI", false);
        assertEquals("", nextScreen().getStringExtra("EXTRA_Coupon"));

        click(order, "Info");
        android.widget.PopupWindow tooltip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        // Info opens a popup whose text must mention the delivery charge for small orders.
        assertTrue(((android.widget.TextView) tooltip.getContentView()).getText().toString().contains("delivery for orders under"));
    }

    @Test
    public void editedAddressIsSavedForItsOwner() throws Exception {
        PlaceOrder order = checkout();
        call("addAddress.php", "user_id=" + id + "&user_name=Asha&user_contact=9876543210&user_add=1 MG Road&landmark=&pin_code=411001");
        // The address is added straight on the server, so a new PlaceOrder started with the same
        // intent must load it.
        PlaceOrder fresh = start(PlaceOrder.class, order.getIntent());
        android.support.v7.widget.RecyclerView list = fresh.findViewById(R.id.address_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.bt_edit).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((android.widget.TextView) form.findViewById(R.id.et_pin_code)).setText("411002");
        // Each Update must reach the server: first the pin code, then the landmark.
        // notifyDataSetChanged rebinds the row so that the landmark shows.
        click(form.getWindow().getDecorView(), "Update");
        assertEquals("Address updated", waitForToast());
        assertEquals("411002", call("getAddress.php", "user_id=" + id).getJSONArray("result").getJSONObject(0).getString("pincode"));

        row(list, 0).findViewById(R.id.bt_edit).performClick();
        form = ShadowDialog.getLatestDialog();
        ((android.widget.TextView) form.findViewById(R.id.et_landmark)).setText("Temple");
        click(form.getWindow().getDecorView(), "Update");
        assertEquals("Address updated", waitForToast());
        assertEquals("Temple", call("getAddress.php", "user_id=" + id).getJSONArray("result").getJSONObject(0).getString("landmark"));
        list.getAdapter().notifyDataSetChanged();
        android.widget.TextView landmark = row(list, 0).findViewById(R.id.tv_landmark);
        assertEquals(View.VISIBLE, landmark.getVisibility());
        assertEquals("Temple", landmark.getText().toString());
        assertEquals("411002", ((android.widget.TextView) row(list, 0).findViewById(R.id.tv_pin)).getText().toString());
    }

    @Test
    public void rowReusedForAddressWithLandmarkShowsIt() throws Exception {
        PlaceOrder order = withAddress();
        call("addAddress.php", "user_id=" + id + "&user_name=Asha&user_contact=9876543210&user_add=2 MG Road&landmark=Temple&pin_code=411001");
        android.support.v7.widget.RecyclerView list = start(PlaceOrder.class, order.getIntent()).findViewById(R.id.address_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // row() lays out position 0. That holder is then rebound to position 1, whose address has
        // a landmark, to check that a reused row shows it.
        row(list, 0);
        android.support.v7.widget.RecyclerView.ViewHolder reused = list.findViewHolderForAdapterPosition(0);
        list.getAdapter().bindViewHolder(reused, 1);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.tv_landmark).getVisibility());
    }

    /** Fills in the form that "Add new address" opens, and taps Add. */
    private Dialog addAddress(PlaceOrder order) {
        click(order, "Add new address");
        Dialog form = ShadowDialog.getLatestDialog();
        ((android.widget.TextView) form.findViewById(R.id.et_name)).setText("Asha");
        ((android.widget.TextView) form.findViewById(R.id.et_mobile)).setText("9876543210");
        ((android.widget.TextView) form.findViewById(R.id.et_address)).setText("2 MG Road");
        ((android.widget.TextView) form.findViewById(R.id.et_pin_code)).setText("411001");
        click(form.getWindow().getDecorView(), "Add");
        return form;
    }

    @Test
    public void checkoutClosesItsDialogsWhenServerAnswersAnErrorOrIsGone() throws Exception {
        PlaceOrder order = withAddress();
        PlaceOrder unloaded = order;
        // Status 500 is an error answer and 0 a server that is gone. Applying a coupon, adding an
        // address, paying and loading the screen must each close their loading dialog, and no
        // order may reach the server.
        for (int status : new int[]{500, 0}) {
            serverFails(status);
            type(order, R.id.et_coupon, "SAVE10");
            order.findViewById(R.id.iv_apply).performClick();
            waitForLoadingToClose();
            Dialog form = addAddress(order);
            waitForLoadingToClose();
            form.dismiss();
            payDialog(order, "Cash", false).dismiss();
            waitForLoadingToClose();
            // unloaded keeps the last PlaceOrder started while the server was down, so its address
            // list stayed empty.
            unloaded = start(PlaceOrder.class, order.getIntent());
            waitForLoadingToClose();
        }
        assertTrue(server.orders.isEmpty());

        // With the server back, an address added where none could be fetched joins the list.
        server.start();
        addAddress(unloaded);
        press(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
        // Runs the queued main-thread work so the list has been updated before it is counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, unloaded.<android.support.v7.widget.RecyclerView>findViewById(R.id.address_recycler_view).getAdapter().getItemCount());
    }

    private String address;

    /** Checkout with one saved address, picked in the list. */
    private PlaceOrder withAddress() throws Exception {
        PlaceOrder order = checkout();
        // The server's add_id is kept so that payOnline can check it arrives as EXTRA_AddId.
        address = call("addAddress.php", "user_id=" + id + "&user_name=Asha&user_contact=9876543210&user_add=1 MG Road&landmark=&pin_code=411001").getString("add_id");
        PlaceOrder fresh = start(PlaceOrder.class, order.getIntent());
        android.support.v7.widget.RecyclerView list = fresh.findViewById(R.id.address_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        return fresh;
    }

    private Payment payOnline() throws Exception {
        PlaceOrder fresh = withAddress();
        // A first dialog with the wallet ticked but no type is dismissed. The next dialog, with
        // UPI and no wallet, must send wallet "false".
        payDialog(fresh, null, true).dismiss();
        payDialog(fresh, "UPI", false);
        Intent upi = nextScreen();
        assertEquals(address, upi.getStringExtra("EXTRA_AddId"));
        assertEquals("false", upi.getStringExtra("EXTRA_Wallet"));
        UPIOptions options = (UPIOptions) follow(upi);
        // 570 + 60 parsed as floats gives 630.0.
        assertEquals("Total: \u20B9630.0", text(options, R.id.tv_amount));
        click(options, "Pay with UPI");
        Payment payment = (Payment) follow(nextScreen());

        // The page the gateway ends on, as the phone's WebView would reach it.
        WebView web = payment.findViewById(R.id.web_view);
        // The test fetches the WebView's last loaded URL itself. HttpURLConnection follows
        // redirects by default, and getURL then gives the final page, which is reported to the
        // WebViewClient as finished.
        HttpURLConnection gateway = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        gateway.getInputStream().close();
        shadowOf(web).getWebViewClient().onPageFinished(web, gateway.getURL().toString());
        return payment;
    }

    @Test
    public void declinedOnlinePaymentReturnsToCart() throws Exception {
        payOnline();
        Dialog failed = ShadowDialog.getLatestDialog();
        // With server.paid not set here, the gateway ends declined. Accepting the dialog returns
        // to CartTabs, and no order is stored.
        assertEquals("Payment declined", message(failed));
        press(failed, DialogInterface.BUTTON_POSITIVE);
        assertEquals(CartTabs.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void paidOnlinePaymentPlacesOrderAndOpensOrders() throws Exception {
        // Makes the gateway end as paid, so Payment places exactly one order.
        server.paid = true;
        payOnline();
        Dialog placed = ShadowDialog.getLatestDialog();
        assertEquals("Order placed successfully!", message(placed));
        press(placed, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Orders.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(1, server.orders.size());
    }
}
