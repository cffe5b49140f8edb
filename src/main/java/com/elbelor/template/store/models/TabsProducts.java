package com.elbelor.template.store.models;

import java.util.List;

/**
 * The store's products: in categories when the tabs type is CATEGORIES, else one flat list.
 */
public class TabsProducts {
    private TabsTypes mTabsTypes;
    private List<Category> mCategory;
    private List<Product> mProduct;

    public TabsTypes getTabsTypes() {
        return mTabsTypes;
    }

    public List<Category> getCategory() {
        return mCategory;
    }

    public List<Product> getProduct() {
        return mProduct;
    }

    public enum TabsTypes {
        CATEGORIES, PRODUCTS
    }

    public static class Category {
        private List<Product> mProduct;

        public List<Product> getProduct() {
            return mProduct;
        }
    }
}
