/*
 * Checks the rules under the fight: who scores when two attacks meet, what each caught prop does,
 * when opponent 5 is rolled, how the intro text wraps and runs out, and how the top bar shows
 * points. face and catchProp build fight setups while the pick screen holds the fight still. wrap
 * reads the lines a SportsInfoScroll builds in reset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** The rules the fight rests on: hits, props, the last opponents, the intro's lines, the top bar. */
public class RulesTest extends GameTestBase {

    @Test
    public void hitsScoreForWhoeverLandsAloneOrOutOfMirror() throws Exception {
        start(null);
        phone.newGame();
        phone.clearTheSky();
        final Fighter player = game.player;
        final Fighter2 npc = game.npc;

        // Player anim 4 against opponent anim 5, 32 px apart, is the mirrored case: both reach the
        // trade, player anim 16, and both comboCounts stay at -1, meaning no points.
        face(4, 5);
        Phone.waitFor("mirrored attacks to trade", () -> player.currentAnim == 16);
        phone.frames(1);
        assertEquals("nobody scores", -1, player.comboCount);
        assertEquals(-1, npc.comboCount);

        phone.toPickScreen();
        // Against opponent anim 7 the same trade scores for the player alone, so comboCount goes
        // from -1 to 0.
        face(4, 7);
        Phone.waitFor("an unmirrored trade", () -> player.currentAnim == 16);
        phone.frames(1);
        assertEquals("the player scores", 0, player.comboCount);
        assertEquals(-1, npc.comboCount);

        phone.toPickScreen();
        // A standing player (anim 0) hit by anim 7 gives the opponent its first point and leaves
        // the player in anim 34.
        face(0, 7);
        Phone.waitFor("the opponent's point", () -> npc.comboCount == 0);
        assertEquals(34, player.currentAnim);
        assertEquals(-1, player.comboCount);
    }

    @Test
    public void propsThePlayerCatchesTurnIntoTheirCaughtFormAndActOnIt() throws Exception {
        start(null);
        phone.newGame();
        phone.clearTheSky();
        game.npc.active = false;
        phone.skipToFight();
        final Fighter player = game.player;
        BooleanSupplier standing = () -> player.currentAnim == 0 && !player.recovering && !player.hit;
        // Each call gives a prop type and the form it takes when caught: 2 stays 2, 3 becomes 4, 5
        // becomes 8, and 6 stays 6.
        catchProp(player, standing, 2, 2, () -> player.currentAnim == 24);
        catchProp(player, standing, 3, 4, () -> player.recovering && player.currentAnim == 22);
        Phone.waitFor("the player to stand", standing);
        // comboCount 1 is two points; the caught type 5 takes one away, leaving 0.
        player.comboCount = 1;
        catchProp(player, standing, 5, 8, () -> player.comboCount == 0);
        catchProp(player, standing, 6, 6, () -> player.currentAnim == 36);
    }

    @Test
    public void propsTheOpponentCatchesTurnIntoTheirCaughtFormAndActOnIt() throws Exception {
        start(null);
        phone.newGame();
        phone.clearTheSky();
        final Fighter2 npc = game.npc;
        // In its far band the opponent has no move against a player in anim 36, so it stands.
        game.player.currentAnim = 36;
        game.player.setFrameIndex(0);
        phone.skipToFight();
        BooleanSupplier standing = () -> npc.currentAnim == 1 && !npc.hitFlag && !npc.hurt;
        // Type 0 caught by the opponent scores for the player, whose comboCount goes from -1 to 0.
        catchProp(npc, standing, 0, 1, () -> npc.currentAnim == 27 && game.player.comboCount == 0);
        catchProp(npc, standing, 2, 2, () -> npc.currentAnim == 25);
        catchProp(npc, standing, 3, 4, () -> npc.hurt && npc.currentAnim == 23);
        Phone.waitFor("the opponent to stand", standing);
        npc.comboCount = 1;
        catchProp(npc, standing, 5, 8, () -> npc.comboCount == 0);
        catchProp(npc, standing, 6, 6, () -> npc.currentAnim == 37);
        catchProp(npc, standing, 7, 7, () -> npc.currentAnim == 29 && npc.hasItem);
    }

    @Test
    public void opponentFiveComesOnceSlotsZeroToFourAreUsed() throws Exception {
        // With this continued save the roll has to land on form 5, taking slot 5 while slot 6
        // stays free.
        start(new byte[]{1, 1, 1, 1, 1, 0, 0, 1});
        Phone.waitFor("continue", () -> game.menuState == 1);
        phone.press(Phone.FIRE, "the saved game", () -> game.inBattle);
        Phone.waitFor("the roll to stop", () -> game.charSelect.state == 2);
        assertEquals(5, game.npc.form);
        assertFalse(game.charSelect.slotAvailable[5]);
        assertTrue(game.charSelect.slotAvailable[6]);
    }

    @Test
    public void introTextWrapsWithinTheScreenAndEndsByItself() throws Exception {
        start(null);
        SportsInfoScroll scroll = new SportsInfoScroll(game);
        int width = game.screenWidth - 20;
        // The built-in text wraps to several lines, each no wider than screenWidth - 20, and
        // joined they give the text back unchanged.
        String[] lines = wrap(scroll, scroll.sportsText);
        assertTrue(lines.length > 1);
        StringBuilder joined = new StringBuilder();
        for (String line : lines) {
            assertTrue(line, scroll.font.stringWidth(line) <= width);
            joined.append(line);
        }
        assertEquals(scroll.sportsText, joined.toString());

        // A newline ends the first line even with room left. After it, lines rejoined with single
        // spaces give the words back, so breaks fall between words and drop the space.
        String words = "foil epee sabre piste lunge parry riposte touche salute guard advance retreat";
        lines = wrap(scroll, "\u51fb\u5251 touche\n" + words);
        assertEquals("\u51fb\u5251 touche", lines[0]);
        StringBuilder rest = new StringBuilder();
        for (int i = 1; i < lines.length; i++) {
            rest.append(i > 1 ? " " : "").append(lines[i]);
        }
        assertEquals("lines break between words", words, rest.toString());

        // Two hundred x characters with no space still break within the width and lose no
        // character.
        String longWord = new String(new char[200]).replace('\0', 'x');
        lines = wrap(scroll, longWord);
        assertTrue(lines.length > 1);
        assertTrue(scroll.font.stringWidth(lines[0]) < width);
        assertEquals(longWord, String.join("", lines));

        // update must reach finished in under 10000 calls, and lineIndex must then equal the line
        // count of the last wrapped text.
        int updates = 0;
        while (!scroll.finished) {
            scroll.update();
            assertTrue(++updates < 10000);
        }
        assertEquals(lines.length, scroll.lineIndex);
    }

    @Test
    public void topBarLightsOneSlotPerPointOnEachSide() throws Exception {
        start(null);
        phone.newGame();
        phone.clearTheSky();
        game.npc.active = false;
        game.player.comboCount = 2;
        game.npc.comboCount = 0;
        phone.skipToFight();
        final int lit = Phone.colourOf("/fightPointFront.png");
        final int[] offsets = game.hud.pointOffsets;
        // comboCount 2 lights three player slots and comboCount 0 lights one opponent slot,
        // sampled at y 18 from x 29 or frontOffset + 1, plus offsets[i].
        Phone.waitFor("three points lit", () -> game.hud.backOffset == 0 && Phone.pixel(29 + offsets[2], 18) == lit);
        for (int i = 0; i < offsets.length; i++) {
            assertEquals("player slot " + i, i <= 2, Phone.pixel(29 + offsets[i], 18) == lit);
            assertEquals("opponent slot " + i, i == 0, Phone.pixel(game.hud.frontOffset + 1 + offsets[i], 18) == lit);
        }
        game.npc.comboCount = -1;
        Phone.waitFor("no point lit", () -> Phone.pixel(game.hud.frontOffset + 1, 18) != lit);
    }

    /** On the pick screen: both fighters 32 px apart in the given animations, then the fight. */
    private void face(int playerAnim, int npcAnim) throws InterruptedException {
        // Both fighters are re-initialised with entering cleared and frame indexes zeroed, so each
        // animation starts from its first frame 32 px apart.
        game.player.init();
        game.player.posX = 100;
        game.player.currentAnim = playerAnim;
        game.player.setFrameIndex(0);
        game.npc.reset();
        game.npc.entering = false;
        game.npc.posX = 132;
        game.npc.currentAnim = npcAnim;
        game.npc.setFrameIndex(0);
        phone.skipToFight();
    }

    /** Drops a prop of one type on a standing fighter, which catches it in its caught form. */
    private void catchProp(AnimatedSprite catcher, BooleanSupplier standing, int type, final int caught,
            BooleanSupplier acts) throws InterruptedException {
        final PropSprite prop = game.prop;
        Phone.waitFor("the catcher to stand", standing);
        phone.drop(type, catcher);
        // A catch turns the prop active with currentAnim changed to the caught form, and side
        // records the catcher: 0 for the player, 1 for the opponent.
        Phone.waitFor("prop " + type + " caught as " + caught, () -> prop.active && prop.currentAnim == caught);
        assertEquals(catcher == game.player ? 0 : 1, prop.side);
        Phone.waitFor("prop " + type + " to act", acts);
        Phone.waitFor("prop " + type + " to end", () -> !prop.active);
    }

    private static String[] wrap(SportsInfoScroll scroll, String text) throws Exception {
        scroll.sportsText = text;
        scroll.reset();
        // lines is private, so it is read by reflection after reset has rebuilt it from
        // sportsText.
        Field lines = SportsInfoScroll.class.getDeclaredField("lines");
        lines.setAccessible(true);
        return (String[]) lines.get(scroll);
    }
}
