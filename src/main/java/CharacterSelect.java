/*
 * Runs a character-select screen in three states: in state 0 the player moves a cursor over five
 * head slots and confirms one, in state 1 an opponent is drawn by cycling through the remaining
 * slots until a random stop, and in state 2 a flag animation plays before both fighters are
 * re-initialised. update advances the state and the blink and preview counters, and render only
 * draws from them, so the cursor and previews animate once per update. reset leaves slotAvailable
 * untouched, so picks accumulate across rounds and each confirmed slot stays taken.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CharacterSelect {

    private Image headImage;
    private Image chooseImage;
    private Image chosenImage;
    private GameCanvas game;
    /**
     * Slot offsets; render adds 64 and 112 and subtracts 30 and 20, so slot 2 at {70, 46} gets its
     * 36-pixel clip at (104, 138).
     */
    private int[][] slotPositions = {{35, 7}, {105, 7}, {70, 46}, {35, 85}, {105, 85}};
    public int selected;
    private int chooseFrame;
    private Random random;
    private int step;
    public int state;
    /**
     * Seven flags, but only indices 0 to 5 are read here: 0 to 4 are the selectable slots and 5
     * records that form 5 has been used as an opponent.
     */
    public boolean[] slotAvailable = {true, true, true, true, true, true, true};
    public Image playerViewImage;
    public int playerFrame;
    public int timer;
    public Image stepImage;
    public Image flagImage;
    /**
     * Each row is the x, y, width and height of one frame inside flagImage.
     */
    public int[][] regionData = {
        {0, 0, 19, 28},
        {19, 0, 23, 28},
        {42, 0, 31, 28}
    };
    public int regionIndex;
    /**
     * Order of flagImage frames shown as regionIndex goes from 0 to 4; the last entry is held
     * while timer counts.
     */
    public int[] regionSelect = {0, 1, 0, 1, 2};
    public Image backImage;

    public CharacterSelect(GameCanvas game) {
        this.game = game;
        headImage = loadImage("/head.png");
        chooseImage = loadImage("/choose.png");
        chosenImage = loadImage("/choosed.png");
        playerViewImage = loadImage("/viewPlayer.png");
        stepImage = loadImage("/step.png");
        flagImage = loadImage("/flag.png");
        backImage = loadImage("/backIm.png");
        random = new Random();
        reset();
    }

    public final void reset() {
        selected = 0;
        step = 1;
        state = 0;
        timer = 0;
        regionIndex = 0;
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        g.drawImage(backImage, 0, 0, 0);

        if (state == 2) {
            // The flag frame is mirrored and centred on the point.
            g.drawRegion(flagImage, regionData[regionSelect[regionIndex]][0],
                    regionData[regionSelect[regionIndex]][1],
                    regionData[regionSelect[regionIndex]][2],
                    regionData[regionSelect[regionIndex]][3],
                    Sprite.TRANS_MIRROR, game.screenWidth / 2, 277, Graphics.HCENTER | Graphics.VCENTER);
        }

        g.drawImage(stepImage, 0, 284, 0);
        g.drawRegion(stepImage, 0, 0, stepImage.getWidth(), stepImage.getHeight(),
                Sprite.TRANS_MIRROR, game.screenWidth - stepImage.getWidth(), 284, 0);

        for (int i = 0; i < slotPositions.length; ++i) {
            g.setClip(64 + slotPositions[i][0] - 30, 112 + slotPositions[i][1] - 20, 36, 36);
            // Shifting the strip left by i * 36 puts the i-th 36-pixel head inside the clip; for
            // slot 2 the image starts at x 32, so its cell from 72 to 107 lands on the clip at
            // 104.
            g.drawImage(headImage, 64 + slotPositions[i][0] - i * 36 - 30,
                    112 + slotPositions[i][1] - 20, 0);

            if (slotAvailable[i]) {
                // Available slots get chosenImage drawn over a 34-pixel square inset by one pixel
                // inside the head.
                g.setClip(64 + slotPositions[i][0] + 1 - 30, 112 + slotPositions[i][1] + 1 - 20, 34, 34);
                g.drawImage(chosenImage, 64 + slotPositions[i][0] + 1 - 30,
                        112 + slotPositions[i][1] - 20 + 1, 0);
            }
        }

        g.setClip(64 + slotPositions[selected][0] - 2 - 30, 112 + slotPositions[selected][1] - 2 - 20, 40, 40);
        // chooseImage holds two 40-pixel frames side by side; chooseFrame alternates 0 and 1 on
        // each update, so the cursor switches between them.
        g.drawImage(chooseImage, 64 + slotPositions[selected][0] - 2 - chooseFrame * 40 - 30,
                112 + slotPositions[selected][1] - 2 - 20, 0);

        g.setClip(10, 252, 32, 40);
        // Columns of playerViewImage are 32-pixel animation frames and rows are 40-pixel character
        // kinds, so the left preview follows player.kind, which state 0 sets to the cursor on
        // every tick.
        g.drawImage(playerViewImage, 10 - playerFrame * 32, 252 - game.player.kind * 40, 0);

        g.setClip(198, 252, 32, 40);
        try {
            // Rows exist only for forms 0 to 6; returning ends render, which has nothing left to
            // draw after this.
            if (game.npc.form >= 7) {
                return;
            }
            g.drawRegion(playerViewImage, playerFrame * 32, game.npc.form * 40, 32, 40, Sprite.TRANS_MIRROR, 198, 252, 0);
        } catch (Exception e) {
            System.out.println(e.toString() + "  aaa  " + game.npc.form);
        }
    }

    public final void update() {
        game.updateRandomSlots();
        chooseFrame = (chooseFrame + 1) % 2;
        playerFrame = (playerFrame + 1) % 2;

        switch (state) {
            case 0:
                // Both keys are checked, so holding both moves the cursor back and forth in one
                // tick and leaves it where it was, including across the 0 and 4 wrap.
                if (game.leftHeld) {
                    selected--;
                    if (selected < 0) {
                        selected = 4;
                    }
                }
                if (game.rightHeld) {
                    selected++;
                    if (selected > 4) {
                        selected = 0;
                    }
                }

                game.player.kind = selected;
                // A taken slot ignores confirmation. Clearing the inputs keeps the same press from
                // acting again in the next state.
                if ((game.digitPressed[5] || game.fireHeld) && slotAvailable[selected]) {
                    game.player.kind = selected;
                    slotAvailable[selected] = false;
                    game.digitPressed[5] = false;
                    game.fireHeld = false;
                    state = 1;
                    return;
                }
                break;

            case 1:
                // All six slots gone means the last opponent, form 6. The first time slots 0 to 4
                // are gone, slot 5 is still free, so this test fails and the next branch picks
                // form 5 and takes slot 5; its form != 6 guard stops it from overriding this
                // branch later.
                if (!slotAvailable[0] && !slotAvailable[1] && !slotAvailable[2]
                        && !slotAvailable[3] && !slotAvailable[4] && !slotAvailable[5]) {
                    game.npc.form = 6;
                    game.digitPressed[5] = false;
                    game.fireHeld = false;
                    state = 2;
                    timer = 0;
                }

                if (!slotAvailable[0] && !slotAvailable[1] && !slotAvailable[2]
                        && !slotAvailable[3] && !slotAvailable[4] && game.npc.form != 6) {
                    game.npc.form = 5;
                    slotAvailable[5] = false;
                    game.digitPressed[5] = false;
                    game.fireHeld = false;
                    state = 2;
                    timer = 0;
                }

                // cycle through the remaining opponents and stop on one at random
                if (slotAvailable[0] || slotAvailable[1] || slotAvailable[2]
                        || slotAvailable[3] || slotAvailable[4]) {
                    // step is 1, so the opponent preview walks through slots 0 to 4 starting after
                    // the player's pick; each tick has about a one-in-nine chance of stopping, and
                    // a stop only counts on a free slot, so taken slots are shown but passed over.
                    selected = (selected + step) % 5;
                    game.npc.form = selected;

                    if (nextRandom() % 9 == 0 && slotAvailable[selected]) {
                        game.npc.form = selected;
                        slotAvailable[selected] = false;
                        game.digitPressed[5] = false;
                        game.fireHeld = false;
                        state = 2;
                        timer = 0;
                        return;
                    }
                }
                break;

            case 2:
                // regionIndex reaches 4 on the fourth tick and timer then counts from 1, so the
                // reset below fires on the fourteenth tick in this state, when timer reaches 11.
                regionIndex++;
                if (regionIndex >= 4) {
                    timer++;
                    regionIndex = 4;
                }

                if (timer > 10) {
                    timer = 0;
                    // npc.reset loads its sheet and tables by npc.form, so it relies on state 1
                    // having set form first.
                    game.inResult = false;
                    game.player.init();
                    game.npc.reset();
                    regionIndex = 0;

                    if (game.introPending) {
                        game.introPending = false;
                        game.inBattle = false;
                        game.inIntro = true;
                        game.introScroll.reset();
                    }
                }
                break;

            default:
                return;
        }
    }

    /**
     * Negative draws are flipped to positive before the % 9 test in state 1.
     */
    private int nextRandom() {
        int val = random.nextInt();
        if (val < 0) {
            return -val;
        }
        return val;
    }

    /**
     * Prints the path and returns null when the resource cannot be read; callers here store the
     * result as is.
     */
    private static Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        } catch (IOException e) {
            System.out.println("nopic " + path);
        }
        return img;
    }
}
