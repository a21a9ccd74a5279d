/*
 * Starts a channel payment through MiCommplatform for a PaymentInfo and maps the platform's finish
 * code to ChannelSDKCallback.onResult(status, 0, orderId). pay truncates the price to an integer,
 * refuses amounts that are not positive, then hands the order to miUniPay. That call's listener
 * delivers the result asynchronously.
 */
package com.misarel.hei.pay;

import android.app.Activity;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.PayAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.basic.SdkConfigMi;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class PayAdapterMi extends PayAdapterBase {
	private final static String TAG = "[PayAdapterMi] ";
	@Override
	public String getChannelAppId() {
		return SdkConfigMi.APPID;
	}
	@Override
	public void pay(Activity activity, PaymentInfo payInfo, UserInfo user, ChannelSDKCallback callback) {
		final String orderId = payInfo.getOrderId();
		final String productId = payInfo.getGoodsId();
		HeLog.d(TAG +  "The pay method is called, orderId: " + orderId  + ", payInfo: " + payInfo.toString());
		MiBuyInfo miBuy = new MiBuyInfo();
		miBuy.setCpOrderId(orderId);
		miBuy.setCpUserInfo(user.getUserID());

		// The price string is parsed as a double and truncated, so "6.99" becomes 6 and "0.5"
		// becomes 0, which takes the else branch below.
		final int amount = (int) Double.parseDouble(payInfo.getPrice());
		if (amount > 0) {

			miBuy.setAmount(amount);

			try {

				MiCommplatform.getInstance().miUniPay(activity, miBuy, new OnPayProcessListener() {

					@Override
					public void finishPayProcess(int miErrorCode) {
						HeLog.d(TAG + "finishPayProcess, MiErrorCode: " + miErrorCode);
						// Mi SDK result codes mapped to the channel callback's result values
						switch (miErrorCode) {
							// Codes 0 and -18006 both report status 1, -18004 reports 2, and
							// -18003 or any unlisted code reports 0.
							case 0:
								if (callback != null) {
									callback.onResult(1, 0, orderId);
								}
								break;
							case -18004:
								if (callback != null) {
									callback.onResult(2, 0, orderId);
								}
								break;
							case -18003:
								HeLog.e(TAG + "finishPayProcess, MiErrorCode: " + miErrorCode);
								if (callback != null) {
									callback.onResult(0, 0, orderId);
								}
								break;
							case -18006:
								if (callback != null) {
									callback.onResult(1, 0, orderId);
								}
								break;
							default:
								HeLog.e(TAG + "finishPayProcess, MiErrorCode: " + miErrorCode);
								if (callback != null) {
									callback.onResult(0, 0, orderId);
								}

						}
					}

				});

			} catch (Exception e) {
				// An exception while starting miUniPay is only printed, and no callback runs for
				// that order.
				e.printStackTrace();
			}

		} else {
			HeLog.d(TAG + "pay failed : 价格 为大于1的整数");
			callback.onResult(0, 0, orderId);
		}
	}


}
