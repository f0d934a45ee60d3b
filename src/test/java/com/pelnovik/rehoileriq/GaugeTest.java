package com.pelnovik.rehoileriq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.evvebex.gauges.ScArcGauge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

/** The oil gauge as drawn, of a test device IQ11 on the quick access page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaugeTest {

    @Test
    public void oilGaugeDrawsTheProgressArcUpToTheRemainingOil() {
        PagerActivity pager = Launcher.tap(Launcher.start().get(), "IQ11").get();
        ScArcGauge gauge = pager.findViewById(R.id.gaugeOil);
        // Value 79 ((1 - 2095 / 10000) * 100) and the indicator are asserted in PagerActivityTest

        int size = 200;
        gauge.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        gauge.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        gauge.draw(new Canvas(bitmap));
        int progress = pager.getResources().getColor(R.color.gauge_progress);
        // Samples between the notches (every 10 %) and away from the pointer at 79 %
        assertTrue(near(progress, arcPixel(gauge, bitmap, 25)));
        assertTrue(near(progress, arcPixel(gauge, bitmap, 75)));
        assertFalse(near(progress, arcPixel(gauge, bitmap, 85)));
        assertFalse(near(progress, arcPixel(gauge, bitmap, 95)));
    }

    // The pixel in the middle of the 6dp stroke at a percentage of the arc (radius: half the view
    // less half the widest part, the 10dp pointer, less 1 px)
    private static int arcPixel(ScArcGauge gauge, Bitmap bitmap, float percent) {
        float dp = gauge.getResources().getDisplayMetrics().density;
        float r = gauge.getWidth() / 2f - 5 * dp - 1;
        double angle = Math.toRadians(gauge.percentageToAngle(percent));
        return bitmap.getPixel((int) (gauge.getWidth() / 2f + r * Math.cos(angle)),
                (int) (gauge.getHeight() / 2f + r * Math.sin(angle)));
    }

    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 16 && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16 && Color.alpha(actual) > 240;
    }
}
