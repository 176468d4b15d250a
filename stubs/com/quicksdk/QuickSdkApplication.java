// Stand-in for QuickSDK's application class: its startup only logs.
package com.quicksdk;

import android.app.Application;
import android.util.Log;

public class QuickSdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(QuickSDK.TAG, "application onCreate");
    }
}
