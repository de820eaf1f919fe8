/*
 * With a zedid property the MIDlet chooses language 1 by itself, skips the language list and saves
 * that choice.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClientIdLanguageTest {
    @Test
    public void theClientIdPicksTheLanguageSoTheStartGoesToTheSoundMenu() throws Exception {
        Phone.start("zedid: 0330a1b2");
        Phone.waitFor("the sound menu", () -> Phone.inMenu(5), 15000);
        assertEquals("SON", GameCanvas.texts[5]);
        assertEquals(1, Phone.savedLanguage());
    }
}
