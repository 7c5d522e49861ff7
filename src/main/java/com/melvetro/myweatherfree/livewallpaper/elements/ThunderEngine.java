/*
 * Generates and draws lightning bolts for a live wallpaper. updateEngine switches the effect on
 * and sets the quiet gap between bolts. Each update call advances a state machine: wait out the
 * gap plus a random chance, build a branching bolt into a point buffer, fade it over later calls,
 * then wait again. draw renders only a built bolt, and it shares the flags, counter, paint and
 * buffer with update.
 */
package com.melvetro.myweatherfree.livewallpaper.elements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;

import java.util.Random;

public class ThunderEngine {

    /**
     * b_mStarted marks a bolt chosen to fire, b_mReady marks its points as built and drawable, and
     * the branch fields track a fork while the bolt is being built.
     */
    boolean b_mActive = false, b_mReady = false, b_mStarted = false, b_mOnBranch = false, b_mBranchRight;
    int i_mIntensity = 0, i_mCounter = 0, i_mWidth, i_mHeight, i_mBranchQue = 0, i_mSubBranchQue = 0;
    long l_mLastMillis = 0;
    /**
     * 300 floats hold 75 segments of four values (x0, y0, x1, y1), the layout Canvas.drawLines
     * expects.
     */
    float[] mPoints = new float[300];
    float f_mParentX = 0, f_mParentY = 0;
    Path mPath = new Path();
    Random rand = new Random();
    Paint mPaint = new Paint();

    public ThunderEngine(int w, int h) {
        // near-white bolt with a violet glow
        mPaint.setColor(0xfff5f0ff);
        mPaint.setShadowLayer(5, 0, 0, 0xffaf96ff);
        i_mWidth = w;
        i_mHeight = h;
    }
    
    public void draw(Canvas c) {
		if(b_mActive && b_mReady) {
			if(i_mCounter == 0) {
				// The white flash drops from alpha 191 to 127 as the counter goes from 0 to 1,
				// then stops.
				c.drawARGB(191,255,255,255);
			}
			else if(i_mCounter == 1) {
				c.drawARGB(127,255,255,255);
			}
			c.drawLines(mPoints, mPaint);
		}
	}

    public void update() {
        if(b_mActive) {
            if(b_mStarted == false) {
                // i_mIntensity is the minimum number of milliseconds since the last bolt ended;
                // after that, each call has a 10% chance to fire.
                if(SystemClock.uptimeMillis() > l_mLastMillis + i_mIntensity) {
                    if(rand.nextFloat() < 0.1f) {
                        b_mStarted = true;
                    }
                }
            }
            else {
                if(b_mReady == false) {
                    // build the bolt as connected line segments, occasionally forking off a branch
                    mPoints[0] = rand.nextInt(i_mWidth);
                    mPoints[1] = 0;
                    mPoints[2] = mPoints[0] + rand.nextInt(30) - 15;
                    mPoints[3] = mPoints[1] + rand.nextInt(30) + 5;
                    // i runs from 4 to 296, adding 74 segments to the first; each one starts where
                    // the previous one ended.
                    for(int i = 4; i < 297; i+=4) {
                        mPoints[i] = mPoints[i - 2];
                        mPoints[i+1] = mPoints[i - 1];
                        if(b_mOnBranch == true) {
                            // The fork sets a count N, so N-1 branch segments follow and the Nth
                            // restarts at the fork point; for example, N=5 gives four branch
                            // segments.
                            i_mBranchQue--;
                            if(i_mBranchQue == 0) {
                                // branch finished, resume from where it forked
                                b_mOnBranch = false;
                                mPoints[i] = f_mParentX;
                                mPoints[i+1] = f_mParentY;
                                mPoints[i+2] = mPoints[i] + rand.nextInt(24) - 12;
                                mPoints[i+3] = mPoints[i+1] + rand.nextInt(30) + 5;
                            }
                            if(i_mBranchQue != 0) {
                                if(b_mBranchRight == true) {
                                    // Right branches step x by -10..19 and left branches by
                                    // -20..9, with short y steps of 5..14, so the branch leans
                                    // sideways.
                                    mPoints[i+2] = mPoints[i] + rand.nextInt(30) - 10;
                                }
                                else {
                                    mPoints[i+2] = mPoints[i] + rand.nextInt(30) - 20;
                                }
                                mPoints[i+3] = mPoints[i+1] + rand.nextInt(10) + 5;
                            }
                        }
                        else {
                            mPoints[i+2] = mPoints[i] + rand.nextInt(24) - 12;
                            mPoints[i+3] = mPoints[i+1] + rand.nextInt(30) + 5;
                        }
                        if(!b_mOnBranch && rand.nextFloat() < 0.1f) {
                            b_mOnBranch = true;
                            b_mBranchRight = rand.nextBoolean();
                            i_mBranchQue = rand.nextInt(8) + 5;
                            f_mParentX = mPoints[i+2];
                            f_mParentY = mPoints[i+3];
                        }
                    }
                    // Clears branch state so the next bolt starts on the trunk; a stale
                    // i_mBranchQue does no harm because each fork resets it.
                    b_mOnBranch = false;
                    b_mReady = true;
                    i_mCounter = 0;
                    mPaint.setColor(0xfff5f0ff);
                }
                else {
                    // fade the bolt out over a few frames
                    if(i_mCounter == 1) {
                        mPaint.setColor(0xfff5f0ff);
                    }
                    else if(i_mCounter == 2) {
                        mPaint.setColor(0x99f5f0ff);
                    }
                    else if(i_mCounter == 3) {
                        mPaint.setColor(0x33f5f0ff);
                    }
                    else if(i_mCounter == 4) {
                        // Counter value 4 ends the bolt and records the time the next wait is
                        // measured from.
                        b_mReady = false;
                        b_mStarted = false;
                        l_mLastMillis = SystemClock.uptimeMillis();
                    }
                    i_mCounter++;
                }
            }
        }
    }

    /**
     * Values 2, 3 and 4 give gaps of 8, 4 and 2 seconds; 1 or any value above 4 gives 15 seconds;
     * zero or a negative value disables bolts.
     */
    public void updateEngine(int t) {
        if(t > 0) {
            switch(t) {
                case 2:
                    i_mIntensity = 8000;
                    break;
                case 3:
                    i_mIntensity = 4000;
                    break;
                case 4:
                    i_mIntensity = 2000;
                    break;
                default:
                    i_mIntensity = 15000;
            }
            b_mActive = true;
        }
        else b_mActive = false;
    }

    public void updateDimensions(int w, int h) {
        i_mWidth = w;
        i_mHeight = h;
    }

}
