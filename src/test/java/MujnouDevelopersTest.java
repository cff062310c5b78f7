/*
 * Starts the MIDlet and checks that the splash comes first and the menu at least 1900 ms later,
 * leaving slack on two seconds.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MujnouDevelopersTest {

    @Test
    public void startShowsTheSplashForTwoSecondsThenTheMainMenu() throws Exception {
        Emulator.start();
        long shown = System.currentTimeMillis();
        Emulator.waitFor(SplashCanvas.class);
        Emulator.waitFor(MenuCanvas.class);
        assertTrue(System.currentTimeMillis() - shown >= 1900);
    }
}
