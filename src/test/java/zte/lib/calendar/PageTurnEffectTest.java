/*
 * Draws a page curl with an effect made for a 480 px width but given 300 px wide pages. A
 * recording canvas checks that the mirror transform uses the bitmap's width and that the draw
 * restores every save it makes.
 */
package zte.lib.calendar;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page curl's canvas handling, on bitmaps narrower than the size it was made with. */
@RunWith(RobolectricTestRunner.class)
public class PageTurnEffectTest {

    @Test
    public void aRightCornerCurlMirrorsAboutTheBitmapsWidthAndLeavesTheCanvasAsItFound() {
        PageTurnEffect effect = new PageTurnEffect(RuntimeEnvironment.getApplication(), 480, 200);
        effect.setBitmap(page(), page());
        List<Matrix> concats = new ArrayList<>();
        Canvas canvas = new Canvas(page()) {
            @Override
            public void concat(Matrix matrix) {
                // The matrix is copied, because the caller may reuse the same Matrix object after
                // this call returns.
                concats.add(new Matrix(matrix));
                super.concat(matrix);
            }
        };
        int saves = canvas.getSaveCount();
        effect.drawEffect(canvas, 2, 250, 150);
        assertEquals(saves, canvas.getSaveCount());
        // The first concat is the mirror: the left edge lands on the right edge of the page.
        float[] leftEdge = { 0, 0 };
        concats.get(0).mapPoints(leftEdge);
        // The mirror maps x = 0 to the bitmap's width of 300, not to the 480 the effect was made
        // with.
        assertEquals(300f, leftEdge[0], 0f);
    }

    private static Bitmap page() {
        return Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
    }
}
