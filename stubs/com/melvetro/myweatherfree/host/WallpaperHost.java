package com.melvetro.myweatherfree.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.melvetro.myweatherfree.livewallpaper.AnimationWallpaper;
import com.melvetro.myweatherfree.livewallpaper.MyWeatherWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Stand-in for Android's wallpaper host, with Robolectric as the device: stores the settings
 * given as -Dmyweather_... properties, starts MyWeatherWallpaper, attaches its engine to a 480x800
 * surface, shows it for five seconds and writes the last frame to target/wallpaper.png.
 * Run: mvn -B -q test -Dtest=WallpaperHost -Dmyweather_def_snow=4 -Dmyweather_def_cover=70
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
public class WallpaperHost {

	/** Binds the service and does what the host does until the engine is shown. */
	public static WallpaperService.Engine start() {
		WallpaperService.Engine engine = Robolectric.setupService(MyWeatherWallpaper.class)
		      .onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		holder.setFixedSize(480, 800);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
		return engine;
	}

	@Test
	public void show() throws IOException {
		SharedPreferences.Editor settings = RuntimeEnvironment.getApplication()
		      .getSharedPreferences(AnimationWallpaper.SHARED_PREFS_NAME, 0).edit();
		for (String key : System.getProperties().stringPropertyNames()) {
			String value = System.getProperty(key);
			if (key.equals("myweather_def_cover") || key.equals("myweather_def_wind"))
				settings.putInt(key, Integer.parseInt(value));
			else if (key.startsWith("myweather_def_"))
				settings.putString(key, value);
			else if (key.startsWith("myweather_"))
				settings.putBoolean(key, Boolean.parseBoolean(value));
		}
		settings.commit();

		WallpaperService.Engine engine = start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		ShadowWallpaperEngine.FrameHolder surface = (ShadowWallpaperEngine.FrameHolder) engine
		      .getSurfaceHolder();
		System.out.println(surface.i_mFrames + " frames posted; the last is target/wallpaper.png");
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			surface.mLastFrame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		engine.onVisibilityChanged(false);
		engine.onDestroy();
	}
}
