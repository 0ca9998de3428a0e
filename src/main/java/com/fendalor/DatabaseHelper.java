/*
 * Keeps two local SQLite tables in cart.db: cart, which has an image column, and revised, which
 * has none. Each table has an insert method, a delete method that wipes it, and a read-all method.
 * The read methods map rows into different setters of Data: the cartItem ones for cart and the p
 * ones for revised. Rows carry no key, so inserting the same id twice stores two rows, and
 * replacing a table's contents means calling its delete method first.
 */
package com.fendalor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fendalor.getterSetter.Data;

import java.util.ArrayList;

/**
 * Local copy of the cart: the lines the server's cart holds (cart) and the lines the server
 * revised at checkout (revised).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cart.db";
    /**
     * Raising this runs onUpgrade, which discards both tables.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CART = "cart";
    private static final String TABLE_REVISED = "revised";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT, price and qty included, and there is no primary key or constraint.
        db.execSQL("CREATE TABLE " + TABLE_CART + " (id TEXT, name TEXT, price TEXT, qty TEXT, image TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_REVISED + " (id TEXT, name TEXT, price TEXT, qty TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the tables instead of migrating them, so stored cart and revised lines are lost on
        // a version change; onCreate then rebuilds both tables empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REVISED);
        onCreate(db);
    }

    public void insertProduct(String id, String name, String price, String qty, String image) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("price", price);
        values.put("qty", qty);
        values.put("image", image);
        getWritableDatabase().insert(TABLE_CART, null, values);
    }

    public void deleteProduct() {
        // A null where clause deletes every row, not a single product.
        getWritableDatabase().delete(TABLE_CART, null, null);
    }

    /**
     * The stored cart lines, with the cartItem fields that updateCartQty.php reads.
     */
    public ArrayList<Data> getAllCart() {
        ArrayList<Data> list = new ArrayList<>();
        // try-with-resources closes the cursor even if getColumnIndexOrThrow throws for a missing
        // column. The query has no ORDER BY, so SQLite guarantees no row order.
        try (Cursor cursor = getReadableDatabase().query(TABLE_CART, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Data data = new Data();
                data.setCartItemID(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                data.setCartItemName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                data.setCartItemPrice(cursor.getString(cursor.getColumnIndexOrThrow("price")));
                data.setCartItemQty(cursor.getString(cursor.getColumnIndexOrThrow("qty")));
                data.setCartItemImage(cursor.getString(cursor.getColumnIndexOrThrow("image")));
                list.add(data);
            }
        }
        return list;
    }

    /**
     * No image column here, unlike insertProduct.
     */
    public void insertRevised(String id, String name, String price, String qty) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("price", price);
        values.put("qty", qty);
        getWritableDatabase().insert(TABLE_REVISED, null, values);
    }

    public void deleteRevised() {
        // Like deleteProduct, this removes all revised rows.
        getWritableDatabase().delete(TABLE_REVISED, null, null);
    }

    /**
     * The lines the server accepted at checkout, in the p fields of Data.
     */
    public ArrayList<Data> getRevisedCart() {
        ArrayList<Data> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_REVISED, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Data data = new Data();
                data.setpID(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                data.setpName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                data.setpPrice(cursor.getString(cursor.getColumnIndexOrThrow("price")));
                data.setpQty(cursor.getString(cursor.getColumnIndexOrThrow("qty")));
                list.add(data);
            }
        }
        return list;
    }
}
