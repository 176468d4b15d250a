// Stand-in for QuickSDK's Payment: billing always answers unpaid, through PayNotifier.onFailed.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static final Payment instance = new Payment();

    public static Payment getInstance() {
        return instance;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        Log.i(QuickSDK.TAG, "pay " + orderInfo + " role " + roleInfo);
        QuickSDK.getInstance().getPayNotifier()
                .onFailed(orderInfo.getCpOrderID(), "Billing stand-in: no payment was made.", "");
    }
}
