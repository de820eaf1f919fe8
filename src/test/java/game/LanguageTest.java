package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {
    @Test
    public void theChosenLanguageIsLoadedKeptAndChangedThroughSettings() throws Exception {
        Phone.start();
        Phone.waitFor("the language list", () -> Phone.inMenu(4), 15000);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the sound menu", () -> Phone.inMenu(5), 5000);
        assertEquals("SPIEL W\u00c4HLEN", GameCanvas.texts[2]);
        assertEquals(2, Phone.savedLanguage());

        Phone.soundMenu(false);
        Phone.choose(3);
        Phone.waitFor("the settings", () -> Phone.inMenu(3), 2000);
        Phone.choose(4);
        Phone.waitFor("the language list", () -> Phone.inMenu(4), 2000);
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the settings again", () -> Phone.inMenu(3), 2000);
        assertEquals("SCEGLI GIOCO", GameCanvas.texts[2]);
        assertEquals(3, Phone.savedLanguage());
    }
}
