/*
 * Runs online payment inside a WebView and reacts to the page where the payment flow ends.
 * onCreate reads the order values from the intent extras, builds a query string and loads the
 * payment page with JavaScript and DOM storage enabled. Every navigation stays in the same
 * WebView. onPageFinished recognises the success or error page by its URL path and shows a dialog
 * that either clears the local cart and opens Orders, or shows the error text and goes back to the
 * cart.
 */
package com.fendalor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendalor.app.SessionManager;

import java.util.regex.Pattern;

public class Payment extends AppCompatActivity
{
    WebView webView;
    /**
     * Shown before the first load and dismissed in every onPageFinished call, including those for
     * later pages.
     */
    private Dialog loadingDialog;

    /**
     * All order values arrive as strings from the launching intent and are inserted into the
     * payment URL; sCoupon starts empty, but the extras replace it.
     */
    String sID, sAddID, sServiceCharge,
            sTotal, sCoupon = "", sGrandTotal, sWallet;

    DatabaseHelper databaseHelper;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        sessionManager = new SessionManager(getApplicationContext());
        databaseHelper = new DatabaseHelper(this);

        // getExtras returns null when the intent has no extras, so the launcher must supply this
        // bundle.
        Bundle extras = getIntent().getExtras();
        sID = extras.getString("sID");
        sAddID = extras.getString("sAddID");
        sServiceCharge = extras.getString("sServiceCharge");
        sCoupon = extras.getString("sCoupon");
        sTotal = extras.getString("sTotal");
        sGrandTotal = extras.getString("sGrandTotal");
        sWallet = extras.getString("sWallet");

        webView = findViewById(R.id.web_view);

        loadingDialog = ProgressDialog.show(Payment.this, "Please wait", "Loading...");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Only the coupon is URI-encoded; the other values are appended as given. For example, sID
        // "12" and sAddID "3" give "?user_id=12&address_id=3&..." after the pay path.
        webView.loadUrl(UrlJsonFile.URL_Main + UrlJsonFile.URL_Pay_Online + "?user_id=" + sID + "&address_id=" + sAddID + "&deliveryamount=" + sServiceCharge + "&total=" + sTotal + "&coupon_code=" + Uri.encode(sCoupon) + "&wallet=" + sWallet);

        webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loading every link in this WebView keeps the gateway's redirects inside the app,
                // so onPageFinished sees the final success or error page.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();
                Log.e("URL", url);
                // The two end pages are matched by a substring of the whole URL, so any query
                // string after the path still matches.
                if (url.contains("/android_apis/response.php"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Payment.this);
                    builder.setMessage("Order placed successfully!")
                            .setTitle(Html.fromHtml(getResources().getString(R.string.success)))
                            .setCancelable(false)
                            .setPositiveButton("Done", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // Runs only after the user taps Done, clearing the local cart
                                    // store before Orders opens; the dialog cannot be dismissed
                                    // any other way.
                                    databaseHelper.deleteProduct();
                                    Intent myOrdersIntent = new Intent(Payment.this, Orders.class);
                                    myOrdersIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(myOrdersIntent);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (url.contains("/android_apis/error.php"))
                {
                    // Splits the URL at "?msg=". For example, ".../error.php?msg=Payment%20failed"
                    // gives tokens[1] = "Payment%20failed", which becomes "Payment failed". Only
                    // %20 is decoded; other escapes stay as they are.
                    final Pattern pattern = Pattern.compile("\\?msg=");
                    final String[] tokens = pattern.split(url);

                    String errorMessage = tokens[1].replaceAll("%20", " ");
                    AlertDialog.Builder builder = new AlertDialog.Builder(Payment.this);
                    builder.setMessage(errorMessage)
                            .setCancelable(false)
                            .setPositiveButton("Done", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // finishAffinity closes this activity and the ones below it
                                    // before the cart screen starts, so back from the cart does
                                    // not return to the payment flow.
                                    finishAffinity();
                                    Intent intent = new Intent(Payment.this, CartTabs.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .setTitle("Failed");
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
    }
}
