package com.fendalor.adapter;

import android.app.Activity;

import com.fendalor.getterSetter.Data;

import java.util.ArrayList;

/**
 * The lines the server accepted at checkout (DatabaseHelper.getRevisedCart), without images.
 */
public class PlaceOrderProductAdp extends CartAdp {

    public PlaceOrderProductAdp(Activity context, ArrayList<Data> dataList) {
        super(context, dataList);
    }

    @Override
    protected String[] line(Data data) {
        return new String[]{null, data.getpName(), data.getpPrice(), data.getpQty()};
    }
}
