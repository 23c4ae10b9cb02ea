/*
 * Flies a bird leftward along y 30, showing one of four 33-pixel frames of bird.png per update; it
 * starts 30 px past the right edge and wraps back there after passing x -40.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bird {

    private Image birdImage;
    public int posX, posY;
    private int frame;
    private GameCanvas game;

    public Bird(GameCanvas game) {

        this.game = game;
        try {
            birdImage = Image.createImage("/bird.png");
        } catch (IOException ex) {
            System.out.println("no pic bird.png");
        }

        reset();
    }

    public final void reset() {

        posX = game.screenWidth + 30;
        posY = 30;
    }

    public final void draw(Graphics g2d) {
        
        // The clip is one 33x21 frame, and shifting the image left by 33 per frame, e.g. 66 for
        // frame 2, puts that frame in it.
        g2d.setClip(posX, posY, 33, 21);

        g2d.drawImage(birdImage, posX - 33 * frame, posY, 0);

    }
    
    public final void update() {

        frame = (frame + 1) % 4;

        posX -= 4;
        if (posX < -40) {
            posX = game.screenWidth + 30;
        }

    }
}
