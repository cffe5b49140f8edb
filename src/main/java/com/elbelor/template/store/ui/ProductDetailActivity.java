/*
 * Shows one product picked by indices from the starting intent and lets the user add it to the
 * basket. bindView finds the product either through a category or in a flat list, depending on the
 * store's tab type, then fills the image, name, description, price and article views. Adding to
 * the basket turns the price text into a number, appends a basket item, and refreshes the menu
 * badge through BasketMenuIconHandler. That handler is created with the options menu and refreshed
 * again on each resume.
 */
package com.elbelor.template.store.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbelor.sdk.ElbelorSDK;
import com.elbelor.template.store.models.Basket;
import com.elbelor.template.store.models.Product;
import com.elbelor.template.store.models.Store;
import com.elbelor.template.store.models.TabsProducts;
import com.elbelor.template.store.presenters.MainPresenter;
import com.elbelor.template.store.utils.BasketMenuIconHandler;
import com.elbelor.template.store.utils.ImageLoader;
import com.wLemonVPNBuy_6191521.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra keys for the product's index and, in category stores, its category's index.
     */
    public static final String PRODUCT_INDEX = "product";
    public static final String CATEGORY_INDEX = "category";
    /**
     * Matches an optional minus sign, digits and an optional decimal part, for example "-3", "12"
     * or "12.50".
     */
    private static final String NUMBER_REGEX = "-?\\d+(\\.\\d+)?";

    private Product mProduct;
    private ImageView mPhotoImageView;
    private TextView mNameTextView;
    private TextView mDescriptionTextView;
    private TextView mArticulTextView;
    private TextView mPriceTextView;
    private Button mBasketButton;
    private Store mStore;
    private List<Basket.BasketItem> mBasket;
    private BasketMenuIconHandler mMenuIconHandler;

    private MenuItem mSettingsMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(MainPresenter.getStore().getCustomTheme());
        setContentView(R.layout.activity_product_detail);

        mStore = MainPresenter.getStore();
        mBasket = MainPresenter.getBasket().getBasketItems();

        Toolbar toolbar = findViewById(R.id.activity_product_detail_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Bottom-menu stores lock this screen to portrait.
        if (mStore.getNavigationViewType().equals(Store.NavigationViewType.BOTTOM_MENU)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mPhotoImageView = findViewById(R.id.activity_product_detail_image_view_photo);
        mNameTextView = findViewById(R.id.activity_product_detail_text_view_name);
        mDescriptionTextView = findViewById(R.id.activity_product_detail_text_view_description);
        mPriceTextView = findViewById(R.id.activity_product_detail_text_view_price);
        mArticulTextView = findViewById(R.id.activity_product_detail_text_view_articul);
        mBasketButton = findViewById(R.id.activity_product_detail_button_basket);

        bindView();
    }

    private void bindView() {
        // Requires the intent to carry extras; a missing index reads as 0. In category mode the
        // product index counts within the chosen category; otherwise it counts within the store's
        // flat product list.
        int categoryIndex = getIntent().getExtras().getInt(CATEGORY_INDEX);
        int productIndex = getIntent().getExtras().getInt(PRODUCT_INDEX);
        if (mStore.getTabsProducts().getTabsTypes() == TabsProducts.TabsTypes.CATEGORIES) {
            mProduct = mStore.getTabsProducts().getCategory().get(categoryIndex).getProduct().get(productIndex);
        } else {
            mProduct = mStore.getTabsProducts().getProduct().get(productIndex);
        }
        // The photo file name is resolved under the assets path string.
        ImageLoader.loadImageWithPlaceholder(this, getString(R.string.file_assets_path) + mProduct.getProductPhoto(), mPhotoImageView);
        mNameTextView.setText(mProduct.getProductName());
        mDescriptionTextView.setText(mProduct.getProductDescr());

        String price = mProduct.getProductPrice() + " " + mStore.getPriceCurrency();
        mPriceTextView.setText(price);

        String articulText = mProduct.getProductArticul();

        // An empty article hides its view instead of showing an empty label.
        if (!articulText.equals("")) {
            String articul = getString(R.string.articul, articulText);
            mArticulTextView.setText(articul);
        } else {
            mArticulTextView.setVisibility(View.GONE);
        }
        mBasketButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ElbelorSDK.onResume(this);
        // The handler exists only after the options menu has been created. On later resumes, such
        // as returning from the basket, it updates the count.
        if (mMenuIconHandler != null) {
            mMenuIconHandler.setCountIcon();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ElbelorSDK.onPause(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);

        // Visibility of the settings entry is decided in the SDK callback. The badge handler is
        // built on the freshly inflated menu.
        ElbelorSDK.isAboutDialogEnabled(this,enabled -> onAboutDialogEnabledChanged(menu,enabled));

        mMenuIconHandler = new BasketMenuIconHandler(this, menu);
        mMenuIconHandler.initViews();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back, and every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_menu_settings:
                ElbelorSDK.showAboutDialog(this);
                break;
            case R.id.activity_product_detail_button_basket:
                // Use the first number found in the price text, or 0 if there is none
                String itemPrice;
                // For example, "12.50" is used whole, "from 12.50 each" yields "12.50" from the
                // first match, and text with no digits yields "0". In every case Double.valueOf
                // gets a parseable number.
                if (!isNumber(mProduct.getProductPrice())) {
                    Pattern pattern = Pattern.compile(NUMBER_REGEX);
                    Matcher matcher = pattern.matcher(mProduct.getProductPrice());
                    if (matcher.find()) {
                        itemPrice = matcher.group();
                    } else {
                        itemPrice = "0";
                    }
                } else {
                    itemPrice = mProduct.getProductPrice();
                }


                // The item takes the store's currency, not any currency text found in the price.
                Basket.BasketItem item = new Basket.BasketItem(
                        mProduct.getProductPhoto(),
                        mProduct.getProductName(),
                        mProduct.getProductArticul(),
                        Double.valueOf(itemPrice),
                        mStore.getPriceCurrency());

                // Appends to the list taken from the presenter's basket, so adding the same
                // product twice adds two entries, then updates the badge count.
                mBasket.add(item);
                mMenuIconHandler.setCountIcon();
                break;
            case R.id.main_menu_basket:
                // Opens the basket screen when the menu's basket view is clicked.
                startActivity(new Intent(this, BasketActivity.class));
                break;
        }
    }

    /**
     * This is a whole-string match, so "12.50" passes but "12.50 USD" does not.
     */
    private boolean isNumber(String input) {
        return input.matches(NUMBER_REGEX);
    }

    /**
     * When disabled, hides the settings item. When enabled, shows it and routes clicks on its
     * action view to onClick.
     */
    private void onAboutDialogEnabledChanged(Menu menu,final Boolean enabled ){

        if (!enabled) {
            menu.findItem(R.id.main_menu_settings).setVisible(false);
        } else {
            menu.findItem(R.id.main_menu_settings).setVisible(true);
            menu.findItem(R.id.main_menu_settings).getActionView().setOnClickListener(this);

        }

    }
}
