/*
 * Checks the base widget's shake, its in-animation and its long click on a widget placed by the
 * Launcher host. The shake chains three swings: calling start again during a shake must keep the
 * running swing, and the isAnimating flag must hold until the third swing has ended, on every run.
 * endSwing plays the two end calls of each swing by hand, so the chain can be stepped without
 * moving the clock.
 */
package zte.lib.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.animation.Animation;

import com.talletia.stubs.Launcher;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** The base widget's animations and long click, on the placed calendar widget. */
@RunWith(RobolectricTestRunner.class)
public class BaseWidgetTest {

    private final Launcher host = new Launcher();

    @Test
    public void theShakeChainsThreeSwingsWithoutRestartingAndInAnimationRunsItsKeyframes() {
        ZTEWidget2DBase widget = host.place();
        widget.startSrollAnimation();
        Animation first = widget.getAnimation();
        widget.startSrollAnimation();
        // A second start during the shake returns the same Animation, with no restart.
        assertSame(first, widget.getAnimation());
        // 1300 ms of looper time lets all three swings run; the shadow records every animation set
        // on the view.
        host.waitMs(1300);
        List<Animation> swings = shadowOf(widget).getAnimations();
        assertEquals(3, swings.size());
        assertSame(first, swings.get(0));
        assertNotSame(swings.get(1), swings.get(2));

        // Frames only as the clock moves: 600 ms flat, then the keyframes from -30 to 30 degrees.
        ShadowChoreographer.setPaused(true);
        new AnimationUtils().widgetInAnimation(widget);
        // With frames paused, only idleMainLooper moves the animation. At 550 ms, still inside the
        // 600 ms flat start, the rotation is still 0.
        ShadowLooper.idleMainLooper(550, TimeUnit.MILLISECONDS);
        assertEquals(0f, widget.getRotationX(), 0f);
        float least = 0;
        float most = 0;
        for (int time = 550; time < 2200; time += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            least = Math.min(least, widget.getRotationX());
            most = Math.max(most, widget.getRotationX());
        }
        // Samples come every 10 ms and can miss a peak by a few degrees, hence the 3 degree
        // tolerance.
        assertEquals(-30f, least, 3f);
        assertEquals(30f, most, 3f);
        // By 2200 ms the keyframes have ended back at 0.
        assertEquals(0f, widget.getRotationX(), 0f);

        boolean[] told = { false };
        widget.setOnLongClickListener(v -> told[0] = true);
        // onLongClick reports the click as handled and also calls the listener set on the view.
        assertTrue(widget.onLongClick(widget));
        assertTrue(told[0]);
    }

    /**
     * Android ends each swing by calling the view's onAnimationEnd() and then, posted, the
     * listener; here that order is played by hand.
     */
    private static void endSwing(ZTEWidget2DBase widget) {
        Animation swing = widget.getAnimation();
        widget.onAnimationEnd();
        widget.onAnimationEnd(swing);
    }

    @Test
    public void aShakeIsGuardedThroughAllThreeSwingsEveryTime() {
        ZTEWidget2DBase widget = host.place();
        // Two runs, so the guard must come back at the start of each shake, not only the first.
        for (int run = 0; run < 2; run++) {
            widget.startSrollAnimation();
            Animation first = widget.getAnimation();
            endSwing(widget);
            widget.startSrollAnimation();
            assertNotSame(first, widget.getAnimation());
            endSwing(widget);
            assertTrue(widget.isAnimating);
            endSwing(widget);
            assertFalse(widget.isAnimating);
        }
    }
}
