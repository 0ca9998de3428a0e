/*
 * Shows each festival category as a list_row_product card, with the category image loaded by Glide
 * and the category name. A tap on a card starts FestivalProduct, passing the category's id under
 * EXTRA_SUB_CATEGORY. The Activity given to the constructor is used both for Glide and to start
 * the next screen.
 */
package com.fendalor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fendalor.FestivalProduct;
import com.fendalor.R;
import com.fendalor.getterSetter.Data;

import java.util.ArrayList;

/**
 * Festival categories as cards with an image and a name; a tap opens the category's products.
 */
public class FestivalAdp extends RecyclerView.Adapter<FestivalAdp.ViewHolder> {

    private ArrayList<Data> dataList;
    private Activity context;

    public FestivalAdp(Activity context, ArrayList<Data> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView name;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image_view);
            name = view.findViewById(R.id.name);
            // The product row layout has a price field that categories don't fill, so it is hidden
            // once per holder when the holder is created.
            view.findViewById(R.id.price).setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {
        Data data = dataList.get(position);
        Glide.with(context).load(data.getFestivalCategoryImage()).placeholder(R.drawable.progress_bar).into(viewHolder.imageView);
        viewHolder.name.setText(data.getFestivalCategoryName());

        // A new listener is set on every bind, replacing the one from the holder's previous
        // position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // context is the Activity itself, so it can start FestivalProduct without a
                // new-task flag.
                Intent intent = new Intent(context, FestivalProduct.class);
                // The position is read at click time with getAdapterPosition, not taken from the
                // bind, so the id matches the row's current place in the list. This is why
                // viewHolder is final.
                intent.putExtra("EXTRA_SUB_CATEGORY", dataList.get(viewHolder.getAdapterPosition()).getFestivalCategoryID());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
