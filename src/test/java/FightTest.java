/*
 * Plays whole games through Phone, holding keys and polling GameCanvas fields and screen pixels
 * until the game loop reaches each expected state. Tests start with or without a save record and
 * reach the pick screen through newGame or continue. They often park the crow and prop with
 * clearTheSky or set npc.active false. Fields are written while the pick screen holds the fight
 * still, and key 1 then starts the fight with them. holdFor, attackUntil and loseRound bundle key
 * sequences that several tests repeat.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** Pick, intro, fight controls, opponent, props, points, quit and save, continue, victory. */
public class FightTest extends GameTestBase {

    @Test
    public void pickTakesAFreeSlotAndTheRollStopsOnAFreeOpponent() throws Exception {
        start(null);
        phone.newGame();
        final CharacterSelect pick = game.charSelect;
        // The pick begins in state 0; a pick moves state off 0, and the opponent roll has stopped
        // once state reaches 2.
        assertEquals(0, pick.state);
        // From slot 0, LEFT wraps to slot 4 and key 6 (54) wraps from 4 back to 0, so the
        // selection runs round both ends.
        phone.press(Phone.LEFT, "slot 4", () -> pick.selected == 4);
        phone.press(54, "slot 0", () -> pick.selected == 0);
        phone.press(Phone.RIGHT, "slot 1", () -> pick.selected == 1);
        pick.slotAvailable[1] = false;
        game.keyPressed(Phone.FIRE);
        phone.pickFrames(2);
        game.keyReleased(Phone.FIRE);
        assertEquals("a taken slot is refused", 0, pick.state);
        phone.press(Phone.RIGHT, "slot 2", () -> pick.selected == 2);
        phone.press(53, "slot 2 taken", () -> pick.state != 0);
        assertEquals(2, game.player.kind);
        assertFalse(pick.slotAvailable[2]);
        Phone.waitFor("the roll to stop", () -> pick.state == 2);
        // The roll lands only on a free slot among 0 to 4. With 1 and 2 taken that leaves 0, 3 or
        // 4, and the slot it lands on is marked taken too.
        int opponent = game.npc.form;
        assertTrue("opponent " + opponent, opponent == 0 || opponent == 3 || opponent == 4);
        assertFalse(pick.slotAvailable[opponent]);
        Phone.waitFor("the flag, then the first fight's intro", () -> game.inIntro);
    }

    @Test
    public void introScrollsBeforeTheFirstFightUntilRightSoftSkipsIt() throws Exception {
        start(null);
        phone.newGame();
        assertEquals("the top bar waits off-screen", -56, game.hud.backOffset);
        phone.press(Phone.FIRE, "a pick", () -> game.charSelect.state != 0);
        Phone.waitFor("the intro to scroll up", () -> game.inIntro && game.introScroll.scrollY > 0
                && game.introScroll.scrollY < game.screenHeight - 60);
        assertFalse(game.inBattle);
        phone.press(Phone.RIGHT_SOFT, "the fight", () -> game.inBattle);
        assertFalse(game.inIntro);
        Phone.waitFor("the top bar to slide in", () -> game.hud.backOffset == 0);
        final Fighter player = game.player;
        final Fighter2 npc = game.npc;
        // Each fighter's image is one colour, so the pixel 20 px above its posY must match the
        // image listed for its kind or form.
        Phone.waitFor("both fighters drawn from their tables",
                () -> Phone.pixel(player.posX, player.posY - 20) == Phone.colourOf(player.imagePaths[player.kind])
                        && Phone.pixel(npc.posX, npc.posY - 20) == Phone.colourOf(npc.imagePaths[npc.form]));
    }

    @Test
    public void fightKeysWalkAttackDashBackstepAndSpecial() throws Exception {
        start(null);
        phone.newGame();
        phone.clearTheSky();
        final Fighter player = game.player;
        game.npc.active = false;
        game.npc.posX = 100;
        phone.skipToFight();
        // The left wall stops the player at x 16, and key 4 (52) held for two more frames leaves
        // it there.
        phone.press(Phone.LEFT, "the left wall", () -> player.posX == 16);
        holdFor(52, 2);
        assertEquals(16, player.posX);
        // RIGHT is held until the gap is 32 px or less; key 6 for two more frames then ends at x
        // 72, 28 px short of the opponent's x 100.
        phone.press(Phone.RIGHT, "32 px from the opponent", () -> game.npc.posX - player.posX <= 32);
        holdFor(54, 2);
        assertEquals(72, player.posX);

        game.npc.posX = 220;
        // Keys 2, 5 and 8 start animations 4, 6 and 8, and each must return to 0 before the next
        // key.
        for (final int[] attack : new int[][]{{50, 4}, {53, 6}, {56, 8}}) {
            phone.press(attack[0], "attack " + attack[1], () -> player.currentAnim == attack[1]);
            Phone.waitFor("the attack to end", () -> player.currentAnim == 0);
        }
        // Key 0 clears the typed keys, so that 6 6 and 4 4 are read as pairs.
        for (final int[] pair : new int[][]{{54, 10}, {52, 32}}) {
            phone.tap(48);
            phone.tap(pair[0]);
            phone.tap(pair[0]);
            // Two taps of key 6 start anim 10 and two taps of key 4 start anim 32; each must end
            // before the next pair is typed.
            Phone.waitFor("anim " + pair[1], () -> player.currentAnim == pair[1]);
            Phone.waitFor("its end", () -> player.currentAnim == 0);
        }

        // A type 7 prop caught by the player sets charged. Key 3 (51) then starts anim 20 only
        // after the catch animation and hit have ended, and it clears charged.
        phone.drop(7, player);
        Phone.waitFor("a skull to charge the special", () -> player.charged);
        Phone.waitFor("the catch and its stun to end", () -> player.currentAnim == 0 && !player.hit);
        phone.press(51, "the special", () -> player.currentAnim == 20);
        assertFalse(player.charged);
    }

    @Test
    public void opponentAttacksOrDashesBackNearAndForm4SpendsItsItem() throws Exception {
        start(null);
        phone.newGame();
        phone.clearTheSky();
        // At 40 px the opponent should start one of anims 5, 7, 9 and 33 on its own.
        game.npc.posX = game.player.posX + 40;
        phone.skipToFight();
        Phone.waitFor("an attack or a dash back",
                () -> Arrays.asList(5, 7, 9, 33).contains(game.npc.currentAnim));

        // toPickScreen freezes the fight, so both fighters can be reset, the opponent as form 4
        // holding its item 50 px ahead, before key 1 runs it again.
        phone.toPickScreen();
        game.player.init();
        game.npc.form = 4;
        game.npc.reset();
        game.npc.entering = false;
        game.npc.hasItem = true;
        game.npc.posX = game.player.posX + 50;
        phone.skipToFight();
        // Form 4 spends its item on anim 21, which puts the player in anim 34 with
        // bossSpecialActive set.
        Phone.waitFor("form 4's special", () -> game.npc.currentAnim == 21);
        assertFalse(game.npc.hasItem);
        Phone.waitFor("the player pushed back", () -> game.player.currentAnim == 34 && game.bossSpecialActive);
    }

    @Test
    public void crowDropsPropsAndACaughtOneActsOnItsCatcher() throws Exception {
        start(null);
        phone.newGame();
        game.npc.active = false;
        phone.skipToFight();
        final PropSprite prop = game.prop;
        // A prop that is neither finished nor active is still falling; posY under 60 and an x
        // within 8 px of the bird show it has just left the crow.
        Phone.waitFor("a prop dropped on screen by the passing crow", () -> !prop.finished && !prop.active
                && prop.posY < 60 && prop.posX < game.screenWidth && Math.abs(prop.posX - game.bird.posX) <= 8);
        phone.drop(0, game.player);
        Phone.waitFor("the player to catch it", () -> prop.active && prop.side == 0);
        Phone.waitFor("the prop to act on the player", () -> game.player.currentAnim == 26);
        // comboCount holds points minus one, so 0 means the player's catch gave the opponent one
        // point.
        assertEquals(0, game.npc.comboCount);
    }

    @Test
    public void landedPointsLightTheTopBarAndTheFifthWinsTheRound() throws Exception {
        start(null);
        phone.newGame();
        phone.clearTheSky();
        game.npc.active = false;
        phone.skipToFight();
        attackUntil(() -> game.player.comboCount == 0);
        Phone.waitFor("the first point lit", () -> Phone.pixel(30, 18) == Phone.colourOf("/fightPointFront.png"));
        // Attacks go on until anim 18, the win animation of the fifth point, after which the pick
        // screen rolls the next opponent.
        attackUntil(() -> game.player.currentAnim == 18);
        Phone.waitFor("the pick screen to roll", () -> game.inResult && game.charSelect.state == 1);
        Phone.waitFor("the next opponent", () -> game.charSelect.state == 2);
    }

    @Test
    public void kind4sSpecialThatScoresTheFifthPointPlaysTheWinAnimationFirst() throws Exception {
        start(null);
        phone.newGame();
        phone.press(Phone.LEFT, "slot 4", () -> game.charSelect.selected == 4);
        phone.press(Phone.FIRE, "slot 4 taken", () -> game.charSelect.state != 0);
        Phone.waitFor("the intro", () -> game.inIntro);
        phone.clearTheSky();
        final Fighter player = game.player;
        // comboCount 3 is four points, and charged allows the special at once, so the special
        // itself scores the fifth point.
        player.comboCount = 3;
        player.charged = true;
        phone.press(Phone.RIGHT_SOFT, "the fight", () -> game.inBattle);
        phone.press(51, "the special", () -> player.currentAnim == 20);
        // anim 18 must show while inResult is still false: the win animation plays before the pick
        // screen.
        Phone.waitFor("the win animation", () -> player.currentAnim == 18 && !game.inResult);
        phone.frames(2);
        for (int[] particle : player.particles.particles) {
            assertTrue("a particle falls from y " + particle[1], particle[1] > -10);
        }
        Phone.waitFor("the pick screen to roll", () -> game.inResult && game.charSelect.state == 1);
    }

    @Test
    public void theOpponentsFifthPointAsksToRestartOrGoToTheMenu() throws Exception {
        start(null);
        phone.newGame();
        loseRound();
        // LEFT_SOFT restarts: the prompt closes and a new game's pick screen opens in state 0,
        // with the opponent's points reset to -1.
        phone.press(Phone.LEFT_SOFT, "a restart", () -> !game.confirmRestart);
        Phone.waitFor("the pick screen of a new game", () -> game.inResult && game.charSelect.state == 0);
        phone.pickFrames(1);
        assertEquals(-1, game.npc.comboCount);
        loseRound();
        phone.press(Phone.RIGHT_SOFT, "the menu", () -> game.inMenu);
        assertFalse(game.inBattle);
    }

    @Test
    public void quitAsksThenSavesTheUsedSlotsAndKind() throws Exception {
        start(null);
        phone.newGame();
        final CharacterSelect pick = game.charSelect;
        phone.press(Phone.RIGHT, "slot 1", () -> pick.selected == 1);
        phone.press(Phone.RIGHT, "slot 2", () -> pick.selected == 2);
        phone.press(Phone.FIRE, "slot 2 taken", () -> pick.state != 0);
        Phone.waitFor("the intro", () -> game.inIntro);
        phone.press(Phone.RIGHT_SOFT, "the fight", () -> game.inBattle);
        // LEFT_SOFT in a fight opens the quit prompt and stops the battle; RIGHT_SOFT resumes it,
        // and LEFT_SOFT on the prompt confirms the quit.
        phone.press(Phone.LEFT_SOFT, "the quit prompt", () -> game.quitConfirm);
        assertFalse(game.inBattle);
        phone.press(Phone.RIGHT_SOFT, "the fight again", () -> game.inBattle && !game.quitConfirm);
        phone.press(Phone.LEFT_SOFT, "the quit prompt", () -> game.quitConfirm);
        phone.press(Phone.LEFT_SOFT, "the menu", () -> game.inMenu);
        Phone.waitFor("record 1 of MyGame", () -> Phone.savedRecord() != null);
        assertArrayEquals(new byte[]{0, 0, 1, 0, 0, 0, 0, 2}, Phone.savedRecord());
    }

    @Test
    public void continueRestoresTheSavedSlotsAndKind() throws Exception {
        // A record already in store MyGame makes the menu open on continue, and FIRE there goes
        // straight into a battle whose pick screen is rolling.
        start(new byte[]{1, 0, 1, 0, 0, 0, 0, 2});
        Phone.waitFor("continue", () -> game.menuState == 1);
        phone.press(Phone.FIRE, "the saved game", () -> game.inBattle);
        // The restored game must give kind 2, rule out slots 0 and 2 and the rolled opponent, and
        // leave slots 5 and 6 free.
        assertEquals(2, game.player.kind);
        assertTrue("the pick screen rolls at once", game.inResult && game.charSelect.state != 0);
        Phone.waitFor("the roll to stop", () -> game.charSelect.state == 2);
        int opponent = game.npc.form;
        assertTrue("opponent " + opponent, opponent == 1 || opponent == 3 || opponent == 4);
        boolean[] slots = game.charSelect.slotAvailable;
        assertFalse(slots[0] || slots[2] || slots[opponent]);
        assertTrue(slots[5] && slots[6]);
    }

    @Test
    public void allSevenSlotsUsedShowTheVictoryScreenThenTheMenu() throws Exception {
        start(new byte[]{1, 1, 1, 1, 1, 1, 0, 3});
        Phone.waitFor("continue", () -> game.menuState == 1);
        phone.press(Phone.FIRE, "the saved game", () -> game.inBattle);
        Phone.waitFor("the intro before the last fight", () -> game.inIntro);
        assertEquals(6, game.npc.form);
        phone.clearTheSky();
        game.npc.active = false;
        game.player.comboCount = 3;
        phone.press(Phone.RIGHT_SOFT, "the last fight", () -> game.inBattle);
        attackUntil(() -> game.victory);
        assertFalse(game.inMenu);
        Phone.waitFor("the menu after the victory screen", () -> game.inMenu);
        assertFalse(game.victory);
    }

    /** Holds a key for the given number of fight frames. */
    private void holdFor(int keyCode, int frames) throws InterruptedException {
        // keyPressed is called directly so the key stays down for a set frame count, unlike press,
        // which releases on a condition; frames(n) waits for n + 1 frame changes.
        game.keyPressed(keyCode);
        phone.frames(frames);
        game.keyReleased(keyCode);
    }

    /** Attacks (key 2) the idle opponent, put 32 px ahead each time, until the condition holds. */
    private void attackUntil(BooleanSupplier done) throws InterruptedException {
        final Fighter player = game.player;
        for (int attack = 0; ; attack++) {
            // Standing means anim 0 and not busy. done is checked here too, so a condition met
            // mid-attack ends the loop at once.
            Phone.waitFor("the player to stand", () -> done.getAsBoolean() || player.currentAnim == 0 && !player.busy);
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("no point in 40 attacks", attack < 40);
            // Each attack is set up afresh with the opponent 32 px ahead in anim 1, so that key
            // 2's anim 4 can land.
            game.npc.posX = player.posX + 32;
            game.npc.currentAnim = 1;
            phone.press(50, "an attack", () -> player.currentAnim == 4);
            Phone.waitFor("the attack to end", () -> player.currentAnim != 4);
        }
    }

    /** Gives the opponent four points on the pick screen, then fights until its fifth. */
    private void loseRound() throws InterruptedException {
        // comboCount 3 gives the opponent four points. At 40 px it acts on its own, and its fifth
        // point brings its anim 19 and then the restart prompt.
        phone.clearTheSky();
        game.npc.comboCount = 3;
        game.npc.posX = game.player.posX + 40;
        phone.skipToFight();
        Phone.waitFor("the lose animation", () -> game.npc.currentAnim == 19);
        Phone.waitFor("the restart prompt", () -> game.confirmRestart);
    }
}
