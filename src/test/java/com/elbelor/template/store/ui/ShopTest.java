/*
 * Robolectric tests of the launcher list, product detail, adding to the basket, the basket screen
 * and the about dialog, run against the store that ships in assets and against a small flat store.
 * The static helpers here are also used by OrderTest: start builds and resumes an activity and
 * idles the main looper, nextStarted takes the intent the activity started last, and openProduct
 * checks the launcher's rows before picking one. The shared basket is cleared before each test,
 * and the shipped store and the about dialog are put back after each test.
 */
package com.elbelor.template.store.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbelor.sdk.ElbelorSDK;
import com.elbelor.template.store.models.Basket;
import com.elbelor.template.store.presenters.MainPresenter;
import com.wLemonVPNBuy_6191521.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 5: the start, product detail, basket, basket screen and about dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /** A store with a flat product list that asks for no phone, address or comment. */
    static final String FLAT_STORE = ("{'storeName':'Kiosk','priceCurrency':'USD','managerEmail':'boss@kiosk.example',"
            + "'navigationViewType':'TABS','storeCommunicats':[{'contact':'kiosk.example'}],"
            + "'tabsProducts':{'tabsTypes':'PRODUCTS','product':["
            + "{'productName':'Map','productDescr':'City map','productPrice':'3','productArticul':'M-1','productPhoto':'tea.png'},"
            + "{'productName':'Sample','productDescr':'Tea sample','productPrice':'free','productArticul':'S-1','productPhoto':'none.png'}]}}")
            .replace('\'', '"');

    /** The products of the store the app ships, as the launcher lists them. */
    static final String[] SHOP = {"Green tea", "Coffee beans", "Mug"};

    @Before
    public void setUp() {
        // The basket is static, so it is cleared or items from earlier tests would count.
        MainPresenter.getBasket().getBasketItems().clear();
    }

    /** Puts back the store the app ships, after a test that loaded another one. */
    @After
    public void tearDown() throws IOException {
        // Undoes the test that hides the about dialog.
        ElbelorSDK.setAboutDialogEnabled(true);
        // MainActivity loads the store only while none is held, so without this reload a
        // FLAT_STORE from one test would stay for the next.
        MainPresenter.loadStore(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open("store.json"), "UTF-8"));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume; idling then lets its posted
        // work finish.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Intent nextStarted(Activity activity) {
        // Takes the next recorded intent off the activity's queue, or null if it started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the launcher, checks its list and picks the product at the position. */
    static ProductDetailActivity openProduct(int position, String... names) {
        MainActivity main = start(MainActivity.class, null);
        // The launcher sets a bare ListView as its whole content, so it is the first child of the
        // content frame.
        ListView list = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], list.getAdapter().getItem(i));
        }
        // A null view is enough for the click listener, which reads only the position to pick the
        // stored indices.
        list.performItemClick(null, position, 0);
        return start(ProductDetailActivity.class, nextStarted(main));
    }

    static View actionView(Activity activity, int toolbarId, int itemId) {
        android.support.v7.widget.Toolbar toolbar = activity.findViewById(toolbarId);
        // The item's action view, for example the basket count text, is what takes the clicks, not
        // the menu item itself.
        return toolbar.getMenu().findItem(itemId).getActionView();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The colour at the middle of the photo, once the loader replaced the placeholder it shows first. */
    private static int photoColor(Activity activity) throws InterruptedException {
        ImageView photo = activity.findViewById(R.id.activity_product_detail_image_view_photo);
        // Remembered so the loop can tell when the image loader has replaced the first drawable.
        Drawable loading = photo.getDrawable();
        // Loading runs off the main thread, so the loop waits up to 200 rounds of 10 ms sleep plus
        // 50 ms of looper time; if nothing changes, the current drawable is read.
        for (int i = 0; i < 200 && photo.getDrawable() == loading; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Drawable drawable = photo.getDrawable();
        // Draws the drawable into an 8 by 8 bitmap and reads pixel (4, 4); the mask drops alpha so
        // only RGB is compared.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4) & 0xFFFFFF;
    }

    @Test
    public void launcherListsCategoriesAndOpensTheProduct() throws InterruptedException {
        ProductDetailActivity detail = openProduct(2, SHOP);

        // Mug is the third row but has indices {1, 0}: the first product of the second category.
        assertEquals(1, detail.getIntent().getIntExtra(ProductDetailActivity.CATEGORY_INDEX, -1));
        assertEquals(0, detail.getIntent().getIntExtra(ProductDetailActivity.PRODUCT_INDEX, -1));
        assertEquals("Mug", text(detail, R.id.activity_product_detail_text_view_name));
        assertEquals("White porcelain, 300 ml", text(detail, R.id.activity_product_detail_text_view_description));
        // The price line is the price text followed by the store currency.
        assertEquals("7 EUR", text(detail, R.id.activity_product_detail_text_view_price));
        // The articul line is hidden for this product.
        assertEquals(View.GONE, detail.findViewById(R.id.activity_product_detail_text_view_articul).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
        assertEquals(0x1565C0, photoColor(detail));

        // The toolbar's home button closes the detail screen.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void basketButtonAddsTheNumberInThePriceText() {
        ProductDetailActivity tea = openProduct(0, SHOP);
        assertEquals("Article: T-100", text(tea, R.id.activity_product_detail_text_view_articul));
        tea.findViewById(R.id.activity_product_detail_button_basket).performClick();
        ProductDetailActivity coffee = openProduct(1, SHOP);
        coffee.findViewById(R.id.activity_product_detail_button_basket).performClick();

        List<Basket.BasketItem> items = MainPresenter.getBasket().getBasketItems();
        assertEquals(2, items.size());
        // The basket price is parsed from each product's price text: 4.5 for the tea and 12.9 for
        // the coffee.
        assertEquals(4.5, items.get(0).getPrice(), 0);
        assertEquals("T-100", items.get(0).getArt());
        assertEquals(12.9, items.get(1).getPrice(), 0);
        assertEquals("EUR", items.get(1).getCurrency());
        // The count text follows the basket size after each add.
        assertEquals("Basket: 2", ((TextView) actionView(coffee, R.id.activity_product_detail_toolbar, R.id.main_menu_basket)).getText());
    }

    @Test
    public void basketIconOpensBasketWhichOpensTheOrder() {
        ProductDetailActivity detail = openProduct(2, SHOP);
        detail.findViewById(R.id.activity_product_detail_button_basket).performClick();
        actionView(detail, R.id.activity_product_detail_toolbar, R.id.main_menu_basket).performClick();

        BasketActivity basket = start(BasketActivity.class, nextStarted(detail));
        ListView list = basket.findViewById(R.id.activity_basket_list_view);
        assertEquals(1, list.getAdapter().getCount());
        // The same "name price currency" line that BasketActivity builds, with the price shown as
        // a double.
        assertEquals("Mug 7.0 EUR", list.getAdapter().getItem(0));
        basket.findViewById(R.id.activity_basket_button_order).performClick();
        assertEquals(OrderActivity.class.getName(), nextStarted(basket).getComponent().getClassName());
    }

    @Test
    public void settingsOpensAboutDialogOrIsHiddenWhenTheSdkSaysSo() {
        ProductDetailActivity detail = openProduct(0, SHOP);
        // The settings action view opens the about dialog.
        actionView(detail, R.id.activity_product_detail_toolbar, R.id.main_menu_settings).performClick();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Shop", shadowOf(about).getTitle());

        // With the dialog turned off, the settings item is hidden on both the detail and the order
        // toolbar.
        ElbelorSDK.setAboutDialogEnabled(false);
        detail = openProduct(0, SHOP);
        android.support.v7.widget.Toolbar toolbar = detail.findViewById(R.id.activity_product_detail_toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.main_menu_settings).isVisible());
        // The order screen also starts with no intent.
        OrderActivity order = start(OrderActivity.class, null);
        toolbar = order.findViewById(R.id.activity_order_toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.main_menu_settings).isVisible());
    }

    @Test
    public void flatStoreListsItsProductsAndShowsPlaceholderAndZeroPrice() throws InterruptedException {
        MainPresenter.loadStore(new StringReader(FLAT_STORE));
        // "Sample" is row 1 of the flat list, so it opens with indices {0, 1}.
        ProductDetailActivity detail = openProduct(1, "Map", "Sample");

        assertEquals("Sample", text(detail, R.id.activity_product_detail_text_view_name));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, detail.getRequestedOrientation());
        // The photo file cannot be loaded, so the placeholder's colour is expected.
        assertEquals(0xBDBDBD, photoColor(detail));
        detail.findViewById(R.id.activity_product_detail_button_basket).performClick();
        // The price text "free" has no number, so the basket stores a price of 0.
        assertEquals(0, MainPresenter.getBasket().getBasketItems().get(0).getPrice(), 0);
    }
}
