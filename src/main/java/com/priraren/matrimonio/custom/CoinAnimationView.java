/*
 * Draws coins that roll around the screen as the device tilts, using the accelerometer to steer a
 * small physics simulation. onSensorChanged stores the latest tilt and its timestamp; each onDraw
 * advances CoinPhysics to the current time, separates overlapping coins, keeps them inside the
 * view and draws them over the background. onSizeChanged must run before drawing, because it sets
 * the centre origin and the bounds the coins are clamped to. Coin bitmaps, scale factors, coin
 * size and slot count come from DonateFragment.Companion.
 */
package com.priraren.matrimonio.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.View;

import com.priraren.matrimonio.R;
import com.priraren.matrimonio.wedding.DonateFragment;

public final class CoinAnimationView extends View
  implements SensorEventListener
{
  /**
   * Holds one Coin per slot; positions are in physics units centred on the view, with y pointing
   * up.
   */
  private final CoinAnimationView.CoinPhysics physics = new CoinAnimationView.CoinPhysics();
  private final Sensor accelerometer;
  /**
   * Sensor-clock time of the latest accelerometer event; onDraw adds the time elapsed since then
   * to get the current time on the same clock.
   */
  private long sensorTimestamp;
  private long lastTimestamp;
  /**
   * System.nanoTime() taken when sensorTimestamp arrived, so the two clocks can be related.
   */
  private long sensorNanoTime;
  private float tiltX;
  private float tiltY;
  private float originX;
  private float originY;
  /**
   * Half-extents of the area the coins may occupy, in physics units; set in onSizeChanged and used
   * by Coin.clampToBounds.
   */
  private float maxTiltX;
  private float maxTiltY;
  /**
   * Length in seconds of the previous integration step; 0 until two timestamps have been seen,
   * which holds back the first Verlet step.
   */
  private float frameDelta;
  private final Bitmap coin1Bitmap;
  private final Bitmap coin2Bitmap;
  private final Bitmap coin5Bitmap;
  private final Bitmap coin10Bitmap;
  private final Bitmap coin20Bitmap;
  private final Bitmap coin50Bitmap;
  private final Bitmap coin100Bitmap;
  private final Bitmap coin200Bitmap;
  private final Bitmap backgroundBitmap;

  public final void startListening() {
    // onSensorChanged only stores the tilt; coins are moved in onDraw.
    DonateFragment.Companion.getSensorManager().registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_UI);
  }

  public final void stopListening() {
    // Must be paired with startListening, or the sensor manager keeps delivering events to this
    // view.
    DonateFragment.Companion.getSensorManager().unregisterListener(this);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The background is redrawn first each frame so earlier coin positions are painted over.
    canvas.drawBitmap(this.backgroundBitmap, 0.0F, 0.0F, null);
    CoinAnimationView.CoinPhysics physics = this.physics;
    // Projects the last sensor timestamp forward by the wall time since it arrived, so the physics
    // keeps advancing between sensor events.
    long t = this.sensorTimestamp + (System.nanoTime() - this.sensorNanoTime);
    physics.update(this.tiltX, this.tiltY, t);

    // originX/originY put physics point (0,0) at the view centre, offset by half a coin so the
    // bitmap is centred there.
    float offX = this.originX;
    float offY = this.originY;
    float sx = DonateFragment.Companion.getScaleX();
    float sy = DonateFragment.Companion.getScaleY();

    final int coinCount = physics.getCoinCount();
    for(int i = 0; i < coinCount; ++i) {
      float x = offX + physics.getCoinX(i) * sx;
      // Physics y points up and screen y points down, hence the subtraction.
      float y = offY - physics.getCoinY(i) * sy;

      Bitmap bitmap;
    
      // Each of the first eight slots has its own coin image; any slot from 8 up is still
      // simulated but not drawn.
      if (i == 0)
        bitmap = this.coin1Bitmap;
      else if (i == 1)
        bitmap = this.coin2Bitmap;
      else if (i == 2)
        bitmap = this.coin5Bitmap;
      else if (i == 3)
        bitmap = this.coin10Bitmap;
      else if (i == 4)
        bitmap = this.coin20Bitmap;
      else if (i == 5)
        bitmap = this.coin50Bitmap;
      else if (i == 6)
        bitmap = this.coin100Bitmap;
      else if (i == 7)
        bitmap = this.coin200Bitmap;
      else
        continue;

      canvas.drawBitmap(bitmap, x, y, null);
    }

    // Requesting another draw at the end of every frame keeps the animation running continuously.
    this.invalidate();
  }

  @Override
  public void onSensorChanged(SensorEvent event){
    Sensor sensor = event.sensor;
    // The swaps map device axes to screen axes, so the tilt follows the displayed orientation.
    if(sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
      // A rotation outside these four cases leaves the previous tilt unchanged.
      switch(DonateFragment.Companion.getDisplay().getRotation()) {
        case Surface.ROTATION_0:
          this.tiltX = event.values[0];
          this.tiltY = event.values[1];
          break;
        case Surface.ROTATION_90:
          this.tiltX = -event.values[1];
          this.tiltY = event.values[0];
          break;
        case Surface.ROTATION_180:
          this.tiltX = -event.values[0];
          this.tiltY = -event.values[1];
          break;
        case Surface.ROTATION_270:
          this.tiltX = event.values[1];
          this.tiltY = -event.values[0];
      }

      // The timestamp is saved only for accelerometer events, so other sensors don't move the time
      // base.
      this.sensorTimestamp = event.timestamp;
      this.sensorNanoTime = System.nanoTime();
    }

  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    this.originX = (w - this.coin1Bitmap.getWidth()) * 0.5F;
    this.originY = (h - this.coin1Bitmap.getHeight()) * 0.5F;
    // View size is converted to physics units, a coin diameter is subtracted so a coin touching
    // the edge stays fully visible, and the result is halved because bounds run from -max to +max.
    this.maxTiltX = ((w / DonateFragment.Companion.getScaleX()) - DonateFragment.Companion.getCoinDiameter()) * 0.5F;
    this.maxTiltY = ((h / DonateFragment.Companion.getScaleY()) - DonateFragment.Companion.getCoinDiameter()) * 0.5F;
  }

  public CoinAnimationView(Context context) {
    super(context);
    // Every drawn coin image is scaled to the same size, so coin1Bitmap's size stands for all of
    // them in onSizeChanged.
    this.accelerometer = DonateFragment.Companion.getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    // Decoded images are stored in DonateFragment.Companion before being scaled;
    // BitmapFactory.decodeFile returns null for a missing or undecodable file, which the checks
    // below turn into a NullPointerException.
    DonateFragment.Companion.setSharedCent1Bitmap(BitmapFactory.decodeFile(DonateFragment.Companion.getImageDirectory() + "cent1.png")); 
    DonateFragment.Companion.setSharedCent2Bitmap(BitmapFactory.decodeFile(DonateFragment.Companion.getImageDirectory() + "cent2.png")); 
    DonateFragment.Companion.setSharedCent5Bitmap(BitmapFactory.decodeFile(DonateFragment.Companion.getImageDirectory() + "cent5.png")); 
    DonateFragment.Companion.setSharedCent10Bitmap(BitmapFactory.decodeFile(DonateFragment.Companion.getImageDirectory() + "cent10.png")); 
    DonateFragment.Companion.setSharedCent20Bitmap(BitmapFactory.decodeFile(DonateFragment.Companion.getImageDirectory() + "cent20.png")); 
    DonateFragment.Companion.setSharedCent50Bitmap(BitmapFactory.decodeFile(DonateFragment.Companion.getImageDirectory() + "cent50.png")); 
    DonateFragment.Companion.setSharedCent100Bitmap(BitmapFactory.decodeFile(DonateFragment.Companion.getImageDirectory() + "cent100.png")); 
    DonateFragment.Companion.setSharedCent200Bitmap(BitmapFactory.decodeFile(DonateFragment.Companion.getImageDirectory() + "cent200.png")); 
    
    Bitmap b = DonateFragment.Companion.getSharedCent1Bitmap();
    if (b == null) { throw new NullPointerException(); }
    this.coin1Bitmap = Bitmap.createScaledBitmap(b, DonateFragment.Companion.getScaledWidth(), DonateFragment.Companion.getScaledHeight(), true);
    
    b = DonateFragment.Companion.getSharedCent2Bitmap();
    if (b == null) { throw new NullPointerException(); }
    this.coin2Bitmap = Bitmap.createScaledBitmap(b, DonateFragment.Companion.getScaledWidth(), DonateFragment.Companion.getScaledHeight(), true);
    
    b = DonateFragment.Companion.getSharedCent5Bitmap();
    if (b == null) { throw new NullPointerException(); }
    this.coin5Bitmap = Bitmap.createScaledBitmap(b, DonateFragment.Companion.getScaledWidth(), DonateFragment.Companion.getScaledHeight(), true);
    
    b = DonateFragment.Companion.getSharedCent10Bitmap();
    if (b == null) { throw new NullPointerException(); }
    this.coin10Bitmap = Bitmap.createScaledBitmap(b, DonateFragment.Companion.getScaledWidth(), DonateFragment.Companion.getScaledHeight(), true);            
    
    b = DonateFragment.Companion.getSharedCent20Bitmap();
    if (b == null) { throw new NullPointerException(); }
    this.coin20Bitmap = Bitmap.createScaledBitmap(b, DonateFragment.Companion.getScaledWidth(), DonateFragment.Companion.getScaledHeight(), true);            
    
    b = DonateFragment.Companion.getSharedCent50Bitmap();
    if (b == null) { throw new NullPointerException(); }
    this.coin50Bitmap = Bitmap.createScaledBitmap(b, DonateFragment.Companion.getScaledWidth(), DonateFragment.Companion.getScaledHeight(), true);            
    
    b = DonateFragment.Companion.getSharedCent100Bitmap();
    if (b == null) { throw new NullPointerException(); }
    this.coin100Bitmap = Bitmap.createScaledBitmap(b, DonateFragment.Companion.getScaledWidth(), DonateFragment.Companion.getScaledHeight(), true);            
    
    b = DonateFragment.Companion.getSharedCent200Bitmap();
    if (b == null) { throw new NullPointerException(); }
    this.coin200Bitmap = Bitmap.createScaledBitmap(b, DonateFragment.Companion.getScaledWidth(), DonateFragment.Companion.getScaledHeight(), true);            

    // The background is decoded as RGB_565 with dithering, which needs less memory than the
    // default ARGB_8888.
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inDither = true; 
    options.inScaled = true; 
    options.inPreferredConfig = Bitmap.Config.RGB_565; 
    Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.gr, options);  

    int width = getContext().getResources().getDisplayMetrics().widthPixels;
    int height = getContext().getResources().getDisplayMetrics().heightPixels;

    // Stretched to the full display size without filtering; the view's own size is not used here.
    this.backgroundBitmap = Bitmap.createScaledBitmap(background, width, height, false);
  }

  public final class CoinPhysics {
    /**
     * The slot count is read once when the physics object is built, so later changes to it don't
     * resize the array.
     */
    private final CoinAnimationView.Coin[] coins = new CoinAnimationView.Coin[DonateFragment.Companion.getCoinSlots()];

    /**
     * The constructor fills every slot, so the null check only guards against a slot cleared
     * elsewhere.
     */
    public final float getCoinX(int i) {
      Coin coin = this.coins[i];
      if(coin == null) {
        throw new NullPointerException();
      }

      return coin.getX();
    }

    /**
     * Counts slots, including those onDraw doesn't draw.
     */
    public final int getCoinCount() {
      return this.coins.length;
    }

    public final float getCoinY(int i) {
      Coin coin = this.coins[i];
      if(coin == null) {
        throw new NullPointerException();
      }

      return coin.getY();
    }

    /**
     * First call only records t; second call only records the step length; from the third call on,
     * coins move with a step ratio, e.g. a 0.02 s step after a 0.01 s step gives multiplier 2.
     */
    private final void integrateCoins(float ax, float ay, long t) {
      if(CoinAnimationView.this.lastTimestamp != 0L) {
        float dtNs = (float)(t - CoinAnimationView.this.lastTimestamp);
        float dT = dtNs * 1.0E-9F;
        // Skipping while frameDelta is 0 avoids dividing by zero on the second call.
        if(CoinAnimationView.this.frameDelta != 0.0F) {
          float multiplier = dT / CoinAnimationView.this.frameDelta;
          for(Coin c : this.coins) {
            if(c == null) {
              throw new NullPointerException();
            }

            c.integrate(ax, ay, dT, multiplier);
          }
        }

        CoinAnimationView.this.frameDelta = dT;
      }

      CoinAnimationView.this.lastTimestamp = t;
    }

    /**
     * Integrates movement first, then resolves overlaps, so the positions drawn are the ones after
     * separation.
     */
    public final void update(float ax, float ay, long t) {
      integrateCoins(ax, ay, t);
      int count = this.coins.length;
      boolean colliding = true;
      
      // Push overlapping coins apart, repeating while any pair still overlaps (at most 64 passes)
      for(int iteration = 0; colliding && iteration < 64; ++iteration) {
        int index = 0;
        colliding = false;
        while(index < count) {
          Coin coinA = this.coins[index];
          index++;
          // Pairs are tested only with j greater than index, so each pair is checked once per
          // pass.
          int j = index;
          while(j < count) {
            Coin coinB = this.coins[j];
            if(coinB == null) {
              throw new NullPointerException();
            }

            float bx = coinB.getX();
            if(coinA == null) {
              throw new NullPointerException();
            }

            float dx = bx - coinA.getX();
            float dy = coinB.getY() - coinA.getY();
            // Compares squared distances to avoid a square root for pairs that don't touch.
            if(dx * dx + dy * dy <= DonateFragment.Companion.getCollisionDistanceSq()) {
              // A tiny random jitter keeps distance from being exactly zero when two coins share a
              // position, which would make fix divide by zero.
              dx += ((float)Math.random() - 0.5F) * 1.0E-4F;
              dy += ((float)Math.random() - 0.5F) * 1.0E-4F;
              float distance = (float)Math.sqrt(dx * dx + dy * dy);
              // Each coin moves half the overlap along the line between them; with a diameter of
              // 10 and a distance of 6, each moves 2 units and they end 10 apart.
              float fix = (DonateFragment.Companion.getCoinDiameter() - distance) * 0.5F / distance;
              dx *= fix;
              dy *= fix;
              coinA.setX(coinA.getX() - dx);
              coinA.setY(coinA.getY() - dy);
              coinB.setX(coinB.getX() + dx);
              coinB.setY(coinB.getY() + dy);
              colliding = true;
            }

            ++j;
          }

          if(coinA == null) {
            throw new NullPointerException();
          }

          // Every coin takes the coinA role once per pass, including the last one whose inner loop
          // is empty, so all coins are clamped on each pass.
          coinA.clampToBounds();
        }
      }
    }

    /**
     * Fills every slot with a new Coin; all start at (0,0) and are pushed apart by the first
     * collision passes.
     */
    public CoinPhysics() {
      int count = this.coins.length;

      for(int index = 0; index < count; ++index) {
        this.coins[index] = new Coin();
      }

    }
  }

  /**
   * State of one coin: current and previous position plus the acceleration to apply on the next
   * step.
   */
  public final class Coin {
    private float x;
    private float y;
    private float accelX;
    private float accelY;
    private float prevX;
    private float prevY;
    /**
     * Varies per coin between about 0.1 and 0.3, so coins slow at different rates and don't move
     * in lockstep.
     */
    private final float damping = ((float) Math.random() - 0.5F) * 0.2F + 0.19999999F;

    // Verlet step: the new position follows from the last two positions and the previous acceleration
    public final void integrate(float ax, float ay, float dT, float multiplier) {
      float dTSquared = dT * dT;
      // Velocity is implied by x minus prevX; multiplier rescales it when step lengths differ, and
      // damping reduces it each step.
      float nextX = this.x + this.damping * multiplier * (this.x - this.prevX) + this.accelX * dTSquared;
      float nextY = this.y + this.damping * multiplier * (this.y - this.prevY) + this.accelY * dTSquared;
      this.prevX = this.x;
      this.prevY = this.y;
      this.x = nextX;
      this.y = nextY;
      // The new tilt is stored for the next step, so each step applies the acceleration from the
      // call before; its sign is flipped relative to the sensor reading.
      this.accelX = -ax * 1984.0F * 0.00050403224F;
      this.accelY = -ay * 1984.0F * 0.00050403224F;
    }

    /**
     * Only the position is clamped; prevX/prevY are left unchanged, so the next step's implied
     * velocity comes from the clamped position.
     */
    public final void clampToBounds() {
      float minX = -CoinAnimationView.this.maxTiltX;
      float maxX = CoinAnimationView.this.maxTiltX;
      float minY = -CoinAnimationView.this.maxTiltY;
      float maxY = CoinAnimationView.this.maxTiltY;
      if(this.x > maxX) {
        this.x = maxX;
      } else if(this.x < minX) {
        this.x = minX;
      }

      if(this.y > maxY) {
        this.y = maxY;
      } else if(this.y < minY) {
        this.y = minY;
      }

    }

    public final float getX() {
      return this.x;
    }

    public final void setX(float x) {
      this.x = x;
    }

    public final float getY() {
      return this.y;
    }

    public final void setY(float y) {
      this.y = y;
    }
  }
}
