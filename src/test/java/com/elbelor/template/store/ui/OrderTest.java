/*
 * Robolectric tests that reach the order form the way a user does, from the launcher through a
 * product and the basket. An in-process SMTP server on a free port receives the mail, and
 * background tasks wait on a paused executor, so each test decides when sending runs. The tests
 * cover which form sections the store asks for, error dialogs shown one at a time, the HTML mail
 * to the manager and the customer, the mail-app fallback when no server answers, and recreation
 * while sending.
 */
package com.elbelor.template.store.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elbelor.template.store.presenters.MainPresenter;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.wLemonVPNBuy_6191521.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Scanner;

import jakarta.mail.internet.MimeMessage;

import static com.elbelor.template.store.ui.ShopTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 to 11: the order form, its checks, sending, the mail-app fallback, rotation and ads. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * Queued AsyncTask work runs only on runAll(), so a test can see the progress dialog before
     * the send finishes.
     */
    private final PausedExecutorService mExecutor = new PausedExecutorService();
    /**
     * A dynamic port avoids clashing with any fixed SMTP port on the machine.
     */
    private final GreenMail mGreenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

    @Before
    public void setUp() {
        // The basket is static and shared, so items left by earlier tests would otherwise end up
        // in the order.
        MainPresenter.getBasket().getBasketItems().clear();
        ShadowPausedAsyncTask.overrideExecutor(mExecutor);
        mGreenMail.start();
        // The mail session is built from the system properties, so the order mail goes to this
        // server on the default host.
        System.setProperty("mail.smtp.port", String.valueOf(mGreenMail.getSmtp().getPort()));
    }

    @After
    public void tearDown() throws IOException {
        mGreenMail.stop();
        // Puts back the shipped store and the about dialog, because some tests here load
        // FLAT_STORE.
        new ShopTest().tearDown();
    }

    /** From the launcher: adds the first product, opens the basket and from there the order form. */
    private static ActivityController<OrderActivity> openOrder(String... names) {
        // Always puts the product at position 0 into the basket before moving on to the basket
        // screen.
        ProductDetailActivity detail = ShopTest.openProduct(0, names);
        detail.findViewById(R.id.activity_product_detail_button_basket).performClick();
        ShopTest.actionView(detail, R.id.activity_product_detail_toolbar, R.id.main_menu_basket).performClick();
        BasketActivity basket = ShopTest.start(BasketActivity.class, nextStarted(detail));
        basket.findViewById(R.id.activity_basket_button_order).performClick();
        // The controller is returned rather than the activity, so a test can recreate it.
        return Robolectric.buildActivity(OrderActivity.class, nextStarted(basket)).setup();
    }

    /**
     * The house number is always "5"; the tests vary only the other fields.
     */
    private static void fill(OrderActivity order, String name, String street, String phone, String email) {
        ((EditText) order.findViewById(R.id.activity_order_edit_text_name)).setText(name);
        ((EditText) order.findViewById(R.id.activity_order_edit_text_street)).setText(street);
        ((EditText) order.findViewById(R.id.activity_order_edit_text_home)).setText("5");
        ((EditText) order.findViewById(R.id.activity_order_edit_text_phone)).setText(phone);
        ((EditText) order.findViewById(R.id.activity_order_edit_text_email)).setText(email);
    }

    /** Presses send and gives the message of the error or success dialog that shows. */
    private static String send(OrderActivity order) {
        order.findViewById(R.id.activity_order_button_send_order).performClick();
        return dialogMessage(order);
    }

    private static String dialogMessage(OrderActivity order) {
        // Runs posted main-thread work, so a dialog shown through a fragment transaction is
        // present before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Holds only while repeated sends replace the dialog instead of stacking a second one.
        assertTrue(order.getSupportFragmentManager().getFragments().size() <= 1);
        MainDialogFragment fragment = (MainDialogFragment) order.getSupportFragmentManager().findFragmentByTag("dialog");
        // Gives null when no dialog with the "dialog" tag is present, which the tests use to mean
        // that no error or success dialog was shown.
        return fragment == null ? null : ((TextView) fragment.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void pressOk(OrderActivity order) {
        MainDialogFragment fragment = (MainDialogFragment) order.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dismissal finish before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void formShowsAskedSectionsAndGivesOneErrorAtATime() {
        OrderActivity order = openOrder(ShopTest.SHOP).get();
        assertEquals(View.VISIBLE, order.findViewById(R.id.activity_order_linear_layout_phone).getVisibility());
        assertEquals(View.VISIBLE, order.findViewById(R.id.activity_order_card_view_address).getVisibility());
        assertEquals(View.VISIBLE, order.findViewById(R.id.activity_order_card_view_comment).getVisibility());
        Toolbar toolbar = order.findViewById(R.id.activity_order_toolbar);
        // The order screen hides the basket icon.
        assertTrue(!toolbar.getMenu().findItem(R.id.main_menu_basket).isVisible());

        String missing = order.getString(R.string.dialog_error_message);
        // Sending twice with an empty form gives the same message each time, and the fragment
        // check in dialogMessage proves that only one dialog is open.
        assertEquals(missing, send(order));
        assertEquals(missing, send(order));
        pressOk(order);
        assertNull(dialogMessage(order));
        // Each row breaks one field and ends with the expected message; "phone" has no digits for
        // the phone pattern, and "ann@mail" has no dot and domain ending.
        for (String[] input : new String[][]{
                {"", "Main St", "+49 30 123", "ann@mail.example", missing},
                {"Ann", "", "+49 30 123", "ann@mail.example", missing},
                {"Ann", "Main St", "phone", "ann@mail.example", order.getString(R.string.invalid_phone_number)},
                {"Ann", "Main St", "+49 30 123", "ann@mail", order.getString(R.string.invalid_email)}}) {
            fill(order, input[0], input[1], input[2], input[3]);
            // The row itself is the failure message, so a failing case is named.
            assertEquals(Arrays.toString(input), input[4], send(order));
            pressOk(order);
        }
    }

    @Test
    public void storeWithoutAddressHidesSectionsAndStillChecksTheEmail() {
        // FLAT_STORE sets no request flags, so Gson leaves them false and the three sections are
        // hidden.
        MainPresenter.loadStore(new StringReader(ShopTest.FLAT_STORE));
        OrderActivity order = openOrder("Map", "Sample").get();
        assertEquals(View.GONE, order.findViewById(R.id.activity_order_linear_layout_phone).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.activity_order_card_view_address).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.activity_order_card_view_comment).getVisibility());

        // An empty e-mail still counts as missing, even when the store asks for no address.
        fill(order, "Ann", "", "", "");
        assertEquals(order.getString(R.string.dialog_error_message), send(order));
        pressOk(order);
        fill(order, "Ann", "", "", "ann@");
        assertEquals(order.getString(R.string.invalid_email), send(order));
    }

    @Test
    public void validOrderIsMailedAsEscapedHtmlToManagerAndCustomer() throws Exception {
        OrderActivity order = openOrder(ShopTest.SHOP).get();
        fill(order, "<b>Ann</b>", "Main St", "+49 30 123", "ann@mail.example");
        // Null means no error dialog; a progress dialog is showing instead.
        assertNull(send(order));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        // Runs the paused send against the local server.
        mExecutor.runAll();
        assertEquals(order.getString(R.string.dialog_message_sended), dialogMessage(order));
        assertTrue(!progress.isShowing());
        MimeMessage[] received = mGreenMail.getReceivedMessages();
        // The server keeps one copy for each recipient: the store's manager address and the
        // customer's.
        assertEquals(2, received.length);
        assertEquals("[manager@shop.example, ann@mail.example]", Arrays.toString(received[0].getAllRecipients()));
        assertTrue(received[0].getContentType().startsWith("text/html"));
        String body = new Scanner(received[0].getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Markup typed into the name must arrive escaped; the body also carries the basket's
        // product and the store's contact text.
        assertTrue(body, body.contains("&lt;b&gt;Ann&lt;/b&gt;") && body.contains("Green tea") && body.contains("Call us"));
    }

    @Test
    public void withoutServerTheMailAppChooserOpens() {
        // With the server stopped, sending fails and the mail-app chooser is expected instead.
        mGreenMail.stop();
        OrderActivity order = openOrder(ShopTest.SHOP).get();
        fill(order, "Ann", "Main St", "+49 30 123", "ann@mail.example");
        send(order);
        mExecutor.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = nextStarted(order);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Both addresses go into one mailto URI, comma separated, manager first.
        assertEquals("mailto:manager@shop.example,ann@mail.example", mail.getDataString());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Ann"));
    }

    @Test
    public void rotationWhileSendingKeepsTheTaskAndAdsReachTheSdk() {
        ActivityController<OrderActivity> controller = openOrder(ShopTest.SHOP);
        fill(controller.get(), "Ann", "Main St", "+49 30 123", "ann@mail.example");
        send(controller.get());
        // Recreates the activity while the send is still queued; the progress dialog must show
        // again and the result must reach the new instance.
        controller.recreate();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        mExecutor.runAll();
        assertEquals(controller.get().getString(R.string.dialog_message_sended), dialogMessage(controller.get()));
        assertEquals(2, mGreenMail.getReceivedMessages().length);
        // Ad lifecycle events are checked through the SDK's log tag.
        String log = ShadowLog.getLogsForTag("ElbelorSDK").toString();
        assertTrue(log, log.contains("AdView onResume") && log.contains("AdView onPause") && log.contains("banner load on_resume"));
    }
}
