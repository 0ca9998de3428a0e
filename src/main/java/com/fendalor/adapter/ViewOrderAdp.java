package com.fendalor.adapter;

import android.app.Activity;

import com.fendalor.getterSetter.Data;

import java.util.ArrayList;

/**
 * The lines of one placed order, from the product fields that ViewOrders fills.
 */
public class ViewOrderAdp extends CartAdp {

    public ViewOrderAdp(Activity context, ArrayList<Data> dataList) {
        super(context, dataList);
    }

    @Override
    protected String[] line(Data data) {
        return new String[]{data.getProductImage(), data.getProductName(), data.getProductPrice(), data.getProductQty()};
    }
}
