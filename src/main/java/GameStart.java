/*
 * Runs the game as a MIDlet: the first startApp shows a new GameCanvas, pauseApp remembers the
 * current screen, and later startApp calls bring it back only if it is a GameCanvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameStart extends MIDlet {

    private boolean paused = false;
    private Displayable scr;

    public void startApp() {

        if (paused) {

            if (scr == null || !(scr instanceof GameCanvas)) {
                return;
            }

            Display.getDisplay(this).setCurrent(scr);

        } else {

            // Set on first start so later calls resume rather than build a new canvas.
            paused = true;
            Display.getDisplay(this).setCurrent(new GameCanvas(this));
        }
    }

    public void pauseApp() {

        scr = Display.getDisplay(this).getCurrent();
    }

    public void destroyApp(boolean unconditional) {

        notifyDestroyed();
    }
}
