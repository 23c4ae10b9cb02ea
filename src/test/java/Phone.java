import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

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

    /** Starts the MIDlet and waits until the menu has been drawn. */
    public static Phone start(byte[] save) throws Exception {
        final Phone phone = launch(save);
        // drawMenu moves the arrows on every menu frame, so a changed offset means the menu is up.
        waitFor("the menu", () -> !phone.game.splashing && phone.game.inMenu && phone.game.scrollOffset != 35);
        return phone;
    }

    /**
     * Starts the MIDlet and returns once its canvas is on screen. A non-null save is put into
     * store "MyGame" then, while the splash screens run, before the game looks for it.
     */
    public static Phone launch(byte[] save) throws Exception {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                "--device", "org/microemu/device/large/device.xml", "GameStart"});
        final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        waitFor("the GameCanvas on screen", () -> Display.getDisplay(midlet).getCurrent() instanceof GameCanvas);
        if (save != null) {
            RecordStore rs = RecordStore.openRecordStore("MyGame", true);
            rs.addRecord(save, 0, save.length);
            rs.closeRecordStore();
        }
        return new Phone(midlet, (GameCanvas) Display.getDisplay(midlet).getCurrent());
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

    /** Presses and releases a key at once, as a quick tap does. */
    public void tap(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    /** From the menu's first item: a new game, up to the pick screen. */
    public void newGame() throws InterruptedException {
        press(FIRE, "the pick screen", () -> game.inBattle && game.inResult);
    }

    /**
     * Sends the crow far past the right edge, and the prop it drops with it, so that nothing
     * falls on the fighters unless a test drops it. Called while the fight is not running.
     */
    public void clearTheSky() {
        game.bird.posX = 10000;
        game.prop.posX = 10000;
    }

    /** Key 1 leaves the pick screen, and the fight runs. */
    public void skipToFight() throws InterruptedException {
        press(49, "the fight", () -> !game.inResult);
    }

    /** Back on the pick screen, where the fight stands still until key 1. */
    public void toPickScreen() throws InterruptedException {
        game.inResult = true;
        pickFrames(2);
    }

    /** Waits until the pick screen has run the given number of whole frames. */
    public void pickFrames(int count) throws InterruptedException {
        for (int i = 0; i <= count; i++) {
            final int frame = game.charSelect.playerFrame;
            waitFor("a pick screen frame", () -> game.charSelect.playerFrame != frame);
        }
    }

    /** Waits until the fight has run the given number of whole frames. */
    public void frames(int count) throws InterruptedException {
        for (int i = 0; i <= count; i++) {
            final int frame = game.frameIndex;
            waitFor("a fight frame", () -> game.frameIndex != frame);
        }
    }

    /** Puts a falling prop of the given type 50 px above a fighter's feet, where it is caught. */
    public void drop(int type, AnimatedSprite fighter) {
        PropSprite prop = game.prop;
        prop.currentAnim = type;
        prop.setFrameIndex(0);
        prop.posX = fighter.posX;
        prop.posY = fighter.posY - 50;
        prop.active = false;
        prop.finished = false;
    }

    /** The colour the phone's screen shows at x, y. */
    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** The colour of one of the game's one-colour images. */
    public static int colourOf(String image) {
        int[] rgb = new int[1];
        GameCanvas.loadImage(image).getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** The save record of store "MyGame", or null when the store holds none. */
    public static byte[] savedRecord() {
        try {
            RecordStore rs = RecordStore.openRecordStore("MyGame", true);
            byte[] record = rs.getNumRecords() == 0 ? null : rs.getRecord(1);
            rs.closeRecordStore();
            return record;
        } catch (RecordStoreException e) {
            throw new AssertionError(e);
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
