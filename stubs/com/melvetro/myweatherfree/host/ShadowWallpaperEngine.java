package com.melvetro.myweatherfree.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the part of Android's wallpaper host that Robolectric lacks: a shadow of
 * WallpaperService.Engine that answers as an attached engine that is not a preview, and gives it
 * a surface drawing into a Bitmap of the size the host sets. It draws nothing of its own.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

	private final FrameHolder mHolder = new FrameHolder();

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return mHolder;
	}

	@Implementation
	protected boolean isPreview() {
		return false;
	}

	@Implementation
	protected int getDesiredMinimumWidth() {
		return mHolder.mFrame.width();
	}

	/** The surface: each lockCanvas draws a new frame, and each post keeps it and counts it. */
	public static class FrameHolder implements SurfaceHolder {
		public final Rect mFrame = new Rect();
		public Bitmap mLastFrame;
		public int i_mFrames;
		private Bitmap mDrawing;

		public Canvas lockCanvas() {
			if (mFrame.isEmpty())
				return null;
			mDrawing = Bitmap.createBitmap(mFrame.width(), mFrame.height(),
			      Bitmap.Config.ARGB_8888);
			return new Canvas(mDrawing);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas canvas) {
			mLastFrame = mDrawing;
			i_mFrames++;
		}

		public void setFixedSize(int width, int height) {
			mFrame.set(0, 0, width, height);
		}

		public Rect getSurfaceFrame() {
			return mFrame;
		}

		public void addCallback(Callback callback) {
		}

		public void removeCallback(Callback callback) {
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		/**
		 * Null here; Android gives the holder's Surface.
		 */
		public Surface getSurface() {
			return null;
		}
	}
}
