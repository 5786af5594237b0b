/*
 * Checks the coin screen end to end. An accelerometer is registered with Robolectric's sensor
 * manager before launch, and the view must listen only while the donate page is current. After one
 * constant tilt event and about a second of drawn frames, every coin must sit on the negative-x
 * side within the tilt bounds, with one of them at the left limit. Native graphics mode lets the
 * view draw onto a real bitmap.
 */
package com.priraren.matrimonio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.priraren.matrimonio.activity.MainActivity;
import com.priraren.matrimonio.custom.CoinAnimationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DonateTest {

    @Test
    public void coinsSlideTowardTheLoweredEdgeWhileTheScreenIsShown() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before launch so that it already exists when the screen is created.
        shadowSensors.addSensor(accelerometer);

        MainActivity activity = AppTestSupport.launch();
        CoinAnimationView coins = AppTestSupport.find(activity.findViewById(R.id.pager), CoinAnimationView.class);
        // The donate page is created offscreen but not resumed, so nothing is listening yet.
        assertFalse(shadowSensors.hasListener(coins));
        AppTestSupport.showScreen(activity, 3);
        assertTrue(shadowSensors.hasListener(coins, accelerometer));

        // left edge lowered: the accelerometer reads +g along x
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {9.81f, 0f, 0f}).setTimestamp(System.nanoTime()).build());
        Canvas canvas = new Canvas(Bitmap.createBitmap(coins.getWidth(), coins.getHeight(), Bitmap.Config.ARGB_8888));
        // Frames are drawn with real sleeps between them, about 0.96 s of wall time in all.
        for (int frame = 0; frame < 60; frame++) {
            Thread.sleep(16);
            coins.draw(canvas);
        }

        // The view's physics and tilt limits are private, so they are read by reflection.
        CoinAnimationView.CoinPhysics physics = ReflectionHelpers.getField(coins, "physics");
        float maxX = ReflectionHelpers.getField(coins, "maxTiltX");
        float maxY = ReflectionHelpers.getField(coins, "maxTiltY");
        float leftmost = 0f;
        for (int i = 0; i < physics.getCoinCount(); i++) {
            // the coins pile up in columns from the left edge
            assertTrue("coin " + i + " at " + physics.getCoinX(i), physics.getCoinX(i) < 0f);
            assertTrue(physics.getCoinX(i) >= -maxX && Math.abs(physics.getCoinY(i)) <= maxY);
            leftmost = Math.min(leftmost, physics.getCoinX(i));
        }
        // At least one coin must reach the left bound, within 1e-4.
        assertEquals(-maxX, leftmost, 1e-4f);

        AppTestSupport.showScreen(activity, 0);
        // Leaving the page pauses it, which must remove the listener again.
        assertFalse(shadowSensors.hasListener(coins));
    }
}
