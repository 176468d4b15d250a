// Stand-in for QuickSDK's User: login signs in a guest account kept on the device, with a fresh token
// each time; role reports are logged.
package com.quicksdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User instance = new User();

    public static User getInstance() {
        return instance;
    }

    public void login(Activity activity) {
        SharedPreferences guest = activity.getSharedPreferences("quicksdk_guest", Context.MODE_PRIVATE);
        String uid = guest.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            guest.edit().putString("uid", uid).apply();
        }
        UserInfo userInfo = new UserInfo(uid, "guest_" + uid.substring(0, 8), UUID.randomUUID().toString());
        Log.i(QuickSDK.TAG, "login " + userInfo.getUID());
        QuickSDK.getInstance().getLoginNotifier().onSuccess(userInfo);
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isNew) {
        Log.i(QuickSDK.TAG, "setGameRoleInfo new=" + isNew + " " + roleInfo);
    }
}
