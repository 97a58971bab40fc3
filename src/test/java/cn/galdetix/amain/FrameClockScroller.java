/*
 * A Robolectric shadow for Scroller that advances the virtual clock by one frame on every
 * computeScrollOffset call, then runs the real method.
 */
package cn.galdetix.amain;

import android.widget.Scroller;

import java.time.Duration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Moves the test clock on by a frame (16 ms) each time a Scroller is asked where it is, as the time between two frames
 * of a device would (robolectric.properties names this shadow). The pull-to-refresh header scrolls by reposting itself
 * until its scroller's time has passed, which never comes while Robolectric's clock stands still.
 */
@Implements(Scroller.class)
public class FrameClockScroller {
    @RealObject
    private Scroller real;

    @Implementation
    protected boolean computeScrollOffset() {
        // Advancing before the real call means each poll sees 16 ms more elapsed, so a 250 ms
        // scroll ends after about 16 polls.
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        // @Direct runs Scroller's own code instead of this shadow again, which would recurse.
        return reflector(ScrollerReflector.class, real).computeScrollOffset();
    }

    @ForType(Scroller.class)
    public interface ScrollerReflector {
        @Direct
        boolean computeScrollOffset();
    }
}
