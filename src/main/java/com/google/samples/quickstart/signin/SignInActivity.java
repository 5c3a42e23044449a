/*
 * Bridges Google Sign-In, the Play Store page and the advertising ID to script-side events through
 * EventPlugin, using only static state. The host must assign mainActivity, call OnCreate to build
 * the sign-in client, call Init to register the request handlers, and forward its onActivityResult
 * here. Requests arrive as named EventPlugin handlers. Results are reported by registering a
 * runnable under the "Call!" name that sets parameters or triggers a Dist_ event. Login and logout
 * share signOutStarted, so repeated logouts start only one sign-out.
 */
package com.google.samples.quickstart.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.TextView;

import com.ralrevia.luaext.EventPlugin;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

public class SignInActivity {

    private static final String TAG = "SignInActivity";
    /**
     * Request code tagging the sign-in activity launch; onActivityResult drops results with any
     * other code, for example a result with code 1.
     */
    private static final int RC_SIGN_IN = 9001;

	public static String strSDKReady = "ready";
	public static String strSDKUnReady = "unready";
	private static boolean sdkReadyToStart = false;
	private static int trigSDKReadyStartCount = 0;
    /**
     * Logout guard: set to 0 by each login request and to 1 once a sign-out starts, so a second
     * SDK_Logout before the next login skips signOut.
     */
    private static int signOutStarted = 0;

    /**
     * Built in OnCreate; signIn, signOut and revokeAccess dereference it, so OnCreate must run
     * first.
     */
    private static GoogleSignInClient mGoogleSignInClient;

    private static TextView mStatusTextView;

    /**
     * Every result runnable in this class is registered under this one name.
     */
    private static String EventCall = "Call!";

    /**
     * mainActivity must already be assigned, because the client is created for that activity.
     */
    public static void OnCreate() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(mainActivity, gso);
    }

    /**
     * Has an effect only when the host activity's own onActivityResult calls it; only the sign-in
     * request code is handled.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }


    //在主线程中运行
    public static Runnable RunOnUIThread(final Runnable raw){
        // Returns a deferred wrapper: nothing is posted until the wrapper runs, and then
        // runOnUiThread executes raw on mainActivity's UI thread, immediately if already on it.
        return new Runnable() {
            @Override
            public void run() {
                mainActivity.runOnUiThread(raw);
            }
        };
    }


    //消息回调处理
    private static void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Returns the account on success and throws the ApiException carried by a failed task,
            // which the catch below turns into a failure event.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            Log.d("SDK","-------------------handleSignInResult account-------------------" + account);
            // Success is reported by registering a runnable under the shared call name; the
            // runnable captures account, so the ID is read when it runs.
            EventPlugin.RegHandler(EventCall, new Runnable() {
                @Override

                public void run()
                {
                    // Each SetValStr is followed by SetParam for one slot, pairing slot 0 with the
                    // account ID and slot 1 with the provider tag "google" before the token is
                    // sent with the event.
                    int paramToken = EventPlugin.NewCallToken();
                    EventPlugin.SetParamCount(paramToken,2);

                    EventPlugin.SetValStr(account.getId());
                    EventPlugin.SetParam(paramToken,0);

                    EventPlugin.SetValStr("google");
                    EventPlugin.SetParam(paramToken,1);

                    EventPlugin.TrigEvent("Dist_LoginSuccess",  paramToken);
                }
            });
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            // Failure carries no values: a fresh token with nothing set on it goes with the event.
            EventPlugin.RegHandler(EventCall, new Runnable() {
                @Override

                public void run()
                {
                    EventPlugin.TrigEvent("Dist_LoginFailed",  EventPlugin.NewCallToken());
                }
            });
        }
    }

    private static void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result returns through onActivityResult with RC_SIGN_IN, so the host must forward
        // it.
        mainActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private static void signOut() {
        // The completion listener is scoped to mainActivity and does not check task success, so
        // Dist_Logout is reported after a failed sign-out as well.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(mainActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        EventPlugin.RegHandler(EventCall, new Runnable() {
                            @Override

                            public void run()
                            {
                                EventPlugin.TrigEvent("Dist_Logout",  EventPlugin.NewCallToken());
                            }
                        });
                    }
                });
    }

    private void revokeAccess() {
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(mainActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    public static void Init() {
        //初始化SDK方法：
        Log.d("SDK","\n-------------------init-------------------\n");
        // Wrapped with RunOnUIThread because signIn starts an activity; signOutStarted is cleared
        // so the next SDK_Logout signs out again.
        EventPlugin.RegHandler("SDK_Google_Login", RunOnUIThread(new Runnable() {
            @Override
            public void run()
            {
                System.out.println("SDK_LOGININ--------------");
                signIn();
                signOutStarted = 0;
            }
        }));

        EventPlugin.RegHandler("SDK_Logout", new Runnable() {
            @Override
            public void run()
            {
                System.out.println("SDK_Logout....");
                // Only the first logout after a login starts signOut; later ones skip it but still
                // register the reply below.
                if( signOutStarted == 0){
                    signOutStarted = 1;

                    // This handler itself is not wrapped, so only the sign-out call is posted to
                    // the UI thread.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            signOut();
                        }
                    });
                }

                // Reply of one boolean true in slot 0 under token 1, registered whether or not
                // signOut was started.
                EventPlugin.RegHandler(EventCall, new Runnable() {
                    @Override

                    public void run()
                    {
                        EventPlugin.SetParamCount(1, 1);
                        EventPlugin.SetValBool(true);
                        EventPlugin.SetParam(1, 0);
                    }
                });
            }
        });


        // Opens this app's own Play Store page; nothing is reported back.
        EventPlugin.RegHandler("SDK_GuideEvaluate", RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                    launchAppDetail(mainActivity.getPackageName());
            }
        }));


        // Not wrapped in RunOnUIThread, because getAdvertisingIdInfo blocks and must not run on
        // the main thread.
        EventPlugin.RegHandler("SDK_AdvertisingId",  new Runnable() {
            @Override
            public void run()
            {
                AdvertisingIdClient.Info adInfo = null;
                // Each of the three failures only prints its trace and leaves adInfo null, which
                // selects the null branch below.
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mainActivity.getApplicationContext());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
                if(adInfo != null){
                    // Copied to a final local so the anonymous runnable can capture it.
                    final String adid = adInfo.getId();

                    EventPlugin.RegHandler(EventCall, new Runnable() {
                        @Override

                        public void run()
                        {

                            EventPlugin.SetParamCount(1, 1);
                            EventPlugin.SetValStr(adid);
                            EventPlugin.SetParam(1, 0);
                        }
                    });
                }else{
                    EventPlugin.RegHandler(EventCall, new Runnable() {
                        @Override

                        public void run()
                        {

                            EventPlugin.SetParamCount(1, 1);
                            // A null string tells the caller the ID could not be read.
                            EventPlugin.SetValStr(null);
                            EventPlugin.SetParam(1, 0);
                        }
                    });

                }
            }
        });

    }


    /**
     * 使用谷歌商店给app好评
     *
     * @param pkg 包名，或者需要跳转到的app的包名
     */
    public static void launchAppDetail(String pkg) {
        try {
            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Restricts the intent to the Play Store app; if that app is missing, startActivity
            // throws ActivityNotFoundException, which the catch below prints.
            intent.setPackage("com.android.vending");
            // Opens the store page in its own task rather than on this activity's stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainActivity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Host activity the caller sets before OnCreate and Init; every UI, intent and context call in
     * this class goes through it.
     */
    public static Activity mainActivity;

    public static String userID;


    /**
     * Lifecycle hooks are empty, so forwarding these events from the host has no effect.
     */
    public static void OnPause(){
    }

    public static void OnResume(){
    }

    public static void OnDestroy() {
    }

    public static void OnBackPressed(){
    }
}
