/*
 * Reads the order's address id, service charge, total, coupon and wallet flag from the launching
 * intent and shows the total plus the service charge. On a Pay tap it forwards the same strings
 * unchanged, together with the session user id, to Payment under its own keys. The strings are
 * kept in fields so that onClickPay can resend them after onCreate.
 */
package com.fendalor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fendalor.app.SessionManager;

/**
 * Online payment choice: shows what the order comes to and hands the order's details, as
 * PlaceOrder passed them, to Payment.
 */
public class UPIOptions extends AppCompatActivity {

    String sAddID, sServiceCharge, sTotal, sCoupon, sWallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_options);

        Bundle extras = getIntent().getExtras();
        sAddID = extras.getString("EXTRA_AddId");
        sServiceCharge = extras.getString("EXTRA_ServiceCharge");
        sTotal = extras.getString("EXTRA_Total");
        sCoupon = extras.getString("EXTRA_Coupon");
        sWallet = extras.getString("EXTRA_Wallet");

        // Both extras must be present and numeric, or parseFloat throws. For example, total "570"
        // and charge "60" give 630.0, which %s prints as "Total: ₹630.0".
        float amount = Float.parseFloat(sTotal) + Float.parseFloat(sServiceCharge);
        TextView tvAmount = findViewById(R.id.tv_amount);
        tvAmount.setText(String.format("Total: \u20B9%s", amount));
    }

    public void onClickPay(View view) {
        Intent intent = new Intent(getApplicationContext(), Payment.class);
        // The user id comes from the session at tap time. The other five values come from what
        // onCreate stored, so onCreate must have run.
        intent.putExtra("sID", new SessionManager(getApplicationContext()).sessionUserId());
        intent.putExtra("sAddID", sAddID);
        intent.putExtra("sServiceCharge", sServiceCharge);
        intent.putExtra("sTotal", sTotal);
        intent.putExtra("sCoupon", sCoupon);
        intent.putExtra("sWallet", sWallet);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
