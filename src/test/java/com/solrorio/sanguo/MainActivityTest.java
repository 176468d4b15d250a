/*
 * Checks how MainActivity connects the game's JavaScript, the engine and QuickSDK, using the
 * classes under stubs, which report everything through android.util.Log. Each test starts from a
 * fresh activity launched on an OpenGL ES 2.0 device. It then drives the app from one side:
 * messages injected through fromJS, or SDK events fired directly on the notifiers that QuickSDK
 * keeps. Results are read back from the log: the QuickSDK tag shows what reached the SDK, the
 * EgretNative tag shows what the app sent to the game, and the MainActivity tag shows engine
 * state. Failure paths replace one SDK or engine method with a Robolectric shadow.
 */
package com.solrorio.sanguo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.entity.UserInfo;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A JSON fragment without braces that holds the role fields pay and roleInfo share, so PAY and
     * ROLE_INFO can splice it in after their type.
     */
    private static final String ROLE = "\"serverId\":\"1\",\"userServer\":\"S\",\"userRoleName\":\"Liu\","
            + "\"userRoleId\":\"7\",\"userLevel\":\"9\",\"vipLevel\":\"2\",\"gold\":\"5\",\"guild\":\"Shu\","
            + "\"createTime\":\"1500000000\"";
    private static final String PAY = "{\"type\":\"pay\"," + ROLE + ",\"cpOrderNo\":\"A1\",\"subject\":\"Gems\","
            + "\"amount\":6.5,\"goodsId\":\"g1\",\"extrasParams\":\"x\",\"desc\":\"d\"}";
    /**
     * Left open after newRole, so each test appends the value it checks plus the closing brace.
     * For example, ROLE_INFO + "\"1\"}" sends newRole as the string 1.
     */
    private static final String ROLE_INFO = "{\"type\":\"roleInfo\"," + ROLE + ",\"guildId\":\"3\",\"sex\":\"m\","
            + "\"fight\":\"900\",\"guildzhiwei\":\"chief\",\"professionId\":\"2\",\"career\":\"archer\",\"newRole\":";

    /**
     * Rebuilt by launch before every test, so no test sees another test's activity or engine
     * callbacks.
     */
    private ActivityController<MainActivity> controller;
    private EgretNativeAndroid engine;

    @Before
    public void launch() throws Exception {
        controller = GameLauncher.launch(0x20000);
        engine = GameLauncher.engine(controller.get());
    }

    private void fromJS(String message) {
        engine.callFromJS("sendToNative", message);
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** What the app sent to JS, as "interface message". */
    private static List<String> sentToJS() {
        // Keeps only the engine's callExternalInterface logs and strips that prefix. For example,
        // "callExternalInterface callJS {...}" becomes "callJS {...}": the interface name, a
        // space, then the message.
        return logs("EgretNative").stream().filter(message -> message.startsWith("callExternalInterface "))
                .map(message -> message.substring("callExternalInterface ".length())).collect(Collectors.toList());
    }

    private static String lastSent() {
        List<String> sent = sentToJS();
        // Throws IndexOutOfBoundsException when nothing was sent, because the index is then -1.
        return sent.get(sent.size() - 1);
    }

    private static JSONObject lastCallJS() throws Exception {
        // Assumes the last message went to the callJS interface. It cuts off that name and the
        // space and parses the rest, so a message sent on another interface fails to parse.
        return new JSONObject(lastSent().substring("callJS ".length()));
    }

    private static boolean logged(String tag, String prefix) {
        // Matches by prefix, so a check for "init" also matches any longer message that begins
        // with it.
        return logs(tag).stream().anyMatch(message -> message.startsWith(prefix));
    }

    private static boolean sdkGot(String prefix) {
        return logged("QuickSDK", prefix);
    }

    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void launchLoadsTheGame() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertTrue(sdkGot("application onCreate"));
        assertTrue(sdkGot("init YOUR_PRODUCT_CODE YOUR_PRODUCT_KEY"));
        // The loading dialog is still up after launch; only the game's enterMain message dismisses
        // it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String url = logs("EgretNative").get(0);
        assertTrue(url, url.startsWith("initialize https://game.example/client/web/index.html?v="));
        // Parses what follows "?v=" and expects a number in [0, 1). For example,
        // "...index.html?v=0.42" gives 0.42.
        double v = Double.parseDouble(url.substring(url.indexOf("?v=") + 3));
        assertTrue(v >= 0 && v < 1 && engine.config.disableNativeRender && engine.config.immersiveMode);
        // The engine's root layout must be the first child of the activity's content view.
        assertEquals(engine.getRootFrameLayout(), content(controller.get()).getChildAt(0));
    }

    @Test
    public void withoutOpenGlEs2NothingLoads() {
        // Clears the logs from the launch in @Before, so sdkGot("init") below sees only this
        // second launch.
        ShadowLog.reset();
        // 0x10000 is OpenGL ES 1.0, below the 0x20000 the check needs. The activity stops before
        // SDK init and adds no view.
        ActivityController<MainActivity> other = GameLauncher.launch(0x10000);
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, content(other.get()).getChildCount());
        assertFalse(sdkGot("init"));
    }

    /**
     * Replaces Sdk.init so it reports failure through the init notifier MainActivity registered,
     * instead of success.
     */
    @Implements(Sdk.class)
    public static class ShadowFailingSdk {
        @Implementation
        protected void init(Activity activity, String productCode, String productKey) {
            QuickSDK.getInstance().getInitNotifier().onFailed("init failed", "");
        }
    }

    /**
     * com.quicksdk must be instrumented before Robolectric can shadow a class outside the Android
     * framework. Without this, the unshadowed init runs and succeeds.
     */
    @Test
    @Config(shadows = ShadowFailingSdk.class, instrumentedPackages = "com.quicksdk")
    public void sdkInitFailureLoadsNoGame() {
        // When init fails, no loading dialog is shown at all and the engine is never initialized.
        assertTrue(ShadowDialog.getLatestDialog() == null);
        assertEquals(0, content(controller.get()).getChildCount());
        assertTrue(!logged("EgretNative", "initialize"));
    }

    /**
     * Makes the engine's initialize return false, which drives MainActivity's error path.
     */
    @Implements(EgretNativeAndroid.class)
    public static class ShadowFailingEngine {
        @Implementation
        protected boolean initialize(String url) {
            return false;
        }
    }

    /**
     * As above, the engine's package must be instrumented for this shadow to apply.
     */
    @Test
    @Config(shadows = ShadowFailingEngine.class, instrumentedPackages = "org.egret.egretnativeandroid")
    public void engineInitializeFailureKeepsTheDialog() {
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
        // On this failure the dialog stays up and no engine view is added.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, content(controller.get()).getChildCount());
    }

    @Test
    public void lifecycleReachesTheSdkAndEngine() {
        // Drops the launch logs so only the events below are counted.
        ShadowLog.reset();
        controller.pause().stop().restart().start().resume().newIntent(new Intent());
        // Called directly because nothing starts an activity for a result. RESULT_OK is -1, which
        // is why the log reads "onActivityResult 7 -1".
        controller.get().onActivityResult(7, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        for (String event : new String[] {"onPause", "onStop", "onRestart", "onStart", "onResume",
                "onNewIntent", "onActivityResult 7 -1", "onDestroy"}) {
            assertTrue(event, sdkGot(event));
        }
        // The engine hears only of pause and resume: the two pauses and the one resume above, in
        // that order. It gets nothing for stop, restart, the new intent, the result or destroy.
        assertEquals(List.of("pause", "resume", "pause"), logs("EgretNative"));
    }

    @Test
    public void enterMainDismissesTheDialogAndPlayDoesNothing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // play is accepted but leaves the dialog showing.
        fromJS("play");
        assertTrue(dialog.isShowing());
        fromJS("enterMain");
        assertFalse(dialog.isShowing());
        // Neither message gets an answer sent to the game.
        assertEquals(List.of(), sentToJS());
    }

    @Test
    public void loginSendsTheUserToJsAndRetriesOnFailure() throws Exception {
        // The stubbed User.login answers at once through the login notifier, so the SDKLogin
        // message is already sent when fromJS returns.
        fromJS("login");
        JSONObject login = lastCallJS();
        assertEquals("SDKLogin", login.getString("type"));
        assertEquals(0, login.getInt("channelTppe"));
        assertTrue(login.has("uid") && login.has("username") && login.has("token"));
        // A cancelled login sends nothing, so the count stays at 1.
        QuickSDK.getInstance().getLoginNotifier().onCancel();
        assertEquals(1, sentToJS().size());
        // A failed login starts login again, and the stub's immediate success adds a second
        // SDKLogin.
        QuickSDK.getInstance().getLoginNotifier().onFailed("failed", "");
        assertEquals(2, sentToJS().size());
        assertEquals("SDKLogin", lastCallJS().getString("type"));
    }

    @Test
    public void apkIsEchoedOnSendToJs() {
        fromJS("apk");
        // apk is answered on the sendToJS interface with the same text.
        assertEquals(List.of("sendToJS apk"), sentToJS());
    }

    @Test
    public void payReachesTheSdkAndItsAnswersReachJs() throws Exception {
        fromJS(PAY);
        // Expects the JSON amount 6.5 to arrive as the int 6, with count fixed at 1. Role fields
        // take the SDK's names, for example userRoleName becomes gameRoleName and guild becomes
        // partyName.
        assertTrue(sdkGot("pay {cpOrderID=A1, goodsName=Gems, count=1, amount=6, goodsID=g1, extrasParams=x, "
                + "goodsDesc=d} role {serverID=1, serverName=S, gameRoleName=Liu, gameRoleID=7, gameUserLevel=9, "
                + "vipLevel=2, gameBalance=5, partyName=Shu, roleCreateTime=1500000000}"));
        // The stubbed Payment always fails, so the first answer is code 1.
        JSONObject unpaid = lastCallJS();
        assertTrue(unpaid.getInt("code") == 1 && unpaid.has("msg"));
        // Success sends code 0 with the SDK's order id S9, and echoes back the game's A1 and x.
        QuickSDK.getInstance().getPayNotifier().onSuccess("S9", "A1", "x");
        assertEquals("callJS {\"type\":\"SDKPay\",\"code\":0,\"cpOrderID\":\"A1\",\"sdkOrderID\":\"S9\","
                + "\"extrasParams\":\"x\"}", lastSent());
        QuickSDK.getInstance().getPayNotifier().onCancel("A1");
        // A cancel sends only code 2, with no order id.
        assertEquals("callJS {\"type\":\"SDKPay\",\"code\":2}", lastSent());
    }

    @Test
    public void roleInfoReachesTheSdkAsNewOnlyForTheString1() {
        // newRole as the string "1" reports a new role. The number 1.0 does not, even though it
        // has the same value.
        fromJS(ROLE_INFO + "\"1\"}");
        fromJS(ROLE_INFO + "1.0}");
        // Beyond ROLE, the extra fields map across, for example fight becomes gameRolePower and
        // guildzhiwei becomes partyRoleName. partyRoleId and friendlist carry values the message
        // does not contain.
        assertTrue(sdkGot("setGameRoleInfo new=true {serverID=1, serverName=S, gameRoleName=Liu, gameRoleID=7, "
                + "gameUserLevel=9, vipLevel=2, gameBalance=5, partyName=Shu, roleCreateTime=1500000000, partyId=3, "
                + "gameRoleGender=m, gameRolePower=900, partyRoleId=11, partyRoleName=chief, professionId=2, "
                + "profession=archer, friendlist=无}"));
        assertTrue(sdkGot("setGameRoleInfo new=false"));
    }

    @Test
    public void messagesWithAMissingKeyOrUnknownTypeAreDropped() {
        // Each message breaks one rule: a pay without goodsId, a roleInfo without career, text
        // that is not JSON, an unknown type, and an object with no type.
        fromJS(PAY.replace("\"goodsId\":\"g1\",", ""));
        fromJS(ROLE_INFO.replace("\"career\":\"archer\",", "") + "\"1\"}");
        fromJS("not json");
        fromJS("{\"type\":\"unknown\"}");
        fromJS("{\"amount\":6}");
        // None of them is answered or reaches the SDK. Because sdkGot matches by prefix, "pay"
        // covers any pay log.
        assertEquals(List.of(), sentToJS());
        assertFalse(sdkGot("pay") || sdkGot("setGameRoleInfo"));
    }

    @Test
    public void engineStateAndErrorsAreLogged() {
        // These three interfaces log what they receive under the MainActivity tag as "Get <name>:
        // <message>".
        engine.callFromJS("@onState", "running");
        engine.callFromJS("@onError", "e1");
        engine.callFromJS("@onJSError", "e2");
        assertEquals(List.of("Get @onState: running", "Get @onError: e1", "Get @onJSError: e2"),
                logs("MainActivity"));
    }

    @Test
    public void sdkLogoutAndAccountSwitchReachJs() throws Exception {
        // Fires the SDK's side directly on the notifier MainActivity registered. Logout success
        // reaches the game as SDKLogoff with code 1.
        QuickSDK.getInstance().getLogoutNotifier().onSuccess();
        assertEquals("callJS {\"type\":\"SDKLogoff\",\"code\":1}", lastSent());
        // An account switch sends the new user the same way a login does, but typed SDKSwitchUser
        // with code 0.
        QuickSDK.getInstance().getSwitchAccountNotifier()
                .onSuccess(new UserInfo("u2", "bob", "t2"));
        assertEquals("callJS {\"type\":\"SDKSwitchUser\",\"code\":0,\"uid\":\"u2\",\"username\":\"bob\","
                + "\"token\":\"t2\",\"channelTppe\":0}", lastSent());
    }

    @Test
    public void sdkExitFinishesAndExitsTheGame() {
        // Exit success both finishes the activity and ends the engine's game.
        QuickSDK.getInstance().getExitNotifier().onSuccess();
        assertTrue(controller.get().isFinishing());
        assertTrue(logged("EgretNative", "exitGame"));
    }

    @Test
    public void backKeyExitsTheGameThenFinishes() {
        MainActivity activity = controller.visible().get();
        // Pressing back down exits the game; the activity finishes only once the key comes up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(logged("EgretNative", "exitGame"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
