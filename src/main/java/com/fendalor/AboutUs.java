package com.fendalor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the shop's text from the activity_about_us layout.
 */
public class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
