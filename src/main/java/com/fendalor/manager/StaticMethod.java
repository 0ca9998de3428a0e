/*
 * Static helpers that open the app's main screens and a share chooser. Each screen helper starts
 * an explicit intent with FLAG_ACTIVITY_NEW_TASK. The share helper reads the referral code from a
 * new SessionManager and sends text plus a store link.
 */
package com.fendalor.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fendalor.Arrivals;
import com.fendalor.Home;
import com.fendalor.Orders;
import com.fendalor.Profile;
import com.fendalor.app.SessionManager;

public class StaticMethod {

    public static void onClickHome(Activity context) {
        Intent i = new Intent(context, Home.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void onClickNewArrival(Activity context) {
        Intent i = new Intent(context, Arrivals.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void onClickOrders(Activity context) {
        Intent i = new Intent(context, Orders.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void onClickMyProfile(Activity context) {
        Intent i = new Intent(context, Profile.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void onClickShare(Context context) {
        SessionManager sessionManager = new SessionManager(context);

        // An empty code adds no referral line; calling equals on the result throws if
        // getReferralCode returns null.
        String referralCode = !sessionManager.getReferralCode().equals("") ? "\nUse my referral code: " + sessionManager.getReferralCode() : "";
        String shareBody = "Download Example Store App " + referralCode;
        // Despite its name, this store link goes into the message text below, not into a subject.
        String shareSubject = "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en";

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "\n\n" + shareSubject);
        Intent createIntent = Intent.createChooser(sharingIntent, "Share App");
        // Required because context may be a non-activity context, which cannot start activities
        // without NEW_TASK.
        createIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(createIntent);
    }

}
