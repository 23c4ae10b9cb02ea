/*
 * Drives a computer-controlled fighter: reset loads per-form sprite and box tables, update
 * advances one tick of animation, reactions and movement, and draw renders it with its effect and
 * lose overlays. Behaviour rests on two counters, currentAnim for the animation and actionState
 * for the movement in progress, and most animations fall back to anim 1 when their frames run out.
 * decideAction runs only after an animation finishes and sets want flags, which the actionState 0
 * switch turns into a move on a later tick. It writes straight into game, game.player and
 * game.charSelect, for instance to end a round or push the player back.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Fighter2 extends AnimatedSprite {

    private GameCanvas game;
    private Image sprite;
    /**
     * 0 waits for a want flag; 1 walks while wantLeft or wantRight holds; 2 and 5 move 16 pixels
     * per tick left and right; 3 and 4 have no per-tick work and return to 0 when anim 15 or 21
     * ends.
     */
    public int actionState;
    /**
     * Animation to return to when reaction 25, 27 or 29 runs out.
     */
    public int previousAnim;
    public boolean hitFlag;
    /**
     * Ticks since the last prop hit; while hitFlag is set, update stops after advancing frames
     * until this passes 7.
     */
    public int hitFrames;
    public boolean hasItem;
    /**
     * Index into imagePaths and suffix of every actionData table name, so it must be 0 to 6 before
     * reset runs.
     */
    public int form;
    public String[] imagePaths = {"/monkey.png", "/renzhe.png", "/pig.png", "/hfh.png", "/strong.png", "/qishi.png", "/sz.png"};
    /**
     * Per frame id: x1, y1, x2, y2 relative to posX and posY.
     */
    public int[][] collideBoxes;
    public int[][] attackBoxes;
    /**
     * Starts at -1 and counts completed anim-21 moves of form 4, so the fifth completion after
     * reset reaches 4 and ends the round with anim 19.
     */
    public int comboCount;
    public int rollFrames;
    public boolean hurt;
    private boolean wantDash;
    private boolean wantLeft;
    private boolean wantDodge;
    private boolean wantRight;
    private boolean wantGrab;
    private boolean wantKick;
    private boolean frameEnded;
    private boolean wantThrow;
    private boolean wantPunch;
    public boolean active;
    public boolean entering;
    public boolean showEffect;
    public int effectX;
    public int effectY;
    /**
     * -1 means no pause; a prop in anim 5 sets 1, and update counts it up to 11 before clearing
     * it, which is ten ticks.
     */
    public int waitTimer = -1;
    public int effectTimer;
    /**
     * Pixels covered by the current actionState 2 or 5 move.
     */
    public int moveDistance;

    public Fighter2(GameCanvas game) {
        this.game = game;
    }

    /**
     * Must run after form is set: it reloads the sheet and all five tables for that form, clears
     * hasItem and the timers, and places the fighter in anim 1 near the lower right.
     */
    public final void reset() {
        hasItem = false;
        sprite = AnimatedSprite.loadImage(imagePaths[form]);
        sheet = sprite;
        // modules rows are flat; frames rows have four ints and actions rows two, passed as
        // loadFrameTable's cols.
        setData(loadTable("modules" + form),
                 loadFrameTable("frames" + form, 4),
                 loadFrameTable("actions" + form, 2));
        collideBoxes = loadTable("collide" + form);
        attackBoxes = loadTable("attack" + form);
        currentAnim = 1;
        posX = game.screenWidth - 20;
        posY = game.screenHeight - 25;
        hitFlag = false;
        hitFrames = 0;
        rollFrames = 0;
        active = true;
        comboCount = -1;
        frameEnded = false;
        showEffect = false;
        waitTimer = -1;
    }

    public final void draw(Graphics g) {
        // Exceptions while drawing are printed and swallowed, so a bad table or missing image
        // skips the rest of this frame's overlays.
        try {
            super.draw(g);
            if (showEffect) {
                g.drawImage(game.fightImage, effectX, effectY, 0);
            }
            // Anim 19 is the one update uses to end a round; loseImage is centred 80 pixels from
            // the top while it plays.
            if (currentAnim == 19) {
                g.drawImage(game.loseImage, game.screenWidth / 2, 80, Graphics.HCENTER | Graphics.TOP);
            }
        } catch (Exception e) {
            System.out.println(e.toString() + "   renderNPC");
        }
    }

    /**
     * Box columns are corners, so they become left, top, width and height (right and bottom hold
     * the sizes), and edges that only touch count as a hit. Box {-10, -40, 10, 0} at (100, 200)
     * gives left 90, top 160, 20 wide and 40 tall.
     */
    private boolean collidesWith(int rx, int ry, int rw, int rh) {
        int left = posX + collideBoxes[getFrameId()][0];
        int top = posY + collideBoxes[getFrameId()][1];
        int right = collideBoxes[getFrameId()][2] - collideBoxes[getFrameId()][0];
        int bottom = collideBoxes[getFrameId()][3] - collideBoxes[getFrameId()][1];

        if (top + bottom < ry || top > ry + rh || left + right < rx || left > rx + rw) {
            return false;
        }
        return true;
    }

    /**
     * Tests game.prop's hit box against this fighter's collide box and applies a reaction chosen
     * by the prop's animation; any hit restarts the hitFlag pause, even when the reaction itself
     * is skipped because it is already playing.
     */
    private void checkPropHit() {
        // game.prop's box for its current frame, turned into x, y, width and height the same
        // way.
        if (collidesWith(game.prop.posX + game.prop.hitBoxes[game.prop.getFrameId()][0],
                         game.prop.posY + game.prop.hitBoxes[game.prop.getFrameId()][1],
                         game.prop.hitBoxes[game.prop.getFrameId()][2] - game.prop.hitBoxes[game.prop.getFrameId()][0],
                         game.prop.hitBoxes[game.prop.getFrameId()][3] - game.prop.hitBoxes[game.prop.getFrameId()][1])) {
            hitFlag = true;
            hitFrames = 0;

            switch (game.prop.currentAnim) {
                case 1:
                    // The != checks stop one hit from restarting the reaction every tick.
                    // previousAnim is saved so update can resume it when 25, 27 or 29 ends.
                    if (currentAnim != 27) {
                        previousAnim = currentAnim;
                        currentAnim = 27;
                        setFrameIndex(0);
                        // Each fresh 27 reaction counts toward game.player.comboCount; reaching 4
                        // stops this fighter and sends the player into anim 18 at screen centre.
                        game.player.comboCount++;
                        if (game.player.comboCount >= 4) {
                            game.player.comboCount = 4;
                            game.player.respawning = true;
                            entering = false;
                            active = false;
                            game.player.currentAnim = 18;
                            game.player.setFrameIndex(0);
                            game.player.posX = game.screenWidth / 2;
                            return;
                        }
                        return;
                    }
                    return;

                case 2:
                    if (currentAnim != 25) {
                        previousAnim = currentAnim;
                        currentAnim = 25;
                        setFrameIndex(0);
                        return;
                    }
                    return;

                case 3:
                case 4:
                    // Reaction 23 starts at frame 3; hurt is also cleared when the hitFlag pause
                    // set above ends.
                    rollFrames = 0;
                    hurt = true;
                    currentAnim = 23;
                    setFrameIndex(3);
                    return;

                case 5:
                    // Starts the ten-tick pause counted in update.
                    waitTimer = 1;
                    return;

                case 6:
                    if (currentAnim != 37) {
                        // 37 saves no previousAnim: it is a lasting state that decideAction and
                        // the walk and throw moves read.
                        currentAnim = 37;
                        setFrameIndex(0);
                        return;
                    }
                    return;

                case 7:
                    if (currentAnim != 29) {
                        previousAnim = currentAnim;
                        currentAnim = 29;
                        setFrameIndex(0);
                        // hasItem lets decideAction ask for the anim-21 move, and wantGrab is
                        // dropped without it.
                        hasItem = true;
                        return;
                    }
                    return;

                default:
                    return;
            }
        }
    }

    /**
     * Drops every pending intention; called when a move finishes or the fighter is stunned, so
     * stale flags cannot start a new move.
     */
    private void clearActions() {
        wantLeft = false;
        wantRight = false;
        wantGrab = false;
        wantDodge = false;
        wantKick = false;
        wantDash = false;
        wantThrow = false;
        wantPunch = false;
    }

    // picks the next move from the distance to the player and the player's current animation
    private void decideAction() {
        // The bands up to player + 44, up to + 60, and beyond are exclusive and posX is not
        // changed here, so one band runs per call. Flags are not cleared first, so several can be
        // pending at once.
        if (posX <= game.player.posX + 44) {
            wantLeft = false;
            // At close range three of the four outcomes switch straight to anim 5, 7 or 9 without
            // going through actionState; the fourth asks for the rightward state-5 move.
            switch (game.nextPositiveRandom() % 4) {
                case 0:
                    currentAnim = 5;
                    setFrameIndex(0);
                    break;
                case 1:
                    currentAnim = 7;
                    setFrameIndex(0);
                    break;
                case 2:
                    currentAnim = 9;
                    setFrameIndex(0);
                    break;
                case 3:
                    wantDash = true;
                    break;
                default:
                    return;
            }
        }

        if (posX > game.player.posX + 44 && posX <= game.player.posX + 60) {
            // Only form 4 uses hasItem and anim 37 in this band; other forms pick wantDash one
            // time in five and otherwise walk left.
            if (form != 4) {
                if (game.nextPositiveRandom() % 5 == 0) {
                    wantDash = true;
                } else {
                    wantLeft = true;
                }
            } else {
                int r = game.nextPositiveRandom();
                if (hasItem) {
                    wantGrab = true;
                } else if (currentAnim == 37) {
                    wantThrow = true;
                } else {
                    if (r % 2 == 0) {
                        wantDash = true;
                    }
                    if (r % 2 == 1) {
                        wantLeft = true;
                    }
                }
            }
        }

        if (posX > game.player.posX + 60) {
            if (hasItem) {
                wantGrab = true;
            } else if (currentAnim == 37) {
                wantThrow = true;
            } else {
                int r;

                // Each block reads the player's animation afresh, so at most one of 10, 0, 2 or
                // 12, and 14 applies per call.
                if (game.player.currentAnim == 10) {
                    r = game.nextPositiveRandom();
                    if (r % 4 == 0) {
                        wantDodge = true;
                    }
                    if (r % 4 == 1) {
                        wantDash = true;
                    }
                    if (r % 4 == 2) {
                        wantLeft = true;
                    }
                    if (r % 4 == 3) {
                        wantRight = true;
                    }
                }

                if (game.player.currentAnim == 0) {
                    r = game.nextPositiveRandom();
                    if (r % 2 == 0) {
                        wantLeft = true;
                    }
                    if (r % 2 == 1) {
                        wantDash = true;
                    }
                }

                if (game.player.currentAnim == 2 || game.player.currentAnim == 12) {
                    r = game.nextPositiveRandom();
                    if (r % 2 == 0) {
                        wantLeft = true;
                    } else {
                        wantDash = true;
                    }
                }

                if (game.player.currentAnim == 14) {
                    r = game.nextPositiveRandom();
                    if (r % 3 == 0) {
                        if (hasItem) {
                            wantGrab = true;
                        } else {
                            wantDodge = true;
                        }
                    }
                    if (r % 3 == 1) {
                        if (currentAnim == 37) {
                            wantThrow = true;
                        } else {
                            wantDodge = true;
                        }
                    }
                    if (r % 3 == 2) {
                        wantDodge = true;
                    }
                }
            }

            // Runs even after hasItem or anim 37 already chose a flag; a third of outcomes add
            // nothing.
            if (game.player.currentAnim == 32) {
                int r = game.nextPositiveRandom();
                if (r % 3 == 0) {
                    wantDash = true;
                }
                if (r % 3 == 1) {
                    wantLeft = true;
                }
            }
        }
    }

    public final void update() {
        // Once lose anim 19 is in its last two frames, the round result is raised and charSelect
        // goes back to state 1 to draw the next opponent. This repeats on each such tick, setting
        // the same values again.
        if (currentAnim == 19 && frameIndex > frameData[currentAnim].length - 3) {
            game.confirmRestart = true;
            game.player.respawning = false;
            game.inResult = true;
            comboCount = -1;
            comboCount = -1;
            game.charSelect.state = 1;
        }

        try {
            frameIndex++;
            // Running past frameData's row for currentAnim marks the animation as ended.
            if (frameIndex > frameData[currentAnim].length - 1) {
                if (form == 4 && currentAnim == 21) {
                    comboCount++;
                    if (comboCount >= 4) {
                        comboCount = 4;
                        game.player.respawning = true;
                        entering = false;
                        game.player.showEffect = false;
                        currentAnim = 19;
                        setFrameIndex(0);
                        posX = game.screenWidth / 2;
                        hasItem = false;
                    }
                }

                // Consumed further down once no early return intervenes, possibly on a later tick.
                frameEnded = true;

                // Anim 1 loops from frame 2, not 0.
                if (currentAnim == 1) {
                    frameIndex = 2;
                } else {
                    frameIndex = 0;
                }

                // These checks run in order on the same tick: a reaction that interrupted anim 5,
                // 7 or 9 returns to it here, and the check below ends it at once, so the fighter
                // lands in anim 1 instead of replaying the attack.
                if (currentAnim == 25 || currentAnim == 27 || currentAnim == 29) {
                    currentAnim = previousAnim;
                    actionState = 0;

                    if (previousAnim == 0) {
                        setFrameIndex(3);
                    } else {
                        setFrameIndex(0);
                    }

                    clearActions();
                }

                if (currentAnim == 15) {
                    actionState = 0;
                    currentAnim = 1;
                    setFrameIndex(2);
                    clearActions();
                }

                // actionState 4 also ends here whatever the animation, and bossSpecialActive is
                // cleared, releasing the push.
                if (currentAnim == 21 || actionState == 4) {
                    actionState = 0;
                    currentAnim = 1;
                    setFrameIndex(2);
                    clearActions();
                    game.bossSpecialActive = false;
                }

                if (currentAnim == 5 || currentAnim == 7 || currentAnim == 9) {
                    currentAnim = 1;
                    setFrameIndex(2);
                    clearActions();
                }

                if (currentAnim == 31 || currentAnim == 35 || currentAnim == 39) {
                    actionState = 0;
                    currentAnim = 1;
                    setFrameIndex(2);
                    clearActions();
                }
            }

            if (showEffect) {
                effectY -= 4;
                effectTimer++;
                if (effectTimer > 5) {
                    showEffect = false;
                    effectTimer = 0;
                }
            }

            // After this fighter's count reaches 4, both counters go back to -1 so the next round
            // starts fresh; the anim-19 setup repeats the one above.
            if (comboCount >= 4) {
                comboCount = -1;
                game.player.comboCount = -1;
                game.player.respawning = true;
                entering = false;
                game.player.showEffect = false;
                currentAnim = 19;
                setFrameIndex(0);
                posX = game.screenWidth / 2;
                hasItem = false;
            }

            // the boss's special move pushes the player back
            if (form == 4 && currentAnim == 21) {
                game.bossSpecialActive = true;
                game.player.currentAnim = 34;
                game.player.setFrameIndex(0);

                // Moves the player 16 pixels per tick and never below 16: from 40 it goes to 24,
                // then 8, clamped to 16. Player anim 34 is restarted every tick while this lasts.
                if (game.player.posX > 16) {
                    game.player.posX -= 16;
                }
                if (game.player.posX <= 16) {
                    game.player.posX = 16;
                }
            }

            // For eight ticks after a hit, update does nothing more, so no AI, movement or prop
            // checks run; frames still advance above.
            if (hitFlag) {
                hitFrames++;
                if (hitFrames > 7) {
                    hitFlag = false;
                    hitFrames = 0;
                    hurt = false;
                    actionState = 0;
                    setFrameIndex(0);

                    // Anim 37 survives the stun; anything else returns to anim 1 at frame 2.
                    if (currentAnim != 37) {
                        currentAnim = 1;
                        setFrameIndex(2);
                        return;
                    }
                }
                return;
            }

            // hurt wins over entering, which wins over the pause; each returns before the AI runs.
            if (hurt || entering || waitTimer != -1) {
                if (hurt) {
                    currentAnim = 23;
                    rollFrames++;
                    // Anim 23 is held for eleven ticks, then the fighter returns to anim 1.
                    if (rollFrames > 10) {
                        rollFrames = 0;
                        hurt = false;
                        currentAnim = 1;
                        setFrameIndex(2);
                    }
                    clearActions();
                    return;
                }

                if (entering) {
                    currentAnim = 1;
                    // Slides in 8 pixels per tick until it stops 16 pixels from the right edge.
                    posX += 8;
                    if (posX >= game.screenWidth - 16) {
                        posX = game.screenWidth - 16;
                        entering = false;
                        clearActions();
                    }
                    return;
                }

                // Reached only while waitTimer is set, so the pause does not count down while
                // the player respawns.
                if (game.player.respawning) {
                    posX = game.screenWidth / 2;
                    return;
                }

                if (waitTimer > 0) {
                    waitTimer++;
                    clearActions();
                    if (waitTimer > 10) {
                        waitTimer = -1;
                    }
                }
                return;
            }

            if (frameEnded) {
                decideAction();
                frameEnded = false;
            }

            // Only these animations can be hit, and only while game.prop is not finished, as
            // for the player, so a prop this fighter catches acts on it.
            if ((currentAnim == 1 || currentAnim == 3 || currentAnim == 5 || currentAnim == 7 ||
                 currentAnim == 9 || currentAnim == 11 || currentAnim == 13 || currentAnim == 15 ||
                 currentAnim == 17 || currentAnim == 33 || currentAnim == 35 || currentAnim == 37 ||
                 currentAnim == 39) && !game.prop.finished) {
                checkPropHit();
            }

            // In state 0 the first pending flag in the order left, right, dodge, grab, dash,
            // throw, punch, kick wins. Left and right are not cleared here, so they keep the walk
            // in state 1 going.
            switch (actionState) {
                case 0:
                    if (wantLeft) {
                        if (currentAnim == 1) {
                            // From anim 1 walking uses anim 3 and from 37 anim 13; any other
                            // animation keeps playing while the fighter walks.
                            currentAnim = 3;
                        }
                        if (currentAnim == 37) {
                            currentAnim = 13;
                        }
                        setFrameIndex(0);
                        actionState = 1;
                        return;
                    }

                    if (wantRight) {
                        if (currentAnim == 1) {
                            currentAnim = 3;
                        }
                        if (currentAnim == 37) {
                            currentAnim = 13;
                        }
                        setFrameIndex(0);
                        actionState = 1;
                        return;
                    }

                    if (wantDodge) {
                        wantDodge = false;
                        // Only from anim 1, 3, 5, 7 or 9; otherwise the flag is dropped.
                        if (currentAnim == 1 || currentAnim == 3 || currentAnim == 5 ||
                            currentAnim == 7 || currentAnim == 9) {
                            currentAnim = 11;
                            setFrameIndex(0);
                            actionState = 2;
                            moveDistance = 0;
                        }
                        return;
                    }

                    if (wantGrab) {
                        wantGrab = false;
                        if (hasItem) {
                            hasItem = false;
                            currentAnim = 21;
                            setFrameIndex(0);
                            actionState = 4;
                        }
                        return;
                    }

                    if (wantDash) {
                        wantDash = false;
                        if (currentAnim == 1 || currentAnim == 3 || currentAnim == 5 ||
                            currentAnim == 7 || currentAnim == 9) {
                            currentAnim = 33;
                            setFrameIndex(0);
                            actionState = 5;
                            moveDistance = 0;
                        }
                        return;
                    }

                    if (wantThrow) {
                        wantThrow = false;
                        // From 13 or 37 this starts anim 15 under actionState 3; otherwise it
                        // falls back to anim 7.
                        if (currentAnim == 13 || currentAnim == 37) {
                            currentAnim = 15;
                            setFrameIndex(0);
                            actionState = 3;
                        } else if (currentAnim != 7) {
                            currentAnim = 7;
                            setFrameIndex(0);
                        }
                        return;
                    }

                    if (wantPunch) {
                        wantPunch = false;
                        if (currentAnim != 5) {
                            currentAnim = 5;
                            setFrameIndex(0);
                        }
                        return;
                    }

                    if (wantKick) {
                        wantKick = false;
                        if (currentAnim != 9) {
                            currentAnim = 9;
                            setFrameIndex(0);
                        }
                        return;
                    }
                    return;

                case 1:
                    // wantLeft stays set until clearActions or decideAction's close band clears
                    // it, so the walk continues across animation loops and stops 44 pixels right
                    // of the player.
                    if (wantLeft) {
                        posX -= 8;
                        if (posX <= game.player.posX + 44) {
                            posX = game.player.posX + 44;
                        }
                        return;
                    } else if (wantRight) {
                        posX += 8;
                        if (posX > game.screenWidth - 16) {
                            posX = game.screenWidth - 16;
                        }
                        return;
                    } else {
                        actionState = 0;
                        setFrameIndex(0);

                        // With no direction left, walking anims 3 and 13 return to 1 and 37.
                        if (currentAnim == 3) {
                            currentAnim = 1;
                            setFrameIndex(2);
                        }
                        if (currentAnim == 13) {
                            currentAnim = 37;
                        }
                        return;
                    }

                case 2:
                    // Moves left 16 per tick but not past player + 32, ending after two ticks or
                    // at that limit: with the player at 100, from 200 it goes 184, 168; from 140
                    // it goes to 132 and stops.
                    posX -= 16;
                    if (posX <= game.player.posX + 32) {
                        posX = game.player.posX + 32;
                    }
                    moveDistance += 16;
                    if (moveDistance >= 32 || posX == game.player.posX + 32) {
                        wantDodge = false;
                        moveDistance = 0;
                        actionState = 0;
                        currentAnim = 1;
                        setFrameIndex(2);
                    }
                    return;

                // The anim-21 move has no per-tick motion; it ends in the animation-end checks.
                case 4:
                    return;

                case 5:
                    // Moves right 16 per tick, capped 16 from the right edge, ending after three
                    // ticks or at the cap; on a 240-wide screen, from 200 it goes 216, then 224
                    // and stops.
                    if (posX < game.screenWidth - 16) {
                        posX += 16;
                    }
                    if (posX >= game.screenWidth - 16) {
                        posX = game.screenWidth - 16;
                    }
                    moveDistance += 16;
                    if (moveDistance >= 48 || posX >= game.screenWidth - 16) {
                        wantDash = false;
                        moveDistance = 0;
                        actionState = 0;
                        currentAnim = 1;
                        setFrameIndex(2);
                    }
                    return;
            }

        } catch (Exception e) {
            System.out.println(e.toString() + "     logic");
        }
    }

    /**
     * Reads /actionData/<name> as two big-endian ints, rows and columns, then the cells row by
     * row. A missing resource or short file lands in the catch, which returns the 1 by 1 zero
     * table or a partly filled one.
     */
    private int[][] loadTable(String filename) {
        int[][] table = new int[1][1];
        InputStream is = getClass().getResourceAsStream("/actionData/" + filename);
        DataInputStream dis = new DataInputStream(is);

        try {
            int rows = dis.readInt();
            int cols = dis.readInt();
            table = new int[rows][cols];

            for (int i = 0; i < rows; ++i) {
                for (int j = 0; j < cols; ++j) {
                    table[i][j] = dis.readInt();
                }
            }
            is.close();
            return table;
        } catch (Exception e) {
            System.out.println("loadMapFail1!");
            return table;
        }
    }

    /**
     * Takes the shape from the index file (entry count, then a row count per entry, each row cols
     * ints wide) and then fills every cell from the data file in the same order. If the index read
     * fails, the one-entry, one-empty-row default is kept; a failure in the data pass returns what
     * was filled.
     */
    private int[][][] loadFrameTable(String filename, int cols) {
        int[][][] table = new int[][][]{{new int[0]}};
        InputStream is = getClass().getResourceAsStream("/actionData/index" + filename);
        DataInputStream dis = new DataInputStream(is);

        try {
            int rows = dis.readInt();
            table = new int[rows][][];

            for (int i = 0; i < table.length; ++i) {
                int subRows = dis.readInt();
                table[i] = new int[subRows][cols];
            }
            is.close();
        } catch (Exception e) {
            System.out.println("loadIndexFaile2!");
        }

        is = getClass().getResourceAsStream("/actionData/" + filename);
        dis = new DataInputStream(is);

        try {
            for (int i = 0; i < table.length; ++i) {
                for (int j = 0; j < table[i].length; ++j) {
                    for (int k = 0; k < table[i][j].length; ++k) {
                        table[i][j][k] = dis.readInt();
                    }
                }
            }
            is.close();
            return table;
        } catch (Exception e) {
            System.out.println("loadMapFail2!");
            return table;
        }
    }
}
