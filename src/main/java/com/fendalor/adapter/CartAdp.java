/*
 * Binds each Data in the list to a list_row_item row. onBindViewHolder asks line() for four
 * strings in a fixed order, so subclasses change which fields a row shows only by overriding
 * line(). A null image URL hides the image view; any other URL is loaded by Glide with a progress
 * placeholder. The constructor stores the caller's list itself, and getItemCount reads its current
 * size.
 */
package com.fendalor.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fendalor.R;
import com.fendalor.getterSetter.Data;

import java.util.ArrayList;

/**
 * One row a cart line: image, name, price and quantity. Subclasses show other kinds of line by
 * reading them through line().
 */
public class CartAdp extends RecyclerView.Adapter<CartAdp.ViewHolder> {

    private ArrayList<Data> dataList;
    private Activity context;

    public CartAdp(Activity context, ArrayList<Data> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * Image URL (null for none), name, price and quantity of a line.
     */
    protected String[] line(Data data) {
        // The array order is the contract with onBindViewHolder: index 0 is the image URL, 1 the
        // name, 2 the price and 3 the quantity.
        return new String[]{data.getCartItemImage(), data.getCartItemName(), data.getCartItemPrice(), data.getCartItemQty()};
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView name, price, qty;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image_view);
            name = view.findViewById(R.id.name);
            price = view.findViewById(R.id.price);
            qty = view.findViewById(R.id.qty);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        String[] line = line(dataList.get(position));
        // A null URL means the line has no image, so the view is hidden rather than loaded.
        if (line[0] == null) {
            viewHolder.imageView.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(line[0]).placeholder(R.drawable.progress_bar).into(viewHolder.imageView);
        }
        // The name goes through Html.fromHtml, so markup or entities in it are rendered. Price and
        // quantity only get prefixes, e.g. price "120" shows as "₹ 120" and quantity "3" as "Qty:
        // 3".
        viewHolder.name.setText(Html.fromHtml(line[1]));
        viewHolder.price.setText("\u20B9 " + line[2]);
        viewHolder.qty.setText("Qty: " + line[3]);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
