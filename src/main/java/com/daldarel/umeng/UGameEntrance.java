/*
 * Wraps the Umeng analytics and game SDKs behind static calls and holds no state of its own.
 * configInApplicationOnCreate sets up the SDK once. The callOnEachActivity methods forward
 * activity lifecycle events. The remaining methods pass events, level progress, purchases,
 * currency flows and account sign-in straight to MobclickAgent or UMGameAgent.
 */
package com.daldarel.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class UGameEntrance {
	
	public static void configInApplicationOnCreate(Context context,String umengAppid,String umengChannel,boolean logEnable) {
		UMConfigure.init(context,umengAppid,umengChannel,
			1,
			null);

		// Logging follows the caller's flag, while encryption of reported data is always switched
		// on.
		UMConfigure.setLogEnabled(logEnable);
	    UMConfigure.setEncryptEnabled(true);
		// Umeng does not collect crashes here, leaving uncaught exceptions to other handlers.
		MobclickAgent.setCatchUncaughtExceptions(false);
		
		// Manual mode turns off automatic collection of activity pages.
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
	}
	
	
	public static void logAccumulateEvent(Context context,String id,Map<String, String> map) {
		//通用统计事件接口
        MobclickAgent.onEvent(context, id,map);
	}
	
	public static void logAccumulateEvent(Context context,String id) {
		//通用统计事件接口
        MobclickAgent.onEvent(context, id);
	}
	
	/**
	 * The SDK takes the value after the map, so val moves from third to last place here.
	 */
	public static void logCalculateEvent(Context context,String id,int val,Map<String, String> map) {
		//通用计算事件接口
        MobclickAgent.onEventValue(context, id, map, val);
	}
	
	public static void callOnEachActivityOnCreate(Context context) {
		// UMGameAgent.init runs on every call, once for each activity that calls this.
		UMGameAgent.init(context);
	}
	
	public static void callOnEachActivityOnResume(Context context) {
		 UMGameAgent.onResume(context);
	}
	
	public static void callOnEachActivityOnPause(Context context) {
		UMGameAgent.onPause(context);
	}
	
	public static String[] deviceInfo(Context context) {
		// Returns the SDK's test device array unchanged.
		return UMConfigure.getTestDeviceInfo(context);
	}
	
	
	
	public static void startLevel(String level) {
		UMGameAgent.startLevel(level);
	}
	
	public static void failLevel(String level) {
		UMGameAgent.failLevel(level);
	}
	
	public static void finishLevel(String level) {
		UMGameAgent.finishLevel(level);
	}
	
	public static void setPlayerLevel(int level) {
		 UMGameAgent.setPlayerLevel(level);
	}
	
	/*
	param 第一个参数 item 购买商品的标示符。
	第二个参数 amount 购买商品的数量。
	第三个参数 price 购买商品的数量，以支付货币计量的商品价值
	*/
	public static void buy(String item, int amount, double price) {
		UMGameAgent.buy(item,amount,price);
	}
	
	public static void pay(double money, double coin, int source) {
		UMGameAgent.pay(money,coin,source);
	}
	
	public static void exchange(double currencyAmount, String currencyType, double virtualCurrencyAmount, int paySource, String item) {
		 UMGameAgent.exchange(currencyAmount,currencyType,virtualCurrencyAmount,paySource,item);
	}
	
	public static void use(String item,int amount,double price) {
		UMGameAgent.use(item,amount,price);
	}
	
	/*
	param source
	赠送活动参与 :   1
	新手赠送游戏币 :   2
	VIP用户赠送游戏币 :   3
	老用户回馈赠送游戏币 :   4
	游戏运营活动赠送游戏币 :   5
	公会成员赠送游戏币 :   6
	其它途径 : 11
	*/
	public static void bonus(double coinAmount, int source) {
		UMGameAgent.bonus(coinAmount,source);
	}
	
	/*
	param source
	赠送活动参与 :   1
	新手赠送游戏币 :   2
	VIP用户赠送游戏币 :   3
	老用户回馈赠送游戏币 :   4
	游戏活动运营赠送游戏币 :   5
	公会成员赠送游戏币 :   6
	其它途径 :  11
	*/
	public static void bonus(String item, int amount, double price, int source) {
		UMGameAgent.bonus(item, amount, price, source);
	}
	
	public static void onProfileSignIn(String userID) {
		UMGameAgent.onProfileSignIn(userID);
	}
	
	/*
	param 1 玩家游戏账号 2 平台ID
	*/
	public static void onProfileSignIn(String userID,String platform) {
		// The SDK expects the platform first and the user ID second, the reverse of this method's
		// parameter order.
		UMGameAgent.onProfileSignIn(platform ,userID);
	}
	
	public static void onProfileSignOff() {
		UMGameAgent.onProfileSignOff();
	}
}
