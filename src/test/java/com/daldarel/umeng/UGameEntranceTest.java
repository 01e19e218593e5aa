/*
 * Checks that each static UGameEntrance call reaches the Umeng classes with the arguments it was
 * given. The Umeng classes keep what they receive in static fields: configuration values and flags
 * on UMConfigure and MobclickAgent, and call logs in MobclickAgent.events and UMGameAgent.calls.
 * Both logs are compared whole and in order, so each call must add exactly one entry.
 */
package com.daldarel.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UGameEntranceTest {

    @Test
    public void callsReachUmengWithTheirArguments() {
        Context context = RuntimeEnvironment.getApplication();
        // The logs are static, so they are cleared first and only this test's calls are compared.
        MobclickAgent.events.clear();
        UMGameAgent.calls.clear();

        // Only one boolean, true, is passed. After the call, logging and encryption are both
        // expected on, uncaught-exception capture off, and page tracking manual.
        UGameEntrance.configInApplicationOnCreate(context, "key", "store", true);
        assertEquals("key", UMConfigure.appKey);
        assertEquals("store", UMConfigure.channel);
        assertTrue(UMConfigure.logEnabled);
        assertTrue(UMConfigure.encryptEnabled);
        assertFalse(MobclickAgent.catchUncaughtExceptions);
        assertEquals(MobclickAgent.PageMode.MANUAL, MobclickAgent.pageMode);

        UGameEntrance.logAccumulateEvent(context, "open");
        UGameEntrance.logAccumulateEvent(context, "tap", Collections.singletonMap("k", "v"));
        UGameEntrance.logCalculateEvent(context, "score", 7, Collections.singletonMap("k", "v"));
        // In the recorded onEventValue entry the map comes before the value 7, though
        // logCalculateEvent takes the value first.
        assertEquals(Arrays.asList("onEvent(open)", "onEvent(tap,{k=v})", "onEventValue(score,{k=v},7)"),
                MobclickAgent.events);

        // Activity creation is expected to show up as init() on the game agent.
        UGameEntrance.callOnEachActivityOnCreate(context);
        UGameEntrance.callOnEachActivityOnResume(context);
        UGameEntrance.callOnEachActivityOnPause(context);
        UGameEntrance.startLevel("1");
        UGameEntrance.finishLevel("1");
        UGameEntrance.failLevel("2");
        UGameEntrance.setPlayerLevel(3);
        UGameEntrance.buy("sword", 2, 1.5);
        UGameEntrance.pay(9.0, 90.0, 1);
        UGameEntrance.exchange(9.0, "USD", 90.0, 2, "order");
        UGameEntrance.use("potion", 1, 0.5);
        UGameEntrance.bonus(10.0, 1);
        UGameEntrance.bonus("gem", 3, 2.0, 5);
        UGameEntrance.onProfileSignIn("user");
        // The two-argument sign-in is recorded with the provider first:
        // "onProfileSignIn(google,user)".
        UGameEntrance.onProfileSignIn("user", "google");
        UGameEntrance.onProfileSignOff();
        assertEquals(Arrays.asList("init()", "onResume()", "onPause()", "startLevel(1)", "finishLevel(1)",
                "failLevel(2)", "setPlayerLevel(3)", "buy(sword,2,1.5)", "pay(9.0,90.0,1)",
                "exchange(9.0,USD,90.0,2,order)", "use(potion,1,0.5)", "bonus(10.0,1)", "bonus(gem,3,2.0,5)",
                "onProfileSignIn(user)", "onProfileSignIn(google,user)", "onProfileSignOff()"), UMGameAgent.calls);
    }
}
