package game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Turns the screen wide during a running round of stage 1. The round must pause on the notice,
 * ignore fire while the screen is wide, and resume through command 30 once it is upright again.
 */
public class LandscapeTest {
    /** Turns the phone's screen, as MicroEmulator's resizable device does. */
    private static void screen(int width, int height) throws Exception {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        display.setDisplayRectangle(new Rectangle(0, 0, width, height));
        display.setDisplayPaintable(new Rectangle(0, 0, width, height));
        // The emulator context is a private field of the emulator's Common class, so reflection is
        // needed to reach the display component through it.
        Field context = org.microemu.app.Common.class.getDeclaredField("emulatorContext");
        context.setAccessible(true);
        DisplayComponent component = ((EmulatorContext) context.get(MIDletBridge.getMicroEmulator())).getDisplayComponent();
        Field image = component.getClass().getDeclaredField("displayImage");
        image.setAccessible(true);
        image.set(component, null);
        // The MIDlet is told of the new size only after both rectangles and the component's image
        // field have been set.
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
    }

    @Test
    public void aWideScreenShowsTheNoticeAndPausesTheRunningStage() throws Exception {
        Phone.startStage(1);
        screen(320, 240);
        Phone.waitFor("the paused stage", () -> GameCanvas.phase == 1 && Phone.scene() == 11, 3000);
        Phone.press(Phone.FIRE);
        // Phase 1 with scene 11 is the same pause scene that PauseTest opens with the right soft
        // key.
        assertEquals("keys wait for the upright screen", 1, GameCanvas.phase);

        screen(240, 320);
        Phone.choose(30);
        Phone.waitFor("the running stage", () -> GameCanvas.phase == 0, 2000);
    }
}
