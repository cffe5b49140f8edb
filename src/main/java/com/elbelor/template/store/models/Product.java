package com.elbelor.template.store.models;

/**
 * One product of the store file. The price is text as the store gives it.
 */
public class Product {
    private String mProductPhoto;
    private String mProductName;
    private String mProductDescr;
    private String mProductPrice;
    private String mProductArticul;

    public String getProductPhoto() {
        return mProductPhoto;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getProductDescr() {
        return mProductDescr;
    }

    public String getProductPrice() {
        return mProductPrice;
    }

    public String getProductArticul() {
        return mProductArticul;
    }
}
