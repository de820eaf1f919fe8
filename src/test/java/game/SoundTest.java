/*
 * Walks the first start with sound switched on and checks that the background track is playing by
 * the closing-image dialog. In stage one, a right pick then plays the bingo sound and a wrong pick
 * the wrong sound. Turning sound off from the pause menu then leaves no player and clears the
 * sound flag.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

import z.playw.ingenius.Mid;

public class SoundTest {
    /**
     * Reads SoundPlayer's private static player field by reflection; null means no player is held.
     */
    private static Object player() throws Exception {
        java.lang.reflect.Field player = SoundPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        return player.get(null);
    }

    /**
     * Reads the index of the sound SoundPlayer is playing from its private static currentIndex
     * field.
     */
    private static int playing() throws Exception {
        java.lang.reflect.Field index = SoundPlayer.class.getDeclaredField("currentIndex");
        index.setAccessible(true);
        return index.getInt(null);
    }

    @Test
    public void onPlaysTheMusicAndTheStageSoundsAndOffStopsThem() throws Exception {
        Phone.start();
        Phone.waitFor("the language list", () -> Phone.inMenu(4), 15000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the sound menu", () -> Phone.inMenu(5), 5000);
        // Fire takes the first entry of the sound menu, which the asserts below show switches
        // sound on.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the closing-image dialog of the start", () -> Phone.dialogMode() == 8, 3000);
        assertTrue(Mid.soundEnabled);
        assertEquals(Player.STARTED, ((Player) player()).getState());
        assertEquals(Phone.field("bgmTrack"), playing());
        Phone.waitFor("the start prompt", () -> Phone.dialogMode() == 6, 8000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", () -> Phone.inMenu(0), 5000);

        Assets stage = Phone.playStage(1);
        Phone.pick(stage, stage.answerIndex, 4);
        assertEquals(GameCanvas.bingoSound, playing());
        Phone.press(Phone.FIRE);
        Phone.waitFor("the next problem", () -> Assets.state == 2, 2000);
        // An index one past the answer picks another box, so the wrong sound must be the one
        // playing.
        Phone.pick(stage, stage.answerIndex + 1, 4);
        assertEquals(GameCanvas.wrongSound, playing());

        Phone.press(Phone.FIRE);
        Phone.waitFor("the next problem", () -> Assets.state == 2, 2000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the pause menu", () -> Phone.scene() == 11, 2000);
        // Item 5 of the pause menu opens the sound menu, and item 24 there switches sound off, as
        // the asserts after the return to the pause menu show.
        Phone.choose(5);
        Phone.waitFor("the sound menu", () -> Phone.scene() == 5, 2000);
        Phone.choose(24);
        Phone.waitFor("the pause menu again", () -> Phone.scene() == 11, 2000);
        assertNull(player());
        assertTrue(!Mid.soundEnabled);
    }
}
