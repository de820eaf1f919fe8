/*
 * Starts the app fresh and checks that it first shows the splash, state 0 at initialisation step
 * 1, and then reaches the language list, which has five entries.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartShowsTheSplashThenTheLanguageList() throws Exception {
        Phone.start();
        Phone.waitFor("the splash", () -> Phone.state() == 0 && (Integer) Phone.field("initStep") == 1, 5000);
        Phone.waitFor("the language list", () -> Phone.inMenu(4), 15000);
        assertEquals(5, Phone.board().itemSizes.length);
    }
}
