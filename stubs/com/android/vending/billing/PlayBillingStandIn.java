// Stand-in for Google Play's billing service, which Checkout binds to: prices from its catalogue (id -> price),
// nothing owned, every buy answered unpaid, the rest not supported.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Map;

public class PlayBillingStandIn extends Binder implements InvocationHandler {

    static final int OK = 0, NOT_SUPPORTED = 3, ERROR = 6;
    private final Map<String, String> catalogue;

    public PlayBillingStandIn(Map<String, String> catalogue) {
        this.catalogue = catalogue;
        attachInterface((IInAppBillingService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IInAppBillingService.class}, this), IInAppBillingService.class.getName());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws JSONException {
        switch (method.getName()) {
            case "asBinder":
                return this;
            case "isBillingSupported":
                return OK;
            case "getSkuDetails":
                return skuDetails((Bundle) args[3]);
            case "getPurchases":
                return answer(OK); // nothing owned
            case "getBuyIntent":
                return answer(ERROR);
            default:
                return method.getReturnType() == int.class ? (Object) NOT_SUPPORTED : answer(NOT_SUPPORTED);
        }
    }

    private Bundle skuDetails(Bundle request) throws JSONException {
        ArrayList<String> details = new ArrayList<>();
        for (String id : request.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(id)) {
                // Real Play details also carry fields such as type, description, and the price in
                // micros with its currency. This stub sends only the id, the price and a title
                // equal to the id.
                details.add(new JSONObject().put("productId", id).put("price", catalogue.get(id)).put("title", id).toString());
            }
        }
        Bundle answer = answer(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    private static Bundle answer(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }
}
