package com.ixsafen.telegramstickermaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;
import com.ixsafen.telegramstickermaker.utils.Utility;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The start: the app with the Play billing stand-in bound in the host and MainActivity launched from the manifest. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final Map<String, String> CATALOGUE = Map.of(Utility.SKU_PRO_SUB_MONTHLY, "$1.99",
            Utility.SKU_PRO_SUB_YEARLY, "$9.99", Utility.SKU_PRO_IN_APP, "$24.99");
    final List<String> buyRequests = new ArrayList<>();
    MainActivity main;

    @Before
    public void start() {
        bindStore(CATALOGUE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void resetPremium() {
        Utility.PREMIUM_PURCHASE = false;
    }

    void bindStore(Map<String, String> catalogue) {
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false); // as on a phone
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "PlayBillingStandIn"), new PlayBillingStandIn(catalogue) {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws JSONException {
                        if (method.getName().equals("getBuyIntent")) buyRequests.add((String) args[2]);
                        return super.invoke(proxy, method, args);
                    }
                });
    }

    Intent clickVip() {
        main.findViewById(R.id.vip_button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
