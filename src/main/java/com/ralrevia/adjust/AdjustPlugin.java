/*
 * Bridges Adjust tracking to handlers registered with EventPlugin. OnCreate starts the SDK with
 * mainActivity, which must be set before it runs, and OnResume and OnPause pass lifecycle changes
 * on to the SDK. Init registers two handlers that read their arguments from parameter group 0 and
 * post the built event to the UI thread for tracking.
 */
package com.ralrevia.adjust;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.ralrevia.luaext.EventPlugin;

public class AdjustPlugin
{
	public static Activity mainActivity = null;

	public static void OnCreate()
	{
		System.out.println("AdjustPlugin OnCreate!!");

		final String appToken = "YOUR_ADJUST_APP_TOKEN";
	    final String environment = "production";
	    final AdjustConfig config = new AdjustConfig(mainActivity, appToken, environment);

	    config.setLogLevel(LogLevel.SUPRESS);

		Adjust.onCreate(config);

		// A fixed event is tracked on each OnCreate call, posted to the UI thread only after the
		// SDK has been started.
		AdjustEvent adjustEvent = new AdjustEvent("6xatpb");

		mainActivity.runOnUiThread(new Runnable() {public void run() {
			Adjust.trackEvent(adjustEvent);
		}});
	}

	public static void OnResume()
	{
		Adjust.onResume();
	}

	public static void OnPause()
	{
		Adjust.onPause();
	}

	public static void Init()
	{
		EventPlugin.RegHandler("Adjust_TrackEvent_Revenue", new Runnable() {
			public void run() {
				// Each GetParam picks a slot and the next GetVal call reads it, so the pairs must
				// stay in order; slots 0 to 3 are order id, currency, price and event key.
				EventPlugin.GetParam(0, 0);

				final String orderId = EventPlugin.GetValStr();
				EventPlugin.GetParam(0, 1);

				final String currencyCode = EventPlugin.GetValStr();
				EventPlugin.GetParam(0, 2);

				final double price = EventPlugin.GetValNum();
				EventPlugin.GetParam(0, 3);

				final String adjustEventKey = EventPlugin.GetValStr();
				
				mainActivity.runOnUiThread(new Runnable() {public void run() {
					AdjustEvent orderEvent = new AdjustEvent(adjustEventKey);
					orderEvent.setRevenue(price, currencyCode);
					orderEvent.setOrderId(orderId);
					Adjust.trackEvent(orderEvent);
				}});
			}});


		EventPlugin.RegHandler("Android_Adjust_TrackEvent_Callback", new Runnable() {
			public void run() {
				EventPlugin.GetParam(0, 0);

				final String adjustEventKey = EventPlugin.GetValStr();
				EventPlugin.GetParam(0, 1);

				// Slot 1 holds the pair count, truncated to int; pair i sits in slots 2i and 2i+1,
				// so a count of 2 reads slots 2 to 5, and a count of 0 or less adds no parameters.
				int count = (int)EventPlugin.GetValNum();
				final AdjustEvent adjustEvent = new AdjustEvent(adjustEventKey);

				for (int i = 1; i <= count; ++i)
				{
					int index = i * 2;

					EventPlugin.GetParam(0, index);
					String param = EventPlugin.GetValStr();
					EventPlugin.GetParam(0, index + 1);

					String value = EventPlugin.GetValStr();

					adjustEvent.addCallbackParameter(param, value);
				}

				mainActivity.runOnUiThread(new Runnable() {public void run() {Adjust.trackEvent(adjustEvent);}});
			}});
	}

	// 将会在主线程中运行回调的工具包
	public static Runnable RunOnUIThread(Runnable raw)
	{
		// Running the wrapper only posts raw to mainActivity's UI thread.
		return new Runnable() {public void run() { mainActivity.runOnUiThread(raw);}};
	}
}
