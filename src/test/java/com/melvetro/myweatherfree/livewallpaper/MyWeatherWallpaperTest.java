/*
 * Runs MyWeatherWallpaper's engine on a 480x800 surface through WallpaperHost and
 * ShadowWallpaperEngine. It checks frame timing, sky colours, sun, moon and each weather layer by
 * reading posted frames or engine fields. Settings go into the same shared preferences the
 * settings screen writes, either before start or before a hide-and-show that makes the engine
 * reread them. litAt is the shared probe: it pins the hour, draws one frame and counts pixels with
 * any red, so on a night with sun and stars off only the weather adds to the count.
 */
package com.melvetro.myweatherfree.livewallpaper;

import static com.melvetro.myweatherfree.livewallpaper.elements.ElementsTest.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.melvetro.myweatherfree.host.ShadowWallpaperEngine;
import com.melvetro.myweatherfree.host.WallpaperHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The drawing jobs, run through the real service and engine in the host stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
public class MyWeatherWallpaperTest {

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
		      AnimationWallpaper.SHARED_PREFS_NAME, 0);
	}

	/** Stores the levels as the settings screen does, and starts the wallpaper in its host. */
	static MyWeatherWallpaper.WallpaperEngine start(String... levels) {
		SharedPreferences.Editor e = prefs().edit();
		// levels come as key, value pairs: levels[i] is a key and levels[i + 1] its value, e.g.
		// "myweather_def_rain", "4".
		for (int i = 0; i < levels.length; i += 2)
			e.putString(levels[i], levels[i + 1]);
		// commit writes synchronously, so the values are in place before the engine reads them at
		// start.
		e.commit();
		return (MyWeatherWallpaper.WallpaperEngine) WallpaperHost.start();
	}

	static ShadowWallpaperEngine.FrameHolder surface(MyWeatherWallpaper.WallpaperEngine engine) {
		return (ShadowWallpaperEngine.FrameHolder) engine.getSurfaceHolder();
	}

	static void run(long millis) {
		// idleFor advances the main looper's clock and runs each message due in that span,
		// including the engine's scheduled frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Draws a frame at the given hour and counts its pixels with any red: the night sky has none. */
	static int litAt(MyWeatherWallpaper.WallpaperEngine engine, int hour) {
		// updateOnVisibility takes a Calendar, so the sky follows the given hour instead of the
		// real clock.
		engine.updateOnVisibility(at(hour, 0));
		engine.drawFrame();
		Bitmap frame = surface(engine).mLastFrame;
		int lit = 0;
		// Every pixel of the frame is scanned, so a single lit pixel anywhere raises the count.
		for (int y = 0; y < frame.getHeight(); y++)
			for (int x = 0; x < frame.getWidth(); x++)
				if (Color.red(frame.getPixel(x, y)) > 0)
					lit++;
		return lit;
	}

	/** A night with no sun, moon or stars, so only the weather lights pixels. */
	static MyWeatherWallpaper.WallpaperEngine darkNight(String... levels) {
		// With myweather_sun false the moon goes too, and with myweather_star false the stars, as
		// the switch test below confirms when the count reaches zero.
		prefs().edit().putBoolean("myweather_sun", false).putBoolean("myweather_star", false)
		      .commit();
		return start(levels);
	}

	@Test
	public void framesComeEvery120msWhileVisible() {
		MyWeatherWallpaper.WallpaperEngine engine = start();
		ShadowWallpaperEngine.FrameHolder surface = surface(engine);
		int shown = surface.i_mFrames;
		// 1200 ms at 120 ms per frame gives 10 frames, and up to 13 allows for delays shortened by
		// drawing time.
		run(1200);
		// the delay is 120 ms less the real time that a frame took
		assertTrue(surface.i_mFrames - shown >= 10 && surface.i_mFrames - shown <= 13);

		// Hiding the engine, destroying its surface and destroying the engine must each stop the
		// frame loop, and visibility is restored first so that each check tests one event.
		engine.onVisibilityChanged(false);
		shown = surface.i_mFrames;
		run(1000);
		assertEquals(shown, surface.i_mFrames);

		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(surface);
		shown = surface.i_mFrames;
		run(1000);
		assertEquals(shown, surface.i_mFrames);

		engine.onVisibilityChanged(true);
		engine.onDestroy();
		shown = surface.i_mFrames;
		run(1000);
		assertEquals(shown, surface.i_mFrames);
	}

	static int hsv(float h, float s, float v) {
		return Color.HSVToColor(new float[] { h, s, v });
	}

	@Test
	public void skyFollowsTheHour() {
		MyWeatherWallpaper.WallpaperEngine engine = start();
		engine.updateOnVisibility(at(12, 0));
		// At noon the gradient runs from saturation .1 at index 0 to .65 at index 2, both at hue
		// 190 and full value.
		assertEquals(hsv(190, .1f, 1), engine.mGradientColors[0]);
		assertEquals(hsv(190, .65f, 1), engine.mGradientColors[2]);
		engine.drawFrame();
		// Pixel (240, 799) is the middle of the bottom row, so the gradient's first colour is
		// drawn at the bottom.
		assertEquals(engine.mGradientColors[0], surface(engine).mLastFrame.getPixel(240, 799));

		// Hours near sunrise and sunset pick entries of mSunsetColors: 6:00 gives index 5, 19:30
		// index 3, and both 5:00 and 20:59 index 11.
		engine.updateOnVisibility(at(6, 0));
		assertEquals(AnimationWallpaper.mSunsetColors[5], engine.mGradientColors[0]);
		engine.updateOnVisibility(at(19, 30));
		assertEquals(AnimationWallpaper.mSunsetColors[3], engine.mGradientColors[0]);
		engine.updateOnVisibility(at(5, 0));
		assertEquals(AnimationWallpaper.mSunsetColors[11], engine.mGradientColors[0]);
		engine.updateOnVisibility(at(20, 59));
		assertEquals(AnimationWallpaper.mSunsetColors[11], engine.mGradientColors[0]);
		// At 2:00 the night gradient runs from hue 216 at a quarter value down to black at index
		// 2.
		engine.updateOnVisibility(at(2, 0));
		assertEquals(hsv(216, 1, .25f), engine.mGradientColors[0]);
		assertEquals(hsv(204, 1, 0), engine.mGradientColors[2]);
	}

	@Test
	public void sunriseAndSunsetSwitchesAndRainDarkenTheSky() {
		// With both switches off, 6:00, 19:00 and 20:00 show the day sky and 5:00 the night sky,
		// so no entry of mSunsetColors is used.
		prefs().edit().putBoolean("myweather_sunrise", false).putBoolean("myweather_sunset", false)
		      .commit();
		MyWeatherWallpaper.WallpaperEngine engine = start("myweather_def_rain", "4");
		engine.updateOnVisibility(at(6, 0));
		assertEquals(hsv(190, .1f, 1), engine.mGradientColors[0]);
		// At rain level 4 the middle colour has saturation .55 less .32 and value .6.
		assertEquals(hsv(190, .55f - .32f, .6f), engine.mGradientColors[1]);
		engine.updateOnVisibility(at(19, 0));
		assertEquals(hsv(190, .1f, 1), engine.mGradientColors[0]);
		engine.updateOnVisibility(at(5, 0));
		assertEquals(hsv(216, 1, .25f), engine.mGradientColors[0]);
		engine.updateOnVisibility(at(20, 0));
		assertEquals(hsv(190, .1f, 1), engine.mGradientColors[0]);
	}

	@Test
	public void sunByDayMoonAndStarsByNightEachSwitched() {
		MyWeatherWallpaper.WallpaperEngine engine = start();
		engine.updateOnVisibility(at(10, 0));
		// Keeps the sun position computed for 10:00 to check the same spot after the sun is
		// switched off.
		int sunX = engine.mSun.i_mSunX, sunY = engine.mSun.i_mSunY;
		engine.drawFrame();
		assertEquals(0xFFFFD63C, surface(engine).mLastFrame.getPixel(sunX, sunY));
		engine.updateOnVisibility(at(22, 0));
		engine.drawFrame();
		assertEquals(0xFFE2E4F0, surface(engine).mLastFrame.getPixel(engine.mSun.i_mSunX,
		      engine.mSun.i_mSunY));

		prefs().edit().putBoolean("myweather_sun", false).commit();
		engine.updateOnVisibility(at(10, 0));
		engine.drawFrame();
		// With the sun off, the pixel at its old spot matches pixel 0 on the same row, which is
		// plain sky.
		assertEquals(surface(engine).mLastFrame.getPixel(0, sunY),
		      surface(engine).mLastFrame.getPixel(sunX, sunY));
		// With the sun off, more than 30 pixels still light at 22:00; turning stars off brings the
		// count to zero, so the moon went with the sun switch.
		assertTrue(litAt(engine, 22) > 30);
		prefs().edit().putBoolean("myweather_star", false).commit();
		assertEquals(0, litAt(engine, 22));
	}

	@Test
	public void cloudsFromCoverAndFogVeil() {
		// Cover is stored as an int, the way SeekBarDialog stores it, unlike the string levels.
		prefs().edit().putInt("myweather_def_cover", 70).commit();
		MyWeatherWallpaper.WallpaperEngine engine = darkNight();
		assertTrue(litAt(engine, 23) > 20000);
		// Cover 0 with fog 2 leaves no clouds, so the fog alone sets the colour of the top-left
		// pixel.
		prefs().edit().putInt("myweather_def_cover", 0).putString("myweather_def_fog", "2").commit();
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		// Draws a frame at 23:00; only its pixels are used here, not the returned count.
		litAt(engine, 23);
		assertEquals(0xFF555555, surface(engine).mLastFrame.getPixel(0, 0));
	}

	@Test
	public void rainAndHailFall() {
		MyWeatherWallpaper.WallpaperEngine engine = darkNight("myweather_def_rain", "2",
		      "myweather_def_hail", "2");
		run(3000);
		// Rain level 2 caps the pool at 16 drops, so this expects more than ten lit pixels per
		// drop at that cap.
		assertTrue(litAt(engine, 23) > 16 * 10);
	}

	@Test
	public void snowFalls() {
		MyWeatherWallpaper.WallpaperEngine engine = darkNight("myweather_def_snow", "1");
		run(3000);
		// Snow level 1 holds at most ten flakes, so this expects more than five lit pixels per
		// flake.
		assertTrue(litAt(engine, 23) > 10 * 5);
	}

	@Test
	public void thunderFlashesAndFades() {
		MyWeatherWallpaper.WallpaperEngine engine = darkNight("myweather_def_thun", "4");
		engine.updateOnVisibility(at(23, 0));
		ShadowWallpaperEngine.FrameHolder surface = surface(engine);
		int frames = 0;
		// Steps one 120 ms frame at a time until a flash lifts the bottom-left pixel's red to 150,
		// giving up after 500 frames.
		while (Color.red(surface.mLastFrame.getPixel(0, 799)) < 150 && frames++ < 500)
			run(120);
		assertTrue(frames < 500);
		// Six more frames, 720 ms, must let the flash fade completely, leaving a frame with no
		// red.
		run(120 * 6);
		assertEquals(0, litAt(engine, 23));
	}
}
