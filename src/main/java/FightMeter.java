/*
 * Draws the fight meter in the top 40 px: the player's number and point bar on the left, the npc's
 * bar and number on the right, with one point per combo step. reset puts both blocks off-screen
 * and sets animating, so each update slides them 8 px inward to rest; clearing animating makes
 * update hide the text and slide them back out. The number images /0.png to /6.png are picked by
 * the player's kind and the npc's form.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FightMeter {

    private GameCanvas game;

    private Image[] numberImages;
    private Image backImage;
    private Image frontImage;
    private Image textImage;

    public int backOffset;
    public int frontOffset;

    public boolean animating;

    /**
     * X offsets of the five point slots in a bar, 5 px apart; draw paints slot i for each i from 0
     * to the fighter's comboCount.
     */
    public int[] pointOffsets = {1, 6, 11, 16, 21};
    public boolean showText;

    public FightMeter(GameCanvas game) {

        this.game = game;

        numberImages = new Image[7];

        for (int num = 0; num < numberImages.length; num++) {

            numberImages[num] = loadImage("/" + num + ".png");
        }

        backImage = loadImage("/fightPointBack.png");
        frontImage = loadImage("/fightPointFront.png");
        textImage = loadImage("/fightText.png");
    }

    public final void reset() {

        backOffset = -56;
        // Each side takes 56 px, with 28 for the number and the rest for the bar. Both blocks start
        // off-screen, and update slides them in to rest.
        frontOffset = game.screenWidth;
        animating = true;
        showText = true;
    }
    

    public final void draw(Graphics g2d) {

        // draw leaves this clip set, so later drawing must set its own.
        g2d.setClip(0, 0, game.screenWidth, 40);

        g2d.drawImage(numberImages[game.player.kind], backOffset, 2, 0);

        g2d.drawImage(backImage, 28 + backOffset, 14, 0);

        // A comboCount of -1 draws no points; 2, for example, draws slots at offsets 1, 6 and 11.
        if (game.player.comboCount != -1) {
            for (int i = 0; i <= game.player.comboCount; i++) {

                g2d.drawImage(frontImage, 28 + backOffset + pointOffsets[i], 15, 0);
            }
        }
        g2d.drawImage(backImage, frontOffset, 14, 0);

        if (game.npc.comboCount != -1) {
            for (int i = 0; i <= game.npc.comboCount; i++) {

                g2d.drawImage(frontImage, frontOffset + pointOffsets[i], 15, 0);
            }
        }

        g2d.drawImage(numberImages[game.npc.form], 28 + frontOffset, 2, 0);

        if (showText) {

            // The text is centred on the screen's middle at y 15.
            g2d.drawImage(textImage, game.screenWidth / 2, 15, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final void update() {

        // From -56, seven calls of 8 px bring backOffset to 0, where both blocks are snapped to
        // rest.
        if (animating) {

            backOffset += 8;
            frontOffset -= 8;

            if (backOffset >= 0) {

                backOffset = 0;
                frontOffset = game.screenWidth - 56;
                showText = true;
            }

        } else {

            showText = false;
            // Sliding out mirrors sliding in and stops at the reset positions, -56 and
            // screenWidth.
            backOffset -= 8;
            frontOffset += 8;

            if (backOffset <= -56) {

                backOffset = -56;
                frontOffset = game.screenWidth;
            }
        }
    }

    private static Image loadImage(String filename) {

        Image image = null;
        try {
            image = Image.createImage(filename);
        } catch (IOException exception) {
            System.out.println("nopic " + filename);
        }

        return image;
    }
}
