package game;
import org.junit.Test;
public class ScratchTest {
    @Test
    public void scratch() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        for (int n = 0; n < 8; n++) {
            long t0 = System.currentTimeMillis();
            Assets s = Phone.playStage(n);
            System.err.println("stage " + n + " " + s.getClass().getSimpleName() + " state=" + Assets.state + " pending=" + s.pending + " t=" + (System.currentTimeMillis()-t0));
            for (int k = 0; k < 3; k++) {
                Phone.press(Phone.FIRE);
                Phone.sleep(300);
                System.err.println("  after fire state=" + Assets.state + " x=" + s.touchX + " y=" + s.touchY + " level=" + s.level);
                Phone.waitFor("back to choosing", () -> Assets.state == 2 || Assets.state == 30 || Assets.state == 4, 5000);
                Phone.press(Phone.FIRE);
                Phone.sleep(300);
            }
            Assets.startTime -= 61000;
            Phone.waitFor("result", () -> Assets.state == 5, 5000);
            System.err.println("  result x=" + s.touchX + " y=" + s.touchY);
            Phone.press(Phone.SOFT_LEFT);
            Phone.waitFor("menu", () -> Phone.inMenu(0), 8000);
        }
    }
}
