/*
 * Covers editing the profile, which only takes effect once a code sent to the mobile number is
 * entered on ProfileVarification. It also covers listing, editing and deleting addresses on the
 * Address screen. update() logs in, changes name, email and city on Profile, and follows on to the
 * code screen. addresses() seeds addresses through call() and waits for the list and its loading
 * dialog to settle. The session's user name shows whether an unconfirmed edit changed anything.
 */
package com.fendalor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendalor.app.SessionManager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile, confirmed by a code, and the user's addresses. */
public class ProfileTest extends ShopTest {

    /**
     * Profile opens prefilled from the session; city index 1 is the one the code screen must
     * receive as Pune. The edited name and city travel to ProfileVarification as intent extras.
     */
    private ProfileVarification update(String name, String email) throws Exception {
        logIn("Asha", "9876543210");
        Profile profile = start(Profile.class);
        assertEquals("Asha", text(profile, R.id.et_name));
        assertEquals("9876543210", text(profile, R.id.et_mobile));
        Spinner city = profile.findViewById(R.id.sp_city);
        waitFor(() -> city.getAdapter() != null);
        city.setSelection(1);
        type(profile, R.id.et_name, name);
        type(profile, R.id.et_email, email);
        click(profile, "Update");
        Intent verify = nextScreen();
        assertEquals(name, verify.getStringExtra("EXTRA_NAME"));
        assertEquals("Pune", verify.getStringExtra("EXTRA_CITY"));
        return (ProfileVarification) follow(verify);
    }

    private void typeOtp(ProfileVarification screen, String code) {
        int[] digits = {R.id.digit_one, R.id.digit_two, R.id.digit_three, R.id.digit_four};
        for (int i = 0; i < 4; i++) type(screen, digits[i], code.substring(i, i + 1));
    }

    @Test
    public void profileEditConfirmedByCodeIsSavedAndShown() throws Exception {
        ProfileVarification verify = update("Asha Rao", "rao@mail.in");
        // The code from Update is kept; after Resend the map holds a code again and no message was
        // logged.
        String first = server.otps.get("9876543210");
        click(verify, "Resend code");
        assertEquals("OTP sent to 9876543210", waitForToast());
        assertTrue(server.otps.get("9876543210") != null && server.messages.isEmpty() && first != null);
        // The code currently stored for the number is typed, so the resent code is the one that
        // confirms.
        typeOtp(verify, server.otps.get("9876543210"));
        Dialog done = waitForDialog();
        assertEquals("Profile updated", message(done));
        assertEquals("Asha Rao", new SessionManager(app).sessionUserName());
        // Confirming the done dialog returns to Profile, which must show the saved email.
        press(done, DialogInterface.BUTTON_POSITIVE);
        Profile profile = (Profile) follow(nextScreen());
        assertEquals("rao@mail.in", text(profile, R.id.et_email));
    }

    @Test
    public void wrongCodeChangesNothingAndBadFieldSendsNothing() throws Exception {
        ProfileVarification verify = update("Asha Rao", "rao@mail.in");
        String code = server.otps.get("9876543210");
        // Chooses a code guaranteed to differ from the real one; the refusal leaves the session
        // name unchanged.
        typeOtp(verify, code.equals("0000") ? "1111" : "0000");
        assertEquals("Invalid OTP", waitForToast());
        assertEquals("Asha", new SessionManager(app).sessionUserName());

        // Emptying the map first means an empty map afterwards proves the bad email requested no
        // code.
        server.otps.clear();
        Profile profile = start(Profile.class);
        type(profile, R.id.et_email, "not an email");
        click(profile, "Update");
        assertEquals(app.getString(R.string.invalid_email), profile.<TextView>findViewById(R.id.et_email).getError().toString());
        assertTrue(server.otps.isEmpty());
    }

    @Test
    public void codeScreenClosesItsDialogWhenServerAnswersAnErrorOrIsGone() throws Exception {
        ProfileVarification verify = update("Asha Rao", "rao@mail.in");
        // Each pass fails Resend and a code submission, first with an error answer (500) and then
        // with no answer (0); the name must stay unchanged.
        for (int status : new int[]{500, 0}) {
            serverFails(status);
            click(verify, "Resend code");
            typeOtp(verify, "1234");
            waitForLoadingToClose();
        }
        assertEquals("Asha", new SessionManager(app).sessionUserName());
    }

    /**
     * Adds count addresses, numbered "1 MG Road", "2 MG Road" and so on, with no landmark. It
     * waits until the list holds them all and the loading dialog has been shown and closed, so
     * later clicks don't race it.
     */
    private RecyclerView addresses(String id, int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            call("addAddress.php", "user_id=" + id + "&user_name=Asha&user_contact=9876543210&user_add=" + i + " MG Road&landmark=&pin_code=411001");
        }
        Address screen = start(Address.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == count && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    @Test
    public void addressEditUpdatesServerAndRowAndUnchangedEditSendsNothing() throws Exception {
        String id = logIn("Asha", "9876543210");
        RecyclerView list = addresses(id, 1);
        View row = row(list, 0);
        row.findViewById(R.id.bt_edit).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.city_msg), ((TextView) form.findViewById(R.id.city_msg)).getText().toString());
        // Updating an unchanged form just closes it: the form stays the latest dialog, so no
        // request or loading dialog followed.
        click(form.getWindow().getDecorView(), "Update");
        assertTrue(!form.isShowing() && ShadowDialog.getLatestDialog() == form);

        row.findViewById(R.id.bt_edit).performClick();
        form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.et_address)).setText("7 Park Street");
        click(form.getWindow().getDecorView(), "Update");
        assertEquals("Address updated", waitForToast());
        // Rebinding makes the row read the adapter's data again, which must already hold the new
        // address.
        list.getAdapter().notifyDataSetChanged();
        assertEquals("7 Park Street", ((TextView) row(list, 0).findViewById(R.id.tv_address)).getText().toString());
        assertEquals("7 Park Street", call("getAddress.php", "user_id=" + id).getJSONArray("result").getJSONObject(0).getString("address"));
    }

    @Test
    public void rowReusedForAddressWithoutLandmarkPrefillsNone() throws Exception {
        String id = logIn("Asha", "9876543210");
        // The first address has a landmark and the second has none.
        for (String landmark : new String[]{"Temple", ""}) {
            call("addAddress.php", "user_id=" + id + "&user_name=Asha&user_contact=9876543210&user_add=1 MG Road&landmark=" + landmark + "&pin_code=411001");
        }
        RecyclerView list = start(Address.class).findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Lays out row 0 so its holder exists. The holder is then rebound with the landmark-less
        // address, whose edit form must not keep "Temple".
        row(list, 0);
        RecyclerView.ViewHolder reused = list.findViewHolderForAdapterPosition(0);
        list.getAdapter().bindViewHolder(reused, 1);
        reused.itemView.findViewById(R.id.bt_edit).performClick();
        assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_landmark)).getText().toString());
    }

    @Test
    public void addressEditAndDeleteCloseTheirDialogWhenServerAnswersAnErrorOrIsGone() throws Exception {
        RecyclerView list = addresses(logIn("Asha", "9876543210"), 2);
        for (int status : new int[]{500, 0}) {
            serverFails(status);
            row(list, 0).findViewById(R.id.bt_edit).performClick();
            Dialog form = ShadowDialog.getLatestDialog();
            ((TextView) form.findViewById(R.id.et_address)).setText("7 Park Street");
            click(form.getWindow().getDecorView(), "Update");
            waitForLoadingToClose();
            // Closes the edit form left open by the failed update, so the delete confirmation
            // becomes the latest dialog.
            form.dismiss();
            row(list, 0).findViewById(R.id.bt_delete).performClick();
            press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
            waitForLoadingToClose();
        }
    }

    @Test
    public void deleteRemovesAddressAndNoneShowsNoResult() throws Exception {
        String id = logIn("Asha", "9876543210");
        RecyclerView list = addresses(id, 2);
        row(list, 0).findViewById(R.id.bt_delete).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Address deleted", message(waitForDialog()));
        // The row leaves the adapter at once, without a reload.
        assertEquals(1, list.getAdapter().getItemCount());
        JSONArray left = call("getAddress.php", "user_id=" + id).getJSONArray("result");
        assertEquals(1, left.length());
        // Rows follow insertion order, so deleting row 0 removed "1 MG Road".
        assertEquals("2 MG Road", left.getJSONObject(0).getString("address"));

        // Deletes the last address on the server, so a fresh Address screen finds none and shows
        // its no-result view.
        call("deleteAddress.php", "add_id=" + left.getJSONObject(0).getString("address_id"));
        Address none = start(Address.class);
        waitFor(() -> none.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
    }
}
