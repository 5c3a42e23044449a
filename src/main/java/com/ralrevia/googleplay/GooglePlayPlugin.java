/*
 * Bridges Google Play in-app billing to a Lua layer through EventPlugin: Init registers named
 * handlers that Lua calls, and results go back to Lua as "Dist_" events. Purchases from a new
 * purchase flow or from an inventory query go into a shared queue. They are handed to Lua for
 * checking one at a time through currentPurchase, and Lua then asks to consume or to ignore each
 * one. After a successful consume the next queued purchase is sent; after a failed consume or an
 * ignore, the purchase goes back to the end of the queue. mainActivity must be set and
 * GooglePlay_Init run before the other handlers, because they use mHelper.
 */
package com.ralrevia.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ralrevia.googleplayutil.IabHelper;
import com.ralrevia.googleplayutil.IabResult;
import com.ralrevia.googleplayutil.Inventory;
import com.ralrevia.googleplayutil.Purchase;
import com.ralrevia.googleplayutil.SkuDetails;
import com.ralrevia.luaext.EventPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GooglePlayPlugin {
	private static final int RC_REQUEST = 10001; // request code for the purchase flow
	private static final String GOOGLEPLAYTAG = "GooglePlay";

	/**
	 * The four parts are joined in order, 1 through 4, in ConnectToGooglePlay and passed as the
	 * key argument of the IabHelper constructor, so any edit must keep that order.
	 */
	private static final String BASE64ENCODEDPUBLICKEY1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApFyUHQG/q72qGm2jmsOWnIKzO3G1S2UV+eWF3hAkCTsX03tO"; // Divided
	private static final String BASE64ENCODEDPUBLICKEY2 = "qK84AZP3/EV3bvupduX9LyO8bD0I3eb1hq6zRvBXzN6L/0nkZGIpYKmGOlcIdJHeBiROri511IWh5qGjDj2KlxWcXYJizdOhiiogLh7qi3"; // Divided
	private static final String BASE64ENCODEDPUBLICKEY3 = "pqdJ0Jlwv8GNsG0mDp7Q59vA3g2x3eVgbPe0SQrLoNnWvBt/su0UdEEa8U80l5DWa5SuMpUfVBmsZ64m7FKLMTtRpMOadOvQ4ind"; // Divided
	private static final String BASE64ENCODEDPUBLICKEY4 = "TIvCNzEfeteHxXC0h6aW9/9PDcv67U62qc7M6szprCbPhS+r5/coslXyJUJ67oC8enGPG+sdU7poi2537TQ9I0ZwIDAQAB"; // Divided

	/*gpeventplugin的事件*/
	private static String EventCall = "Call!";
	/*google play插件的接口*/
	private static IabHelper mHelper;

	/**
	 * Queue of purchases waiting to be sent to Lua: items are taken from the front and re-added at
	 * the back.
	 */
	private static ArrayList<Purchase> purchases = new ArrayList<Purchase>();
	/**
	 * Guards both purchases and currentPurchase, which are touched by billing listeners and by
	 * UI-thread handlers.
	 */
	private static final Object mPurchaseLock = new Object();
	/**
	 * The single purchase sent to Lua that awaits a consume or an ignore; while it is non-null,
	 * PrepareConsumePurchase and MakeUpConsumePurchase do nothing, so at most one purchase is
	 * outstanding.
	 */
	private static Purchase currentPurchase = null;

	/**
	 * On success, copies every non-null purchase of the inventory into the queue and sends the
	 * first one to Lua as a make-up purchase, or reports that nothing was found; on failure, it
	 * sends the result text.
	 */
	public static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(GOOGLEPLAYTAG, "Query inventory finished.");
			// mHelper is null after OnDestroy, so a late result is dropped.
			if (mHelper == null)
				return;
			if (result.isSuccess()) {
				Log.d(GOOGLEPLAYTAG, "Query inventory was successful.");
				// Set only when at least one non-null purchase was queued, so an inventory list
				// holding only nulls counts as empty.
				Boolean findPurchaseFlag = false;
				List<Purchase> pi= inventory.getAllPurchases();
				synchronized (mPurchaseLock) {
					for( Purchase p : pi ){
						if(p != null){
							purchases.add(p);
							findPurchaseFlag = true;
						}
					}
				}
				Log.d(GOOGLEPLAYTAG, "find Purchase: " + findPurchaseFlag);
				if(findPurchaseFlag){
					MakeUpConsumePurchase();
				}
				else {
					EventPlugin.RegHandler(EventCall, new Runnable() {
						@Override
						public void run() {
							EventPlugin.TrigEvent("Dist_SuccessWithNothing", EventPlugin.NewCallToken());
						}
					});
				}
			} else {
				final String errorMsg = "Failed to query inventory: " + result;
				Log.e(GOOGLEPLAYTAG, errorMsg);
				EventPlugin.RegHandler(EventCall, new Runnable() {
					@Override
					public void run() {
						// A parameter is filled in three steps: SetParamCount sizes the token,
						// SetValStr loads a string, and SetParam stores that string into the given
						// slot, here the single slot 0.
						int paramToken = EventPlugin.NewCallToken();
						EventPlugin.SetParamCount(paramToken, 1);
						EventPlugin.SetValStr(errorMsg);
						EventPlugin.SetParam(paramToken, 0);
						EventPlugin.TrigEvent("Dist_CheckConsumableItemsFail", paramToken);
					}
				});
			}
		}
	};
	/**
	 * A successful purchase is appended to the queue; if another purchase is already current, the
	 * new one waits there until that one is consumed or ignored.
	 */
	public static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(GOOGLEPLAYTAG, "Purchase finished: " + result + ", purchase: " + purchase);
			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				Log.d(GOOGLEPLAYTAG, "Purchase successful.");
				synchronized (mPurchaseLock) {
					purchases.add(purchase);
				}
				//去消耗
				PrepareConsumePurchase();
			} else {
				final String errorMsg = "Error purchasing: " + result;
				Log.e(GOOGLEPLAYTAG, errorMsg);
				EventPlugin.RegHandler(EventCall, new Runnable() {
					@Override
					public void run() {
						int paramToken = EventPlugin.NewCallToken();
						EventPlugin.SetParamCount(paramToken, 1);
						EventPlugin.SetValStr(errorMsg);
						EventPlugin.SetParam(paramToken, 0);
						EventPlugin.TrigEvent("Dist_PurchaseFail", paramToken);
					}
				});
			}
		}
	};

	public static void OnCreate()
	{

	}

	/**
	 * Setting mHelper to null makes listeners that fire afterwards return early, since each of
	 * them checks for null.
	 */
	public static void OnDestroy(){
		if (mHelper != null)
		{
			try {
				mHelper.dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mHelper = null;
		}
	}
	public static void OnNewIntent(Intent newIntent){}

	public static void OnResume(){}

	public static void OnStart(){}

	public static void OnStop(){}

	/**
	 * If mHelper is null or the helper throws, the exception is caught and false is returned.
	 */
	public static boolean HandleActivityResult(int requestCode, int resultCode, Intent data){
		try{
			return mHelper.handleActivityResult(requestCode, resultCode, data);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void Init(){
		RegGooglePlayMethod();
	}

	/**
	 * Setup is asynchronous: a failed setup result or an exception thrown by startSetup both lead
	 * to Dist_GooglePlayInitFail, and a successful setup sends no event to Lua.
	 */
	private static void ConnectToGooglePlay(){
		System.out.println("ConnectToGooglePlay");
		mHelper = new IabHelper(mainActivity,BASE64ENCODEDPUBLICKEY1 + BASE64ENCODEDPUBLICKEY2 + BASE64ENCODEDPUBLICKEY3 + BASE64ENCODEDPUBLICKEY4);
		mHelper.enableDebugLogging(true);
		try {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(GOOGLEPLAYTAG, "Setup finished.");
					if (!result.isSuccess()) {
						final String errorMsg = "Problem setting up in-app billing: " + result;
						Log.d(GOOGLEPLAYTAG, errorMsg);
						EventPlugin.RegHandler(EventCall, new Runnable() {
							@Override
							public void run() {
								int paramToken = EventPlugin.NewCallToken();
								EventPlugin.SetParamCount(paramToken, 1);
								EventPlugin.SetValStr(errorMsg);
								EventPlugin.SetParam(paramToken, 0);
								EventPlugin.TrigEvent("Dist_GooglePlayInitFail", paramToken);
							}
						});
					}
					Log.d(GOOGLEPLAYTAG, "Setup successful.");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			EventPlugin.RegHandler(EventCall, new Runnable() {
				@Override
				public void run() {
					EventPlugin.TrigEvent("Dist_GooglePlayInitFail", EventPlugin.NewCallToken());
				}
			});
		}
	}

	/**
	 * For an empty queue or an already current purchase, nothing is sent; otherwise the front
	 * purchase becomes current and its SKU, developer payload, original JSON and signature go to
	 * Lua as parameters 0 to 3.
	 */
	private static void PrepareConsumePurchase(){
		synchronized (mPurchaseLock) {
			if (currentPurchase == null) {
				Log.d(GOOGLEPLAYTAG, "PrepareConsumePurchase purchases" + purchases);
				if (!purchases.isEmpty()) {
					Iterator<Purchase> iter = purchases.iterator();
					// next() followed by remove() takes the first element off the queue: for a
					// queue [A, B], A becomes current and [B] remains.
					currentPurchase = iter.next();
					iter.remove();
				}
				if (currentPurchase != null) {
					//发送给lua去验证
					EventPlugin.RegHandler(EventCall, new Runnable() {
						@Override
						public void run() {
							int paramToken = EventPlugin.NewCallToken();
							EventPlugin.SetParamCount(paramToken, 4);
							EventPlugin.SetValStr(currentPurchase.getSku());
							EventPlugin.SetParam(paramToken, 0);
							EventPlugin.SetValStr(currentPurchase.getDeveloperPayload());
							EventPlugin.SetParam(paramToken, 1);
							EventPlugin.SetValStr(currentPurchase.getOriginalJson());
							EventPlugin.SetParam(paramToken, 2);
							EventPlugin.SetValStr(currentPurchase.getSignature());
							EventPlugin.SetParam(paramToken, 3);
							EventPlugin.TrigEvent("Dist_PurchaseSuccess", paramToken);
						}
					});
				}
			}
		}
	}

	/**
	 * Same steps as PrepareConsumePurchase, but it fires Dist_Make_Up_PurchaseSuccess, so Lua can
	 * tell purchases found by an inventory query from ones bought just now.
	 */
	private static void MakeUpConsumePurchase() {
		Log.d(GOOGLEPLAYTAG, "MakeUpConsumePurchase.");
		synchronized (mPurchaseLock) {
			if (currentPurchase == null) {
				Log.d(GOOGLEPLAYTAG, "MakeUpConsumePurchase purchases" + purchases);
				if (!purchases.isEmpty()) {
					Iterator<Purchase> iter = purchases.iterator();
					currentPurchase = iter.next();
					iter.remove();
				}
				if (currentPurchase != null) {
					//发送给lua去验证
					EventPlugin.RegHandler(EventCall, new Runnable() {
						@Override
						public void run() {
							int paramToken = EventPlugin.NewCallToken();
							EventPlugin.SetParamCount(paramToken, 4);
							EventPlugin.SetValStr(currentPurchase.getSku());
							EventPlugin.SetParam(paramToken, 0);
							EventPlugin.SetValStr(currentPurchase.getDeveloperPayload());
							EventPlugin.SetParam(paramToken, 1);
							EventPlugin.SetValStr(currentPurchase.getOriginalJson());
							EventPlugin.SetParam(paramToken, 2);
							EventPlugin.SetValStr(currentPurchase.getSignature());
							EventPlugin.SetParam(paramToken, 3);
							EventPlugin.TrigEvent("Dist_Make_Up_PurchaseSuccess", paramToken);
						}
					});
				}
			}
		}
	}

	/**
	 * Each branch clears currentPurchase and then calls PrepareConsumePurchase, so the queue keeps
	 * moving whether the consume worked or not.
	 */
	public static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(final Purchase cPurchase, final IabResult result) {
			Log.d(GOOGLEPLAYTAG, "Consumption finished. Purchase: " + cPurchase + ", result: " + result);
			// With the helper disposed, the current purchase is re-queued rather than lost before
			// the next one is offered.
			if (mHelper == null) {
				synchronized (mPurchaseLock) {
					purchases.add(currentPurchase);
					currentPurchase = null;
				}
				PrepareConsumePurchase();
				return;
			}
			if (result.isSuccess()) {
				Log.d(GOOGLEPLAYTAG, "Consuming successful.");
				// When cPurchase is null, Dist_ConsumeSuccess is sent with no parameters instead
				// of the payload.
				if (cPurchase != null) {
					EventPlugin.RegHandler(EventCall, new Runnable() {
						@Override
						public void run() {
							int paramToken = EventPlugin.NewCallToken();
							EventPlugin.SetParamCount(paramToken, 1);
							EventPlugin.SetValStr(cPurchase.getDeveloperPayload());
							EventPlugin.SetParam(paramToken, 0);
							EventPlugin.TrigEvent("Dist_ConsumeSuccess", paramToken);
						}
					});
				}
				else {
					EventPlugin.RegHandler(EventCall, new Runnable() {
						@Override
						public void run() {
							EventPlugin.TrigEvent("Dist_ConsumeSuccess", EventPlugin.NewCallToken());
						}
					});
				}
				// The slot is cleared only after the success event is set up, which lets
				// PrepareConsumePurchase take the next item.
				synchronized (mPurchaseLock) {
					currentPurchase = null;
				}
				PrepareConsumePurchase();
			} else {
				final String errorMsg = "Error while consuming: " + result;
				Log.e(GOOGLEPLAYTAG, errorMsg);
				EventPlugin.RegHandler(EventCall, new Runnable() {
					@Override
					public void run() {
						int paramToken = EventPlugin.NewCallToken();
						EventPlugin.SetParamCount(paramToken, 1);
						EventPlugin.SetValStr(errorMsg);
						EventPlugin.SetParam(paramToken, 0);
						EventPlugin.TrigEvent("Dist_ConsumeFail", paramToken);
					}
				});
				//消耗失败还要再尝试去消耗
				synchronized (mPurchaseLock) {
					// The failed purchase goes to the back of the queue. For example, a queue [B]
					// with A failing becomes [B, A], so B is sent next and A is retried later.
					purchases.add(currentPurchase);
					currentPurchase = null;
				}
				PrepareConsumePurchase();
			}
		}
	};
	/*
	* 为lua注册类和接口
	*/
	private static void RegGooglePlayMethod()
	{
		//register handler
		EventPlugin.RegHandler("GooglePlay_Init", RunOnUIThread(new Runnable() {
			// Wrapped by RunOnUIThread, so the helper is built and setup starts on the activity's
			// UI thread.
			public void run() {
				//init
				ConnectToGooglePlay();
			}
		}));

		EventPlugin.RegHandler("GooglePlay_Purchase", new Runnable() {
			public void run() {
				// GetParam(0, n) loads parameter n of incoming token 0 for GetValStr. Here 0 is
				// the product id and 1 is passed as the payload argument of launchPurchaseFlow;
				// both are read before posting to the UI thread.
				EventPlugin.GetParam(0, 0);
				final String productId = EventPlugin.GetValStr();

				EventPlugin.GetParam(0, 1);
				final String order = EventPlugin.GetValStr();

				mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							Log.d(GOOGLEPLAYTAG, "product id ---------" + productId);
							Log.d(GOOGLEPLAYTAG, "order:" + order);
							Log.d(GOOGLEPLAYTAG, "GooglePlay_Purchase!!");
							mHelper.launchPurchaseFlow(mainActivity, productId, RC_REQUEST, mPurchaseFinishedListener, order);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});

		// The result arrives in mGotInventoryListener; only an exception thrown by the call itself
		// gives an immediate Dist_CheckConsumableItemsFail with no message.
		EventPlugin.RegHandler("GooglePlay_CheckConsumableItems",new Runnable() {
			public void run() {
				mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							Log.d(GOOGLEPLAYTAG, "GooglePlay_CheckConsumableItems!!");
							//直接去google play查询消耗
							mHelper.queryInventoryAsync(mGotInventoryListener);
						} catch (Exception e) {
							e.printStackTrace();
							EventPlugin.RegHandler(EventCall, new Runnable() {
								@Override
								public void run() {
									EventPlugin.TrigEvent("Dist_CheckConsumableItemsFail", EventPlugin.NewCallToken());
								}
							});
						}
					}
				});
			}
		});

		EventPlugin.RegHandler("GooglePlay_ConsumeItem",new Runnable() {
			public void run() {
				mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						// The current purchase is read under the lock, but consumeAsync runs
						// outside it; with no current purchase the request is dropped and no event
						// is sent.
						Purchase p = null;
						synchronized (mPurchaseLock){
							p = currentPurchase;
						}
						if (p != null) {
							try {
								mHelper.consumeAsync(p, mConsumeFinishedListener);
							} catch (Exception e) {
								e.printStackTrace();
								EventPlugin.RegHandler(EventCall, new Runnable() {
									@Override
									public void run() {
										EventPlugin.TrigEvent("Dist_ConsumeFail", EventPlugin.NewCallToken());
									}
								});
							}
						}
					}
				});
			}
		});

		EventPlugin.RegHandler("GooglePlay_IgnoreConsumeItem",new Runnable() {
			public void run() {
				mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						// The current purchase is moved to the back of the queue and the next one
						// is offered; when it is the only one queued, the same purchase is sent
						// again.
						synchronized (mPurchaseLock) {
							if (currentPurchase != null) {
								purchases.add(currentPurchase);
								currentPurchase = null;
							}
						}
						PrepareConsumePurchase();
					}
				});
			}
		});

		// Runs on the calling thread rather than the UI thread; the JSON is written as parameter 0
		// of token 1, and no event is triggered.
		EventPlugin.RegHandler("GooglePlay_GetSkuDetail",new Runnable() {
			public void run() {
				EventPlugin.GetParam(0, 0);
				String productId = EventPlugin.GetValStr();
				String skuDetail = mHelper.getSkuDetailJson(productId);
				EventPlugin.SetParamCount(1, 1);
				EventPlugin.SetValStr(skuDetail);
				EventPlugin.SetParam(1, 0);
			}
		});

		//查询商品信息以便显示商品信息
		EventPlugin.RegHandler("SDK_IAP_QueryProductsDetail", new Runnable() {
			public void run() {
				// Every parameter of incoming token 0 is read as one product id, in order.
				int count = EventPlugin.GetParamCount(0);
				final ArrayList<String> productIDs = new ArrayList<String>();
				for (int i = 0; i < count; ++i)
				{
					EventPlugin.GetParam(0, i);
					productIDs.add(EventPlugin.GetValStr());
				}
				try {
					mHelper.queryInventoryAsync(true, productIDs, null, new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
							Log.d(GOOGLEPLAYTAG, "Query inventory detail finished.");
							if (mHelper == null)
								return;
							if (result.isSuccess()) {
								Log.d(GOOGLEPLAYTAG, "Query inventory detail was successful.");

								int paramToken = EventPlugin.NewCallToken();
								int paramIndex = 0;

								for (int i = 0; i < productIDs.size();i++)
								{
									String pid = productIDs.get(i);

									SkuDetails skuDetail = inventory.getSkuDetails(pid);
									if (skuDetail != null)
									{
										// Each product that has details adds three slots: id,
										// currency code and price. Products without details are
										// skipped. For ids [a, b, c] with b missing, the count
										// ends at 6, with a in slots 0 to 2 and c in slots 3 to 5.
										EventPlugin.SetParamCount(paramToken, paramIndex + 3);
										EventPlugin.SetValStr(pid);
										EventPlugin.SetParam(paramToken, paramIndex++);
										EventPlugin.SetValStr(skuDetail.getPriceCurrencyCode());
										EventPlugin.SetParam(paramToken, paramIndex++);
										EventPlugin.SetValStr(skuDetail.getPrice());
										EventPlugin.SetParam(paramToken, paramIndex++);
									}
								}

								EventPlugin.TrigEvent("Dist_IAP_ProductsDetailGot", paramToken);
							}
							else {
								// A failed detail query is only logged, and Lua gets no event.
								Log.e(GOOGLEPLAYTAG, "Failed to query inventory detail: " + result);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Must be assigned before Lua calls any handler, because the handlers post to its UI thread
	 * and ConnectToGooglePlay passes it to IabHelper.
	 */
	public static Activity mainActivity;

	/**
	 * The returned Runnable reads mainActivity when it runs, not when it is wrapped, and posts raw
	 * to that activity's UI thread.
	 */
	static public Runnable RunOnUIThread(final Runnable raw)
	{
		return new Runnable() {
			@Override
			public void run() {
				mainActivity.runOnUiThread(raw);
			}
		};
	}

}
