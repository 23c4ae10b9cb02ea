/*
 * Drives one pickup on top of AnimatedSprite. reset and update spawn it at the bird with a random
 * animation from typeTable; update then drops it 10 px per call and tests its collide box against
 * each fighter's. A catch switches it to a caught animation pinned to that fighter, which for some
 * types also changes the fighter's animation or comboCount. rects, frameParts and animations feed
 * the base class drawing, and collideBoxes is looked up by the frame id of the current frame.
 * finished hides the prop, and once it is set with active cleared, update respawns it at the bird.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item falls from the bird's position. A fighter catches it by overlapping it from above. It
 * then plays a caught animation over that fighter and respawns.
 */
public final class PropSprite extends AnimatedSprite {

    private GameCanvas game;

    private Random random;

    /**
     * active means caught and following a fighter; finished with active false means the prop is
     * waiting to respawn.
     */
    public boolean finished, active;
    /**
     * Counts updates since the last respawn; update respawns only while it is positive and then
     * sets it back to 0.
     */
    private byte timer;

    /**
     * Starting animations, indexed by randomType's 0..5; update's catch switch maps each to a
     * caught animation, e.g. 3 to 4 and 5 to 8.
     */
    private int[]typeTable={0, 2, 3, 5, 6, 7};

    private Image propImage;

    /**
     * 0 when the player caught the prop, 1 for the npc; update uses it to pick whom to follow.
     */
    public int side;

    public int rects[][];
    public int collideBoxes[][];
    public int hitBoxes[][];

    /**
     * Per frame id, the parts to draw, each as {index into rects, x offset, y offset, 1 for
     * unmirrored}; drawPart adds the offsets to posX and posY.
     */
    public int frameParts[][][];
    /**
     * Per animation, its frames as {frame id, repeat}; getFrameId and drawing read only the frame
     * id, and update advances one entry per call.
     */
    public int animations[][][];

    public PropSprite(GameCanvas game) {

        // Regions in prop.png as {x, y, w, h}, indexed by part[0] in frameParts.
        rects = new int[][]{

            {71, 0, 25, 22},
            {1, 42, 17, 21},
            {22, 42, 19, 21},
            {43, 44, 19, 18},
            {64, 38, 13, 16},
            {77, 37, 16, 12},
            {77, 50, 15, 12},
            {76, 22, 15, 15},
            {93, 31, 17, 18},
            {109, 31, 18, 17},
            {96, 0, 30, 31},
            {126, 45, 12, 14},
            {140, 45, 18, 14},
            {127, 0, 46, 43},
            {173, 0, 38, 43},
            {211, 7, 29, 35},
            {172, 43, 13, 11},
            {190, 43, 14, 12},
            {208, 42, 16, 18},
            {0, 0, 15, 15},
            {15, 0, 15, 15},
            {30, 0, 21, 13},
            {51, 0, 20, 11},
            {0, 15, 21, 27},
            {21, 15, 21, 27},
            {43, 13, 20, 31},
            {95, 57, 16, 6}
        };

        // Box per frame id as {left, top, right, bottom} relative to pos. The first is 19 wide
        // (-9..10) and 29 tall (-29..0). Every frame id in animations needs an entry.
        collideBoxes = new int[][]{

            {-9, -29, 10, 0},
            {-9, -24, 10, 1},
            {-8, -18, 9, 0},
            {-8, -18, 9, 0},
            {-8, -8, 9, 8},
            {-10, -8, 10, 13},
            {-11, -8, 12, 15},
            {-14, -14, 12, 19},
            {-14, -12, 13, 16},
            {-10, -25, 11, 2},
            {-10, -25, 11, 2},
            {-9, -30, 11, 1},
            {-8, -24, 10, 1},
            {-9, -30, 11, 1},
            {-9, -24, 11, 1},
            {-10, -14, 9, 1},
            {-6, -7, 7, 5},
            {-6, -7, 8, 6},
            {-7, -6, 7, 11},
            {-11, -23, 10, 4},
            {-11, -23, 10, 4},
            {-10, -19, 9, 0},
            {-7, -15, 8, 0},
            {-9, -22, 11, 1},
            {-9, -21, 8, 2},
            {-9, -18, 8, 0}
        };

        // Hit box per frame id, read by the fighters to see whether the prop touches them.
        hitBoxes = new int[][]{
            new int[4],
            new int[4],
            new int[4],
            new int[4],
            {-8, -7, 9, 8},
            {4, -9, 4, -9},
            {4, -9, 4, -9},
            {4, -9, 4, -9},
            {4, -9, 4, -9},
            new int[4],
            new int[4],
            new int[4],
            new int[4],
            new int[4],
            new int[4],
            new int[4],
            new int[4],
            new int[4],
            new int[4],
            new int[4],
            new int[4],
            new int[4],
            new int[4],
            new int[4],
            new int[4],
            new int[4]
        };

        // Frame id 0, for example, draws region 25, {43, 13, 20, 31} of prop.png, with its
        // top-left at (posX-9, posY-30), then region 8 at (posX-8, posY-18).
        frameParts = new int[][][]{

            {{25, -9, -30, 1}, {8, -8, -18, 1}},
            {{21, -10, -25, 1}, {22, -9, -15, 1}, {26, -7, -5, 1}, {9, -9, -17, 1}},
            {{8, -8, -18, 1}},
            {{9, -9, -17, 1}},
            {{0, -12, -10, 1}},
            {{10, -15, -14, 1}},
            {{13, -22, -19, 1}},
            {{14, -21, -19, 1}},
            {{15, -15, -16, 1}},
            {{23, -10, -25, 1}, {19, -7, -15, 1}},
            {{24, -10, -25, 1}, {20, -7, -15, 1}},
            {{25, -9, -30, 1}, {4, -6, -16, 1}},
            {{22, -9, -15, 1}, {26, -7, -5, 1}, {5, -7, -12, 1}, {21, -10, -25, 1}},
            {{25, -9, -30, 1}, {11, -5, -14, 1}},
            {{26, -7, -5, 1}, {22, -9, -15, 1}, {6, -7, -12, 1}, {21, -10, -25, 1}},
            {{12, -9, -13, 1}},
            {{16, -6, -6, 1}},
            {{17, -6, -7, 1}},
            {{18, -8, -7, 1}},
            {{23, -11, -23, 1}, {3, -10, -17, 1}},
            {{24, -11, -23, 1}, {3, -10, -17, 1}},
            {{3, -10, -18, 1}},
            {{25, -9, -29, 1}, {7, -7, -15, 1}},
            {{22, -9, -14, 1}, {26, -7, -4, 1}, {21, -10, -24, 1}, {7, -7, -15, 1}},
            {{1, -9, -21, 1}},
            {{2, -10, -21, 1}}
        };

        // Animation 1, what a type-0 prop becomes when caught, runs frame ids 4 to 8, the only
        // ones with non-zero hitBoxes; animation 4 holds frame 18 for three updates.
        animations = new int[][][]{

            {{0, 1}, {1, 1}},
            {{4, 1}, {5, 1}, {6, 1}, {7, 1}, {8, 1}},
            {{9, 1}, {10, 1}, {9, 1}},
            {{11, 1}, {12, 1}, {13, 1}, {14, 1}},
            {{15, 1}, {16, 1}, {17, 1}, {18, 1}, {18, 1}, {18, 1}},
            {{19, 1}, {20, 1}},
            {{22, 1}, {23, 1}},
            {{24, 1}, {25, 1}},
            {{21, 1}}
        };


        this.game = game;

        random = new Random();

        propImage = loadImage("/prop.png");
        // AnimatedSprite.draw passes sheet to drawFrame; loadImage gives null if prop.png can't be
        // read.
        sheet = propImage;

        // reset must follow setData, and it reads game.bird, so the bird must exist before this
        // is constructed.
        setData(rects, frameParts, animations);

        reset();
    }

    /**
     * Puts the prop at the bird, 10 px below it, neither caught nor finished, with a random
     * starting animation at frame 0; timer is left as it is.
     */
    public final void reset() {

        finished = false;
        active = false;

        currentAnim = typeTable[randomType()];

        setFrameIndex(0);

        posX = game.bird.posX;
        posY = game.bird.posY + 10;
    }

    public final void draw(Graphics g2d) {

        if (!finished) {

            super.draw(g2d);
        }
    }

    public final void update() {

        // Past the last frame the index wraps to 0, and a caught prop is then marked finished,
        // ending its caught animation.
        frameIndex++;

        if (frameIndex > animations[currentAnim].length - 1) {

            frameIndex = 0;
            if (active) {
                finished = true;

            }
            active = false;
        }

        timer++;

        // A caught prop's origin follows its fighter each update, 25 px above it and, for the
        // player, 3 px to the right.
        if (active) {

            if (side == 0) {

                posX = game.player.posX + 3;
                posY = game.player.posY - 25;

            } else {

                posX = game.npc.posX;
                posY = game.npc.posY - 25;
            }
        }

        // A caught animation that just ended set finished and cleared active above, so with a
        // positive timer the prop respawns in this same update with a new random animation.
        if (timer > 0 && finished && !active) {
            finished = false;
            timer = 0;
            currentAnim = typeTable[randomType()];
            setFrameIndex(0);

            posX = game.bird.posX;
            posY = game.bird.posY + 10;
        }

        // prop is falling: move it down and check whether a fighter catches it
        if (!finished && !active) {

            // Falling below screenHeight marks it finished for a later update to respawn, though
            // the catch tests below still run this time.
            posY += 10;

            if (posY > game.screenHeight) {

                finished = true;
            }

            // The player's collide box for its current frame is turned from {left, top, right,
            // bottom} into x, y, width and height; the prop must also be more than 17 px above the
            // player's posY, e.g. at most 82 for a player at 100.
            if (collides(game.player.posX + game.player.collideBoxes[game.player.getFrameId()][0],
                    game.player.posY + game.player.collideBoxes[game.player.getFrameId()][1],
                    game.player.collideBoxes[game.player.getFrameId()][2] - game.player.collideBoxes[game.player.getFrameId()][0],
                    game.player.collideBoxes[game.player.getFrameId()][3] - game.player.collideBoxes[game.player.getFrameId()][1])
                    && posY < game.player.posY - 17) {

                active = true;

                side = 0;
                // Type 2 also puts the player into animation 24 unless it is already there, saving
                // the old one in previousAnim; type 5 takes one from comboCount and holds it at
                // -1.
                switch (currentAnim) {
                    case 0:

                        currentAnim = 1;
                        break;

                    case 2:

                        currentAnim = 2;

                        if (game.player.currentAnim != 24) {
                            game.player.previousAnim = game.player.currentAnim;

                            game.player.currentAnim = 24;
                            game.player.setFrameIndex(0);
                        }
                        break;

                    case 3:

                        currentAnim = 4;
                        break;

                    case 4:

                        currentAnim = 4;
                        break;

                    case 5:

                        currentAnim = 8;
                        game.player.comboCount--;
                        if (game.player.comboCount < 0) {
                            game.player.comboCount = -1;
                        }
                        break;

                    case 6:

                        currentAnim = 6;
                        break;

                    case 7:

                        currentAnim = 7;
                        break;
                }

                // Restarts at the first frame, since the old index may be past the end of the
                // caught animation, e.g. index 1 of type 5 against the single frame of animation
                // 8.
                setFrameIndex(0);
            }

            // Runs after the player's test, so if that one already caught the prop, the prop's box
            // and switch case come from the caught animation it set, and the npc takes the prop
            // with side 1.
            if (collides(game.npc.posX + game.npc.collideBoxes[game.npc.getFrameId()][0],
                    game.npc.posY + game.npc.collideBoxes[game.npc.getFrameId()][1],
                    game.npc.collideBoxes[game.npc.getFrameId()][2] - game.npc.collideBoxes[game.npc.getFrameId()][0],
                    game.npc.collideBoxes[game.npc.getFrameId()][3] - game.npc.collideBoxes[game.npc.getFrameId()][1])
                    && posY < game.npc.posY - 17) {

                active = true;

                side = 1;

                System.out.println("act " + currentAnim);

                // Same mapping as for the player, with 25 as the npc's special animation.
                switch (currentAnim) {
                    case 0:

                        currentAnim = 1;
                        break;

                    case 2:

                        if (game.npc.currentAnim != 25) {
                            game.npc.previousAnim = game.npc.currentAnim;

                            game.npc.currentAnim = 25;
                            game.npc.setFrameIndex(0);
                        }

                        currentAnim = 2;
                        break;

                    case 3:

                        currentAnim = 4;
                        break;

                    case 4:

                        currentAnim = 4;
                        break;

                    case 5:

                        currentAnim = 8;
                        game.npc.comboCount--;
                        if (game.npc.comboCount < 0) {
                            game.npc.comboCount = -1;
                        }
                        break;

                    case 6:

                        currentAnim = 6;
                        break;

                    case 7:

                        currentAnim = 7;
                        break;

                }

                setFrameIndex(0);
            }
        }
    }

    /**
     * Overlap test between the prop's box for its current frame and the given rectangle, with
     * touching edges counting: a prop box at x 10..29 and a rectangle at x 29, width 5, collide.
     */
    private boolean collides(int collX, int collY, int collW, int collH) {

        int spriteX = posX + collideBoxes[getFrameId()][0];
        int spriteY = posY + collideBoxes[getFrameId()][1];
        int spriteW = collideBoxes[getFrameId()][2] - collideBoxes[getFrameId()][0];
        int spriteH = collideBoxes[getFrameId()][3] - collideBoxes[getFrameId()][1];

        if (spriteY + spriteH >= collY && spriteY <= collY + collH) {
            if (spriteX + spriteW >= collX && spriteX <= collX + collW) {

                return true;
            }
        }

        return false;
    }

    /**
     * A typeTable index from 0 to 5, taken from a non-negative random int.
     */
    private int randomType() {

        return nextPositiveRandom() % 6;
    }

    public final int nextPositiveRandom() {

        int num = random.nextInt();

        if (num < 0) {

            // Negative values are flipped to 0..MAX_VALUE, one less than their negation so that
            // MIN_VALUE too turns positive, and the modulo in randomType gives a valid typeTable
            // index.
            num = (num + 1) * -1;
        }

        return num;
    }
}
