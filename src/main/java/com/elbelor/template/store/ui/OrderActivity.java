/*
 * Collects the buyer's contact details for the current basket, checks them, and e-mails the order
 * to both the store manager and the buyer. A send-button click runs checkValidFields, then
 * makeHtmlOrder builds the HTML body into mOrder, then sendOrder wraps it in a MimeMessage and
 * hands it to EmailSenderTask on a background thread while a progress dialog is shown. When the
 * task ends, its listener dismisses the dialog and either reports success or falls back to a
 * mail-app intent carrying a plain-text copy built by makeTextOrder. The task object is retained
 * across configuration changes and re-attached in onCreate, so a send in flight keeps reporting to
 * the new activity instance.
 */
package com.elbelor.template.store.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elbelor.sdk.ElbelorSDK;
import com.elbelor.sdk.ads.AdView;
import com.elbelor.template.store.models.Basket;
import com.elbelor.template.store.models.Store;
import com.elbelor.template.store.presenters.MainPresenter;
import com.elbelor.template.store.utils.EmailSender;
import com.elbelor.template.store.utils.RegexConstants;
import com.wLemonVPNBuy_6191521.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * Also serves as the click listener for the send button and the settings view, and as the dialog
 * callback that clears the one-dialog-at-a-time guard.
 */
public class OrderActivity extends AppCompatActivity implements View.OnClickListener, MainDialogFragment.OnButtonClickListener {

    private Store mStore;
    private List<Basket.BasketItem> mBasket;
    /**
     * HTML body of the order, rebuilt by makeHtmlOrder on each valid send click and read by
     * sendOrder.
     */
    private String mOrder;
    /**
     * Current or last send task; null until the first send unless one was retained from a previous
     * instance.
     */
    private EmailSenderTask mSenderTask;
    private ProgressDialog mProgressDialog;
    /**
     * True while a validation dialog is up; showDialog opens nothing new while it is set, and
     * onClickYes clears it.
     */
    private boolean mDialogShowing;

    private EditText mNameEditText;
    private EditText mPhoneEditText;
    private EditText mEmailEditText;

    private LinearLayout mPhoneLayout;

    private CardView mAddressCardView;
    private CardView mCommentCardView;

    private EditText mStreetEditText;
    private EditText mHomeEditText;
    private EditText mFlatEditText;

    private EditText mCommentEditText;

    private AdView mAdView;
    /**
     * Result of the current checkValidFields pass, reset to true at its start and set false by
     * every showDialog call.
     */
    private boolean mValid;

    private MenuItem mSettingsMenuItem;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        setTheme(MainPresenter.getStore().getCustomTheme());
        setContentView(R.layout.activity_order);

        mStore = MainPresenter.getStore();
        mBasket = MainPresenter.getBasket().getBasketItems();
        mProgressDialog = new ProgressDialog(this);

        // Bottom-menu stores lock this screen to portrait.
        if (mStore.getNavigationViewType().equals(Store.NavigationViewType.BOTTOM_MENU)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = findViewById(R.id.activity_order_toolbar);
        setSupportActionBar(toolbar);

        Button sendOrderButton = findViewById(R.id.activity_order_button_send_order);
        mNameEditText = findViewById(R.id.activity_order_edit_text_name);
        mPhoneEditText = findViewById(R.id.activity_order_edit_text_phone);
        mEmailEditText = findViewById(R.id.activity_order_edit_text_email);

        mPhoneLayout = findViewById(R.id.activity_order_linear_layout_phone);

        mAddressCardView = findViewById(R.id.activity_order_card_view_address);
        mCommentCardView = findViewById(R.id.activity_order_card_view_comment);

        mStreetEditText = findViewById(R.id.activity_order_edit_text_street);
        mHomeEditText = findViewById(R.id.activity_order_edit_text_home);
        mFlatEditText = findViewById(R.id.activity_order_edit_text_flat);

        mCommentEditText = findViewById(R.id.activity_order_edit_text_comment);

        mAdView = findViewById(R.id.adView);

        sendOrderButton.setOnClickListener(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Reattach to a sending task kept across a configuration change
        if (savedInstanceState != null) {
            // A retained instance exists only after a configuration change. The new listener
            // replaces the one that captured the old activity, and the progress dialog is reopened
            // unless the send already finished.
            mSenderTask = (EmailSenderTask) getLastCustomNonConfigurationInstance();
            if (mSenderTask != null) {
                mSenderTask.setTaskListener(getTaskListener());
                if (mSenderTask.mStatus != EmailSenderTask.TaskStatus.END) {
                    showProgressDialog();
                }
            }
        }

        bindView();
    }

    /**
     * Requires mSenderTask to be non-null. Shows the non-cancelable dialog while the task has not
     * ended and dismisses it once the status is END, so the same call both opens and closes it.
     */
    private void showProgressDialog() {
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.sending_order));

        if (!mSenderTask.mStatus.equals(EmailSenderTask.TaskStatus.END)) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The phone, comment and address sections are made visible only when the store asks for them;
     * otherwise they keep the visibility the layout gives them.
     */
    private void bindView() {
        if (mStore.isRequestPhone()) {
            mPhoneLayout.setVisibility(View.VISIBLE);
        }
        if (mStore.isRequestComment()) {
            mCommentCardView.setVisibility(View.VISIBLE);
        }
        if (mStore.isRequestAddress()) {
            mAddressCardView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ElbelorSDK.onResume(this);
        if (mAdView != null) {
            mAdView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ElbelorSDK.onPause(this);
        if (mAdView != null) {
            mAdView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each time the activity stops, the SDK's full-screen banner is loaded with the
        // "on_resume" tag.
        ElbelorSDK.getFullScreenBanner(this).load("on_resume");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_order_button_send_order:
                // makeHtmlOrder must run before sendOrder, which sends whatever is in mOrder.
                if (checkValidFields()) {
                    makeHtmlOrder();
                    sendOrder();
                }
                break;
            case R.id.main_menu_settings:
                ElbelorSDK.showAboutDialog(this);
                break;
        }
    }

    /**
     * Runs every check even after one fails, so mValid ends false if any field is bad. Because of
     * the mDialogShowing guard, only the first failure's dialog appears. For example, an empty
     * name plus a malformed e-mail gives one generic error dialog and a false result. Empty title
     * or message arguments make showDialog use the default error strings.
     */
    private boolean checkValidFields() {
        mValid = true;
        if (isEmpty(mNameEditText)) {
            showDialog("", "");
        }
        if (mStore.isRequestAddress()) {
            // Street and house are required when the address is requested; the flat field is
            // optional.
            if (isEmpty(mStreetEditText) || isEmpty(mHomeEditText)) {
                showDialog("", "");
            }
        }
        if (mStore.isRequestPhone()) {
            if (isEmpty(mPhoneEditText)) {
                showDialog("", "");
            } else if (!RegexConstants.isNumber(mPhoneEditText.getText().toString())) {
                showDialog("", getString(R.string.invalid_phone_number));
            }
        }
        // The e-mail field is always shown and always gets the order, so it is always checked.
        if (isEmpty(mEmailEditText)) {
            showDialog("", "");
        } else if (!RegexConstants.isEmail(mEmailEditText.getText().toString())) {
            showDialog("", getString(R.string.invalid_email));
        }
        return mValid;
    }

    /**
     * Whitespace-only input counts as empty.
     */
    private boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().length() <= 0;
    }

    /**
     * Hands the task to the next activity instance after a configuration change; onCreate reads it
     * back with getLastCustomNonConfigurationInstance.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mSenderTask;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);
        mSettingsMenuItem = menu.findItem(R.id.main_menu_settings);
        // The basket entry of the shared menu is hidden on this screen.
        menu.findItem(R.id.main_menu_basket).setVisible(false);
        View settingsView = mSettingsMenuItem.getActionView();
        // The settings entry stays as inflated until the SDK callback reports whether the about
        // dialog is enabled.
        ElbelorSDK.isAboutDialogEnabled(this, enabled -> onAboutDialogEnabledChanged(settingsView,enabled));
        return true;
    }

    /**
     * When disabled, hides both the settings item and its action view. When enabled, clicks on the
     * action view go to onClick.
     */
    private void onAboutDialogEnabledChanged(View settingsView,final Boolean enabled ){
        if (!enabled) {
            mSettingsMenuItem.setVisible(false);
            settingsView.setVisibility(View.GONE);
        } else {
            mSettingsMenuItem.setVisible(true);
            settingsView.setOnClickListener(this);
        }

    }

    /**
     * Runs from onPostExecute after the status is set to END, so showProgressDialog here dismisses
     * the dialog. A failed send falls back to sendWithIntent.
     */
    private EmailSenderTask.TaskListener getTaskListener() {
        return resultOk -> {
            showProgressDialog();
            if (resultOk) {
                showDialog(getString(R.string.dialog_title_success), getString(R.string.dialog_message_sended));
            } else {
                sendWithIntent();
            }
        };
    }

    private void sendWithIntent() {
        // Both recipients go into one mailto URI, separated by a comma, so the chosen mail app
        // opens addressed to the manager and the buyer; the user still has to send it.
        String[] multiEmailsString = new String[]{mStore.getManagerEmail(), mEmailEditText.getText().toString()};
        String orders = makeTextOrder();

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + multiEmailsString[0] + "," + multiEmailsString[1]));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.new_order_subject) + " " + mStore.getStoreName());
        intent.putExtra(Intent.EXTRA_TEXT, orders);
        startActivity(Intent.createChooser(intent, getString(R.string.send_order)));
    }

    /**
     * Plain-text counterpart of makeHtmlOrder, with the same field order and each entry followed
     * by a blank line. It ends with the contact of the first store communication entry, so that
     * list must not be empty.
     */
    private String makeTextOrder() {
        String order = getString(R.string.order_customer_name) + ": " + mNameEditText.getText().toString() + "\n \n";

        if (mStore.isRequestPhone()) {
            order += getString(R.string.order_phone_number) + ": " + mPhoneEditText.getText().toString() + "\n \n";
        }

        order += getString(R.string.order_email) + ": " + mEmailEditText.getText().toString() + "\n \n";

        if (mStore.isRequestAddress()) {
            order += getString(R.string.order_address) + ": " + mStreetEditText.getText().toString() + ", " + mHomeEditText.getText().toString() + ", " + mFlatEditText.getText().toString() + "\n \n";
        }
        if (mStore.isRequestComment()) {
            order += getString(R.string.order_comment) + ": " + mCommentEditText.getText().toString() + "\n \n";
        }

        order += getString(R.string.order_full_order) + ": " + getTextOrderList() + "\n \n";
        order += mStore.getStoreCommunicats().get(0).getContact() + "\n \n";

        return order;
    }

    /**
     * Builds one line per basket item; an empty basket gives an empty string.
     */
    private String getTextOrderList() {
        String stringOrderList = "";
        for (Basket.BasketItem item : mBasket) {
            stringOrderList += getString(R.string.name) + item.getName() + " " +
                    getString(R.string.code) + item.getArt() + " " +
                    getString(R.string.price) + item.getPrice() + " " + item.getCurrency() + "\n";
        }
        return stringOrderList;
    }

    /**
     * The message goes to the manager and the buyer. If building it throws, no task is started and
     * the order goes straight to the mail-app fallback. The listener is set before execute, so
     * onPostExecute always has one to call.
     */
    private void sendOrder() {
        EmailSender sender = new EmailSender();
        String fromEmail = "orders@shop.example";
        String fromUser = mStore.getStoreName();
        String subject = getString(R.string.new_order_subject) + mStore.getStoreName();
        String toEmail1 = mStore.getManagerEmail();
        String toEmail2 = mEmailEditText.getText().toString();
        String[] toEmailList = new String[]{toEmail1, toEmail2};

        try {
            MimeMessage message = sender.createEmail(toEmailList, fromEmail, fromUser, subject, mOrder);
            mSenderTask = new EmailSenderTask();
            mSenderTask.setTaskListener(getTaskListener());
            mSenderTask.execute(message);
            showProgressDialog();
        } catch (MessagingException | UnsupportedEncodingException e) {
            e.printStackTrace();
            sendWithIntent();
        }
    }

    /**
     * Builds mOrder as one HTML table with one row per field, in the same order as makeTextOrder.
     * Buyer input is HTML-encoded with TextUtils.htmlEncode before it is inserted, and the address
     * joins street, house and flat with ", ".
     */
    private void makeHtmlOrder() {
        mOrder = getTableStart();
        mOrder += genHTMLTableRow(getString(R.string.order_customer_name), TextUtils.htmlEncode(mNameEditText.getText().toString()));
        if (mStore.isRequestPhone()) {
            mOrder += genHTMLTableRow(getString(R.string.order_phone_number), TextUtils.htmlEncode(mPhoneEditText.getText().toString()));
        }

        mOrder += genHTMLTableRow(getString(R.string.order_email), TextUtils.htmlEncode(mEmailEditText.getText().toString()));

        if (mStore.isRequestAddress()) {
            mOrder += genHTMLTableRow(getString(R.string.order_address), TextUtils.htmlEncode(mStreetEditText.getText().toString()
                    + ", " + mHomeEditText.getText().toString()
                    + ", " + mFlatEditText.getText().toString()));
        }
        if (mStore.isRequestComment()) {
            mOrder += genHTMLTableRow(getString(R.string.order_comment), TextUtils.htmlEncode(mCommentEditText.getText().toString()));
        }

        mOrder += genHTMLTableRow(getString(R.string.order_full_order), getHtmlOrderList());

        mOrder += getTableEnd();
    }

    /**
     * Opening markup up to and including the table tag, with the store name as the heading;
     * getTableEnd closes what this opens.
     */
    private String getTableStart() {
        return "<!DOCTYPE html>" +
                "<html>\n" +
                " <head>\n" +
                " <style>\n" +
                "  h1, p, td, tr {\n" +
                "    font-family: Verdana, Arial, Helvetica, sans-serif;\n" +
                "   }  \n" +
                "   </style>\n" +
                "  <meta  http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
                "   </head>\n" +
                " <body>\n" +
                "<p></p>\n" +
                "<h1 size= \"12sp\">" + mStore.getStoreName() + "</h1>" +
                "\n<p size= \"14sp\">New Order</p>" +
                "\n<table min-width=\"400px\" cellspacing=\"1\" cellpadding=\"5px\" border=\"0\" bgcolor=\"#999999\"> ";
    }

    /**
     * Closes the table and document and adds the first store contact as a footer paragraph, so the
     * contact list must not be empty.
     */
    private String getTableEnd() {
        return "</table>\n<p></p>\n<p>" + mStore.getStoreCommunicats().get(0).getContact() + "</p>\n<p></p></body>\n</html>";
    }

    /**
     * Builds one two-cell row: a label cell with the darker background and a value cell with the
     * lighter one.
     */
    private String genHTMLTableRow(String colName, String colData) {
        return "<tr><td min-width=\"100px\" bgcolor=\"ececec\">" + colName + "</td> \n" +
                "<td min-width=\"300px\" bgcolor=\"f8f8f8\">" + colData + "</td> \n</tr> ";
    }

    /**
     * All items go into a single table cell, separated by <br> tags.
     */
    private String getHtmlOrderList() {
        String stringOrderList = "";
        for (Basket.BasketItem item : mBasket) {
            stringOrderList += getString(R.string.name) + item.getName() + " " +
                    getString(R.string.code) + item.getArt() + " " +
                    getString(R.string.price) + item.getPrice() + " " + item.getCurrency() + "<br>";
        }
        return stringOrderList;
    }

    /**
     * Dismissing the validation dialog lifts the one-dialog guard so the next failed check can
     * show a dialog again.
     */
    @Override
    public void onClickYes() {
        mDialogShowing = false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Every call marks the form invalid, even when no dialog appears because one is already open.
     * Empty strings select the default error title and message.
     */
    private void showDialog(String title, String message) {
        mValid = false;
        if (!mDialogShowing) {

            if (message.equals("")) {
                message = getString(R.string.dialog_error_message);
            }
            if (title.equals("")) {
                title = getString(R.string.dialog_error_title);
            }
            MainDialogFragment dialogFragment = new MainDialogFragment(title, message);
            dialogFragment.setCancelable(false);
            dialogFragment.show(getSupportFragmentManager(), "dialog");

            mDialogShowing = true;
        }
    }

    /**
     * Sends one MimeMessage off the main thread and reports success to its listener. mStatus moves
     * from NEW to RUN when the background work starts and to END in onPostExecute; the activity
     * reads it to decide whether the progress dialog should be up.
     */
    static class EmailSenderTask extends AsyncTask<MimeMessage, Void, Boolean> {

        private TaskStatus mStatus = TaskStatus.NEW;
        private TaskListener mTaskListener;

        private EmailSenderTask() {
        }

        @Override
        protected Boolean doInBackground(MimeMessage... messages) {
            mStatus = TaskStatus.RUN;
            boolean ok = true;
            try {
                // Only the first message is sent. A MessagingException turns into a false result
                // instead of propagating.
                Transport.send(messages[0]);
            } catch (MessagingException e) {
                ok = false;
                e.printStackTrace();
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // END is set before the listener runs, which makes showProgressDialog dismiss the
            // dialog inside the listener.
            mStatus = TaskStatus.END;
            mTaskListener.onTaskEnd(result);
        }

        void setTaskListener(TaskListener taskListener) {
            mTaskListener = taskListener;
        }

        interface TaskListener {
            void onTaskEnd(boolean resultOk);
        }

        private enum TaskStatus {
            RUN, END, NEW
        }
    }
}
