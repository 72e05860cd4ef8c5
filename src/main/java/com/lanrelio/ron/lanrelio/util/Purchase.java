/*
 * Only productId is read; the constructor throws JSONException when the text is not JSON or lacks
 * that field.
 */
package com.lanrelio.ron.lanrelio.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the JSON that Google Play returns as INAPP_PURCHASE_DATA.
 */
public class Purchase {
    String mSku;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
