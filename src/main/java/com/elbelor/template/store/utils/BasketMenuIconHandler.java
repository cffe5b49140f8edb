package com.elbelor.template.store.utils;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.elbelor.template.store.presenters.MainPresenter;
import com.wLemonVPNBuy_6191521.R;

/**
 * Shows the basket's item count on the menu's basket action view and hands its clicks to the
 * activity, which must be a View.OnClickListener.
 */
public class BasketMenuIconHandler {
    private final Activity mActivity;
    private final Menu mMenu;
    private TextView mCountTextView;

    public BasketMenuIconHandler(Activity activity, Menu menu) {
        mActivity = activity;
        mMenu = menu;
    }

    public void initViews() {
        mCountTextView = (TextView) mMenu.findItem(R.id.main_menu_basket).getActionView();
        mCountTextView.setOnClickListener((View.OnClickListener) mActivity);
        setCountIcon();
    }

    public void setCountIcon() {
        int count = MainPresenter.getBasket().getBasketItems().size();
        mCountTextView.setText(mActivity.getString(R.string.basket_count, count));
    }
}
