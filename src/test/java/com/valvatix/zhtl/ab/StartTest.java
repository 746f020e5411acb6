/*
 * Checks how the app starts: the splash activity's fade timing and its hand-over to chinarailway,
 * then the main activity's engine view, handler and WeChat channels once GameRunner has started
 * it.
 */
package com.valvatix.zhtl.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.valvatix.zhtl.ab.auth.AuthHelper;

import nativegame.GameRunner;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashFadesInAndOutThenHandsOverToTheMainActivity() {
		// Animation frames come only as the clock moves, so the splash takes its real time.
		ShadowChoreographer.setPaused(true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// After 1000 ms the image is fully faded in, and nothing has been started yet.
		runFor(1000);
		assertEquals(1f, splash.findViewById(R.id.yqb_img).getAlpha(), 0.01f);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		// By 2500 ms in all the fade-out is done, chinarailway has been started and the splash is
		// finishing.
		runFor(1500);
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(chinarailway.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/** Moves the clock a frame-sized step at a time, as the screen's frames do. */
	private static void runFor(int millis) {
		// 20 ms steps keep frames coming often enough for the animation; 1000 ms takes 50 steps.
		for (int elapsed = 0; elapsed < millis; elapsed += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	@Test
	public void mainScreenShowsTheCocosViewWithWeChatForLoginAndPay() throws Exception {
		// startGame runs the splash and starts what it launched; that activity is the one
		// chinarailway.getThis returns, and it shows the view from onCreateView first.
		Activity main = GameRunner.startGame();
		assertSame(main, chinarailway.getThis());
		assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue(chinarailway.getThis().getMainThreadHandler() instanceof CrMainHandler);
		assertTrue(chinarailway.getThis().getAuth("WeiXin") instanceof AuthWeChat);
		assertEquals("WeiXin", AuthHelper.getChannels());
		assertEquals("WeiXin", AuthHelper.paymentChannels());
	}
}
