/*
 * Checks that launching a fresh app through Start.launch ends on the Register screen, the
 * first-use path.
 */
package com.telsavio.carspotter;

import static org.junit.Assert.assertTrue;

import com.telsavio.carspotter.register.Register;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchReachesRegister() throws Exception {
        assertTrue(Start.launch() instanceof Register);
    }
}
