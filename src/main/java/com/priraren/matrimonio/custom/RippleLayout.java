/*
 * FrameLayout that, on a touch-down while ripple is enabled, snapshots its own drawing into a
 * bitmap and animates a circular wave across it by drawing the bitmap through a 20 by 20 cell
 * mesh. initMesh records the undistorted vertex grid; a CountDownTimer grows rippleRadius every 10
 * ms and calls warpMesh to displace vertices near that radius. While rippling is true,
 * dispatchDraw draws the warped bitmap instead of the children. The rippling flag blocks a second
 * touch from starting a new ripple until the timer finishes.
 */
package com.priraren.matrimonio.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

public final class RippleLayout extends FrameLayout {

    private final int meshWidth;
    private final int meshHeight;
    private final int meshPointCount;
    /**
     * Undistorted x,y pairs filled by initMesh; verts holds the displaced copy drawn each frame.
     * Both hold 21 by 21 = 441 points, which is 882 floats.
     */
    private final float[] originalVerts;
    private final float[] verts;
    /**
     * waveWidth is the band in pixels on each side of rippleRadius that gets distorted;
     * rippleSpeed is how many pixels the radius grows per 10 ms tick.
     */
    private final float waveWidth;
    private final float rippleSpeed;

    private boolean rippling;
    private Bitmap bitmap;
    private float rippleRadius;

    private boolean canRipple;


    /**
     * Returns null when getDrawingCache yields nothing; initMesh and startRipple then skip the
     * ripple.
     */
    private Bitmap captureView(View view) {

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);

        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {

            bitmap = Bitmap.createBitmap(bitmap);
            view.setDrawingCacheEnabled(false);
        } else {

            bitmap = null;
        }

        return bitmap;
    }

    private float distance(float x0, float y0) {

        return (float) Math.sqrt((double) (x0 * x0 + y0 * y0));
    }

    private PointF calculateDisplacedPoint(float centerX, float centerY, float originPointX, float originPointY) {
        /*
         * - first calculate the distance between the touch point and the 'origin point'
         * */
        float distX = originPointX - centerX;
        float distY = originPointY - centerY;

        float distance = this.distance(distX, distY);
        // With distX zero and distance nonzero, the float division gives Infinity and atan yields
        // pi/2, so the whole offset goes to y. At the touch point itself the ratio is forced to 0.
        float distanceRatio = distance == 0f ? 0f : Math.abs(distY / distX);

        // theta is the point's angle from the center folded into the first quadrant, so sin and
        // cos split the offset between the axes with no sign; the branches below add the sign.
        float theta = (float) Math.atan(distanceRatio);
        float sinTheta = (float) Math.sin(theta);
        float cosTheta = (float) Math.cos(theta);

        float amplitude = 10;

        // Cosine of the distance from the wave front in waveWidth units: 1 on the front and
        // cos(1), about 0.54, one waveWidth away. With amplitude 10 the shift therefore fades from
        // 10 px to about 5.4 px at the band edges.
        float offsetRatio = (float) Math.cos((distance - this.rippleRadius) / this.waveWidth);

        /*
         * - calculate the offset value
         * */
        float offsetX = cosTheta * offsetRatio * amplitude;
        float offsetY = sinTheta * offsetRatio * amplitude;

        float displacedPointX;
        float displacedPointY;

        // A point exactly on the front, with distance equal to rippleRadius, is not ahead of it
        // and takes the else branch, so it is pulled 10 px toward the center.
        if (distance > this.rippleRadius && distance < this.rippleRadius + this.waveWidth) {
            /*
             * - points ahead of the ripple radius are pushed away from the center,
             *   the others are pulled towards it
             * * */
            displacedPointX = originPointX > centerX
                    ? originPointX + offsetX
                    : originPointX - offsetX;

            displacedPointY = originPointY > centerY
                    ? originPointY + offsetY
                    : originPointY - offsetY;
        } else {

            displacedPointX = originPointX > centerX
                    ? originPointX - offsetX
                    : originPointX + offsetX;

            displacedPointY = originPointY > centerY
                    ? originPointY - offsetY
                    : originPointY + offsetY;
        }

        return new PointF(displacedPointX, displacedPointY);
    }

    private void initMesh() {

        // The snapshot is retaken on every ripple start, so the mesh matches the current content
        // and size.
        this.bitmap = this.captureView(this);

        if (this.bitmap != null) {

            Bitmap safeBitmap;
            safeBitmap = bitmap;
            if (safeBitmap == null) {

                Intrinsics.throwNpe();
                throw null;
            }

            float bitmapWidth = safeBitmap.getWidth();

            safeBitmap = bitmap;
            if (safeBitmap == null) {

                Intrinsics.throwNpe();
                throw null;
            }

            float bitmapHeight = safeBitmap.getHeight();

            int row = 0;
            int index = 0;
            int height = this.meshHeight;
            int width = this.meshWidth;

            // Walks rows 0 to meshHeight and columns 0 to meshWidth inclusive, giving 21 points
            // per row. For a 400 px wide bitmap, column 5 sits at x = 400 * 5 / 20 = 100.
            // originalVerts keeps the grid that warpMesh resets to.
            if (height >= 0) {
                while (true) {

                    int col = 0;
                    float y = bitmapHeight * (float) row / (float) this.meshHeight;

                    if (width >= 0) {
                        while (true) {

                            float x = bitmapWidth * (float) col / (float) this.meshWidth;

                            this.verts[index * 2] = x;
                            this.originalVerts[index * 2] = this.verts[index * 2];
                            this.verts[index * 2 + 1] = y;
                            this.originalVerts[index * 2 + 1] = this.verts[index * 2 + 1];

                            ++index;
                            if (col == width) {

                                break;
                            }

                            col++;
                        }
                    }

                    if (row == height) {

                        break;
                    } else {

                        row += 1;
                    }
                }
            }
        }
    }

    private void warpMesh(float centerX, float centerY) {

        int i = 0;
        // Pairs are visited at i = 0, 2, ..., 880 across the 882 floats; the loop exits right
        // after handling the last pair.
        int downLimit = meshPointCount * 2;

        if (downLimit - 2 >= 0) {

            while (true) {

                /*
                 * - calculate the distant between touch point and mesh point
                 * */
                float meshPointX = originalVerts[i];
                float meshPointY = originalVerts[i + 1];
                float distance = this.distance(meshPointX - centerX, meshPointY - centerY);

                // Points within rippleRadius plus or minus waveWidth are displaced. Every other
                // point is reset from originalVerts, so vertices the wave has passed settle back.
                if (distance > this.rippleRadius - this.waveWidth && distance < this.rippleRadius + this.waveWidth) {

                    PointF warpPoint = this.calculateDisplacedPoint(centerX, centerY, meshPointX, meshPointY);

                    this.verts[i] = warpPoint.x;
                    this.verts[i + 1] = warpPoint.y;
                } else {

                    this.verts[i] = this.originalVerts[i];
                    this.verts[i + 1] = this.originalVerts[i + 1];
                }

                if (i == downLimit - 2) {

                    break;
                }

                i += 2;
            }
        }

        // Triggers dispatchDraw, which draws verts while rippling.
        this.invalidate();
    }

    public final void startRipple(final float x, final float y) {

        // Ignored while a ripple is running; if the snapshot fails, no animation starts.
        if (!this.rippling) {

            this.initMesh();

            if (this.bitmap != null) {

                this.rippling = true;
                Bitmap safeBitmap = this.bitmap;
                if (safeBitmap == null) {

                    Intrinsics.throwNpe();
                    throw null;
                }
                float bitmapWidth = safeBitmap.getWidth();

                Bitmap safeMap = this.bitmap;
                if (safeMap == null) {

                    Intrinsics.throwNpe();
                    throw null;
                }
               /*
                * duration (in ticks) = maxRadius / rippleSpeed (pixel per tick)
                *
                * - each tick lasts 10 ms
                * */
                float maxRadius = (float) ((int) this.distance(bitmapWidth, (float) safeMap.getHeight()) + this.waveWidth);
                // The int cast applies only to the diagonal. A 300 by 400 bitmap gives 500 + 100 =
                // 600 px, so duration is 600 / 15 = 40 ticks and the timer runs 400 ms, long
                // enough for the wave band to pass the farthest corner.
                int duration = (int) (maxRadius / this.rippleSpeed);

                (new CountDownTimer((long) duration * (long) 10, (long) 10) {
                    @Override
                    public void onFinish() {

                        // Clearing the flag and invalidating sends dispatchDraw back to drawing
                        // the real children.
                        rippling = false;
                        invalidate();
                    }

                    @Override
                    public void onTick(long untilFinished) {

                        // The radius comes from the time left, not from a tick count. With a
                        // duration of 40 and untilFinished at 390 ms, the radius is (40 - 39) * 15
                        // = 15 px.
                        rippleRadius = (float) (duration - (int) (untilFinished / (long) 10)) * rippleSpeed;
                        warpMesh(x, y);
                    }
                }).start();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        if (this.rippling && this.bitmap != null) {
            Bitmap safeBitmap = this.bitmap;
            if (safeBitmap == null) {

                Intrinsics.throwNpe();
                throw null;
            }

            // While rippling, the bitmap replaces the children. The 20 by 20 mesh size matches the
            // 441 points held in verts.
            canvas.drawBitmapMesh(safeBitmap, this.meshWidth, this.meshHeight, this.verts, 0, null, 0, null);
        } else {

            super.dispatchDraw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Starts only on ACTION_DOWN, with coordinates in this layout's own space. The event is
        // still passed to super, so children still receive the tap.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && canRipple) {

            this.startRipple(ev.getX(), ev.getY());
        }

        return super.dispatchTouchEvent(ev);
    }

    public final void setCanRipple(boolean b) {
        // canRipple is false by default, so a ripple only runs after this is called with true.
        canRipple = b;
    }

    public RippleLayout(Context context) {
        super(context);
        meshWidth = 20;
        meshHeight = 20;
        // A grid of 20 by 20 cells needs 21 by 21 vertices, and each vertex takes two floats in
        // both arrays.
        this.meshPointCount = (meshWidth + 1) * (meshHeight + 1);
        this.originalVerts = new float[this.meshPointCount * 2];
        this.verts = new float[this.meshPointCount * 2];
        this.waveWidth = 100.0F;
        this.rippleSpeed = 15.0F;
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        meshWidth = 20;
        meshHeight = 20;
        this.meshPointCount = (meshWidth + 1) * (meshHeight + 1);
        this.originalVerts = new float[this.meshPointCount * 2];
        this.verts = new float[this.meshPointCount * 2];
        this.waveWidth = 100.0F;
        this.rippleSpeed = 15.0F;
    }

    public RippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        meshWidth = 20;
        meshHeight = 20;
        this.meshPointCount = (meshWidth + 1) * (meshHeight + 1);
        this.originalVerts = new float[this.meshPointCount * 2];
        this.verts = new float[this.meshPointCount * 2];
        this.waveWidth = 100.0F;
        this.rippleSpeed = 15.0F;
    }

}
