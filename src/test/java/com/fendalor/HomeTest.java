/*
 * Drives the Home screen and the screens its drawer reaches under Robolectric. It checks that each
 * drawer entry, the cart, the bottom navigation, Share, Rate and Logout start the expected
 * activity or intent, and that Enquiry, Feedback, About Us and Certificates behave. openDrawer is
 * the shared setup for the first three tests. opened() takes the next started activity off
 * Robolectric's queue, so each click is followed by exactly one read, in order.
 */
package com.fendalor;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.os.Looper;

import com.fendalor.app.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home hub with its drawer and navigation, share, rate, log out, and the drawer's screens. */
public class HomeTest extends ShopTest {

    /**
     * Logs Asha in and signs Ravi up with the referral code "FEN1001", then starts Home. It waits
     * until Home shows the 50 credit before opening the drawer, so later clicks find a drawer that
     * is already open.
     */
    private Home openDrawer() throws Exception {
        logIn("Asha", "9876543210");
        signUp("Ravi", "9123456780", "FEN1001");
        Home home = start(Home.class);
        // The balance arrives asynchronously, so this polls rather than reading once; the session
        // must also hold the same "50".
        waitFor(() -> "\u20B9 50".equals(text(home, R.id.txtWalletAmt)));
        assertEquals("50", new SessionManager(app).sessionWalletAmt());
        click(home, "Menu");
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The main looper is paused, so the drawer's slide only advances when the test steps it.
        // Each pass runs one 16 ms frame, for at most 200 frames (3.2 s of simulated time). A
        // drawer that never opens then fails at the assertion below, not in a later click.
        for (int i = 0; i < 200 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return home;
    }

    /**
     * Throws a NullPointerException if the last action started nothing, which makes a missing
     * navigation fail loudly.
     */
    private String opened() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerEntriesCartAndNavigationOpenTheirScreens() throws Exception {
        Home home = openDrawer();
        click(home, "About Us");
        assertEquals(AboutUs.class.getName(), opened());
        click(home, "My Address");
        assertEquals(Address.class.getName(), opened());
        click(home, "Cart");
        assertEquals(CartTabs.class.getName(), opened());
        // The bottom bar is selected by item id rather than clicked by text, which fires its
        // selection listener.
        home.<android.support.design.widget.BottomNavigationView>findViewById(R.id.bottom_navigation).setSelectedItemId(R.id.bn_arrival);
        assertEquals(Arrivals.class.getName(), opened());
        click(home, "Festivals");
        assertEquals(Festivals.class.getName(), opened());

        // Logging out only in the session, after Home is already open, shows that the Wallet entry
        // checks the login at click time and sends the user to Login.
        new SessionManager(app).setLogin(false);
        click(home, "Wallet");
        assertEquals(Login.class.getName(), opened());
    }

    @Test
    public void shareCarriesReferralCodeAndRateWithoutMarketSaysSo() throws Exception {
        Home home = openDrawer();
        click(home, "Share");
        // Share is wrapped in a chooser, so the share intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The code is Asha's own, the same one Ravi signed up with.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Use my referral code: FEN1001"));

        // Makes Robolectric refuse intents that no activity resolves. Rate's market intent then
        // fails and the screen falls back to its toast.
        shadowOf(app).checkActivities(true);
        click(home, "Rate");
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheLoginAndOpensLogin() throws Exception {
        Home home = openDrawer();
        click(home, "Logout");
        // Logout asks for confirmation first; nothing changes until the positive button is
        // pressed.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Login.class.getName(), nextScreen().getComponent().getClassName());
        assertFalse(new SessionManager(app).isLoggedIn());
        assertTrue(home.isFinishing());
    }

    @Test
    public void enquiryAndFeedbackReachTheServerAndEmptyMessageIsRefused() throws Exception {
        String id = logIn("Asha", "9876543210");
        Enquiry enquiry = start(Enquiry.class);
        // An empty message is refused locally, so the server's message log stays empty.
        click(enquiry, "Send");
        assertEquals("Please write your message", ShadowToast.getTextOfLatestToast());
        assertTrue(server.messages.isEmpty());

        type(enquiry, R.id.et_message, "Do you deliver on Sundays?");
        click(enquiry, "Send");
        assertEquals("Thank you, we will get back to you soon", waitForToast());
        // The server records each message as the script name, the user id and the text; the
        // enquiry is entry 0 and the feedback entry 1.
        assertEquals("enquiry.php " + id + ": Do you deliver on Sundays?", server.messages.get(0));

        Feedback feedback = start(Feedback.class);
        type(feedback, R.id.et_message, "Fresh tomatoes");
        click(feedback, "Send");
        assertEquals("Thank you for your feedback", waitForToast());
        assertEquals("feedback.php " + id + ": Fresh tomatoes", server.messages.get(1));
    }

    @Test
    public void aboutUsAndCertificatesShowTheirText() {
        // Each screen must contain a view whose text equals its whole string resource.
        assertTrue(find(start(AboutUs.class).getWindow().getDecorView(), app.getString(R.string.about_us)) != null);
        assertTrue(find(start(Certificates.class).getWindow().getDecorView(), app.getString(R.string.certificates)) != null);
    }
}
