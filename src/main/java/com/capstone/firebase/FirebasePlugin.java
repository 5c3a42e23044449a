package com.capstone.firebase;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.util.Log;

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
	 * Empty until the messaging service reports a token, then replaced by each refresh.
	 */
	public static String token = "";

	public static void refreshToken(String refreshToken){
		token = refreshToken;
	}

	public static void Init()
	{
		Log.d(TAG, "FirebasePlugin init");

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
