// Stand-in for the Egret Native runtime's INativePlayer, which no registry serves: only the callback
// type that MainActivity registers with EgretNativeAndroid.setExternalInterface.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
