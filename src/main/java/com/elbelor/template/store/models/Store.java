package com.elbelor.template.store.models;

import com.wLemonVPNBuy_6191521.R;

import java.util.List;

/**
 * The store as the store file describes it: name, currency, products, contacts and the customer
 * fields the order form asks for.
 */
public class Store {
    private String mStoreName;
    private String mPriceCurrency;
    private String mManagerEmail;
    private boolean mRequestPhone;
    private boolean mRequestComment;
    private boolean mRequestAddress;
    private NavigationViewType mNavigationViewType;
    private TabsProducts mTabsProducts;
    private List<StoreCommunicat> mStoreCommunicats;

    /**
     * The app theme's style id.
     */
    public int getCustomTheme() {
        return R.style.AppTheme;
    }

    public NavigationViewType getNavigationViewType() {
        return mNavigationViewType;
    }

    public TabsProducts getTabsProducts() {
        return mTabsProducts;
    }

    public String getPriceCurrency() {
        return mPriceCurrency;
    }

    public boolean isRequestPhone() {
        return mRequestPhone;
    }

    public boolean isRequestComment() {
        return mRequestComment;
    }

    public boolean isRequestAddress() {
        return mRequestAddress;
    }

    public String getManagerEmail() {
        return mManagerEmail;
    }

    public String getStoreName() {
        return mStoreName;
    }

    public List<StoreCommunicat> getStoreCommunicats() {
        return mStoreCommunicats;
    }

    public enum NavigationViewType {
        BOTTOM_MENU, TABS
    }

    /**
     * One way to reach the store, shown at the end of an order.
     */
    public static class StoreCommunicat {
        private String mContact;

        public String getContact() {
            return mContact;
        }
    }
}
