/*
 * Keeps the one Application instance in a static field and builds a single Checkout Billing object
 * when the process starts, so other code can reach it through get().getBilling() once onCreate has
 * run.
 */
package com.ixsafen.telegramstickermaker;

import android.app.Application;

import org.solovyev.android.checkout.Billing;

public class ApplicationClass extends Application {

    private static ApplicationClass instance;
    private Billing billing;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Checkout asks this configuration for the Play licensing key that it checks purchase
        // signatures against.
        billing = new Billing(this, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                return "YOUR_PLAY_PUBLIC_KEY";
            }
        });
    }

    public static ApplicationClass get() {
        return instance;
    }

    public Billing getBilling() {
        return billing;
    }
}
