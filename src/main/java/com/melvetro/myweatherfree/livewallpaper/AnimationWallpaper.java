/*
 * Base wallpaper service whose engine runs a frame loop on a Handler while visible, aiming for
 * about one frame every 120 ms, and leaves drawing and scene updates to subclasses through
 * drawFrame, updateElements and updateOnVisibility. Default weather values and the sun, star,
 * sunrise and sunset flags are read from a private preferences file into mCurrWeather and the b_
 * fields, and each change raises mNeedRefresh. Becoming visible recomputes time-based state,
 * applies pending changes and starts the loop; hiding, surface loss or destruction removes the
 * pending callback.
 */
package com.melvetro.myweatherfree.livewallpaper;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class AnimationWallpaper extends WallpaperService {

	// These colors define the sunset map, they are not the current color of the gradient
	public final static int[] mSunsetColors = { 0xFFEBECDC, 0xFFF4DAAE, 0xFFFCC77F,
	      0xFFFFA558, 0xFFFF7B32, 0xFFFF661E, 0xFF9F5630, 0xFF5A4C48, 0xFF204B5A,
	      0xFF003C4D, 0xFF002E49, 0xFF002545 };

	/**
	 * Name of the private SharedPreferences file that the engine reads and listens to for changes.
	 */
	public final static String SHARED_PREFS_NAME = "myweathersettings";

	protected abstract class AnimationEngine extends Engine implements
	      SharedPreferences.OnSharedPreferenceChangeListener {

		private final Handler mIHandler = new Handler();

		private boolean b_mVisible;

		/**
		 * Starts 30 ms in the past, so the first measured interval is at least 30 ms rather than
		 * near zero.
		 */
		long l_mLoopTimer = System.nanoTime() - 30000000L;
		/**
		 * Milliseconds measured between the two most recent iteration calls.
		 */
		public long l_mLoopSpeed = 0;
		long l_mDelay = 0;

		Calendar mCal;
		Date mDate;
		WeatherSet mCurrWeather = new WeatherSet();

		// FLAGS
		boolean mNeedRefresh = true;
		boolean b_mSaved = false;

		boolean b_mSun;
		boolean b_mStars;
		boolean b_mSunrise;
		boolean b_mSunset;

		// PREFERENCES
		private SharedPreferences mPrefs;

		AnimationEngine() {
			super();
			mCal = Calendar.getInstance();
			mDate = new Date();
			mPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// Loads every setting once, with a null key, so the weather fields and flags hold
			// values before the first frame; the handler rereads all keys whatever key is passed.
			onSharedPreferenceChanged(mPrefs, null);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mIHandler.removeCallbacks(mIteration);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			b_mVisible = visible;
			if (visible) {
				if (b_mSaved) {
					Toast.makeText(AnimationWallpaper.this.getApplicationContext(),
					      "Settings Saved", 2000).show();
					b_mSaved = false;
				}
				// A fresh Calendar makes the sky colours and sun position match the moment the
				// wallpaper became visible, not the moment the engine was built.
				mCal = Calendar.getInstance();
				updateOnVisibility(mCal);
				if (mNeedRefresh) {
					// Runs only when a preference change is pending, so element engines are not
					// rebuilt on every visibility change.
					updateElements();
				}
				iteration();
				drawFrame();
			} else {
				// Hiding the wallpaper stops the loop; it restarts on the next call with visible
				// set to true.
				mIHandler.removeCallbacks(mIteration);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
		      int height) {
			iteration();
			drawFrame();
		};

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			holder.setFormat(PixelFormat.RGBA_8888);
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			b_mVisible = false;
			mIHandler.removeCallbacks(mIteration);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
		      float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			mCurrWeather.mCover = prefs.getInt("myweather_def_cover", 0);
			mCurrWeather.mSpeed = prefs.getInt("myweather_def_wind", 0);
			// Rain, snow, hail, fog and thunder are stored as strings; Integer.parseInt throws
			// NumberFormatException if a stored value is not a whole number.
			mCurrWeather.i_mRain = Integer.parseInt(prefs.getString(
			      "myweather_def_rain", "0"));
			mCurrWeather.i_mSnow = Integer.parseInt(prefs.getString(
			      "myweather_def_snow", "0"));
			mCurrWeather.i_mHail = Integer.parseInt(prefs.getString(
			      "myweather_def_hail", "0"));
			mCurrWeather.i_mFog = Integer.parseInt(prefs.getString("myweather_def_fog",
			      "0"));
			mCurrWeather.i_mThun = Integer.parseInt(prefs.getString("myweather_def_thun",
			      "0"));
			b_mSun = prefs.getBoolean("myweather_sun", true);
			b_mStars = prefs.getBoolean("myweather_star", true);
			b_mSunrise = prefs.getBoolean("myweather_sunrise", true);
			b_mSunset = prefs.getBoolean("myweather_sunset", true);
			mNeedRefresh = true;
			b_mSaved = true;
		}

		// schedules the next frame, aiming for one every 120 ms
		protected void iteration() {
			// Removing first keeps at most one pending mIteration, even when this is called from
			// onVisibilityChanged or onSurfaceChanged while the loop is already running.
			mIHandler.removeCallbacks(mIteration);
			if (b_mVisible) {
				l_mLoopSpeed = (System.nanoTime() - l_mLoopTimer) / 1000000;
				l_mLoopTimer = System.nanoTime();
				// Example: if 45 ms passed since the last iteration, the next frame is posted
				// after 75 ms; if 150 ms passed, it is posted at once with no delay.
				if (l_mLoopSpeed < 120) {
					l_mDelay = 120 - l_mLoopSpeed;
					mIHandler.postDelayed(mIteration, l_mDelay);
				} else {
					mIHandler.post(mIteration);
				}
			}
		}

		protected abstract void drawFrame();

		protected abstract void updateElements();

		// call this to check sun path and weather
		protected abstract void updateOnVisibility(Calendar c);

		/**
		 * Calls iteration before drawFrame, so the next frame is already scheduled before the
		 * current one is drawn.
		 */
		private Runnable mIteration = new Runnable() {
			public void run() {
				iteration();
				drawFrame();
			}
		};

	}
}
