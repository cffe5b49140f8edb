package com.elbelor.template.store.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's basket: the items added from product screens, in the order they were added.
 */
public class Basket {
    private final List<BasketItem> mBasketItems = new ArrayList<>();

    public List<BasketItem> getBasketItems() {
        return mBasketItems;
    }

    /**
     * One added product with the price taken from its price text.
     */
    public static class BasketItem {
        private final String mPhoto;
        private final String mName;
        private final String mArt;
        private final double mPrice;
        private final String mCurrency;

        public BasketItem(String photo, String name, String art, double price, String currency) {
            mPhoto = photo;
            mName = name;
            mArt = art;
            mPrice = price;
            mCurrency = currency;
        }

        public String getName() {
            return mName;
        }

        public String getArt() {
            return mArt;
        }

        public double getPrice() {
            return mPrice;
        }

        public String getCurrency() {
            return mCurrency;
        }
    }
}
