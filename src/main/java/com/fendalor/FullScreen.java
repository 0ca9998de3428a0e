/*
 * Shows the image list passed in the Extra_DescImages extra in a ViewPager through
 * FullScreenImageAdapter.
 */
package com.fendalor;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendalor.adapter.FullScreenImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class FullScreen extends AppCompatActivity {
    ArrayList<String> img = new ArrayList<>();
    private ViewPager viewPager;
    private FullScreenImageAdapter adapter;
    private List<ImageView> dots;
    String descImages;
    TextView count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        // Unchecked cast of the serializable extra. When the extra is absent, this sets the field
        // to null in place of the empty list.
        img = (ArrayList<String>) getIntent().getSerializableExtra("Extra_DescImages");

        viewPager = findViewById(R.id.pager);
        adapter = new FullScreenImageAdapter(FullScreen.this, img);
        viewPager.setAdapter(adapter);
    }
}
