/*
 * Binds each wallet Data to a list_row_wallet row with five texts: the amount after "₹ ", the
 * status, the date, "Order: " plus the order id, and "From: " plus the sender's name. The
 * constructor's Activity argument is not stored, because binding needs no context.
 */
package com.fendalor.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendalor.R;
import com.fendalor.getterSetter.Data;

import java.util.ArrayList;

/**
 * One row a wallet entry: amount, credit or debit, date, order and who it came from.
 */
public class WalletStatementAdp extends RecyclerView.Adapter<WalletStatementAdp.ViewHolder> {

    private ArrayList<Data> dataList;

    public WalletStatementAdp(Activity context, ArrayList<Data> dataList) {
        this.dataList = dataList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView amount, status, date, order, from;

        public ViewHolder(View view) {
            super(view);
            amount = view.findViewById(R.id.amount);
            status = view.findViewById(R.id.status);
            date = view.findViewById(R.id.tv_date);
            order = view.findViewById(R.id.order_number);
            from = view.findViewById(R.id.tv_from);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_wallet, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        Data data = dataList.get(position);
        // The fields are concatenated as they are, so a null getter result shows as text, e.g. "₹
        // null".
        viewHolder.amount.setText("\u20B9 " + data.getsAmt());
        viewHolder.status.setText(data.getsStatus());
        viewHolder.date.setText(data.getsDate());
        viewHolder.order.setText("Order: " + data.getOrdersID());
        viewHolder.from.setText("From: " + data.getsFromName());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
