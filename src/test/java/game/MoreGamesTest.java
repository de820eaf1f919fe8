/*
 * Starts with the properties that add the seventh menu item and checks the link the MIDlet builds
 * from them. Then it confirms command 17 and waits for the MIDlet to end.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

import z.playw.ingenius.Mid;

public class MoreGamesTest {
    @Test
    public void thePropertiesShowMoreGamesWhichOpensThePortalUrlAndEnds() throws Exception {
        Phone.start("sflags: 010", "pg_server: 127.0.0.1:8080", "zedid: 0440a1b2c3d");
        Phone.toMainMenu();
        assertEquals(7, Phone.board().itemSizes.length);
        String url = Mid.mgInfoUrl;
        String prefix = "http://127.0.0.1:8080/pg/dg?5&184&044";
        assertTrue(url, url.startsWith(prefix) && url.endsWith("&&&&2&"));
        // The part between the fixed prefix and suffix is hex, two digits per byte, and is parsed
        // back into the sealed bytes.
        String hex = url.substring(prefix.length(), url.length() - "&&&&2&".length());
        byte[] sealed = new byte[hex.length() / 2];
        for (int i = 0; i < sealed.length; i++) {
            sealed[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // decryptBlocks is the MIDlet's private decryption. Run on the sealed bytes, it must give
        // back the client id bytes followed by four zero bytes.
        Method decrypt = Mid.class.getDeclaredMethod("decryptBlocks", byte[].class);
        decrypt.setAccessible(true);
        assertArrayEquals("the client id, XTEA-encrypted", new byte[] {0x0a, 0x1b, 0x2c, 0x3d, 0, 0, 0, 0},
                (byte[]) decrypt.invoke(null, (Object) sealed));

        Phone.choose(17);
        Phone.waitFor("the question", () -> Phone.dialogMode() == 1, 2000);
        assertEquals(GameCanvas.texts[38], new String((char[]) Phone.field(GameCanvas.dialog, "upperText")));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the end of the MIDlet", () -> Mid.instance == null, 5000);
    }
}
