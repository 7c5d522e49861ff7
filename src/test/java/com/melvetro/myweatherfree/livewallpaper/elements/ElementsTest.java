/*
 * Tests each weather element class on its own, calling its update methods directly and reading its
 * package-visible fields instead of going through the wallpaper engine. SunEngine is driven across
 * the day and CloudEngine through cover, tint and wind. RainEngine is tested through level caps,
 * hail share and wind lean, and SnowEngine through flake count and sway. ThunderEngine gets a
 * seeded Random so that bolt counts repeat. at builds the Calendar that the engine tests also pass
 * in to pin the hour.
 */
package com.melvetro.myweatherfree.livewallpaper.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.melvetro.myweatherfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.Random;

/** The rules that the element engines draw by. */
@RunWith(RobolectricTestRunner.class)
public class ElementsTest {

	public static Calendar at(int hour, int minute) {
		// Starts from the current date and time and overrides only the hour and minute, so the
		// seconds stay as they are.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	static Bitmap blank() {
		return Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void sunCrossesByDayOnAnArcColouredByHeight() {
		SunEngine sun = new SunEngine(480, 800, RuntimeEnvironment.getApplication()
		      .getResources());
		int lastX = -1;
		// Every ten minutes from 6:00 to 19:20, the sun must be up and strictly further right than
		// at the step before.
		for (int minute = 6 * 60; minute < 19 * 60 + 30; minute += 10) {
			sun.update(at(minute / 60, minute % 60), 480, 800, true, false, true);
			assertTrue(sun.b_mDay);
			assertTrue(sun.i_mSunX > lastX);
			lastX = sun.i_mSunX;
		}
		sun.update(at(12, 0), 480, 800, true, false, true);
		// At noon the sun stands at column 240, the middle of 480, and at y 50, the top of its
		// arc.
		assertEquals(240, sun.i_mSunX);
		assertEquals(50, sun.i_mSunY);

		sun.update(at(7, 30), 480, 800, true, false, true);
		int low = sun.mSunPaint.getColor();
		sun.update(at(9, 0), 480, 800, true, false, true);
		// The lower sun at 7:30 is less green than at 9:00, so its colour follows its height.
		assertTrue(Color.green(low) < Color.green(sun.mSunPaint.getColor()));

		sun.update(at(3, 0), 480, 800, true, false, true);
		assertFalse(sun.b_mDay);
		Bitmap b = blank();
		// At 3:00 with the first flag also off, drawing leaves the bitmap identical to a blank
		// one.
		sun.update(at(3, 0), 480, 800, false, false, false);
		sun.draw(new Canvas(b));
		assertTrue(b.sameAs(blank()));
	}

	@Test
	public void cloudBandsHoldRoundedCoverTenthsTintedByHourAndRain() {
		CloudEngine ce = new CloudEngine(480, 800);
		// Cover 45 rounds to 5 tenths, giving 5 clouds per band, and 44 rounds to 4. The tint of
		// 189 at noon with no rain drops to 159 with rain 1 at 6:00.
		ce.updateCoverage(45, 0, 12);
		assertEquals(5, ce.topBand.mPool.size());
		assertEquals(5, ce.centerBand.mPool.size());
		assertEquals(189, ce.i_mPotColor);
		ce.updateCoverage(44, 1, 6);
		assertEquals(4, ce.topBand.mPool.size());
		assertEquals(159, ce.i_mPotColor);

		// Cover 0 keeps the earlier i_mCoverage of 44, yet neither band draws anything.
		ce.updateCoverage(0, 0, 12);
		assertEquals(44, ce.i_mCoverage);
		Bitmap b = blank();
		ce.drawBottom(new Canvas(b), 0);
		ce.drawTop(new Canvas(b), 0);
		assertTrue(b.sameAs(blank()));
	}

	@Test
	public void cloudsDriftWithTheWindAndAreRebuiltOffScreen() {
		CloudEngine ce = new CloudEngine(480, 800);
		ce.updateCoverage(100, 0, 12);
		// Wind 20 moves the top band 1.5 per update, reaching 450 after 300 updates, and the
		// centre band half as fast.
		ce.updateEngine(0, 20);
		for (int i = 0; i < 300; i++)
			ce.updateClouds();
		assertEquals(450f, ce.topBand.f_mOffsetX, 0);
		assertEquals(225f, ce.centerBand.f_mOffsetX, 0);
		// A cloud is rebuilt once its shifted x, mX plus the band offset, passes 475.
		for (CloudEngine.Cloud c : ce.topBand.mPool)
			assertEquals(c.mX + 450 > 475, c.b_mRegenerated);
		for (int i = 0; i < 300; i++)
			ce.updateClouds();
		// After 600 updates the top offset would reach 900, but it has wrapped back by 880,
		// leaving 20.
		assertEquals(900f - 880f, ce.topBand.f_mOffsetX, 0);
	}

	static RainEngine rain() {
		// Each rain test builds its engine here, with the rain bitmap from resources and the size
		// set.
		RainEngine re = new RainEngine(480, 800, BitmapFactory.decodeResource(
		      RuntimeEnvironment.getApplication().getResources(), R.drawable.rain));
		re.updateDimensions(480, 800);
		return re;
	}

	@Test
	public void rainLevelsCapTheDrops() {
		for (int level = 1; level <= 4; level++) {
			RainEngine re = rain();
			re.updateEngine(level, 0, 0);
			int most = 0;
			for (int i = 0; i < 2000; i++) {
				re.updateRain();
				most = Math.max(most, re.activePool.size());
			}
			// Level n caps the active drops at 4 << n, which is 8, 16, 32 and 64 for levels 1 to
			// 4.
			assertEquals(4 << level, most);
		}
	}

	@Test
	public void mixedRainAndHailShareByTheirRatio() {
		RainEngine re = rain();
		// Rain 4 with hail 2 gives a hail share of .25, the reverse gives .75, and equal levels
		// give .5. Hail 3 alone gives 1 with intensity 32, which is 4 << 3. Both levels at 0 turn
		// the engine off.
		re.updateEngine(4, 2, 0);
		assertEquals(.25f, re.f_mHail, 0);
		re.updateEngine(2, 4, 0);
		assertEquals(.75f, re.f_mHail, 0);
		re.updateEngine(0, 3, 0);
		assertEquals(1f, re.f_mHail, 0);
		assertEquals(32, re.i_mIntensity);
		re.updateEngine(3, 3, 0);
		assertEquals(.5f, re.f_mHail, 0);
		re.updateEngine(0, 0, 0);
		assertFalse(re.b_mActive);
	}

	@Test
	public void dropsLeanAndDriftWithTheWind() {
		RainEngine re = rain();
		re.updateEngine(1, 0, 10);
		// A drop at (100, -10) ticked once in wind 10 moves right by 9 or 10, and its y stays tied
		// to x as x minus 90.
		RainEngine.Drop d = re.new Drop(100, -10, false);
		d.tick();
		assertTrue(d.i_mX == 109 || d.i_mX == 110);
		assertEquals(d.i_mX - 90, d.i_mY);

		Bitmap b = blank();
		re.activePool.add(d);
		re.draw(new Canvas(b));
		int width = 0;
		// Counting columns 90 to 139 that hold any alpha on rows 30 or 40 shows the drawn streak
		// is slanted wider than three pixels.
		for (int col = 90; col < 140; col++)
			if (Color.alpha(b.getPixel(col, 40)) > 0 || Color.alpha(b.getPixel(col, 30)) > 0)
				width++;
		assertTrue(width > 3);
	}

	@Test
	public void snowHoldsTenFlakesALevelAndSwaysDownWind() {
		SnowEngine se = new SnowEngine(480, 800);
		se.updateEngine(2, 0);
		int most = 0;
		for (int i = 0; i < 300; i++) {
			se.updateSnow();
			most = Math.max(most, se.activePool.size());
		}
		// Level 2 reaches at most 20 flakes, ten per level.
		assertEquals(20, most);

		se.updateEngine(1, 10);
		SnowEngine.Flake f = se.new Flake(0, 0);
		int least = 99, fastest = 0;
		for (int i = 0; i < 40; i++) {
			int x = f.i_mX;
			f.tick();
			least = Math.min(least, f.i_mX - x);
			fastest = Math.max(fastest, f.i_mX - x);
		}
		// With wind 10 a flake moves right by 6 to 14 per tick, which is the wind plus a sway of
		// up to 4 either way.
		assertEquals(6, least);
		assertEquals(14, fastest);
	}

	static int bolts(int level) {
		ThunderEngine te = new ThunderEngine(480, 800);
		// The fixed seed makes bolt timing repeat, so the bounds checked below hold on every run.
		te.rand = new Random(7);
		te.updateEngine(level);
		int bolts = 0;
		for (int i = 0; i < 500; i++) {
			te.update();
			// A bolt is counted on the frame where it is ready with its counter at 0. Its first y
			// must be 0, and at least one segment among the first 300 floats must start away from
			// where the previous one ended.
			if (te.b_mReady && te.i_mCounter == 0) {
				bolts++;
				assertEquals(0f, te.mPoints[1], 0);
				int forks = 0;
				for (int p = 4; p < 300; p += 4)
					if (te.mPoints[p] != te.mPoints[p - 2] || te.mPoints[p + 1] != te.mPoints[p - 1])
						forks++;
				assertTrue(forks > 0);
			}
			// Advancing the looper 120 ms per step lets any timed work the engine posted run, as
			// it would between frames.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
		}
		return bolts;
	}

	@Test
	public void thunderBoltsBranchAndComeMoreOftenAtHigherLevels() {
		// Over 500 steps, level 1 yields at most 4 bolts and level 4 at least 10.
		assertTrue(bolts(1) <= 4);
		assertTrue(bolts(4) >= 10);
	}
}
