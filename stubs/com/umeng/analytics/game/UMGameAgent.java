/*
 * Stand-in for Umeng game analytics' com.umeng.analytics.game.UMGameAgent (see UMConfigure's
 * stand-in for why). Nothing is sent anywhere: each call is appended to `calls` as
 * "method(arg,arg,...)" in the order its arguments were given (a Context argument is left out),
 * so a test can read them back.
 */
package com.umeng.analytics.game;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UMGameAgent {

    public static final List<String> calls = new ArrayList<>();

    /**
     * For example, buy("gem", 3, 1.5) adds "buy(gem,3,1.5)". Doubles print in Java's own form, so
     * pay(6, 60, 1) adds "pay(6.0,60.0,1)".
     */
    private static void record(String method, Object... args) {
        StringBuilder sb = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ",").append(args[i]);
        }
        calls.add(sb.append(')').toString());
    }

    public static void init(Context context) {
        record("init");
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    public static void startLevel(String level) {
        record("startLevel", level);
    }

    public static void failLevel(String level) {
        record("failLevel", level);
    }

    public static void finishLevel(String level) {
        record("finishLevel", level);
    }

    public static void setPlayerLevel(int level) {
        record("setPlayerLevel", level);
    }

    public static void buy(String item, int number, double price) {
        record("buy", item, number, price);
    }

    public static void pay(double money, double coin, int source) {
        record("pay", money, coin, source);
    }

    public static void exchange(double currencyAmount, String currencyType, double virtualAmount, int channel, String orderId) {
        record("exchange", currencyAmount, currencyType, virtualAmount, channel, orderId);
    }

    public static void use(String item, int number, double price) {
        record("use", item, number, price);
    }

    public static void bonus(double coin, int trigger) {
        record("bonus", coin, trigger);
    }

    public static void bonus(String item, int number, double price, int trigger) {
        record("bonus", item, number, price, trigger);
    }

    public static void onProfileSignIn(String userId) {
        record("onProfileSignIn", userId);
    }

    public static void onProfileSignIn(String provider, String userId) {
        record("onProfileSignIn", provider, userId);
    }

    public static void onProfileSignOff() {
        record("onProfileSignOff");
    }
}
