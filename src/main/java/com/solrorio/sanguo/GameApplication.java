/*
 * Application subclass whose startup only defers to the QuickSDK base.
 */
package com.solrorio.sanguo;

import com.quicksdk.QuickSdkApplication;

public class GameApplication extends QuickSdkApplication{
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
