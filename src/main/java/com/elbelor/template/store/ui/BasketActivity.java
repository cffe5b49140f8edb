/*
 * Builds one text line for each item in the shared basket, shows those lines in a plain list and
 * starts the order screen when the order button is pressed. The list is filled once, in onCreate,
 * so items added while this screen is open appear only after it is created again.
 */
package com.elbelor.template.store.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elbelor.template.store.models.Basket;
import com.elbelor.template.store.presenters.MainPresenter;
import com.wLemonVPNBuy_6191521.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the shared basket's items and opens the order form.
 */
public class BasketActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store must already be loaded, by the launcher, or getStore() returns null here; the
        // theme is set before setContentView so that the layout inflates with it.
        setTheme(MainPresenter.getStore().getCustomTheme());
        setContentView(R.layout.activity_basket);

        List<String> lines = new ArrayList<>();
        for (Basket.BasketItem item : MainPresenter.getBasket().getBasketItems()) {
            // The price is a double, so whole prices show a trailing ".0": name "Mug", price 7 and
            // currency "EUR" give "Mug 7.0 EUR".
            lines.add(item.getName() + " " + item.getPrice() + " " + item.getCurrency());
        }
        ListView listView = findViewById(R.id.activity_basket_list_view);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        findViewById(R.id.activity_basket_button_order).setOnClickListener(
                v -> startActivity(new Intent(this, OrderActivity.class)));
    }
}
