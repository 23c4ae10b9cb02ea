/*
 * Drives one fighter in a one-on-one bout. init loads its sprite sheet and per-kind tables. update
 * runs once per tick: it advances the animation, reacts to the shared prop and to the opponent in
 * game.npc, and turns the game's input flags into moves. draw paints the sprite, its hit effect
 * and, during anim 18, the win image and particles. The constructor only stores the game and
 * creates the particles, so kind must be set and init called before update or draw. update reads
 * and writes fields of game, game.npc and game.prop directly, including both sides' combo counts,
 * positions and animations, and consumes input by clearing flags.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Fighter extends AnimatedSprite {
    private GameCanvas game;
    private Image image;
    /**
     * Input state read by update's switch. 0 takes a new command, 1 moves while left or right is
     * held, 2 slides forward and 5 slides back 16 px per update. 3 and 4 (anims 14 and 20) take no
     * input until the end of the animation resets them to 0.
     */
    public int state;
    /**
     * Animation saved when checkPropHit starts reaction 24, 26 or 28; update reads it when that
     * reaction ends.
     */
    public int previousAnim;
    /**
     * When set, update skips resolveHit, so no exchange with the opponent is scored; this class
     * only reads it.
     */
    public boolean inputLocked;
    /**
     * Set by checkPropHit. While it holds, update counts hitTimer up, clears input and returns
     * before anything else, until hitTimer passes 7: from 0 that takes eight updates.
     */
    public boolean hit;
    public int hitTimer;
    /**
     * Set by prop animation 7 in checkPropHit; it is the only thing that lets digit 3 start anim
     * 20. Starting that anim, init and the kind-4 win at the end of anim 20 clear it.
     */
    public boolean charged;
    /**
     * Index 0 to 6 into imagePaths and the number appended to each data resource name init loads;
     * a value outside that range makes init throw.
     */
    public int kind;
    public String[] imagePaths = {"/monkey.png", "/renzhe.png", "/pig.png", "/hfh.png", "/strong.png", "/qishi.png", "/sz.png"};
    /**
     * Indexed by frame id, one row per frame of corner offsets {x1, y1, x2, y2} added to posX and
     * posY; collideBoxes is tested against the opponent's and the prop's strikes, attackBoxes
     * against the opponent's collide box.
     */
    public int[][] collideBoxes;
    public int[][] attackBoxes;
    /**
     * Hits this fighter has landed in the round: -1 at start, raised by one per scoring hit and
     * capped at 4. A count of 4 ends the round in this fighter's favour, so five hits from the
     * start win; update then resets both counts to -1.
     */
    public int comboCount;
    /**
     * recovering is set by prop animations 3 and 4. While it holds, update keeps anim 22, clears
     * input and counts recoverTimer, ending after 11 updates.
     */
    public int recoverTimer;
    public boolean recovering;
    /**
     * Set when a round is decided. While it holds and no recovery or walk-back does, update only
     * pins posX to the screen centre; the end of anim 18 clears it.
     */
    public boolean respawning;
    /**
     * True after init and set false here only where the opponent's count reaches 4; nothing in
     * this class reads it.
     */
    public boolean enabled;
    /**
     * Hit effect shown after this fighter lands a hit, placed 20 px left of and 40 px above its
     * position; update lifts it and hides it after six updates.
     */
    public boolean showEffect;
    public int effectX;
    public int effectY;
    /**
     * -1 means no wait. checkPropHit sets 1 and update counts it up to 11 and back to -1, which
     * blocks input for 10 updates.
     */
    public int waitTimer = -1;
    /**
     * Advanced and drawn only during anim 18, and reset in each path here where this fighter wins.
     */
    public Particles particles;
    /**
     * Set by resolveHit once an exchange gets past its box and roll tests; it blocks prop checks,
     * scoring and input while update walks the fighter back 8 px per update, and clears once posX
     * is at the left limit of 16.
     */
    public boolean busy;
    /**
     * Counts updates while the hit effect is shown.
     */
    public int effectTimer;
    /**
     * Pixels moved so far by the slide of state 2 or 5, reset to 0 when the slide ends.
     */
    public int stepCounter;

    /**
     * Stores the game and creates the particles only; the image, tables and starting values come
     * from init, which needs kind set first.
     */
    public Fighter(GameCanvas canvas) {
        this.game = canvas;
        this.particles = new Particles(this.game);
    }

    /**
     * Loads the art and tables for kind and puts the fighter back at its start: x 20, 25 px above
     * the screen bottom, idle anim 0, timers and flags cleared and comboCount -1. state,
     * previousAnim, stepCounter, effectTimer and inputLocked keep the values they had.
     */
    public final void init() {
        this.charged = false;
        this.image = AnimatedSprite.loadImage(this.imagePaths[this.kind]);
        // The loaded image also becomes the sheet the base class draws from.
        this.sheet = this.image;
        // Each kind has its own resource files under /actionData, named by prefix and kind number;
        // frame rows are read four values wide and action rows two.
        this.setData(this.loadTable("modules" + this.kind), this.loadFrameTable("frames" + this.kind, 4), this.loadFrameTable("actions" + this.kind, 2));
        this.collideBoxes = this.loadTable("collide" + this.kind);
        this.attackBoxes = this.loadTable("attack" + this.kind);
        this.currentAnim = 0;
        this.posX = 20;
        this.posY = game.screenHeight - 25;
        this.hit = false;
        this.hitTimer = 0;
        this.recoverTimer = 0;
        this.busy = false;
        this.respawning = false;
        this.enabled = true;
        this.recovering = false;
        this.comboCount = -1;
        this.showEffect = false;
        this.waitTimer = -1;
    }

    /**
     * Anchor 0 is taken as top-left. The win image is centred horizontally at y 80. The particles are drawn only in anim 18, which is also the only time
     * update advances them.
     */
    public final void draw(Graphics graphics) {
        // The base sprite is drawn first, so the effect, win image and particles land on top of
        // it.
        super.draw(graphics);
        if (this.showEffect) {
            // update moves effectY every tick while showEffect holds, so the image rises from
            // where it was placed.
            graphics.drawImage(this.game.fightImage, effectX, effectY, 0);
        }
        if (this.currentAnim == 18) {
            graphics.drawImage(this.game.winImage, this.game.screenWidth / 2, 80, Graphics.HCENTER | Graphics.TOP);
            this.particles.render(graphics);
        }
    }

    // Tests whether this fighter's collision box for the current frame intersects the given rectangle.
    private boolean overlapsRect(int x, int y, int w, int h) {
        // Width and height come from the corner offsets, and the tests use <= and >=, so boxes
        // that only touch count as overlapping. Example: posX 20, posY 135 and a row {0, -40, 20,
        // 0} give x 20 to 40 and y 95 to 135; a rect at x 40, y 100, 10 by 10 touches the right
        // edge and returns true.
        int boxX = posX + this.collideBoxes[this.getFrameId()][0];
        int boxY = posY + this.collideBoxes[this.getFrameId()][1];
        int boxW = this.collideBoxes[this.getFrameId()][2] - this.collideBoxes[this.getFrameId()][0];
        if (boxY + (this.collideBoxes[this.getFrameId()][3] - this.collideBoxes[this.getFrameId()][1]) >= y && boxY <= y + h && boxX + boxW >= x && boxX <= x + w) {
            return true;
        }
        return false;
    }

    /**
     * Tests this fighter's attack box for the current frame against the opponent's collide box,
     * both turned into screen corners by adding each sprite's position; edges that touch count as
     * a hit.
     */
    private boolean attackHits() {
        int npcLeft = this.game.npc.posX + this.game.npc.collideBoxes[this.game.npc.getFrameId()][0];
        int npcTop = this.game.npc.posY + this.game.npc.collideBoxes[this.game.npc.getFrameId()][1];
        int npcRight = this.game.npc.posX + this.game.npc.collideBoxes[this.game.npc.getFrameId()][2];
        int npcBottom = this.game.npc.posY + this.game.npc.collideBoxes[this.game.npc.getFrameId()][3];
        int myLeft = posX + this.attackBoxes[this.getFrameId()][0];
        int myTop = posY + this.attackBoxes[this.getFrameId()][1];
        int myRight = posX + this.attackBoxes[this.getFrameId()][2];
        int myBottom = posY + this.attackBoxes[this.getFrameId()][3];
        if (npcLeft <= myRight && npcRight >= myLeft && npcTop <= myBottom && npcBottom >= myTop) {
            return true;
        }
        return false;
    }

    /**
     * The mirror test: the opponent's attack box for its current frame against this fighter's
     * collide box, again counting touching edges.
     */
    private boolean opponentAttackHits() {
        int npcLeft = this.game.npc.posX + this.game.npc.attackBoxes[this.game.npc.getFrameId()][0];
        int npcTop = this.game.npc.posY + this.game.npc.attackBoxes[this.game.npc.getFrameId()][1];
        int npcRight = this.game.npc.posX + this.game.npc.attackBoxes[this.game.npc.getFrameId()][2];
        int npcBottom = this.game.npc.posY + this.game.npc.attackBoxes[this.game.npc.getFrameId()][3];
        int myLeft = posX + this.collideBoxes[this.getFrameId()][0];
        int myTop = posY + this.collideBoxes[this.getFrameId()][1];
        int myRight = posX + this.collideBoxes[this.getFrameId()][2];
        int myBottom = posY + this.collideBoxes[this.getFrameId()][3];
        if (npcLeft <= myRight && npcRight >= myLeft && npcTop <= myBottom && npcBottom >= myTop) {
            return true;
        }
        return false;
    }

    /**
     * Reacts when the prop's hit box overlaps this fighter's collide box, and the
     * prop's current animation picks the reaction. A reaction with its own animation starts
     * only when that animation is not already playing, so staying inside the box frame after frame
     * does not restart it.
     */
    private void checkPropHit() {
        // The prop's hit box row holds corners, so they are turned into x, y, width and height to
        // fit overlapsRect.
        if (this.overlapsRect(this.game.prop.posX + this.game.prop.hitBoxes[this.game.prop.getFrameId()][0], this.game.prop.posY + this.game.prop.hitBoxes[this.game.prop.getFrameId()][1], this.game.prop.hitBoxes[this.game.prop.getFrameId()][2] - this.game.prop.hitBoxes[this.game.prop.getFrameId()][0], this.game.prop.hitBoxes[this.game.prop.getFrameId()][3] - this.game.prop.hitBoxes[this.game.prop.getFrameId()][1])) {
            // This starts the freeze described at the field; since update returns while hit holds,
            // checkPropHit does not run again until the freeze ends.
            this.hit = true;
            this.hitTimer = 0;
            // Prop animations without a case here still leave the freeze set.
            switch (this.game.prop.currentAnim) {
                case 1:
                    if (this.currentAnim != 26) {
                        // update returns to previousAnim after 24, 26 or 28 end, but only when
                        // previousAnim is 14.
                        this.previousAnim = this.currentAnim;
                        this.currentAnim = 26;
                        this.setFrameIndex(0);
                        // Prop animation 1 scores for the opponent: its count goes up by one and
                        // is capped at 4, which update acts on at its next call because its count
                        // checks come before checkPropHit.
                        this.game.npc.comboCount = this.game.npc.comboCount + 1;
                        if (this.game.npc.comboCount >= 4) {
                            this.game.npc.comboCount = 4;
                            return;
                        }
                    }
                    break;
                case 2:
                    if (this.currentAnim != 24) {
                        this.previousAnim = this.currentAnim;
                        this.currentAnim = 24;
                        this.setFrameIndex(0);
                        return;
                    }
                    break;
                case 3:
                case 4:
                    // Animations 3 and 4 put the fighter into recovery at frame 3 of anim 22
                    // without saving previousAnim.
                    this.recoverTimer = 0;
                    this.recovering = true;
                    this.currentAnim = 22;
                    this.setFrameIndex(3);
                    return;
                case 5:
                    // Only the wait and the freeze are started; the animation stays as it is.
                    this.waitTimer = 1;
                    return;
                case 6:
                    // Anim 36 is entered without saving previousAnim. In state 0, left or right
                    // turns 36 into 12 and letting go turns it back, fire gives anim 14, and up
                    // and down do nothing while in 36.
                    if (this.currentAnim != 36) {
                        this.currentAnim = 36;
                        this.setFrameIndex(0);
                        return;
                    }
                    break;
                case 7:
                    if (this.currentAnim != 28) {
                        this.previousAnim = this.currentAnim;
                        this.currentAnim = 28;
                        this.setFrameIndex(0);
                        // charged lets the next digit 3 press in state 0 start anim 20.
                        this.charged = true;
                    }
                    break;
            }
        }
    }

    /**
     * Clears left, right, digit 3 and cheatOneEnabled and gives the game a new empty inputBuffer;
     * fire, up, down, cheatTwoEnabled and the other digits keep their values. update calls it on
     * each update of a freeze, recovery, wait or walk-back, and when anim 20 ends.
     */
    private void clearInput() {
        this.game.leftHeld = false;
        this.game.rightHeld = false;
        this.game.digitPressed[3] = false;
        this.game.cheatOneEnabled = false;
        this.game.inputBuffer = new StringBuffer();
    }

    /**
     * Scores one exchange with the opponent from the two box tests. A clash where both strikes
     * connect is settled by the two animations; a one-sided hit first passes a roll from
     * prop.nextPositiveRandom. Paths past these tests set busy and npc.entering, may push the
     * sprites apart and change their animations, and scoring paths add one to the scorer's
     * comboCount. Paths where a count reaches 4 break out of the switches to centre that side at
     * the end.
     */
    private void resolveHit() {
        // Anims 0 and 2 of this fighter, and 1 and 3 of the opponent, never count as striking,
        // whatever the boxes say.
        boolean attackHit = this.attackHits() && this.currentAnim != 0 && this.currentAnim != 2;
        boolean opponentHit = this.opponentAttackHits() && this.game.npc.currentAnim != 1 && this.game.npc.currentAnim != 3;
        AnimatedSprite target;
        int npcAnim;
        if (attackHit && opponentHit) {
            this.busy = true;
            this.game.npc.entering = true;
            // The opponent's anim is this one plus one, such as 4 against 5: the strikes trade and
            // nobody scores. This fighter goes to anim 16 and the opponent to 17, pushed apart,
            // and the clamps keep this fighter at 16 or more and the opponent at screenWidth - 16
            // or less.
            if (this.currentAnim + 1 == this.game.npc.currentAnim) {
                if (this.currentAnim == 4 || this.currentAnim == 6 || this.currentAnim == 8) {
                    this.currentAnim = 16;
                    this.setFrameIndex(0);
                    // Example with screenWidth 176: this fighter at 40 goes to 24, and the
                    // opponent at 150 goes to 166 and is clamped to 160.
                    if (this.posX > 16) {
                        this.posX = this.posX - 16;
                    }
                    if (this.posX < 16) {
                        this.posX = 16;
                    }
                    this.game.npc.currentAnim = 17;
                    this.game.npc.setFrameIndex(0);
                    if (this.game.npc.posX < this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.npc.posX + 16;
                    }
                    if (this.game.npc.posX >= this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.screenWidth - 16;
                    }
                }
                // The anim-10 clash pushes the opponent 32 px instead of 16.
                if (this.currentAnim == 10) {
                    this.currentAnim = 16;
                    this.setFrameIndex(0);
                    if (this.posX > 16) {
                        this.posX = this.posX - 16;
                    }
                    if (this.posX < 16) {
                        this.posX = 16;
                    }
                    this.game.npc.currentAnim = 17;
                    this.game.npc.setFrameIndex(0);
                    if (this.game.npc.posX < this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.npc.posX + 32;
                    }
                    if (this.game.npc.posX >= this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.screenWidth - 16;
                    }
                }
                if (this.currentAnim == 10) {
                    this.currentAnim = 38;
                    this.setFrameIndex(0);
                    if (this.posX > 16) {
                        this.posX = this.posX - 32;
                    }
                    if (this.posX < 16) {
                        this.posX = 16;
                    }
                    this.game.npc.currentAnim = 39;
                    this.game.npc.setFrameIndex(0);
                    if (this.game.npc.posX < this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.npc.posX + 32;
                    }
                    if (this.game.npc.posX >= this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.screenWidth - 16;
                    }
                }
                // Anim 20 trades with a 32 px push on each side.
                if (this.currentAnim == 20) {
                    if (this.posX > 16) {
                        this.posX = this.posX - 32;
                    }
                    if (this.posX < 16) {
                        this.posX = 16;
                    }
                    this.currentAnim = 16;
                    this.setFrameIndex(0);
                    if (this.game.npc.posX < this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.npc.posX + 32;
                    }
                    if (this.game.npc.posX >= this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.screenWidth - 16;
                    }
                    this.game.npc.currentAnim = 17;
                    this.game.npc.setFrameIndex(0);
                    return;
                }
                return;
            }
            // Not a mirrored pair: this fighter's attack and the opponent's anim decide who
            // scores.
            switch (this.currentAnim) {
                case 4:
                case 6:
                case 8:
                    // Against opponent anims 21, 15 and 11 this attack loses: this fighter is
                    // knocked 32 px back into anim 34 and the opponent scores, its effect placed
                    // 60 px right of this fighter. If that makes the opponent's count 4, the
                    // opponent plays anim 19 and is the target centred at the end.
                    if (this.game.npc.currentAnim == 21) {
                        if (this.posX > 16) {
                            this.posX = this.posX - 32;
                        }
                        if (this.posX <= 16) {
                            this.posX = 16;
                        }
                        this.currentAnim = 34;
                        this.setFrameIndex(0);
                        this.game.npc.comboCount = this.game.npc.comboCount + 1;
                        this.game.npc.showEffect = true;
                        this.game.npc.effectX = this.posX + 60;
                        this.game.npc.effectY = this.posY - 40;
                        if (this.game.npc.comboCount >= 4) {
                            this.game.npc.comboCount = 4;
                            this.game.npc.currentAnim = 19;
                            this.game.npc.setFrameIndex(0);
                            target = this.game.npc;
                            break;
                        }
                        return;
                    }
                    if (this.game.npc.currentAnim == 15) {
                        if (this.posX > 16) {
                            this.posX = this.posX - 32;
                        }
                        if (this.posX <= 16) {
                            this.posX = 16;
                        }
                        this.currentAnim = 34;
                        this.setFrameIndex(0);
                        this.game.npc.comboCount = this.game.npc.comboCount + 1;
                        this.game.npc.showEffect = true;
                        this.game.npc.effectX = this.posX + 60;
                        this.game.npc.effectY = this.posY - 40;
                        if (this.game.npc.comboCount >= 4) {
                            this.game.npc.comboCount = 4;
                            this.game.npc.currentAnim = 19;
                            this.game.npc.setFrameIndex(0);
                            target = this.game.npc;
                            break;
                        }
                        return;
                    }
                    if (this.game.npc.currentAnim == 11) {
                        if (this.posX > 16) {
                            this.posX = this.posX - 32;
                        }
                        if (this.posX <= 16) {
                            this.posX = 16;
                        }
                        this.currentAnim = 34;
                        this.setFrameIndex(0);
                        this.game.npc.comboCount = this.game.npc.comboCount + 1;
                        this.game.npc.showEffect = true;
                        this.game.npc.effectX = this.posX + 60;
                        this.game.npc.effectY = this.posY - 40;
                        if (this.game.npc.comboCount >= 4) {
                            this.game.npc.comboCount = 4;
                            this.game.npc.currentAnim = 19;
                            this.game.npc.setFrameIndex(0);
                            target = this.game.npc;
                            break;
                        }
                        return;
                    }
                    // Any other opponent anim: this fighter wins the exchange, both are pushed 16
                    // px apart into 16 and 17, and this fighter scores with its effect 20 px to
                    // its left.
                    this.currentAnim = 16;
                    this.setFrameIndex(0);
                    if (this.posX > 16) {
                        this.posX = this.posX - 16;
                    }
                    if (this.posX < 16) {
                        this.posX = 16;
                    }
                    this.game.npc.currentAnim = 17;
                    this.game.npc.setFrameIndex(0);
                    if (this.game.npc.posX < this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.npc.posX + 16;
                    }
                    if (this.game.npc.posX >= this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.screenWidth - 16;
                    }
                    this.comboCount = this.comboCount + 1;
                    this.showEffect = true;
                    this.effectX = this.posX - 20;
                    this.effectY = this.posY - 40;
                    // Win on the fourth hit: busy ends, the opponent is deactivated, and this
                    // fighter plays anim 18 at the centre with fresh particles.
                    if (this.comboCount >= 4) {
                        this.comboCount = 4;
                        this.respawning = true;
                        this.busy = false;
                        this.game.npc.active = false;
                        this.currentAnim = 18;
                        this.particles.reset();
                        this.setFrameIndex(0);
                        this.posX = this.game.screenWidth / 2;
                        return;
                    }
                    return;
                // A 10 wins against every opponent anim but 21 and 15, and its win sends the
                // opponent 32 px back into anim 35.
                case 10:
                    if (this.game.npc.currentAnim == 21) {
                        if (this.posX > 16) {
                            this.posX = this.posX - 32;
                        }
                        if (this.posX <= 16) {
                            this.posX = 16;
                        }
                        this.currentAnim = 34;
                        this.setFrameIndex(0);
                        this.game.npc.comboCount = this.game.npc.comboCount + 1;
                        this.game.npc.showEffect = true;
                        this.game.npc.effectX = this.posX + 60;
                        this.game.npc.effectY = this.posY - 40;
                        if (this.game.npc.comboCount >= 4) {
                            this.game.npc.comboCount = 4;
                            this.game.npc.currentAnim = 19;
                            this.game.npc.setFrameIndex(0);
                            target = this.game.npc;
                            break;
                        }
                        return;
                    }
                    if (this.game.npc.currentAnim == 15) {
                        if (this.posX > 16) {
                            this.posX = this.posX - 32;
                        }
                        if (this.posX <= 16) {
                            this.posX = 16;
                        }
                        this.currentAnim = 34;
                        this.setFrameIndex(0);
                        this.game.npc.comboCount = this.game.npc.comboCount + 1;
                        this.game.npc.showEffect = true;
                        this.game.npc.effectX = this.posX + 60;
                        this.game.npc.effectY = this.posY - 40;
                        if (this.game.npc.comboCount >= 4) {
                            this.game.npc.comboCount = 4;
                            this.game.npc.currentAnim = 19;
                            this.game.npc.setFrameIndex(0);
                            target = this.game.npc;
                            break;
                        }
                        return;
                    }
                    this.game.npc.currentAnim = 35;
                    this.game.npc.setFrameIndex(0);
                    if (this.game.npc.posX < this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.npc.posX + 32;
                    }
                    if (this.game.npc.posX >= this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.screenWidth - 16;
                    }
                    this.comboCount = this.comboCount + 1;
                    this.showEffect = true;
                    this.effectX = this.posX - 20;
                    this.effectY = this.posY - 40;
                    if (this.comboCount >= 4) {
                        this.comboCount = 4;
                        this.respawning = true;
                        this.busy = false;
                        this.game.npc.active = false;
                        this.currentAnim = 18;
                        this.particles.reset();
                        this.setFrameIndex(0);
                        // Here the centring is left to the line after the switches.
                        target = this;
                        break;
                    }
                    return;
                // A 14 loses only to opponent anim 21, and then this fighter goes to anim 30
                // rather than 34.
                case 14:
                    if (this.game.npc.currentAnim == 21) {
                        if (this.posX > 16) {
                            this.posX = this.posX - 32;
                        }
                        if (this.posX <= 16) {
                            this.posX = 16;
                        }
                        this.currentAnim = 30;
                        this.setFrameIndex(0);
                        this.game.npc.comboCount = this.game.npc.comboCount + 1;
                        this.game.npc.showEffect = true;
                        this.game.npc.effectX = this.posX + 60;
                        this.game.npc.effectY = this.posY - 40;
                        if (this.game.npc.comboCount >= 4) {
                            this.game.npc.comboCount = 4;
                            this.game.npc.currentAnim = 19;
                            this.game.npc.setFrameIndex(0);
                            target = this.game.npc;
                            break;
                        }
                        return;
                    }
                    this.game.npc.currentAnim = 35;
                    this.game.npc.setFrameIndex(0);
                    if (this.game.npc.posX < this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.npc.posX + 32;
                    }
                    if (this.game.npc.posX >= this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.screenWidth - 16;
                    }
                    this.comboCount = this.comboCount + 1;
                    this.showEffect = true;
                    this.effectX = this.posX - 20;
                    this.effectY = this.posY - 40;
                    if (this.comboCount >= 4) {
                        this.comboCount = 4;
                        this.respawning = true;
                        this.busy = false;
                        this.game.npc.active = false;
                        this.currentAnim = 18;
                        this.particles.reset();
                        this.setFrameIndex(0);
                        target = this;
                        break;
                    }
                    return;
                // Anim 20 scores whatever the opponent is doing; an opponent in 13 or 15 reacts
                // with 31, any other with 35.
                case 20:
                    {
                        if (this.game.npc.posX < this.game.screenWidth - 16) {
                            this.game.npc.posX = this.game.npc.posX + 32;
                        }
                        if (this.game.npc.posX >= this.game.screenWidth - 16) {
                            this.game.npc.posX = this.game.screenWidth - 16;
                        }
                        if (this.game.npc.currentAnim != 13 && this.game.npc.currentAnim != 15) {
                            this.game.npc.currentAnim = 35;
                        } else {
                            this.game.npc.currentAnim = 31;
                        }
                        this.game.npc.setFrameIndex(0);
                        this.comboCount = this.comboCount + 1;
                        this.showEffect = true;
                        this.effectX = this.posX - 20;
                        this.effectY = this.posY - 40;
                        if (this.comboCount >= 4) {
                            this.comboCount = 4;
                            this.respawning = true;
                            this.busy = false;
                            this.game.npc.active = false;
                            this.currentAnim = 18;
                            this.particles.reset();
                            this.setFrameIndex(0);
                            target = this;
                            break;
                        }
                        return;
                    }
                default:
                    return;
            }
        } else if (attackHit) {
            // The roll passes only at 1 or 2: from a non-negative random that is two values in
            // ten, and a negative one fails. Anims 14 and 20 force 2, so they always pass.
            int roll = this.game.prop.nextPositiveRandom() % 10;
            if (this.currentAnim == 14 || this.currentAnim == 20) {
                roll = 2;
            }
            if (roll <= 0 || roll >= 3) {
                return;
            }
            this.busy = true;
            this.game.npc.entering = true;
            switch (this.currentAnim) {
                case 4:
                case 6:
                case 8:
                case 10:
                    // The opponent is hit out of anims 1, 3, 5, 7, 9 or 33 into 35 and this
                    // fighter scores. A fourth hit wins without returning, and the test below then
                    // fails because the opponent is now in 35.
                    if (this.game.npc.currentAnim == 1 || this.game.npc.currentAnim == 3 || this.game.npc.currentAnim == 5 || this.game.npc.currentAnim == 7 || this.game.npc.currentAnim == 9 || this.game.npc.currentAnim == 33) {
                        this.game.npc.currentAnim = 35;
                        this.game.npc.setFrameIndex(0);
                        if (this.game.npc.posX < this.game.screenWidth - 16) {
                            this.game.npc.posX = this.game.npc.posX + 32;
                        }
                        if (this.game.npc.posX >= this.game.screenWidth - 16) {
                            this.game.npc.posX = this.game.screenWidth - 16;
                        }
                        this.comboCount = this.comboCount + 1;
                        this.showEffect = true;
                        this.effectX = this.posX - 20;
                        this.effectY = this.posY - 40;
                        if (this.comboCount >= 4) {
                            this.comboCount = 4;
                            this.respawning = true;
                            this.busy = false;
                            this.game.npc.active = false;
                            this.currentAnim = 18;
                            this.particles.reset();
                            this.setFrameIndex(0);
                            this.posX = this.game.screenWidth / 2;
                        }
                    }
                    // Opponent anims 13 and 37 get reaction 31 with the same scoring; any other
                    // opponent anim leaves only busy and entering set.
                    if (this.game.npc.currentAnim != 13 && this.game.npc.currentAnim != 37) {
                        return;
                    }
                    this.game.npc.currentAnim = 31;
                    this.game.npc.setFrameIndex(0);
                    if (this.game.npc.posX < this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.npc.posX + 32;
                    }
                    if (this.game.npc.posX >= this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.screenWidth - 16;
                    }
                    this.comboCount = this.comboCount + 1;
                    this.showEffect = true;
                    this.effectX = this.posX - 20;
                    this.effectY = this.posY - 40;
                    if (this.comboCount >= 4) {
                        this.comboCount = 4;
                        this.respawning = true;
                        this.busy = false;
                        this.game.npc.active = false;
                        this.currentAnim = 18;
                        this.particles.reset();
                        this.setFrameIndex(0);
                        target = this;
                        break;
                    }
                    return;
                case 14:
                case 20:
                    // Anims 14 and 20 use the same two rules as the attacks above.
                    if (this.game.npc.currentAnim == 1 || this.game.npc.currentAnim == 3 || this.game.npc.currentAnim == 5 || this.game.npc.currentAnim == 7 || this.game.npc.currentAnim == 9 || this.game.npc.currentAnim == 33) {
                        this.game.npc.currentAnim = 35;
                        this.game.npc.setFrameIndex(0);
                        if (this.game.npc.posX < this.game.screenWidth - 16) {
                            this.game.npc.posX = this.game.npc.posX + 32;
                        }
                        if (this.game.npc.posX >= this.game.screenWidth - 16) {
                            this.game.npc.posX = this.game.screenWidth - 16;
                        }
                        this.comboCount = this.comboCount + 1;
                        this.showEffect = true;
                        this.effectX = this.posX - 20;
                        this.effectY = this.posY - 40;
                        if (this.comboCount >= 4) {
                            this.comboCount = 4;
                            this.respawning = true;
                            this.busy = false;
                            this.game.npc.active = false;
                            this.currentAnim = 18;
                            this.particles.reset();
                            this.setFrameIndex(0);
                            this.posX = this.game.screenWidth / 2;
                        }
                    }
                    if (this.game.npc.currentAnim != 13 && this.game.npc.currentAnim != 37) {
                        return;
                    }
                    this.game.npc.currentAnim = 31;
                    this.game.npc.setFrameIndex(0);
                    if (this.game.npc.posX < this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.npc.posX + 32;
                    }
                    if (this.game.npc.posX >= this.game.screenWidth - 16) {
                        this.game.npc.posX = this.game.screenWidth - 16;
                    }
                    this.comboCount = this.comboCount + 1;
                    this.showEffect = true;
                    this.effectX = this.posX - 20;
                    this.effectY = this.posY - 40;
                    if (this.comboCount >= 4) {
                        this.comboCount = 4;
                        this.respawning = true;
                        this.busy = false;
                        this.game.npc.active = false;
                        this.currentAnim = 18;
                        this.particles.reset();
                        this.setFrameIndex(0);
                        this.posX = this.game.screenWidth / 2;
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else {
            // Only the opponent connects.
            if (!opponentHit) {
                return;
            }
            // This roll passes on 1 to 9, nine values in ten, and anims 14 and 20 force 3, so they
            // always take the hit.
            int roll = this.game.prop.nextPositiveRandom() % 10;
            if (this.currentAnim == 14 || this.currentAnim == 20) {
                roll = 3;
            }
            if (roll <= 0 || roll >= 10) {
                return;
            }
            this.busy = true;
            this.game.npc.entering = true;
            // The opponent's anim picks the attack and this fighter's anim the reaction: from 0,
            // 2, 4, 6, 8 or 32 it is knocked 32 px back into 34, from 12 or 36 into 30, and from
            // anything else nothing more happens.
            switch (this.game.npc.currentAnim) {
                case 5:
                case 7:
                case 9:
                case 11:
                    if (this.currentAnim == 0 || this.currentAnim == 2 || this.currentAnim == 4 || this.currentAnim == 6 || this.currentAnim == 8 || this.currentAnim == 32) {
                        this.currentAnim = 34;
                        this.setFrameIndex(0);
                        if (this.posX > 16) {
                            this.posX = this.posX - 32;
                        }
                        if (this.posX <= 16) {
                            this.posX = 16;
                        }
                        this.game.npc.comboCount = this.game.npc.comboCount + 1;
                        this.game.npc.showEffect = true;
                        this.game.npc.effectX = this.posX + 60;
                        this.game.npc.effectY = this.posY - 40;
                        // A fourth opponent hit ends the round: this fighter is marked respawning
                        // and disabled, and the opponent plays anim 18 at the centre.
                        if (this.game.npc.comboCount >= 4) {
                            this.game.npc.comboCount = 4;
                            this.respawning = true;
                            this.busy = false;
                            this.enabled = false;
                            this.game.npc.currentAnim = 18;
                            this.game.npc.setFrameIndex(0);
                            this.game.npc.posX = this.game.screenWidth / 2;
                        }
                    }
                    if (this.currentAnim != 12 && this.currentAnim != 36) {
                        return;
                    }
                    this.currentAnim = 30;
                    this.setFrameIndex(0);
                    if (this.posX > 16) {
                        this.posX = this.posX - 32;
                    }
                    if (this.posX <= 16) {
                        this.posX = 16;
                    }
                    this.game.npc.comboCount = this.game.npc.comboCount + 1;
                    this.game.npc.showEffect = true;
                    this.game.npc.effectX = this.posX + 60;
                    this.game.npc.effectY = this.posY - 40;
                    if (this.game.npc.comboCount >= 4) {
                        this.game.npc.comboCount = 4;
                        // npcAnim carries the finishing animation to the lines after the switch,
                        // which also centre the opponent.
                        npcAnim = 19;
                        break;
                    }
                    return;
                // Opponent anims 15 and 21 score the same way, but the two finishing paths swap
                // which of 18 and 19 the opponent plays and which one marks this fighter
                // respawning and disabled.
                case 15:
                case 21:
                    if (this.currentAnim == 0 || this.currentAnim == 2 || this.currentAnim == 4 || this.currentAnim == 6 || this.currentAnim == 8 || this.currentAnim == 32) {
                        this.currentAnim = 34;
                        this.setFrameIndex(0);
                        if (this.posX > 16) {
                            this.posX = this.posX - 32;
                        }
                        if (this.posX <= 16) {
                            this.posX = 16;
                        }
                        this.game.npc.comboCount = this.game.npc.comboCount + 1;
                        this.game.npc.showEffect = true;
                        this.game.npc.effectX = this.posX + 60;
                        this.game.npc.effectY = this.posY - 40;
                        if (this.game.npc.comboCount >= 4) {
                            this.game.npc.comboCount = 4;
                            this.game.npc.currentAnim = 19;
                            this.game.npc.setFrameIndex(0);
                            this.game.npc.posX = this.game.screenWidth / 2;
                        }
                    }
                    if (this.currentAnim != 12 && this.currentAnim != 36) {
                        return;
                    }
                    this.currentAnim = 30;
                    this.setFrameIndex(0);
                    if (this.posX > 16) {
                        this.posX = this.posX - 32;
                    }
                    if (this.posX <= 16) {
                        this.posX = 16;
                    }
                    this.game.npc.comboCount = this.game.npc.comboCount + 1;
                    this.game.npc.showEffect = true;
                    this.game.npc.effectX = this.posX + 60;
                    this.game.npc.effectY = this.posY - 40;
                    if (this.game.npc.comboCount >= 4) {
                        this.game.npc.comboCount = 4;
                        this.respawning = true;
                        this.busy = false;
                        this.enabled = false;
                        npcAnim = 18;
                        break;
                    }
                    return;
                default:
                    return;
            }
            this.game.npc.currentAnim = npcAnim;
            this.game.npc.setFrameIndex(0);
            target = this.game.npc;
        }
        // Reached only through the breaks above, each taken when a count has just reached 4;
        // target is the side that reached it, and it is centred.
        target.posX = this.game.screenWidth / 2;
    }

    /**
     * Runs one tick. It advances the frame and handles the end of an animation, moves the hit
     * effect, ends the round if either count is 4, and handles the hit freeze. When no recovery,
     * round end, walk-back or wait holds, it checks the prop and the opponent and acts on at most
     * one input command; otherwise it runs whichever of those holds.
     */
    public final void update() {
        if (this.currentAnim == 18) {
            this.particles.update();
        }
        this.frameIndex++;
        if (this.frameIndex > this.frameData[this.currentAnim].length - 1) {
            // Kind 4's anim 20 scores one more hit for this fighter each time it plays through; on
            // the fourth it wins the round, and the respawning flag it sets is game.player's.
            if (this.kind == 4 && this.currentAnim == 20) {
                this.comboCount = this.comboCount + 1;
                if (this.comboCount >= 4) {
                    this.comboCount = 4;
                    this.game.player.respawning = true;
                    this.busy = false;
                    this.game.npc.active = false;
                    this.currentAnim = 18;
                    this.particles.reset();
                    this.setFrameIndex(0);
                    this.posX = this.game.screenWidth / 2;
                    this.charged = false;
                }
            } else if (this.currentAnim == 18) {
                // The win animation has finished. Control passes to the result screen, and both
                // counts reset to -1. One that anim 20 has just started above plays first.
                this.respawning = false;
                this.game.inResult = true;
                this.comboCount = -1;
                this.game.npc.comboCount = -1;
                this.game.charSelect.state = 1;
                // Opponent form 6 marks slot 6 used.
                if (this.game.npc.form == 6) {
                    this.game.charSelect.slotAvailable[6] = false;
                }
            }
            if (this.currentAnim == 18 && this.game.victory) {
                this.setFrameIndex(3);
            }
            // Restart frame: anim 0 loops from frame 2, anim 22 and the victory's anim 18 from
            // frame 3, and all others from 0.
            if (this.currentAnim == 0) {
                this.frameIndex = 2;
            } else if (this.currentAnim == 22 || this.currentAnim == 18 && this.game.victory) {
                this.frameIndex = 3;
            } else {
                this.frameIndex = 0;
            }
            // When a hit reaction ends, the fighter returns to previousAnim only if it was 14;
            // otherwise it goes idle. The setFrameIndex below picks the frame: 2 when previousAnim
            // was 0, else 0.
            if (this.currentAnim == 24 || this.currentAnim == 26 || this.currentAnim == 28) {
                if (this.previousAnim == 14) {
                    this.currentAnim = this.previousAnim;
                } else {
                    this.currentAnim = 0;
                    this.frameIndex = 2;
                }
                this.state = 0;
                if (this.previousAnim == 0) {
                    this.setFrameIndex(2);
                } else {
                    this.setFrameIndex(0);
                }
            }
            // This also catches a reaction that the block above has just sent back to 14, so that
            // case too ends idle at frame 2 in this update.
            if (this.currentAnim == 14 || this.currentAnim == 34 || this.state == 3) {
                this.state = 0;
                this.currentAnim = 0;
                this.setFrameIndex(2);
            }
            // The end of anim 20 also clears the cutscene flag set while it plays, and drops
            // pending input.
            if (this.currentAnim == 20 || this.state == 4) {
                this.state = 0;
                this.currentAnim = 0;
                this.setFrameIndex(2);
                this.game.cutscene = false;
                this.clearInput();
            }
            // Attacks 4, 6 and 8 end with a 16 px step back, so one that stepped 8 px forward ends
            // 8 px behind its start: 100 to 108, then 92.
            if (this.currentAnim == 4 || this.currentAnim == 6 || this.currentAnim == 8) {
                if (this.posX > 16) {
                    this.posX = this.posX - 16;
                }
                if (this.posX <= 16) {
                    this.posX = 16;
                }
                this.currentAnim = 0;
                this.setFrameIndex(2);
            }
        }
        // Each update of kind 4's anim 20, not only its end, holds the opponent at frame 0 of anim
        // 35 and pushes it 32 px right up to screenWidth - 16; with a width of 176, an opponent at
        // 100 reaches 132 and then 160.
        if (this.kind == 4 && this.currentAnim == 20) {
            this.game.cutscene = true;
            this.game.npc.currentAnim = 35;
            this.game.npc.setFrameIndex(0);
            if (this.game.npc.posX < this.game.screenWidth - 16) {
                this.game.npc.posX = this.game.npc.posX + 32;
            }
            if (this.game.npc.posX >= this.game.screenWidth - 16) {
                this.game.npc.posX = this.game.screenWidth - 16;
            }
        }
        // The effect rises 4 px per update and hides on the sixth, 24 px above where it was
        // placed.
        if (this.showEffect) {
            this.effectY = this.effectY - 4;
            this.effectTimer = this.effectTimer + 1;
            if (this.effectTimer > 5) {
                this.showEffect = false;
                this.effectTimer = 0;
            }
        }
        // A count of 4 set by resolveHit in the previous update is caught here, which restarts
        // anim 18 from frame 0 with fresh particles and resets both counts to -1.
        if (this.comboCount >= 4) {
            this.game.npc.comboCount = -1;
            this.comboCount = -1;
            this.respawning = true;
            this.busy = false;
            this.game.npc.active = false;
            this.currentAnim = 18;
            this.particles.reset();
            this.setFrameIndex(0);
            this.posX = this.game.screenWidth / 2;
        }
        // The opponent's fourth hit: entering ends, this fighter is marked respawning and
        // disabled, and the opponent plays anim 19 at the centre.
        if (this.game.npc.comboCount >= 4) {
            this.game.npc.comboCount = -1;
            this.comboCount = -1;
            this.respawning = true;
            this.game.npc.entering = false;
            this.enabled = false;
            this.game.npc.currentAnim = 19;
            this.game.npc.setFrameIndex(0);
            this.game.npc.posX = this.game.screenWidth / 2;
        }
        // The freeze returns before the block below, so the prop and opponent are not checked and
        // no input is read while it lasts.
        if (this.hit) {
            this.hitTimer = this.hitTimer + 1;
            if (this.hitTimer > 7) {
                this.hit = false;
                this.hitTimer = 0;
                this.state = 0;
                this.setFrameIndex(0);
            }
            this.clearInput();
            return;
        }
        // The else branch takes these cases in the order recovery, walk-back, round end, wait.
        if (!this.recovering && !this.respawning && !this.busy && this.waitTimer == -1) {
            // The prop's hit box affects this fighter only in these animations and only
            // while the prop is not finished.
            if ((this.currentAnim == 0 || this.currentAnim == 2 || this.currentAnim == 4 || this.currentAnim == 6 || this.currentAnim == 8 || this.currentAnim == 10 || this.currentAnim == 12 || this.currentAnim == 14 || this.currentAnim == 16 || this.currentAnim == 32 || this.currentAnim == 34 || this.currentAnim == 36 || this.currentAnim == 38) && !this.game.prop.finished) {
                this.checkPropHit();
            }
            // resolveHit runs before the input switch, so a move started below is first scored on
            // the next update.
            if (!this.inputLocked) {
                this.resolveHit();
            }
            // Only state 0 reads commands, at most one per update, in this order: left, right,
            // cheatOneEnabled, digit 3, cheatTwoEnabled, fire or 5, up or 2, down or 8. Except
            // left and right, which state 1 keeps reading, each flag is cleared when read, so it
            // acts once.
            switch (this.state) {
                case 0:
                    // Left and right turn 0 into 2 and 36 into 12; from any other anim the anim
                    // stays but restarts at frame 0, and state 1 then moves the fighter.
                    if (this.game.leftHeld) {
                        if (this.currentAnim == 0) {
                            this.currentAnim = 2;
                        }
                        if (this.currentAnim == 36) {
                            this.currentAnim = 12;
                        }
                        this.setFrameIndex(0);
                        this.state = 1;
                        return;
                    }
                    if (this.game.rightHeld) {
                        if (this.currentAnim == 0) {
                            this.currentAnim = 2;
                        }
                        if (this.currentAnim == 36) {
                            this.currentAnim = 12;
                        }
                        this.setFrameIndex(0);
                        this.state = 1;
                        return;
                    }
                    // Only from 0, 2, 4, 6 or 8 does this start anim 10 and the state 2 slide;
                    // elsewhere the flag is still cleared and the command lost.
                    if (this.game.cheatOneEnabled) {
                        this.game.cheatOneEnabled = false;
                        if (this.currentAnim != 0 && this.currentAnim != 2 && this.currentAnim != 4 && this.currentAnim != 6 && this.currentAnim != 8) {
                            break;
                        }
                        this.currentAnim = 10;
                        this.setFrameIndex(0);
                        this.state = 2;
                        return;
                    }
                    if (this.game.digitPressed[3]) {
                        this.game.digitPressed[3] = false;
                        // Digit 3 acts only after checkPropHit has set charged, and the charge is
                        // used up.
                        if (this.charged) {
                            this.charged = false;
                            this.currentAnim = 20;
                            this.setFrameIndex(0);
                            this.state = 4;
                            return;
                        }
                        break;
                    }
                    // Same rule for anim 32 and the state 5 slide back.
                    if (this.game.cheatTwoEnabled) {
                        this.game.cheatTwoEnabled = false;
                        if (this.currentAnim != 0 && this.currentAnim != 2 && this.currentAnim != 4 && this.currentAnim != 6 && this.currentAnim != 8) {
                            break;
                        }
                        this.currentAnim = 32;
                        this.setFrameIndex(0);
                        this.state = 5;
                        return;
                    }
                    // Fire or 5 is tested first, then up or 2, then down or 8; with none pending
                    // the update ends with no command.
                    if (!this.game.digitPressed[5] && !this.game.fireHeld) {
                        if (!this.game.digitPressed[2] && !this.game.upHeld) {
                            if (!this.game.digitPressed[8] && !this.game.downHeld) {
                                break;
                            }
                            this.game.downHeld = false;
                            this.game.digitPressed[8] = false;
                            if (this.currentAnim != 36) {
                                this.currentAnim = 8;
                                this.setFrameIndex(0);
                                // Steps 8 px toward the opponent only if the gap is more than 32
                                // px beforehand: at 100 against 140 it moves to 108, and from
                                // there a further attack does not step.
                                if (this.posX + 32 < this.game.npc.posX) {
                                    this.posX = this.posX + 8;
                                    return;
                                }
                            }
                            break;
                        }
                        this.game.upHeld = false;
                        this.game.digitPressed[2] = false;
                        if (this.currentAnim != 36) {
                            this.currentAnim = 4;
                            this.setFrameIndex(0);
                            if (this.posX + 32 < this.game.npc.posX) {
                                this.posX = this.posX + 8;
                                return;
                            }
                        }
                        break;
                    }
                    // Fire gives attack 6 with the same forward step, or anim 14 in state 3 when
                    // in 12 or 36.
                    this.game.fireHeld = false;
                    this.game.digitPressed[5] = false;
                    if (this.currentAnim != 12 && this.currentAnim != 36) {
                        if (this.posX + 32 < this.game.npc.posX) {
                            this.posX = this.posX + 8;
                        }
                        this.currentAnim = 6;
                        this.setFrameIndex(0);
                        return;
                    }
                    this.currentAnim = 14;
                    this.setFrameIndex(0);
                    this.state = 3;
                    return;
                case 1:
                    // Left moves 8 px per update while posX is above 16 and sets 16 once it is
                    // not.
                    if (this.game.leftHeld) {
                        if (this.posX > 16) {
                            this.posX = this.posX - 8;
                            return;
                        }
                        this.posX = 16;
                        return;
                    }
                    // Right moves only under the same gap rule as the attacks.
                    if (this.game.rightHeld) {
                        if (this.posX + 32 < this.game.npc.posX) {
                            this.posX = this.posX + 8;
                            return;
                        }
                        break;
                    }
                    // Both released: back to state 0, with 2 ending as 0 at frame 2 and 12 as 36.
                    this.state = 0;
                    this.setFrameIndex(0);
                    if (this.currentAnim == 2) {
                        this.currentAnim = 0;
                        this.setFrameIndex(2);
                    }
                    if (this.currentAnim == 12) {
                        this.currentAnim = 36;
                        return;
                    }
                    break;
                // Slides 16 px a step toward the opponent, stopping 32 px short of it; after 32
                // px, or on reaching that stop, it returns to idle. From 100 with the opponent at
                // 200 it goes to 116, then 132, and ends.
                case 2:
                    this.posX = this.posX + 16;
                    if (this.posX + 32 >= this.game.npc.posX) {
                        this.posX = this.game.npc.posX - 32;
                    }
                    this.stepCounter = this.stepCounter + 16;
                    if (this.stepCounter < 32 && this.posX != this.game.npc.posX - 32) {
                        break;
                    }
                    this.game.cheatOneEnabled = false;
                    this.stepCounter = 0;
                    this.state = 0;
                    this.currentAnim = 0;
                    this.setFrameIndex(2);
                    return;
                // State 4 waits for anim 20 to end.
                case 4:
                    return;
                // Slides back 16 px a step for 48 px, or less if it gets to the left limit first:
                // from 100 it goes 84, 68, 52 and ends.
                case 5:
                    {
                        if (this.posX > 16) {
                            this.posX = this.posX - 16;
                        } else {
                            this.posX = 16;
                        }
                        this.stepCounter = this.stepCounter + 16;
                        if (this.stepCounter < 48 && this.posX > 16) {
                            break;
                        }
                        this.game.cheatTwoEnabled = false;
                        this.stepCounter = 0;
                        this.state = 0;
                        this.currentAnim = 0;
                        this.setFrameIndex(2);
                        return;
                    }
            }
        } else {
            if (this.recovering) {
                this.recoverTimer = this.recoverTimer + 1;
                // Anim 22 is forced every update so nothing else replaces it during recovery.
                this.currentAnim = 22;
                if (this.recoverTimer > 10) {
                    this.recoverTimer = 0;
                    this.recovering = false;
                    this.currentAnim = 0;
                    this.setFrameIndex(2);
                }
                this.clearInput();
                return;
            }
            // The anim is forced to 0 without resetting the frame. From 40 the walk-back goes 32,
            // 24, 16, and busy clears on the next update.
            if (this.busy) {
                this.currentAnim = 0;
                if (this.posX > 16) {
                    this.posX = this.posX - 8;
                } else {
                    this.posX = 16;
                    this.busy = false;
                }
                this.clearInput();
                return;
            }
            if (this.respawning) {
                this.posX = this.game.screenWidth / 2;
                return;
            }
            if (this.waitTimer > 0) {
                this.waitTimer = this.waitTimer + 1;
                this.clearInput();
                if (this.waitTimer > 10) {
                    this.waitTimer = -1;
                }
            }
        }
    }

    // Reads a table stored as row count, column count and then the values row by row.
    private int[][] loadTable(String name) {
        // If reading fails before the size is known, the result stays this 1 by 1 table of 0; a
        // failure midway returns the table with the unread cells left 0.
        int[][] table = new int[1][1];
        // A missing resource gives a null stream, and the first readInt then throws and is caught
        // below.
        InputStream in = this.getClass().getResourceAsStream("/actionData/" + name);
        DataInputStream data = new DataInputStream(in);
        try {
            // Values are big-endian 4-byte ints, as DataInputStream reads them.
            int rows = data.readInt();
            int cols = data.readInt();
            table = new int[rows][cols];
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    table[r][c] = data.readInt();
                }
            }
            in.close();
            return table;
        } catch (Exception ex) {
            System.out.println("loadMapFail1!");
        }
        return table;
    }

    // Sizes the table from the matching index file, then fills it from the data file.
    private int[][][] loadFrameTable(String name, int cols) {
        // Index file: the entry count, then one row count per entry; the data file holds every
        // value in order. With an index of 2, 3, 1 and cols 4, entry 0 is 3 by 4, entry 1 is 1 by
        // 4, and the data file must hold 16 ints.
        int[][][] frames = {{new int[0]}};
        InputStream indexIn = this.getClass().getResourceAsStream("/actionData/index" + name);
        DataInputStream indexData = new DataInputStream(indexIn);
        try {
            frames = new int[indexData.readInt()][][];
            for (int fi = 0; fi < frames.length; fi++) {
                frames[fi] = new int[indexData.readInt()][cols];
            }
            indexIn.close();
        } catch (Exception ex) {
            // After an index failure, frames is either the one-entry default with one empty row or
            // a partly sized array whose later entries are null; the data loop then throws on a
            // null entry and is caught.
            System.out.println("loadIndexFaile2!");
        }
        InputStream in = this.getClass().getResourceAsStream("/actionData/" + name);
        DataInputStream data = new DataInputStream(in);
        try {
            for (int fi = 0; fi < frames.length; fi++) {
                for (int fj = 0; fj < frames[fi].length; fj++) {
                    for (int fk = 0; fk < frames[fi][fj].length; fk++) {
                        frames[fi][fj][fk] = data.readInt();
                    }
                }
            }
            in.close();
            return frames;
        } catch (Exception ex) {
            // A failure while reading values returns the table with the rest left 0.
            System.out.println("loadMapFail2!");
        }
        return frames;
    }
}
