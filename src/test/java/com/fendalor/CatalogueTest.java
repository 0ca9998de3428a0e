/*
 * Robolectric tests that drive the catalogue screens against the test shop server through ShopTest
 * helpers. A test starts a screen, waits for its list to fill, clicks a row, takes the next
 * started intent and follows it. openDiyaSet chains festivals, the first category's products and
 * the Diya Set details, and three tests share it. Assertions check the screen text, the intent
 * extras and, after adding to cart, the server's cart read by a direct call.
 */
package com.fendalor;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Festivals and their products, new arrivals, product details, full screen, add to cart. */
public class CatalogueTest extends ShopTest {

    /**
     * Lists fill asynchronously, so rows can only be read once waitFor sees the adapter report the
     * expected count.
     */
    private RecyclerView filledList(android.app.Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /**
     * The first of three festival cards must carry category id "1". That category's product list
     * must hold two items with Diya Set first, and clicking it opens ProductDetails.
     */
    private ProductDetails openDiyaSet() throws Exception {
        row(filledList(start(Festivals.class), 3), 0).performClick();
        Intent category = nextScreen();
        assertEquals("1", category.getStringExtra("EXTRA_SUB_CATEGORY"));
        RecyclerView products = filledList(follow(category), 2);
        assertEquals("Diya Set", ((TextView) row(products, 0).findViewById(R.id.name)).getText().toString());
        row(products, 0).performClick();
        return (ProductDetails) follow(nextScreen());
    }

    @Test
    public void festivalCategoryOpensItsProductsAndACardItsDetails() throws Exception {
        ProductDetails details = openDiyaSet();
        assertEquals("Diya Set", text(details, R.id.name));
        assertEquals("\u20B9 120", text(details, R.id.price));
        assertEquals("Twelve clay lamps", text(details, R.id.description));
    }

    @Test
    public void festivalWithoutProductsShowsNotFound() throws Exception {
        // Category "3" is expected to have no products, so the screen must reveal its not-found
        // text.
        FestivalProduct screen = start(FestivalProduct.class, new Intent(app, FestivalProduct.class).putExtra("EXTRA_SUB_CATEGORY", "3"));
        waitFor(() -> screen.findViewById(R.id.tv_not_found).getVisibility() == View.VISIBLE);
    }

    @Test
    public void festivalScreensCloseTheirDialogsWhenServerAnswersAnError() throws Exception {
        // The server now answers with errors. Each screen passes only if its loading dialog closes
        // instead of staying up.
        serverFails(500);
        start(Festivals.class);
        waitForLoadingToClose();
        start(FestivalProduct.class, new Intent(app, FestivalProduct.class).putExtra("EXTRA_SUB_CATEGORY", "1"));
        waitForLoadingToClose();
    }

    @Test
    public void newArrivalsListNewestProductsFirst() {
        // Eight new arrivals are expected, newest first: Gulal at index 0 and Tomato at index 7.
        RecyclerView list = filledList(start(Arrivals.class), 8);
        assertEquals("Gulal", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
        assertEquals("Tomato", ((TextView) row(list, 7).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void imageOpensFullScreenWithEveryImage() throws Exception {
        ProductDetails details = openDiyaSet();
        details.findViewById(R.id.image_view).performClick();
        Intent full = nextScreen();
        @SuppressWarnings("unchecked")
        List<String> images = (ArrayList<String>) full.getSerializableExtra("Extra_DescImages");
        // The full-screen intent carries every image of the product as an absolute URL under
        // URL_Main, and the pager gets one page per URL.
        assertEquals(List.of("http://localhost:8080/android_apis/images/6.png", "http://localhost:8080/android_apis/images/6b.png"), images);
        ViewPager pager = follow(full).findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void addToCartPutsProductInServerCartAndWithoutLoginOpensLogin() throws Exception {
        ProductDetails guest = openDiyaSet();
        // While nobody is logged in, Add to cart must open Login instead of adding.
        click(guest, "Add to cart");
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        String id = logIn("Asha", "9876543210");
        ProductDetails details = openDiyaSet();
        click(details, "Add to cart");
        assertEquals("Diya Set added to cart", waitForToast());
        // The path result → grocery[0] → cart_item[0] must now hold product 6 with quantity 1 for
        // this user.
        JSONObject item = call("getCartDetail.php", "user_id=" + id).getJSONObject("result")
                .getJSONArray("grocery").getJSONObject(0).getJSONArray("cart_item").getJSONObject(0);
        assertEquals("6", item.getString("product_id"));
        assertEquals("1", item.getString("product_qty"));
    }
}
