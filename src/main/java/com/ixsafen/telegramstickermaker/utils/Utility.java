/*
 * Shared constants: the three store product ids, and a premium flag for the whole process that
 * starts false.
 */
package com.ixsafen.telegramstickermaker.utils;

public class Utility {

    public static final String SKU_PRO_SUB_MONTHLY = "pro_sub_monthly";
    public static final String SKU_PRO_SUB_YEARLY = "pro_sub_yearly";
    public static final String SKU_PRO_IN_APP = "pro_in_app";

    public static boolean PREMIUM_PURCHASE = false;
}
