package com.elbelor.template.store.presenters;

import com.elbelor.template.store.models.Basket;
import com.elbelor.template.store.models.Store;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;

/**
 * Holds the store read from the store file and the one basket that every screen shares.
 */
public class MainPresenter {
    private static final Basket sBasket = new Basket();
    private static Store sStore;

    /**
     * Reads the store file. Its keys are the model fields without their "m" prefix.
     */
    public static void loadStore(Reader reader) {
        Gson gson = new GsonBuilder()
                .setFieldNamingStrategy(field -> Character.toLowerCase(field.getName().charAt(1)) + field.getName().substring(2))
                .create();
        sStore = gson.fromJson(reader, Store.class);
    }

    public static Store getStore() {
        return sStore;
    }

    public static Basket getBasket() {
        return sBasket;
    }
}
