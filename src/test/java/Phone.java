import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameStart in MicroEmulator's headless host on the 240x320 device and sends it keys as the
 * phone does, through GameCanvas.keyPressed and keyReleased.
 */
public final class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static final long TIMEOUT_MS = 30000;

    public final MIDlet midlet;
    public final GameCanvas game;

    private Phone(MIDlet midlet, GameCanvas game) {
        this.midlet = midlet;
        this.game = game;
    }

    /**
     * Starts the MIDlet and waits until the menu has been drawn. A non-null save is put into
     * store "MyGame" while the splash screens run, before the game looks for it.
     */
    public static Phone start(byte[] save) throws Exception {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                "--device", "org/microemu/device/large/device.xml", "GameStart"});
        final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        waitFor("the GameCanvas on screen", () -> Display.getDisplay(midlet).getCurrent() instanceof GameCanvas);
        final GameCanvas game = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        if (save != null) {
            RecordStore rs = RecordStore.openRecordStore("MyGame", true);
            rs.addRecord(save, 0, save.length);
            rs.closeRecordStore();
        }
        // drawMenu moves the arrows on every menu frame, so a changed offset means the menu is up.
        waitFor("the menu", () -> !game.splashing && game.inMenu && game.scrollOffset != 35);
        return new Phone(midlet, game);
    }

    /** Ends the game loop, which destroys the MIDlet, and waits until the host has dropped it. */
    public void stop() throws InterruptedException {
        game.running = false;
        waitFor("the host to drop the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /** Holds a key until the game loop has brought about the condition, then releases it. */
    public void press(int keyCode, String what, BooleanSupplier done) throws InterruptedException {
        game.keyPressed(keyCode);
        try {
            waitFor(what, done);
        } finally {
            game.keyReleased(keyCode);
        }
    }

    /** The save record of store "MyGame", or null when the store holds none. */
    public static byte[] savedRecord() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("MyGame", true);
        try {
            return rs.getNumRecords() == 0 ? null : rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }
}
