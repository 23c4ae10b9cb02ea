/*
 * Animates twenty falling particles, each a row of particles holding position, image, a sideways
 * jitter and a fall speed. reset scatters them above the top edge, update moves each down by its
 * speed and redraws its jitter, and render draws them with an orientation chosen by the jitter's
 * sign.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Particles {

    public Image[] particleImages = new Image[5];
    public GameCanvas game;
    /**
     * Columns: 0 x, 1 y, 2 index into particleImages, 3 jitter added to x when drawn, 4 pixels
     * fallen per update.
     */
    public int[][] particles = new int[20][5];
    public Random random;

    public Particles(GameCanvas game) {
        this.game = game;
        random = new Random();

        for (int i = 0; i < particleImages.length; ++i) {
            particleImages[i] = GameCanvas.loadImage("/p" + (i + 1) + ".png");
        }

        reset();
    }

    public final void reset() {
        for (int i = 0; i < particles.length; ++i) {
            // All start at y -10, above the top; for non-negative draws the image index is 0 to 4
            // and the speed 3 to 7.
            particles[i][0] = game.nextPositiveRandom() % game.screenWidth;
            particles[i][1] = -10;
            particles[i][2] = game.nextPositiveRandom() % 5;
            // random.nextInt can be negative and % keeps its sign, so the jitter is -7 to 7.
            particles[i][3] = nextRandom() % 8;
            particles[i][4] = game.nextPositiveRandom() % 5 + 3;
        }
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, game.screenWidth, game.screenHeight);

        for (int i = 0; i < particles.length; ++i) {
            // the sign of the sway offset picks the image's orientation
            if (particles[i][3] > 0) {
                g.drawImage(particleImages[particles[i][2]],
                             particles[i][0] + particles[i][3],
                             particles[i][1], 0);
            } else if (particles[i][3] < 0) {
                // Mirrored left to right here, and flipped top to bottom below.
                g.drawRegion(particleImages[particles[i][2]], 0, 0,
                              particleImages[particles[i][2]].getWidth(),
                              particleImages[particles[i][2]].getHeight(),
                              Sprite.TRANS_MIRROR, particles[i][0] + particles[i][3],
                              particles[i][1], 0);
            } else {
                g.drawRegion(particleImages[particles[i][2]], 0, 0,
                              particleImages[particles[i][2]].getWidth(),
                              particleImages[particles[i][2]].getHeight(),
                              Sprite.TRANS_MIRROR_ROT180, particles[i][0] + particles[i][3],
                              particles[i][1], 0);
            }
        }
    }

    public final void update() {
        for (int i = 0; i < particles.length; ++i) {
            // Jitter is redrawn, not accumulated, so particles shake around a fixed column; x
            // never changes after reset.
            particles[i][3] = nextRandom() % 8;
            particles[i][1] += particles[i][4];

            if (particles[i][1] > game.screenHeight) {
                // A particle below the screen restarts above the top with a new speed but the same
                // column and image.
                particles[i][1] = -10;
                particles[i][4] = game.nextPositiveRandom() % 5 + 3;
            }
        }
    }

    private int nextRandom() {
        return random.nextInt();
    }
}
