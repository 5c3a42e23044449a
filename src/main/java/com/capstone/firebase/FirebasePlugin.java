package com.capstone.firebase;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralrevia.luaext.EventPlugin;

public class FirebasePlugin
{
	private static String TAG = "FirebasePlugin";

	public static Activity mainActivity = null;

	/**
	 * Notification channels exist only from Android O onward, so older versions skip this.
	 * mainActivity must be set before this runs.
	 */
	public static void OnCreate() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = mainActivity.getSystemService(NotificationManager.class);
			NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(mChannel);
		}
	}

	public static String channelId = "ufc_android";
	public static String channelName = "android";

	/**
	 * Empty until Init gets the current token or the messaging service reports one, then replaced by
	 * each refresh.
	 */
	public static String token = "";

	public static void refreshToken(String refreshToken){
		token = refreshToken;
	}

	public static void Init()
	{
		Log.d(TAG, "FirebasePlugin init");

		// The refresh callback fires only when a token is issued, so a token from an earlier run is
		// asked for here.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(mainActivity, new OnCompleteListener<String>() {
			public void onComplete(Task<String> task) {
				if (task.isSuccessful()) {
					refreshToken(task.getResult());
				}
			}
		});

		// Answers with whatever token is current at call time, possibly still empty.
		EventPlugin.RegHandler("SDK_GetFirebaseToken", new Runnable() {
			public void run() {
				EventPlugin.SetParamCount(1, 1);

				EventPlugin.SetValStr(token);
				EventPlugin.SetParam(1, 0);
			}
		});
	}
}
