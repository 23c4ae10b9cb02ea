/*
 * Checks the menu side of the MIDlet: the launch splashes, the ring of items with and without a
 * save, the help and about pages, exit, and pause then resume. Tests compare menuState, other
 * GameCanvas fields or screen pixels after Phone holds a key until the game loop changes them.
 * walk collects the item after each press, so a whole ring order is checked as one array.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Launch, menu ring, help, about, exit, pause and resume. */
public class MenuTest extends GameTestBase {

    /** Menu items as menuState holds them. */
    private static final int NEW_GAME = 0, CONTINUE = 1, HELP = 2, ABOUT = 3, EXIT = 4;
    /**
     * menuState values while the help and about texts are shown.
     */
    private static final int HELP_PAGE = 10, ABOUT_PAGE = 11;
    /**
     * A record that makes the menu offer continue.
     */
    private static final byte[] SAVE = {1, 0, 0, 0, 0, 0, 0, 0};

    @Test
    public void launchFadesInThreeSplashesThenTheMenuOpensOnContinueWithASave() throws Exception {
        // launch, not start, returns before the splashes, so each one can be seen.
        phone = Phone.launch(SAVE);
        game = phone.game;
        // Each splash is one colour, so the centre pixel of the 240x320 screen matching it shows
        // that splash.
        for (String splash : new String[]{"/mw.png", "/company.png", "/logo.png"}) {
            Phone.waitFor(splash, () -> game.splashing && Phone.pixel(120, 160) == Phone.colourOf(splash));
        }
        Phone.waitFor("continue", () -> !game.splashing && game.menuState == CONTINUE);
        Phone.waitFor("the menu over logo.png",
                () -> game.scrollOffset != 35 && Phone.pixel(120, 160) == Phone.colourOf("/logo.png"));
    }

    @Test
    public void menuRingSkipsContinueWithoutASave() throws Exception {
        start(null);
        assertEquals("without a save the menu opens on new game", NEW_GAME, game.menuState);
        assertFalse(game.hasSave);
        // Without a save the ring has four items, and item 1 is skipped in both directions.
        assertArrayEquals(new int[]{HELP, ABOUT, EXIT, NEW_GAME}, walk(Phone.RIGHT, 4));
        assertArrayEquals(new int[]{EXIT, ABOUT, HELP, NEW_GAME}, walk(Phone.LEFT, 4));
    }

    @Test
    public void menuRingHoldsContinueWithASave() throws Exception {
        start(SAVE);
        Phone.waitFor("continue", () -> game.menuState == CONTINUE);
        // Keys 6 and 4 walk the same ring as RIGHT and LEFT, with item 1 between 0 and 2.
        assertArrayEquals(new int[]{HELP, ABOUT, EXIT, NEW_GAME, CONTINUE}, walk(54, 5));
        assertArrayEquals(new int[]{NEW_GAME, EXIT, ABOUT, HELP, CONTINUE}, walk(52, 5));
    }

    @Test
    public void helpScrollsWithinItsLinesAndGoesBack() throws Exception {
        start(null);
        walk(Phone.RIGHT, 1);
        phone.press(Phone.FIRE, "the help text", () -> game.lineCount == game.helpLines.length);
        assertEquals(HELP_PAGE, game.menuState);
        assertEquals(game.helpLines[0], game.messageLines[0]);
        // DOWN and key 8 alternate, each moving scrollIndex one line, up to its limit of lineCount
        // - 10.
        for (int i = 1; i <= game.lineCount - 10; i++) {
            final int line = i;
            phone.press(i % 2 == 0 ? Phone.DOWN : 56, "line " + i, () -> game.scrollIndex == line);
        }
        // Down at the limit does nothing, so one up lands one line short of it.
        phone.press(Phone.DOWN, "down to be read", () -> !game.downHeld);
        phone.press(50, "one line up", () -> game.scrollIndex != game.lineCount - 10);
        assertEquals(game.lineCount - 11, game.scrollIndex);
        // FIRE leaves help for its menu item, while about uses RIGHT_SOFT.
        phone.press(Phone.FIRE, "the help item", () -> game.menuState == HELP);
    }

    @Test
    public void aboutShowsItsTextAndGoesBack() throws Exception {
        start(null);
        walk(Phone.RIGHT, 2);
        phone.press(Phone.FIRE, "the about text", () -> game.lineCount == game.aboutLines.length);
        assertEquals(ABOUT_PAGE, game.menuState);
        assertEquals(game.aboutLines[2], game.messageLines[2]);
        phone.press(Phone.RIGHT_SOFT, "the about item", () -> game.menuState == ABOUT);
    }

    @Test
    public void exitEndsTheLoopAndTheHostDropsTheMidlet() throws Exception {
        start(null);
        walk(Phone.LEFT, 1);
        assertEquals(EXIT, game.menuState);
        // From new game, LEFT wraps to exit; FIRE there stops the loop, and running is false once
        // the host has dropped the MIDlet.
        phone.press(Phone.FIRE, "the host to drop the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
        assertFalse(game.running);
    }

    @Test
    public void pauseAndResumePutTheSameCanvasBack() throws Exception {
        start(null);
        // Pause and resume are called through MIDletBridge as the host would call them; the same
        // canvas must be back on the display and still answer keys.
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        assertSame(phone.game, Display.getDisplay(phone.midlet).getCurrent());
        assertArrayEquals(new int[]{HELP}, walk(Phone.RIGHT, 1));
    }

    /** Presses a key count times and returns the menu item after each press. */
    private int[] walk(int keyCode, int count) throws InterruptedException {
        int[] states = new int[count];
        for (int i = 0; i < count; i++) {
            final int before = game.menuState;
            // Each press is held until menuState changes, so one press counts as one step.
            phone.press(keyCode, "the next menu item", () -> game.menuState != before);
            states[i] = game.menuState;
        }
        return states;
    }
}
