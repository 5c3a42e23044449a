/*
 * Connects script events to the Facebook SDK for login, photo sharing, friend lists and app event
 * logging. OnCreate must run before any handler from Init fires, because it creates the
 * CallbackManager, AppEventsLogger and ShareDialog those handlers use. The host activity must
 * forward its results to onActivityResult so the SDK's login and share callbacks run. Outcomes are
 * not raised on the spot: each is wrapped in a Runnable registered with EventPlugin under
 * EventCall, and that Runnable's run triggers the named event. A share that finds no valid token
 * logs in first, and the login callback then continues into doSharePhoto.
 */
package com.capstone.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.ralrevia.luaext.EventPlugin;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles Facebook login, photo sharing, the friend list and app event reporting, and sends
 * results back through EventPlugin. isdoLogin and IsShareNeedLogin tell the shared login callback
 * what started the login.
 */
public class FaceBookPlugin {
    /**
     * Shared by login and share; created in OnCreate and null until then, which onActivityResult
     * checks.
     */
    private static CallbackManager callbackManager;
    private static ShareDialog shareDialog;
    /**
     * Set by the share handler before a direct share or a login-then-share, and read later by
     * doSharePhoto.
     */
    private static String imagePath;
    public static Activity mainActivity;
    public static AppEventsLogger logger;
    /**
     * Set true by doLogin and cleared only in LoginSuccess, so a success with no doLogin pending
     * is ignored.
     */
    public static boolean isdoLogin;
    private static String TAG = "facebook";
    private static Boolean IsShareNeedLogin = false;
    /**
     * Event name under which every result Runnable in this class is registered with EventPlugin.
     */
    private static String EventCall = "Call!";
    public static void OnCreate() {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        callbackManager = CallbackManager.Factory.create();
        logger = AppEventsLogger.newLogger(mainActivity.getApplicationContext());
        Log.d(TAG, "ON create");
        // Results from doLogin arrive here through callbackManager; cancellation and errors both
        // go to LoginFail.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "LOGIN SCUCCESS");
                LoginSuccess(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "LOGIN CANCEL");
                LoginFail();
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "LOGIN ERROR----------" + exception.toString());
                LoginFail();
            }
        });

        shareDialog = new ShareDialog(mainActivity);
        // Share outcomes use the same callbackManager, so one onActivityResult forward serves both
        // login and share.
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.d(TAG, "SHARE SCUCCESS");
                        shareSuccess();
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "SHARE CANCEL");
                        shareFail();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(TAG, "SHARE ERROR----------" + error.toString());
                        shareFail();
                    }
                });
    }

    /**
     * When a share is waiting for login, a success goes straight to doSharePhoto with the stored
     * imagePath. Otherwise the user id is captured and a Runnable that sends Dist_LoginSuccess is
     * registered.
     */
    private static void LoginSuccess(AccessToken accessToken) {
        if (isdoLogin) {
            if (IsShareNeedLogin) {
                doSharePhoto();
            } else {
                try {
                    Log.d(TAG, "-------------------handleFacebookResult accessToken-------------------" + accessToken);
                    final String userId = accessToken.getUserId();
                    final String idToken = accessToken.getToken();
                    EventPlugin.RegHandler(EventCall, new Runnable() {
                        @Override
                        public void run() {
                            // A fresh call token gets two slots: index 0 holds userId and index 1
                            // the literal facebook, each staged with SetValStr before SetParam
                            // stores it.
                            int param = EventPlugin.NewCallToken();
                            EventPlugin.SetParamCount(param,2);
                            EventPlugin.SetValStr(userId);
                            EventPlugin.SetParam(param,0);
                            EventPlugin.SetValStr("facebook");
                            EventPlugin.SetParam(param,1);
                            EventPlugin.TrigEvent("Dist_LoginSuccess", param);
                        }
                    });
                } catch (Exception e) {
                    LoginFail();
                }
            }
            // Cleared on both branches, so a later success without a new doLogin does nothing.
            isdoLogin = false;
        }
    }


    /**
     * Routes a failure by what started the login: a pending share reports through shareFail,
     * otherwise Dist_LoginFailed is raised with a new call token and no parameters set. isdoLogin
     * is left as it is here.
     */
    private static void LoginFail() {
        if (IsShareNeedLogin) {
            shareFail();
        } else {
            EventPlugin.RegHandler(EventCall, new Runnable() {
                @Override
                public void run() {
                    EventPlugin.TrigEvent("Dist_LoginFailed", EventPlugin.NewCallToken());
                }
            });
        }
    }

    public static void Init() {
        Log.d(TAG, "face book init");
        EventPlugin.RegHandler("SDK_Facebook_Login", new Runnable() {
            @Override
            public void run() {
                // Clears any earlier pending-share flag so this login's result is reported as a
                // plain login.
                IsShareNeedLogin = false;
                doLogin();
            }
        });

        EventPlugin.RegHandler("SDK_Get_FaceBook_FriendIds", new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "SDK_Get_FaceBook_FriendIdst");
                doGetfacebookFriend();
            }
        });

        EventPlugin.RegHandler("SDK_Facebook_Logout", new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "Facebook logout");
                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                    Log.d(TAG, "Facebook登出报错：" + e.getMessage());
                }

            }
        });
        // Reads the image path from parameter 0. With an unexpired current token it shares at
        // once; otherwise it marks the share as pending and logs in, and LoginSuccess or LoginFail
        // then settles it.
        EventPlugin.RegHandler("SDK_Facebook_Share", new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "Facebook SHARE ");
                EventPlugin.GetParam(0, 0);
                imagePath = EventPlugin.GetValStr();

                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                Boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                if (isLoggedIn) {
                    doSharePhoto();
                    // Cleared after the dialog is shown so a later plain login is not treated as a
                    // share.
                    IsShareNeedLogin = false;
                } else {
                    IsShareNeedLogin = true;
                    doLogin();
                }
            }
        });

        // Parameter 0 picks the layout. pay_done logs fb_mobile_purchase with order id, product id
        // and price from indexes 1 to 3. Any other name is logged under itself, with fb_content_id
        // set to that name, plus server code, server name, role id, role name and level from
        // indexes 1 to 5. Both layouts add plat=android.
        EventPlugin.RegHandler("SDK_FaceBook_Report", new Runnable() {
            @Override
            public void run() {
                EventPlugin.GetParam(0, 0);
                String eventname = EventPlugin.GetValStr();
                Bundle parameters = new Bundle();
                // equals is called on the literal, so a null name goes to the generic branch
                // instead of throwing here.
                if ("pay_done".equals(eventname)) {
                    EventPlugin.GetParam(0, 1);
                    String orderid = EventPlugin.GetValStr();

                    EventPlugin.GetParam(0, 2);
                    String productID = EventPlugin.GetValStr();

                    EventPlugin.GetParam(0, 3);
                    String price = EventPlugin.GetValStr();

                    parameters.putString("fb_order_id", orderid);
                    parameters.putString("fb_iap_product_id", productID);
                    parameters.putString("fb_product_price_amount", price);
                    parameters.putString("plat", "android");
                    logger.logEvent("fb_mobile_purchase", parameters);
                } else {
                    parameters.putString("fb_content_id", eventname);
                    EventPlugin.GetParam(0, 1);
                    String servercode = EventPlugin.GetValStr();

                    EventPlugin.GetParam(0, 2);
                    String servername = EventPlugin.GetValStr();

                    EventPlugin.GetParam(0, 3);
                    String roleid = EventPlugin.GetValStr();

                    EventPlugin.GetParam(0, 4);
                    String rolename = EventPlugin.GetValStr();

                    EventPlugin.GetParam(0, 5);
                    String level = EventPlugin.GetValStr();

                    parameters.putString("serverCode", servercode);
                    parameters.putString("serverName", servername);
                    parameters.putString("roleId", roleid);
                    parameters.putString("roleName", rolename);
                    parameters.putString("plat", "android");
                    parameters.putString("fb_level", level);
                    logger.logEvent(eventname, parameters);
                }
            }
        });
    }

    /**
     * Must be called from the host activity's onActivityResult; before OnCreate the result is
     * dropped because callbackManager is still null.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Decodes imagePath into a bitmap and shows it when the dialog can present photo content.
     * Otherwise, and on any exception, it only logs and registers no ShareCallback event.
     */
    public static void doSharePhoto() {
        try {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                Bitmap image = BitmapFactory.decodeFile(imagePath);
                SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                shareDialog.show(content);
            } else {
                Log.d(TAG, "Facebook SHARE  not show");
            }
        } catch (Exception e) {
            Log.d(TAG, "Facebook share：" + e.getMessage());
        }
    }

    /**
     * Marks a login as pending and logs out any current session. It requests only public_profile,
     * and the result returns through the callback registered in OnCreate.
     */
    public static void doLogin() {
        isdoLogin = true;
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();
        loginManager.setDefaultAudience(loginManager.getDefaultAudience());
        loginManager.setLoginBehavior(loginManager.getLoginBehavior());
        List<String> permissionNeeds = Arrays.asList("public_profile");
        loginManager.logInWithReadPermissions(mainActivity, permissionNeeds);
    }

    /**
     * Registers a Runnable that raises ShareCallback_Succ with a new call token; shareFail does
     * the same with ShareCallback_Failed.
     */
    public static void shareSuccess() {
        EventPlugin.RegHandler(EventCall, new Runnable() {
            @Override
            public void run() {
                EventPlugin.TrigEvent("ShareCallback_Succ", EventPlugin.NewCallToken());
            }
        });
    }

    public static void shareFail() {
        EventPlugin.RegHandler(EventCall, new Runnable() {
            @Override
            public void run() {
                EventPlugin.TrigEvent("ShareCallback_Failed", EventPlugin.NewCallToken());
            }
        });
    }

    /**
     * Returns a wrapper whose run posts raw to mainActivity's UI thread.
     */
    public static Runnable RunOnUIThread(final Runnable raw) {
        return new Runnable() {
            @Override
            public void run() {
                mainActivity.runOnUiThread(raw);
            }
        };
    }


    /**
     * Runs only with an unexpired current token; with no token or an expired one it returns
     * without raising any event. The request asks for up to 50 friends, with id, name and picture
     * fields.
     */
    public static void doGetfacebookFriend() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        Log.d(TAG, "SDK_Get_FaceBook_FriendIdst isLoggedIn 1");
        if (isLoggedIn) {
            Log.d(TAG, "SDK_Get_FaceBook_FriendIdst isLoggedIn 2");
            GraphRequest request = GraphRequest.newMyFriendsRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                            try {
                                // isFirstData opens the array at the first element and later tells
                                // whether any friend was read. An empty result builds nothing and
                                // sends no event.
                                boolean isFirstData = false;
                                String friendDatas = "";
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if (!isFirstData) {
                                        isFirstData = true;
                                        friendDatas += "[";
                                    }
                                    // Each friend becomes an object with openid, nickName, pic
                                    // taken from picture.data.url, and an empty gender. For
                                    // example, id 12 and name Ann give openid 12, nickName Ann and
                                    // gender empty.
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    // values are quoted so names with quotes or backslashes keep the JSON valid
                                    String data = "{\"openid\":" + JSONObject.quote(object.getString("id")) + ",\"nickName\":" + JSONObject.quote(object.getString("name")) + ",\"pic\":" + JSONObject.quote(object.getJSONObject("picture").getJSONObject("data").getString("url")) + ",\"gender\":\"" + "" + "\"}";

                                    Log.d(TAG, "SDK_Get_FaceBook_FriendIdst id:" + object.getString("id") + " name:" + object.getString("name") + " picture:" + object.getJSONObject("picture").getJSONObject("data").getString("url"));
                                    // A comma follows every element but the last, so two friends a
                                    // and b yield [a,b].
                                    if (i != jsonArray.length() - 1) {
                                        data += ",";
                                    }
                                    friendDatas += data;
                                }
                                // The finished array is passed as the single parameter, index 0,
                                // of Send_Facebook_FriendList.
                                if (isFirstData) {
                                    friendDatas += "]";
                                    final String datas = friendDatas;
                                    EventPlugin.RegHandler(EventCall, new Runnable() {
                                        @Override
                                        public void run() {
                                            int param = EventPlugin.NewCallToken();
                                            EventPlugin.SetParamCount(param,1);
                                            EventPlugin.SetValStr(datas);
                                            EventPlugin.SetParam(param,0);
                                            EventPlugin.TrigEvent("Send_Facebook_FriendList", param);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
            // Parameters are set after the callback is built but before executeAsync, which sends
            // the request off the calling thread and later calls onCompleted.
            Bundle parameters = new Bundle();
            parameters.putString("limit", "50");
            parameters.putString("fields", "id,name,picture");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }
}
