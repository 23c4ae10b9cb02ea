import org.junit.After;
import org.microemu.MIDletBridge;

/** Starts the game for a test and ends it afterwards, unless the test has ended it itself. */
public abstract class GameTestBase {

    protected Phone phone;
    protected GameCanvas game;

    protected void start(byte[] save) throws Exception {
        phone = Phone.start(save);
        game = phone.game;
    }

    @After
    public void stopGame() throws InterruptedException {
        if (phone != null && MIDletBridge.getCurrentMIDlet() == phone.midlet) {
            phone.stop();
        }
    }
}
