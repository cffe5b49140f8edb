/*
 * Starts the app. On first start it reads the store file from assets into the shared presenter,
 * then flattens the store's products into one list of names. It keeps a parallel list of category
 * and product indices, so that a tapped row can tell ProductDetailActivity which product to show.
 */
package com.elbelor.template.store.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elbelor.template.store.models.Product;
import com.elbelor.template.store.models.TabsProducts;
import com.elbelor.template.store.presenters.MainPresenter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: loads the store file from assets once and lists its products; a picked product opens
 * ProductDetailActivity.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The asset file, opened as UTF-8, that the store is read from.
     */
    private static final String STORE_FILE = "store.json";

    /**
     * Parallel to mIndices: row n of the list shows mNames.get(n) and opens mIndices.get(n).
     */
    private final List<String> mNames = new ArrayList<>();
    /** Category and product index of each listed product. */
    private final List<int[]> mIndices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store is loaded only while none is held, so a store loaded earlier, such as one a
        // test passes to loadStore, is kept.
        if (MainPresenter.getStore() == null) {
            try {
                MainPresenter.loadStore(new InputStreamReader(getAssets().open(STORE_FILE), "UTF-8"));
            } catch (IOException e) {
                // A missing or unreadable file stops the start, because every later step reads the
                // store.
                throw new IllegalStateException(e);
            }
        }
        setTheme(MainPresenter.getStore().getCustomTheme());

        TabsProducts tabsProducts = MainPresenter.getStore().getTabsProducts();
        // With categories, each product gets its category's position; a flat list puts every
        // product under category 0. Example: if category 0 holds two products and category 1 holds
        // one, the third row gets {1, 0}.
        if (tabsProducts.getTabsTypes() == TabsProducts.TabsTypes.CATEGORIES) {
            for (int i = 0; i < tabsProducts.getCategory().size(); i++) {
                addProducts(i, tabsProducts.getCategory().get(i).getProduct());
            }
        } else {
            addProducts(0, tabsProducts.getProduct());
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mNames));
        // Sends the pair stored for the tapped row, not the row position.
        listView.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, ProductDetailActivity.class)
                        .putExtra(ProductDetailActivity.CATEGORY_INDEX, mIndices.get(position)[0])
                        .putExtra(ProductDetailActivity.PRODUCT_INDEX, mIndices.get(position)[1])));
        setContentView(listView);
    }

    /**
     * Appends to both lists in step: each product's name, and its category index together with its
     * position inside that category's list.
     */
    private void addProducts(int categoryIndex, List<Product> products) {
        for (int i = 0; i < products.size(); i++) {
            mNames.add(products.get(i).getProductName());
            mIndices.add(new int[]{categoryIndex, i});
        }
    }
}
