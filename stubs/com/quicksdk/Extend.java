// Stand-in for QuickSDK's Extend.
package com.quicksdk;

public class Extend {
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    /** The stand-in is no sales channel: its channel type is 0. */
    public int getChannelType() {
        return 0;
    }
}
