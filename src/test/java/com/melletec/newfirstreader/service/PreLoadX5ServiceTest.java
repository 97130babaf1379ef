package com.melletec.newfirstreader.service;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowService;

// A sandbox of its own (graphics mode): the X5 SDK initialises once a process, so earlier tests
// that start web views must not have done it before this start.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreLoadX5ServiceTest {

    @Test
    public void applicationStartsPreloadWhichStopsItselfWhenDone() {
        // Application start has already asked for the preload service. It is the next started
        // service recorded.
        assertEquals(PreLoadX5Service.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
        // Runs the service by hand with flags 0 and start id 1.
        PreLoadX5Service service = Robolectric.buildService(PreLoadX5Service.class).create().startCommand(0, 1).get();
        final ShadowService shadow = shadowOf(service);
        // The preload runs asynchronously. The test passes only once the service calls stopSelf
        // itself.
        waitUntil(shadow::isStoppedBySelf);
    }
}
