package com.fendalor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the shop's text from the activity_certificates layout.
 */
public class Certificates extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificates);
    }
}
