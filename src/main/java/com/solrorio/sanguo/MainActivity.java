/*
 * Hosts an Egret native game in one activity and bridges it to QuickSDK for login, logout, account
 * switching, payment and exit. Startup runs in a fixed order: the SDK gets onCreate, the GL ES
 * check gates everything else, the renderer is configured, the SDK notifiers are registered, and
 * only then is SDK init called, whose success callback loads the game. The game's JavaScript sends
 * messages through the sendToNative interface as plain keywords or JSON objects. SDK results go
 * back as JSON strings through callJS, each tagged by a type field and mostly a numeric code. Each
 * overridden lifecycle callback also forwards to the SDK.
 */
package com.solrorio.sanguo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Egret runtime wrapper: created in onCreate, initialized with the game URL only in loadGame,
     * and used afterwards to pass messages both ways.
     */
    private EgretNativeAndroid nativeAndroid;
    private final String TAG = "MainActivity";
    /**
     * Loading dialog shown by loadGame and dismissed when the game sends enterMain; it stays null
     * until loadGame runs.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is told about the activity first, even on devices where the GL check below
        // returns early.
        Sdk.getInstance().onCreate(this);
        nativeAndroid = new EgretNativeAndroid(this);
        // Without OpenGL ES 2.0 the method returns after the toast. No notifiers are registered,
        // the SDK is never initialized and the game is never loaded.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();

            return;
        }

        /**
         * Egret Native Android 配置
         **/
        nativeAndroid.config.showFPS = false;
        // Renderer settings are assigned here, before initialize runs later in loadGame.
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;

        // Notifiers are registered before init so the InitNotifier is already in place when init
        // reports its result.
        initQkNotifiers();

        // 初始化成功后在 InitNotifier 中加载游戏
        Sdk.getInstance().init(MainActivity.this, "YOUR_PRODUCT_CODE", "YOUR_PRODUCT_KEY");
    }

    /**
     * Called only from the SDK init success callback. Shows the loading dialog and registers the
     * JS interfaces before initialize, then replaces the content view with the Egret root layout.
     */
    private void loadGame() {
        progressDialog = ProgressDialog.show(this, "", "游戏加载中");
        setExternalInterfaces();
        String url = "https://game.example/client/web/index.html";
        // Appends a random query value, e.g. "?v=0.4173...", so each launch requests a different
        // URL and a cached copy of the page is not reused.
        url += ("?v=" + Math.random());
        // On failure the method returns before setContentView, so the content view is not
        // replaced.
        if (!nativeAndroid.initialize(url)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        setContentView(nativeAndroid.getRootFrameLayout());
    }

    //QuickSDK 生命周期回调
    @Override
    protected void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The Egret runtime is paused before the SDK is notified; onResume mirrors this by
        // resuming the runtime first.
        nativeAndroid.pause();

        Sdk.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        Sdk.getInstance().onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back asks the Egret runtime to exit, and the event is still passed on to
        // Activity.onKeyDown afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            nativeAndroid.exitGame();
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * 设置和JS通信的外部接口
     */
    private void setExternalInterfaces() {
        // Single entry point for JS-to-native messages. Four exact keywords are matched first; any
        // other text is parsed as JSON and routed by its type field.
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            //action:JS向native传送消息设置角色信息，支付操作的开关
            @Override
            public void callback(String message) {
                // play needs no action, because loading already happened in the init callback.
                if (message.equals("play")) {
                    //游戏已在SDK初始化成功后加载，这里无需处理
                } else if (message.equals("enterMain")) {
                    //enter main game
                    progressDialog.dismiss();
                } else if (message.equals("login")) {
                    //调用 QuickSDK 登录
                    User.getInstance().login(MainActivity.this);
                } else if (message.equals("apk")) {
                    // apk is sent back to JS unchanged through sendToJS.
                    nativeAndroid.callExternalInterface("sendToJS", message);
                } else {
                    try {
                        // Text that is not valid JSON, or that has no type key, throws
                        // JSONException and is dropped without notice. JSON whose type is neither
                        // pay nor roleInfo is ignored.
                        JSONObject json = new JSONObject(message);
                        String type = json.getString("type");
                        if (type.equals("pay")) {
                            pay(json);
                        } else if (type.equals("roleInfo")) {
                            setRoleInfo(json);
                        }
                    } catch (JSONException e) {
                        //message can't parse
                    }
                }
            }
        });
        // The runtime's state, error and JS error channels are only logged.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);
            }
        });
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(this);
    }

    /**
     * Registers one notifier per SDK event on the QuickSDK singleton. Most success paths build a
     * JSON object and pass it to JS through callJS. A JSONException from put is swallowed, so the
     * message is still sent with whatever fields were set.
     */
    private void initQkNotifiers() {
        // On failure the SDK's message is shown, and loadGame is never called.
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {

            @Override
            public void onSuccess() {
                // Game loading starts only here, once SDK init succeeds.
                loadGame();
            }

            @Override
            public void onFailed(String message, String trace) {
                Toast.makeText(MainActivity.this, "Initialize SDK failed: " + message, Toast.LENGTH_LONG).show();
            }
        });

        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {

            @Override
            public void onSuccess(UserInfo userInfo) {
                // A null userInfo sends nothing to JS. Otherwise the message carries type SDKLogin
                // plus uid, username, token and channelTppe, with no code field.
                if (userInfo != null) {
                    JSONObject jsonmsg = new JSONObject();
                    try {
                        jsonmsg.put("type", "SDKLogin");
                        jsonmsg.put("uid", userInfo.getUID());
                        jsonmsg.put("username", userInfo.getUserName());
                        jsonmsg.put("token", userInfo.getToken());
                        jsonmsg.put("channelTppe", Extend.getInstance().getChannelType());

                    } catch (JSONException e) {
                    }
                    nativeAndroid.callExternalInterface("callJS", jsonmsg.toString());
                }
            }

            // A failure starts a new login at once, so each failure reopens the login flow;
            // onCancel does nothing.
            @Override
            public void onFailed(String message, String trace) {
                //should login again
                User.getInstance().login(MainActivity.this);
            }

            @Override
            public void onCancel() {

            }
        });

        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {

            @Override
            public void onSuccess() {
                // Logoff is reported with code 1. A failed logout sends nothing to JS.
                JSONObject jsonmsg = new JSONObject();
                try {
                    jsonmsg.put("type", "SDKLogoff");
                    jsonmsg.put("code", 1);

                } catch (JSONException e) {
                }
                nativeAndroid.callExternalInterface("callJS", jsonmsg.toString());
            }

            @Override
            public void onFailed(String message, String trace) {

            }
        });

        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {

            @Override
            public void onSuccess(UserInfo userInfo) {
                if (userInfo != null) {
                    // Switch-account messages reuse the login fields, with type SDKSwitchUser and
                    // code 0; a null user sends nothing.
                    JSONObject jsonmsg = new JSONObject();
                    try {
                        jsonmsg.put("type", "SDKSwitchUser");
                        jsonmsg.put("code", 0);
                        jsonmsg.put("uid", userInfo.getUID());
                        jsonmsg.put("username", userInfo.getUserName());
                        jsonmsg.put("token", userInfo.getToken());
                        jsonmsg.put("channelTppe", Extend.getInstance().getChannelType());
                    } catch (JSONException e) {
                    }

                    nativeAndroid.callExternalInterface("callJS", jsonmsg.toString());
                }
            }

            @Override
            public void onFailed(String message, String trace) {

            }

            @Override
            public void onCancel() {

            }
        });

        // All payment results use type SDKPay and differ by code. 0 is success, with both order
        // IDs and extrasParams. 1 is failure, with the SDK message in msg. 2 is cancel, with no
        // other fields. Only the success message carries order IDs.
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                JSONObject jsonmsg = new JSONObject();
                try {
                    jsonmsg.put("type", "SDKPay");
                    jsonmsg.put("code", 0);
                    jsonmsg.put("cpOrderID", cpOrderID);
                    jsonmsg.put("sdkOrderID", sdkOrderID);
                    jsonmsg.put("extrasParams", extrasParams);
                } catch (JSONException e) {
                }

                nativeAndroid.callExternalInterface("callJS", jsonmsg.toString());
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                JSONObject jsonmsg = new JSONObject();
                try {
                    jsonmsg.put("type", "SDKPay");
                    jsonmsg.put("code", 1);
                    jsonmsg.put("msg", message);
                } catch (JSONException e) {
                }

                nativeAndroid.callExternalInterface("callJS", jsonmsg.toString());
            }

            @Override
            public void onCancel(String cpOrderID) {
                JSONObject jsonmsg = new JSONObject();
                try {
                    jsonmsg.put("type", "SDKPay");
                    jsonmsg.put("code", 2);
                } catch (JSONException e) {
                }

                nativeAndroid.callExternalInterface("callJS", jsonmsg.toString());
            }
        });

        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {

            @Override
            public void onFailed(String message, String trace) {

            }

            @Override
            public void onSuccess() {
                //Exit
                MainActivity.this.finish();
                // Reached only on SDK exit success; onFailed leaves the activity and the runtime
                // running.
                nativeAndroid.exitGame();
            }
        });
    }

    /**
     * Builds role and order objects from the JS pay message and starts the SDK payment, whose
     * result comes back through the PayNotifier. Every key read here is required. A missing key,
     * or an amount that cannot be converted to a number, throws JSONException, which is caught, so
     * the payment is not started.
     */
    private void pay(JSONObject data) {
        try {


            GameRoleInfo roleInfo = new GameRoleInfo();
            roleInfo.setServerID(data.getString("serverId"));//合作商后台对应的区服id
            roleInfo.setServerName(data.getString("userServer"));//服名称
            roleInfo.setGameRoleName(data.getString("userRoleName"));//角色名称
            roleInfo.setGameRoleID(data.getString("userRoleId"));//游戏角色ID
            roleInfo.setGameUserLevel(data.getString("userLevel"));//游戏角色等级
            roleInfo.setVipLevel(data.getString("vipLevel"));//vip等级
            roleInfo.setGameBalance(data.getString("gold"));//代表当前角色游戏币余额
            roleInfo.setPartyName(data.getString("guild"));//当前用户所在帮派
            roleInfo.setRoleCreateTime(data.getString("createTime"));//当前用户创建角色时间(10位时间戳)

            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setCpOrderID(data.getString("cpOrderNo"));//支付中CP平台订单号, 必填
            orderInfo.setGoodsName(data.getString("subject"));//商品名称
            // Count is always 1, whatever the message says. getInt truncates, so an amount of 6.9
            // in the message becomes 6.
            orderInfo.setCount(1);//数量,1
            orderInfo.setAmount(data.getInt("amount")); //必填金额单位是元
            orderInfo.setGoodsID(data.getString("goodsId"));//商品id

            //此参数回传CP服务器
            orderInfo.setExtrasParams(data.getString("extrasParams"));
            orderInfo.setGoodsDesc(data.getString("desc"));//商品描述


            Payment.getInstance().pay(MainActivity.this, orderInfo, roleInfo);
        } catch (JSONException e) {
        }
    }

    /**
     * 设置角色信息：JS通知角色信息
     */

    public void setRoleInfo(JSONObject data) {
        // Reads more role fields than pay: guild id, gender, power, guild position name,
        // profession id and career. Each key is required, and any missing one drops the whole
        // update through the catch.
        try {
            GameRoleInfo roleInfo = new GameRoleInfo();
            roleInfo.setServerID(data.getString("serverId"));//合作商后台对应的区服id
            roleInfo.setServerName(data.getString("userServer"));//服名称
            roleInfo.setGameRoleName(data.getString("userRoleName"));//角色名称
            roleInfo.setGameRoleID(data.getString("userRoleId"));//游戏角色ID
            roleInfo.setGameUserLevel(data.getString("userLevel"));//游戏角色等级
            roleInfo.setVipLevel(data.getString("vipLevel"));//vip等级
            roleInfo.setGameBalance(data.getString("gold"));//代表当前角色游戏币余额
            roleInfo.setPartyName(data.getString("guild"));//当前用户所在帮派
            roleInfo.setRoleCreateTime(data.getString("createTime"));//当前用户创建角色时间(10位时间戳)
            roleInfo.setPartyId(data.getString("guildId"));//帮派id
            roleInfo.setGameRoleGender(data.getString("sex"));//性别
            roleInfo.setGameRolePower(data.getString("fight"));//角色战力
            // Party role id and friend list are fixed values and are not read from the message.
            roleInfo.setPartyRoleId("11");//用户角色所在帮派的Id
            roleInfo.setPartyRoleName(data.getString("guildzhiwei"));//用户角色所在帮派中的名称

            roleInfo.setProfessionId(data.getString("professionId"));//游戏角色职业id
            roleInfo.setProfession(data.getString("career"));//游戏角色职业名称
            roleInfo.setFriendlist("无");//游戏角色好友关系列表

            // newRole must equal "1" to report a newly created role; any other value reports an
            // existing one. getString also converts a JSON number, so newRole given as 1 or as "1"
            // both match.
            if (data.getString("newRole").equals("1")) {
                User.getInstance().setGameRoleInfo(MainActivity.this, roleInfo, true);
            } else {
                User.getInstance().setGameRoleInfo(MainActivity.this, roleInfo, false);
            }
        } catch (JSONException e) {
        }
    }


}
