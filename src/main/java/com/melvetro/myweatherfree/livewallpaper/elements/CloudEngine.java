/*
 * Draws two parallax bands of soft grey cloud bitmaps that drift right across the screen and wrap
 * around, and lays a flat fog tint over them. Nothing is drawn or moved until updateCoverage
 * receives a positive coverage, which fills both bands and sets the active flag. updateEngine sets
 * the drift speeds and fog strength, updateClouds advances both bands once per frame, and
 * drawBottom and drawTop paint the center and top bands. Each cloud's bitmap is painted by
 * generate, which shares this engine's Paint, RectF and grey base, so background regenerations
 * lock on the engine.
 */
package com.melvetro.myweatherfree.livewallpaper.elements;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Random;

public class CloudEngine
{
  /**
   * Gates drawing and band updates; updateCoverage holds it false while the pools are rebuilt and
   * leaves it false when coverage is zero or less.
   */
  boolean b_mEngineActive = false;

  Random rand = new Random();

  Paint paint = new Paint();

  /**
   * i_mOffsetY lifts every cloud when the surface is shorter than the layout height; i_mPotColor
   * is the starting grey that generate paints new clouds from.
   */
  int i_mFogAlpha = 0, i_mOffsetY, i_mPotColor;

  ParallaxBand topBand, centerBand;

  RectF mRec = new RectF();

  // Universal coverage variable and current hour position
  public int i_mCoverage, i_mRain, i_mHour;

  /**
   * Runs Cloud.generate off the calling thread, holding the engine's monitor so it cannot overlap
   * another generate or the synchronized updateCoverage that builds clouds.
   */
  private class UpdateCloud extends AsyncTask<Cloud, Void, Void>
  {
    @Override
    protected Void doInBackground(Cloud... c)
    {
      synchronized(CloudEngine.this)
      {
        c[0].generate();
      }
      return null;
    }
  }

  int i_mWidth, i_mHeight;

  public CloudEngine (int width, int height)
  {
    i_mWidth = width;
    i_mHeight = height;

    // Position and height of the parallax bands
    topBand = new ParallaxBand((int) (i_mHeight*0.25f), -50);
    // Center band clouds start at 20% of the height and spread over the next 20%; the top band
    // starts 50 px above the top and spreads over 25% of the height.
    centerBand = new ParallaxBand((int) (i_mHeight*0.20f), (int) (i_mHeight*0.20f));

    paint.setColor(Color.BLUE);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setMaskFilter(new BlurMaskFilter(8f, BlurMaskFilter.Blur.NORMAL));
  }

  public void drawBottom (Canvas c, int offset)
  {
    if(b_mEngineActive)
    {
      for(Cloud cloud : centerBand.mPool)
      {
        if(cloud.b_mActive==true)
        {
          float x = cloud.mX + centerBand.f_mOffsetX;
          // Near the right edge a second copy is drawn one lap (width + 400) to the left, so the
          // cloud enters from the left as it leaves; e.g. width 1080, x 1200: the main copy is
          // skipped and the copy sits at -280, showing its right 70 of 350 px.
          if(x > i_mWidth - 200) // intro
             c.drawBitmap(cloud.mCloudBM, (x - i_mWidth) - 400f, cloud.mY - i_mOffsetY, null);
          if(x < i_mWidth) // main
             c.drawBitmap(cloud.mCloudBM, x, cloud.mY - i_mOffsetY, null);
        }
      }
    }
  }

  public void drawTop (Canvas c, int offset)
  {
    if(b_mEngineActive)
    {
      for(Cloud cloud : topBand.mPool)
      {
        if(cloud.b_mActive==true)
        {
          float x = cloud.mX + topBand.f_mOffsetX;
          if(x > i_mWidth - 200) // intro
             c.drawBitmap(cloud.mCloudBM, (x - i_mWidth) - 400f, cloud.mY - i_mOffsetY, null);
          if(x < i_mWidth) // main
             c.drawBitmap(cloud.mCloudBM, x, cloud.mY - i_mOffsetY, null);
        }
      }
    }

    // Draw the fog overlay
    if(i_mFogAlpha > 0) c.drawARGB(i_mFogAlpha, 216, 216, 216);
  }

  public void updateClouds ()
  {
    if(b_mEngineActive)
    {
      topBand.update();
      centerBand.update();
    }
  }

  /**
   * When the height is below the one the clouds were laid out for, clouds are shifted up by the
   * difference so they keep their place relative to the top.
   */
  public void updateDimensions(int w, int h)
  {
    if(h < i_mHeight) i_mOffsetY = i_mHeight - h;
    else i_mOffsetY = 0;

    i_mWidth = w;
  }

  public void updateEngine (int f, int s)
  {
    // Speed is pixels per update: s = 10 gives 1.0 for the top band and 0.5 for the center band,
    // so the nearer band moves twice as fast; fog alpha is f*50, so f = 2 gives 100.
    topBand.f_mSpeed = (s/20f) + 0.5f;
    centerBand.f_mSpeed = (s/40f) + 0.25f;
    i_mFogAlpha = f*50;
  }

  public synchronized void updateCoverage (int p, int r, int h)
  {
    if(p > 0)
    {
      i_mCoverage = p;
      i_mRain = r;
      i_mHour = h;

      // Grey base rises through the morning and from hour 12 sits at 145 + 4*(23 - h), minus 10
      // per rain level; e.g. h = 8, r = 1 gives 167, and h = 18, r = 0 gives 165.
      if(h < 12)  i_mPotColor = 145 + (h*4) - (r*10);
        else i_mPotColor = 145 - ((h-23)*4) - (r*10);

      // Dropping the flag first makes drawing and updating skip the bands while their pools are
      // resized.
      b_mEngineActive = false;
      topBand.updateBand(p);
      centerBand.updateBand(p);
      b_mEngineActive = true;
    }
    else b_mEngineActive = false;
  }

  class ParallaxBand
  {
    ArrayList<Cloud> mPool = new ArrayList<Cloud>();

    float f_mOffsetX = 0f, f_mSpeed = 0f;

    int i_mBandH, i_mMinH;

    protected ParallaxBand (int bandH, int minH)
    {
      i_mBandH = bandH;
      i_mMinH = minH;
    }

    protected void updateBand(int p)
    {
      // One cloud per 10% coverage, rounded: p = 45 gives 5 clouds in each band.
      int count = Math.round(p / 10f);

      System.gc();

      while(mPool.size() < count)
        mPool.add(new Cloud(rand.nextInt(i_mWidth+400) - 400, rand.nextInt(i_mBandH) + i_mMinH));

      // Surplus clouds are taken from the front, so the oldest go first.
      while(mPool.size() > count)
        mPool.remove(0);

      for(Cloud c : mPool) c.b_mActive = true;
    }

    protected void update()
    {
      f_mOffsetX += f_mSpeed;

      // The offset wraps after one lap of width + 400 px, the same span the draw methods use for
      // the intro copy, and each wrap lets every cloud regenerate once more.
      if(f_mOffsetX > i_mWidth+400)
      {
        f_mOffsetX -= (i_mWidth+400);

        for(Cloud c : mPool)
          c.b_mRegenerated = false;
      }

      for(Cloud c : mPool)
      {
        // Once per lap, a cloud crossing 5 px short of the right edge gets a fresh bitmap in the
        // background, so it returns from the left with a new shape.
        if(!c.b_mRegenerated && (c.mX + f_mOffsetX) > i_mWidth - 5)
        {
          // Cloud has left the screen, regenerate its bitmap in the background
          System.gc();
          c.b_mRegenerated = true; // Mark it as regenerated
          // The bitmap is rebuilt off the draw thread, holding the engine so that no other generate
          // call uses the shared Paint and RectF meanwhile.
          new UpdateCloud().execute(c);
        }
      }
    }
  }

  class Cloud
  {
    volatile Bitmap mCloudBM;

    boolean b_mActive = false, b_mRegenerated = false;

    float mX;
    int mY;

    Cloud (int x, int y)
    {
      mX = x;
      mY = y;

      // The first bitmap is painted on the caller's thread; from updateBand this runs inside the
      // synchronized updateCoverage.
      generate();
    }

    void generate()
    {
      // 350x155
      Bitmap bm = Bitmap.createBitmap(350, 155, Bitmap.Config.ARGB_8888);
      Canvas can = new Canvas(bm);

      // Over 100 ovals the vertical jitter grows from 5 to about 64 px, the horizontal spread
      // narrows from ±134 to ±36 px around x 135, the rows climb from y 120 to about 71, and the
      // grey lightens by 0.5 per oval, giving a broad pale top over a darker base.
      float sy = 120, poty = 5, potc = i_mPotColor, potx = 135;
      int col;

      for(int i=0; i<100; i++)
      {
        mRec.top = sy - rand.nextInt((int) poty);
        mRec.bottom = mRec.top + 30;

        if(rand.nextBoolean()) mRec.left = 135 - rand.nextInt((int) potx);
          else mRec.left = 135 + rand.nextInt((int) potx);

        mRec.right = mRec.left + 50;

        col = (int) potc + rand.nextInt(15);

        // Each 50x30 oval is translucent, with alpha from 32 to 63, and the blur mask set in the
        // constructor softens the overlaps.
        paint.setARGB(32 + rand.nextInt(32), col, col, col);
        can.drawOval(mRec, paint);

        poty += 0.6;
        potx -= 1;
        sy -= 0.5;
        potc += 0.5;
      }
      // Shown only once fully painted
      mCloudBM = bm;
    }
  }
}
