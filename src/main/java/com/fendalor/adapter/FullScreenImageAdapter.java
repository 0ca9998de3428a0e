/*
 * Feeds a ViewPager one page per image URL. instantiateItem builds a fresh ImageView scaled to
 * fit, loads the URL into it with Glide, adds it to the container and returns the view itself as
 * the page key. isViewFromObject and destroyItem rely on that key being the view.
 */
package com.fendalor.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fendalor.R;

import java.util.ArrayList;

/**
 * One full-screen page an image URL.
 */
public class FullScreenImageAdapter extends PagerAdapter {

    private Activity context;
    private ArrayList<String> images;

    public FullScreenImageAdapter(Activity context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key returned by instantiateItem is the page's view, so an identity check matches
        // each page to its key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context).load(images.get(position)).placeholder(R.drawable.progress_bar).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast holds because each key is the ImageView that instantiateItem created and added.
        container.removeView((View) object);
    }
}
