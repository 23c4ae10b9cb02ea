/*
 * Runs the whole game on one canvas and one thread: run() plays three fading splash screens,
 * checks the record store for a saved game, then loops at about eight frames a second. Each loop
 * updates the menu, battle, quit prompt, victory or intro state and repaints. The same flags pick
 * what paint() draws, tested in the same order. Key handlers only set held flags, which
 * updateMenu() and run() clear once they act on them. Progress is eight bytes in record 1 of the
 * "MyGame" store: seven used-slot flags and the player kind.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Single canvas that runs the whole game loop on its own thread. Splash, menu, battle, quit
 * prompt, victory and the first fight's intro are chosen by flags, tested in the same order in
 * paint() and run().
 */
public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * destroyApp(true) is called on this once run() leaves its main loop.
	 */
	public GameStart midlet;

	// Splash screen state
	public boolean splashing = true;
	/**
	 * Holds the splash index 0..2 during run()'s splash loop, then is reused as the menu arrow
	 * colour after run() adds 0x101010 to it.
	 */
	public int phase;

	public Image splashImage;
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);


	/**
	 * Width in pixels of each fade stripe, counted down from 16 to 0 by run(); at 16 the 15
	 * stripes, 16 px apart, cover the whole 240-pixel width.
	 */
	public int fadeWidth;

	/**
	 * With a height of 320 the stage strip offset (320 - screenHeight) in paint() is 0; other
	 * heights move the strip by the difference.
	 */
	public int screenWidth = 240;
	public int screenHeight = 320;

	public Image backImages[];
	public Image stageImages[][];
	public Image stepsImage;

	/**
	 * Toggled between 0 and 1 on each battle frame to pick the column of stageImages that is
	 * drawn.
	 */
	public int frameIndex;
	/**
	 * Chooses 0 or 1 in backImages, stageImages and groundY; resetGame() sets it at random.
	 */
	public int stageIndex;

	public int groundY[] = new int[]{148, 158};

	public Image fightImage;

	/**
	 * Vertical shift added to the stage images; while shaking it moves between 0 and shakeStep.
	 */
	public int shakeOffset;
	public boolean quitConfirm;
	public FightMeter hud;
	public Fighter2 npc;
	public Fighter player;
	public Bird bird;
	public PropSprite prop;
    public CharacterSelect charSelect;
    public boolean inBattle;
    public Image loseImage;
    public Image winImage;
    public boolean confirmRestart;
    public boolean victory;
    /**
     * True while the selection screen (charSelect) replaces the fight; resetGame() sets it and
     * digit 1 clears it in run().
     */
    public boolean inResult;
	/**
	 * Its sign is flipped on each shaking frame so the shake swings back and forth; the
	 * constructor starts it at 10.
	 */
	public int shakeStep;
	public boolean shaking;
	public boolean cutscene;
	public boolean bossSpecialActive;

	public boolean running = true;
	public boolean inIntro;
	public SportsInfoScroll introScroll;

	/**
	 * Indexed by keyCode - KEY_NUM0, so KEY_NUM0..KEY_NUM9 map to 0..9.
	 */
	public boolean[] digitPressed;


	/**
	 * Decides whether the menu ring includes the continue entry (state 1).
	 */
	public boolean hasSave;
	/**
	 * Values 0..4 are menu entries and index menuLabels; 10 is the help page and 11 the about
	 * page.
	 */
	public int menuState;
	/**
	 * Distance of the arrows from the centre; drawMenu() raises it from 35 to 55 and then loops it
	 * through 45..55.
	 */
	public int scrollOffset = 35;
	/**
	 * Pixels the menu label is raised after a move; it is set to 5 and lowered by one on each
	 * paint.
	 */
	public int transitionTimer;
	/**
	 * Frames per second targeted by run(); 8 gives 1000 / 8 = 125 ms per frame.
	 */
	public int frameRate = 8;
	public String[] menuLabels =
			{"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u5e2e\u52a9", "\u5173\u4e8e",
					"\u9000\u51fa"};

	// Lines shown on the help and about pages
	public String[] messageLines;
	/**
	 * Index of the first shown line in messageLines; lineCount is the number of filled entries.
	 */
	public int scrollIndex;
	public int lineCount;
	public int visibleLines = 15;
	public int lineSpacing = 20;

	public String[] helpLines =
			{"\u6e38\u620f\u5e2e\u52a9\uff1a", "\u672c\u6b3e\u6e38\u620f\u662f\u4e00\u6b3e\u683c\u6597",
					"\u7c7b\u7684\u5965\u8fd0\u4f1a\u9898\u6750\u6e38\u620f\uff0c",
					"\u73a9\u5bb6\u8981\u63a7\u5236\u4e3b\u89d2\u5728\u51fb",
					"\u5251\u573a\u4e0a\u6218\u80dc\u5176\u4ed6\u5bf9\u624b\uff0c",
					"\u5e76\u6700\u7ec8\u62ff\u5230\u5965\u8fd0\u4f1a\u91d1",
					"\u724c,\u4ece\u800c\u987a\u5229\u901a\u5173\u3002", "\u6309\u952e\u63a7\u5236:",
					"\u6570\u5b57\u952e5\u6216\u786e\u5b9a\u952e\u63a7", "\u5236\u73a9\u5bb6\u4e2d\u6bb5\u653b\u51fb.\u6570",
					"\u5b57\u952e2\u6216\u65b9\u5411\u952e\u4e0a\u63a7", "\u5236\u73a9\u5bb6\u4e0a\u6bb5\u653b\u51fb.\u6570",
					"\u5b57\u952e8\u6216\u65b9\u5411\u952e\u4e0b\u63a7", "\u5236\u73a9\u5bb6\u4e0b\u6bb5\u653b\u51fb.\u6570",
					"\u5b57\u952e4\u6216\u65b9\u5411\u952e\u540e\u63a7", "\u5236\u73a9\u5bb6\u540e\u9000,\u8fde\u70b9\u4e24",
					"\u4e0b\u4e3a\u75be\u9000.", "\u6570\u5b57\u952e6\u6216\u65b9\u5411\u952e\u524d",
					"\u63a7\u5236\u73a9\u5bb6\u524d\u8fdb,\u8fde\u70b9", "\u4e24\u4e0b\u4e3a\u524d\u51b2\u4e2d\u6bb5\u653b",
					"\u51fb\u3002", "\u5f53\u73a9\u5bb6\u5403\u5230\u9053\u5177\u9ab7",
					"\u9ac5\u540e\u6309\u6570\u5b57\u952e3\u63a7", "\u5236\u73a9\u5bb6\u4f7f\u7528\u5fc5\u6740\u6280,",
					"\u6bd4\u8d5b\u89c4\u5219\u7b80\u4ecb:", "\u5f53\u73a9\u5bb6\u523a\u4e2d\u5bf9\u624b\u540e",
					"\uff0c\u753b\u9762\u4e0a\u65b9\u7684\u706f\u4f1a", "\u4eae,\u5f53\u5168\u90e8\u4e94\u76cf\u706f",
					"\u4eae\u8d77\u540e\uff0c\u5373\u7b97\u6bd4\u8d5b", "\u80dc\u5229\uff0c\u53cd\u4e4b\uff0c\u82e5\u5bf9",
					"\u65b9\u7684\u4e94\u76cf\u706f\u5168\u90e8\u4eae", "\u8d77\u540e\uff0c\u5219\u7b97\u73a9\u5bb6\u544a",
					"\u8d1f\u3002\u73a9\u5bb6\u53ef\u4ee5\u653b\u51fb",
					"\u5bf9\u624b\u7684\u4e0a\u4e2d\u4e0b\u4e09\u6bb5\uff0c",
					"\u82e5\u73a9\u5bb6\u653b\u51fb\u5224\u5b9a\u4e0e", "\u5bf9\u624b\u653b\u51fb\u5224\u5b9a\u76f8\u540c",
					"\u65f6\uff0c\u89c6\u4e3a\u9632\u5b88\uff0c\u53cc", "\u65b9\u5747\u4e0d\u5f97\u5206\uff0c\u53cd\u4e4b",
					"\u5219\u6309\u7167\u653b\u51fb\u5224\u5b9a\u51fa", "\u73b0\u7684\u5148\u540e\u987a\u5e8f\u5224\u65ad",
					"\u8c01\u5f97\u5206\u3002\u6e38\u620f\u4e2d\u4f1a", "\u6709\u4e4c\u9e26\u6295\u4e0b\u4e0d\u540c\u7684",
					"\u9053\u5177\uff0c\u5177\u4f53\u5982\u4e0b\uff1a", "\u95ea\u7535\u7403\uff1a\u73a9\u5bb6\u88ab\u51fb",
					"\u4e2d\u540e\u4f1a\u88ab\u7535\u6210\u9ab7\u9ac5\u3002",
					"\u9e21\u86cb\uff1a\u73a9\u5bb6\u88ab\u7838\u4e2d",
					"\u540e\u4f1a\u8fdb\u5165\u6655\u7729\u72b6\u6001\u3002",
					"\u70b8\u5f39\uff1a\u73a9\u5bb6\u88ab\u70b8\u5230", "\u540e\uff0c\u5bf9\u65b9\u76f4\u63a5\u5f97\u4e00",
					"\u5206\u3002", "\u9ab7\u9ac5\uff1a", "\u73a9\u5bb6\u88ab\u7838\u5230\u540e\uff0c\u8fdb",
					"\u5165\u6124\u6012\u72b6\u6001\uff0c\u53ef\u4ee5", "\u4f7f\u7528\u5fc5\u6740\u6280\u3002",
					"\u65f6\u949f\uff1a", "\u73a9\u5bb6\u88ab\u7838\u5230\u540e\uff0c\u73a9",
					"\u5bb6\u7684\u706f\u4f1a\u7184\u706d\u4e00\u76cf\u3002", " "};
	/**
	 * Set by keyPressed() when the buffer equals cheatCodes[2] or cheatCodes[3]; both checks need
	 * neither flag set, so at most one becomes true.
	 */
	public boolean cheatOneEnabled;
	public boolean cheatTwoEnabled;
	public String[] aboutLines =
			{"[\u5173\u4e8e]", "\u6e38\u620f\u540d\u79f0:", "\u7206\u7b11\u51fb\u5251",
					"\u6e38\u620f\u7248\u672c:", "V1.0.0", "\u670d\u52a1\u63d0\u4f9b\u5546:", "\u67d0\u516c\u53f8",
					"\u5ba2\u670d\u7535\u8bdd:", "000-00000000", "E-MAIL:", "service@provider.example", ""};

	/**
	 * While true, paint() covers the menu with the loading overlay.
	 */
	public boolean loading;

	public Random random;
	/**
	 * One row per randomSlots column, each entry a pair of values; rows hold 6 to 8 entries, which
	 * bounds the target index updateRandomSlots() picks.
	 */
	public int[][][] spawnPositions = new int[][][]{
			{{2, 194}, {2, 176}, {2, 158}, {2, 122}, {2, 104}, {2, 86},
					{2, 42}, {2, 2}},
			{{20, 194}, {20, 176}, {20, 158}, {20, 140}, {20, 122},
					{20, 104}},
			{{38, 194}, {38, 176}, {38, 158}, {38, 140}, {38, 122},
					{38, 86}},
			{{56, 194}, {56, 176}, {56, 158}, {56, 140}, {56, 104},
					{56, 68}, {79, 2}},
			{{74, 194}, {74, 176}, {74, 158}, {74, 122}, {74, 86},
					{74, 49}},
			{{92, 194}, {92, 176}, {92, 158}, {92, 140}, {92, 104},
					{92, 86}, {92, 49}},
			{{110, 194}, {110, 176}, {110, 158}, {110, 140}, {110, 122},
					{110, 104}, {110, 68}, {110, 2}},
			{{128, 194}, {128, 176}, {128, 158}, {128, 140}, {128, 104},
					{128, 49}, {135, 25}},
			{{146, 194}, {146, 176}, {146, 158}, {146, 122}, {146, 86},
					{146, 68}, {146, 49}},
			{{164, 194}, {164, 176}, {164, 158}, {164, 140}, {164, 122},
					{164, 104}, {164, 49}, {164, 31}}
	};

	/**
	 * Per-column slots: [0] current step, [1] target step, [2] step direction, [3] random variant.
	 */
	public int[][] randomSlots = new int[10][4];

	/**
	 * Counts victory frames; run() returns to the menu once it passes 30.
	 */
	public int victoryTimer;
	public boolean introPending;

	/**
	 * Compared with inputBuffer, which holds the decimal key codes of recent presses joined
	 * together.
	 */
	public String[] cheatCodes = {"5053", "5653", "5454", "5252"};
	public StringBuffer inputBuffer;

	/**
	 * Loads every image and builds the sprites, each given this canvas; the game thread is started
	 * last, so run() and paint() only see fully built fields.
	 */
	public GameCanvas(GameStart midlet) {
		digitPressed = new boolean[12];

		shakeStep = 10;
		introPending = true;

		messageLines = new String[150];
		visibleLines = 15;
		lineSpacing = 20;
		inputBuffer = new StringBuffer();
		this.setFullScreenMode(true);
		random = new Random();
		this.midlet = midlet;
		player = new Fighter(this);
		bird = new Bird(this);
		prop = new PropSprite(this);

		backImages = new Image[2];
		backImages[0] = loadImage("/back0.png");
		backImages[1] = loadImage("/back1.png");

		stageImages = new Image[2][2];
		stageImages[0][0] = this.loadImage("/aBack00.png");
		stageImages[0][1] = this.loadImage("/aBack01.png");
		stageImages[1][0] = this.loadImage("/aBack10.png");
		stageImages[1][1] = this.loadImage("/aBack11.png");

		stepsImage = loadImage("/steps.png");
		fightImage = loadImage("/fight.png");
		charSelect = new CharacterSelect(this);
		npc = new Fighter2(this);
		hud = new FightMeter(this);
		// Step direction starts at +1; updateRandomSlots() replaces it when it picks a target.
		for (int i = 0; i < randomSlots.length; i++) {
			randomSlots[i][2] = 1;
		}
		winImage = loadImage("/win.png");
		loseImage = loadImage("/lost.png");
		introScroll = new SportsInfoScroll(this);
		new Thread(this).start();
	}

	/**
	 * Sets inResult, so the next battle frame shows the selection screen, and refills all seven
	 * slots; a continued game must call loadProgress() after this so the saved slots win.
	 */
	private void resetGame() {
		this.inResult = true;
		this.player.init();
		this.bird.reset();
		this.prop.reset();
		charSelect.reset();
		npc.reset();
		// Picks stage 0 or 1 from a non-negative draw; for example 7 % 2 = 1.
		stageIndex = prop.nextPositiveRandom() % 2;
		hud.reset();
		quitConfirm = false;
		// Seven entries, matching the seven indices run() tests to detect victory and the seven
		// bytes saved per game.
		charSelect.slotAvailable = new boolean[]{true, true, true, true, true, true, true};
		shaking = false;

		inIntro = false;
	}

	/**
	 * Draws exactly one state per frame, picked by the flags in the same order run() tests them.
	 */
	public final void paint(Graphics g) {
		g.setFont(font);

		if (splashing) {
			drawSplash(g);
			return;
		}

		if (inMenu) {
			drawMenu(g);
			// Drawn after the menu so it covers it; updateMenu() forces this paint with
			// serviceRepaints() before the slow resetGame() call.
			if(loading) {
				g.setColor(0);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(0xffff00);
				g.drawString("\u8f7d\u5165\u4e2d...", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
			}
		} else if (inBattle) {
			try {
				g.setColor(0xffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				if (!inResult) {
					// Background tiles
					g.drawImage(backImages[stageIndex], 0, screenHeight + shakeOffset, Graphics.BOTTOM | Graphics.LEFT);
					g.drawImage(backImages[stageIndex], backImages[stageIndex].getWidth(), screenHeight + shakeOffset, Graphics.BOTTOM | Graphics.LEFT);
					g.drawImage(backImages[stageIndex], backImages[stageIndex].getWidth() << 1, screenHeight + shakeOffset, Graphics.BOTTOM | Graphics.LEFT);
					// Animated stage strip
					g.drawImage(stageImages[stageIndex][frameIndex], 0, (groundY[stageIndex] - (320 - screenHeight)) + shakeOffset, Graphics.TOP | Graphics.LEFT);
					g.drawImage(stageImages[stageIndex][frameIndex], stageImages[stageIndex][frameIndex].getWidth(), (groundY[stageIndex] - (320 - screenHeight)) + shakeOffset, Graphics.TOP | Graphics.LEFT);
					g.drawImage(stageImages[stageIndex][frameIndex], stageImages[stageIndex][frameIndex].getWidth() << 1, (groundY[stageIndex] - (320 - screenHeight)) + shakeOffset, Graphics.TOP | Graphics.LEFT);


					// Each sprite draw has its own try, so a failure is logged and the other
					// sprites and the HUD still paint.
					if (player.enabled)
						try {
							player.draw(g);
						} catch (Exception e) {
							System.out.println("errorPlayer:  " + player.currentAnim + "   ");
						}
					if (npc.active)
						try {
							npc.draw(g);
						} catch (Exception e) {
							System.out.println("error: npc");
						}

					// While the player is in action 18 or the npc is in action 19, the prop and
					// the bird are neither drawn here nor updated in run().
					if (player.currentAnim != 18 && npc.currentAnim != 19) {
						prop.draw(g);
						bird.draw(g);
					}
					// The HUD is drawn after the sprites so it sits on top.
					hud.draw(g);

				} else {
					// In the selection state the fight is replaced by a black screen and the
					// charSelect view.
					g.setColor(0);

					g.fillRect(0, 0, screenWidth, screenHeight);
					charSelect.render(g);
				}

				// Restart confirmation
				if (confirmRestart) {
					g.setClip(0, 0, screenWidth, screenHeight);
					g.setColor(0);
					g.fillRect(0, screenHeight / 2 - 15, screenWidth, 30);
					g.setColor(0xffffff);
					g.drawString("\u662f\u5426\u91cd\u65b0\u5f00\u59cb", screenWidth / 2, screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER);
					// These labels sit in the bottom-left and bottom-right corners, matching the
					// left and right soft keys run() handles.
					g.drawString("\u662f", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
					g.drawString("\u5426", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				}
			}  catch (Exception e) {
				System.out.println("error paint");
			}
		} else if (quitConfirm) {
			// Only a 30-pixel band around the middle and the two corner labels are drawn; the rest
			// of the screen is not redrawn here.
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, screenHeight / 2 - 15, screenWidth, 30);
			g.setColor(0xffffff);
			g.drawString("\u662f\u5426\u9000\u51fa", screenWidth / 2, screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER);
			g.drawString("\u662f", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("\u5426", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		} else if (victory) {


			drawBackground(g);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(stepsImage, screenWidth / 2, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
			// Both images are loaded again on each victory paint.
			Image sz = loadImage("/sz.png");
			Image qishi = this.loadImage("/qishi.png");
			// Forces the player into action 18, centred horizontally at y 262.
			player.currentAnim = 18;
			player.posX = screenWidth / 2;
			player.posY = 220 + 42;
			player.draw(g);

			// Each clip window shows only part of its image; the drawImage offsets pick which part
			// lands inside it.
			g.setClip(59, 241, 24, 33);
			g.drawImage(sz, 14, 104, Graphics.TOP | Graphics.LEFT);
			g.setClip(157, 247, 27, 36);
			g.drawImage(qishi, 78, 95, Graphics.TOP | Graphics.LEFT);
		} else if (inIntro) {
			// The intro scroller draws itself; its end and the exit key are handled in run().
			introScroll.paint(g);
		}
	}

	/**
	 * Draws the current splash image with a stripe fade over it.
	 */
	private void drawSplash(Graphics g) {


		// run() clears splashImage at the start of each phase, so each case loads its own image on
		// its first paint only.
		switch (phase) {
			case 0: {
				if (splashImage == null) {
					splashImage = loadImage("/mw.png");
				}
				g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

				// 15 vertical white stripes 16 px apart shrink as fadeWidth drops, uncovering the
				// image.
				for (int i = 0; i < 15; i++) {
					g.setColor(0xffffff);
					g.fillRect(0 + i * 16, 0, fadeWidth, screenHeight);
				}
				break;
			}
			case 1: {
				if (splashImage == null) {
					splashImage = loadImage("/company.png");
				}
				g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

				for (int i = 0; i < 15; i++) {
					g.setColor(0xffffff);
					g.fillRect(0 + i * 16, 0, fadeWidth, screenHeight);
				}
				break;
			}
			case 2: {
				if (splashImage == null) {
					splashImage = loadImage("/logo.png");
				}
				g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

				// Phase 2 uses black horizontal stripes instead; 21 × 16 = 336 rows cover the
				// 320-pixel height.
				for (int i = 0; i < 21; i++) {
					g.setColor(0x00);
					g.fillRect(0, 0 + i * 16, screenWidth, fadeWidth);
				}

				break;
			}


		}
	}

	/**
	 * Also advances the arrow colour, arrow spacing and label drop, so the menu animation moves
	 * once per paint, that is once per run() frame.
	 */
	private void drawMenu(Graphics g) {
		switch (menuState) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				// Cycle the arrow colour
				phase = (phase > 0xFF0000) ? 0x606060 : phase + 0x101010;
				scrollOffset++;
				if (scrollOffset > 55) scrollOffset = 45;
				drawBackground(g);


				g.setColor(phase);
				g.drawString("<<", screenWidth / 2 - scrollOffset, screenHeight - 8, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString(">>", screenWidth / 2 + scrollOffset, screenHeight - 8, Graphics.BOTTOM | Graphics.HCENTER);
				// Clamped at 0 so the label settles on its resting line.
				transitionTimer--;
				if (transitionTimer <= 0) transitionTimer = 0;

				g.setColor(0xFFFF00);
				// A transitionTimer of 5 draws the label 5 px higher; it reaches its resting place
				// after five paints.
				g.drawString(menuLabels[menuState], screenWidth / 2, screenHeight - 8 - transitionTimer,
						Graphics.BOTTOM | Graphics.HCENTER);
				break;
			case 10: // help page
				drawCenteredText(g, screenWidth / 2, 55);
				break;
			case 11: // about page
				drawTextPage(g, 30, 55);
				break;
		}
	}

	private void drawTextPage(Graphics g, int x, int startY) {
		g.setColor(0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// End is min(scrollIndex + visibleLines, lineCount); for example start 0, 15 visible and
		// 12 lines draws 12.
		int end = (scrollIndex + visibleLines < lineCount) ? scrollIndex + visibleLines : lineCount;
		for (int i = scrollIndex; i < end; i++) {
			g.setColor((i == 0) ? 0xFFFFFF : 0xFFFF00);
			g.drawString(messageLines[i], x, startY + (i - scrollIndex) * lineSpacing,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Same paging as drawTextPage(), but lines are centred on x.
	 */
	private void drawCenteredText(Graphics g, int x, int startY) {
		g.setColor(0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int end = (scrollIndex + visibleLines < lineCount) ? scrollIndex + visibleLines : lineCount;
		for (int i = scrollIndex; i < end; i++) {
			// Heading lines are drawn in white
			g.setColor((i == 0 || i == 7 || i == 24) ? 0xFFFFFF : 0xFFFF00);
			g.drawString(messageLines[i], x, startY + (i - scrollIndex) * lineSpacing,
					Graphics.TOP | Graphics.HCENTER);
		}
		// Uses 10 as the page size, the same limit updateMenu() applies when scrolling the help
		// page down.
		drawScrollArrows(g, 10);
	}

	/**
	 * Draws nothing when every line fits; otherwise shows the left part at the top, the right part
	 * at the bottom and both in between.
	 */
	private void drawScrollArrows(Graphics g, int visible) {
		if (lineCount > visible) {
			if (scrollIndex == 0) {
				g.setClip(screenWidth / 2 - 5, screenHeight - 6, 9, 6);
				g.drawImage(loadImage("/updn.png"), screenWidth / 2 - 5, screenHeight - 6, 0);
			} else if (scrollIndex == lineCount - visible) {
				g.setClip(screenWidth / 2 + 5, screenHeight - 6, 9, 6);
				// Drawing 6 px higher inside the same 6-pixel clip shows the image's lower rows
				// instead of its upper rows.
				g.drawImage(loadImage("/updn.png"), screenWidth / 2 + 5, screenHeight - 12, 0);
			} else {
				g.setClip(screenWidth / 2 - 5, screenHeight - 6, 9, 6);
				g.drawImage(loadImage("/updn.png"), screenWidth / 2 - 5, screenHeight - 6, 0);
				g.setClip(screenWidth / 2 + 5, screenHeight - 6, 9, 6);
				g.drawImage(loadImage("/updn.png"), screenWidth / 2 + 5, screenHeight - 12, 0);
			}
		}
	}


	/**
	 * Returns null when the resource cannot be read, after logging its name; callers draw the
	 * result directly.
	 */
	public static Image loadImage(String name) {
		Image img = null;
		try {
			img = Image.createImage(name);
		} catch (IOException e) {
			System.out.println("load " + name + " error!");
		}
		return img;
	}

	public final void showNotify() {
	}

	public final void hideNotify() {
	}

	public boolean inMenu = true;

	/**
	 * Sets the held flag for the key and feeds the cheat buffer; a flag stays set until the code
	 * acting on it clears it, so each press is handled once.
	 */
	public final void keyPressed(int keyCode) {
		int k;


		// Key presses during the splash are dropped, so nothing is queued for the menu.
		if (splashing) return;


		switch (keyCode) {
			case -1:
			case KEY_NUM2:
				upHeld = true;
				break;
			case -2:
			case KEY_NUM8:
				downHeld = true;
				break;
			case -3:
			case KEY_NUM4:
				leftHeld = true;
				break;
			case -4:
			case KEY_NUM6:
				rightHeld = true;
				break;
			case -5:
			case KEY_NUM5:
				fireHeld = true;
				break;
			case -6:
				leftSoftHeld = true;
				break;
			case -7:
				rightSoftHeld = true;
				break;
		}

		// Example: KEY_NUM1 sets digitPressed[1], which run() reads to leave the selection screen.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) digitPressed[keyCode - KEY_NUM0] = true;


		// Direction and fire keys count as their number pad digits for cheat input
		switch (keyCode) {
			case -1:
			case KEY_NUM2:
				k = KEY_NUM2;
				break;
			case -2:
			case KEY_NUM8:
				k = KEY_NUM8;
				break;
			case -3:
			case KEY_NUM4:
				k = KEY_NUM4;
				break;
			case -4:
			case KEY_NUM6:
				k = KEY_NUM6;
				break;
			case -5:
			case KEY_NUM5:
				k = KEY_NUM5;
				break;
			default:
				// Keys not matched above, such as the soft keys, append their own code.
				k = keyCode;
				break;

		}
		// The int is appended as decimal text; in MIDP KEY_NUM5 is 53, so that press appends "53".
		inputBuffer.append(k);

		String cur = inputBuffer.toString();
		boolean match = false;
		for (int i = 0; i < cheatCodes.length; i++) {

			// Only indices 2 and 3 enable a flag; a full match on index 0 or 1 changes nothing.
			if (cur.equals(cheatCodes[i]) && !cheatOneEnabled && !cheatTwoEnabled) {
				switch (i) {
					case 2:
						cheatOneEnabled = true;
						break;
					case 3:
						cheatTwoEnabled = true;
						break;
				}
			} else if (cheatCodes[i].startsWith(cur)) {
				match = true;
			}
		}

		// Once the buffer is no longer a prefix of any code it restarts empty; the key that broke
		// the match is not kept.
		if (!match) inputBuffer = new StringBuffer();
	}

	/**
	 * Clears the same held flags keyPressed() sets, so a key left unconsumed stops counting once
	 * released.
	 */
	public final void keyReleased(int keyCode) {
		if (splashing) return;

		switch (keyCode) {
			case -1:
			case KEY_NUM2:
				upHeld = false;
				break;
			case -2:
			case KEY_NUM8:
				downHeld = false;
				break;
			case -3:
			case KEY_NUM4:
				leftHeld = false;
				break;
			case -4:
			case KEY_NUM6:
				rightHeld = false;
				break;
			case -5:
			case KEY_NUM5:
				fireHeld = false;
				break;
			case -6:
				leftSoftHeld = false;
				break;
			case -7:
				rightSoftHeld = false;
				break;
		}
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) digitPressed[keyCode - KEY_NUM0] = false;
	}

	public boolean upHeld, downHeld, leftHeld, rightHeld, fireHeld, rightSoftHeld, leftSoftHeld;

	/**
	 * Moves around the ring 4 ← 0 → 1 → 2 → 3 → 4 → 0 with left and right; fire or the left soft
	 * key opens the entry.
	 */
	private void updateMenu() {
		switch (menuState) {
			case 0: // new game
				if (leftHeld) {
					leftHeld = false;
					menuState = 4;
					transitionTimer = 5;
				}
				if (rightHeld) {
					rightHeld = false;
					// Without a save the ring skips state 1, here and when moving left from help.
					menuState = hasSave ? 1 : 2;
					transitionTimer = 5;
				}

				if (fireHeld || leftSoftHeld) {
					leftSoftHeld = fireHeld = false;
					// The loading overlay is painted and flushed before resetGame() so it is on
					// screen while the game is built.
					loading = true;
					// Setting hasSave makes continue part of the ring when the menu is shown
					// again.
					hasSave = true;
					repaint();
					serviceRepaints();
					
					resetGame();
					loading = false;
					inBattle = true;
					inMenu = false;
				}

				break;
			case 1: // continue
				if (leftHeld) {
					leftHeld = false;
					menuState = 0;
					transitionTimer = 5;
				}
				if (rightHeld) {
					rightHeld = false;
					menuState = 2;
					transitionTimer = 5;
				}
				if (fireHeld || leftSoftHeld) {
					leftSoftHeld = fireHeld = false;
					loading = true;
					hasSave = true;
					repaint();
					serviceRepaints();
					
					// resetGame() must run first; loadProgress() then overwrites its fresh slots
					// and the player kind.
					resetGame();
					loadProgress();
					loading = false;
					inBattle = true;
					inMenu = false;
				}
				break;
			case 2: // help
				if (leftHeld) {
					leftHeld = false;
					menuState = hasSave ? 1 : 0;
					transitionTimer = 5;
				}
				if (rightHeld) {
					rightHeld = false;
					menuState = 3;
					transitionTimer = 5;
				}
				if (fireHeld || leftSoftHeld) {
					leftSoftHeld = fireHeld  = false;
					menuState = 10;
					// Every entry is blanked before the copy so no line from the other page stays
					// behind; lineCount becomes the number copied.
					for (int i = 0; i < messageLines.length; i++)
						messageLines[i] = "";
					
					System.gc();
					int idx = 0;
					for (int i = 0; i < helpLines.length; i++) {
						messageLines[idx++] = helpLines[i];
					}

					scrollIndex = 0;
					lineCount = idx;
				}
				break;

			case 3: // about
				if (leftHeld) {
					leftHeld = false;
					menuState = 2;
					transitionTimer = 5;
				}
				if (rightHeld) {
					rightHeld = false;
					menuState = 4;
					transitionTimer = 5;
				}
				if (fireHeld || leftSoftHeld) {
					leftSoftHeld = fireHeld  = false;
					menuState = 11;
					for (int i = 0; i < messageLines.length; i++)
						messageLines[i] = "";
					
					System.gc();
					int idx = 0;
					for (int i = 0; i < aboutLines.length; i++) {
						messageLines[idx++] = aboutLines[i];
					}

					scrollIndex = 0;
					lineCount = idx;
				}
				break;
			case 4: // exit
				if (leftHeld) {
					leftHeld = false;
					menuState = 3;
					transitionTimer = 5;
				}
				if (rightHeld) {
					rightHeld = false;
					menuState = 0;
					transitionTimer = 5;
				}
				if (fireHeld || leftSoftHeld) {
					leftSoftHeld = fireHeld = false;
                    exitGame();
                }
				break;
			case 10: // help page
				if (downHeld) {
					downHeld = false;
					// Stops once ten lines remain, the same page size drawScrollArrows() uses.
					if (scrollIndex + 10 < lineCount) scrollIndex++;
				}
				if (upHeld) {
					upHeld = false;
					if (scrollIndex > 0) scrollIndex--;
				}
				// Fire or the right soft key leaves the page back to the help entry of the ring.
				if (fireHeld || rightSoftHeld) {

					rightSoftHeld = fireHeld = false;
					menuState = 2;
					transitionTimer = 5;
				}
				break;
			case 11: // about page
				if (fireHeld || rightSoftHeld) {

					rightSoftHeld = fireHeld = false;
					menuState = 3;
					transitionTimer = 5;
				}
				break;
		}
	}

	/**
	 * Ends run()'s main loop; run() then calls destroyApp(true).
	 */
	private void exitGame() {
		running = false;
	}

	/**
	 * Example: a draw of -1 becomes 0, and 5 stays 5.
	 */
	public final int nextPositiveRandom() {


		int i = random.nextInt();
		// Makes negative draws positive before callers take % n to form an index. Taking one
		// less than the negation turns MIN_VALUE positive too.
		if (i < 0) i = -(i + 1);
		return i;
	}


	/**
	 * Draws splashImage, which after the splash still holds the image the last splash phase
	 * loaded.
	 */
	private void drawBackground(Graphics g) {
		g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Each call moves every column one step towards its target; on arrival it draws a variant 0..4
	 * and a new target. Example: at 0 with target 3 the step is +1 and three calls reach it; a
	 * target equal to the current step triggers a new draw next call.
	 */
	public final void updateRandomSlots() {


		for (int i = 0; i < randomSlots.length; i++) {
			if (randomSlots[i][0] == randomSlots[i][1]) {
				randomSlots[i][3] = nextPositiveRandom() % 5;

				randomSlots[i][1] = nextPositiveRandom() % spawnPositions[i].length;
				if (randomSlots[i][0] < randomSlots[i][1]) randomSlots[i][2] = 1;
				if (randomSlots[i][0] > randomSlots[i][1]) randomSlots[i][2] = -1;
			} else {
				randomSlots[i][0] = randomSlots[i][0] + randomSlots[i][2];
			}
		}
	}

	public final void run() {
		// Three phases, each with 16 fade steps of 62 ms (about 1 s) followed by a 1 s hold.
		for (; phase <= 2; phase++) {
			fadeWidth = 16;
			splashImage = null;

			while (fadeWidth > 0) {
				fadeWidth--;
				this.repaint();
				this.serviceRepaints();
				sleep(62);

			}
			sleep(1000);
		}

		// The loop leaves phase at 3, so this makes 0x101013, the first arrow colour.
		phase += 0x101010;
		splashing = false;
		

		try {
			// Opened with create set, so a first run makes an empty store; a store with records
			// starts the menu on continue.
			RecordStore rs = RecordStore.openRecordStore("MyGame", true);
			if (rs.getNumRecords() == 0) {
				hasSave = false;
			} else {
				menuState = 1;
				hasSave = true;
			}
			rs.closeRecordStore();
			System.gc();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		

		// Branches test the same flags as paint(), in the same order.
		while (running) {
			long st = System.currentTimeMillis();
			Thread.yield();

			if (inMenu) {
				updateMenu();
				updateRandomSlots();
			} else if (inBattle) {
				try {
					// All slots used up: show the victory screen
					if (!(charSelect.slotAvailable[0] || charSelect.slotAvailable[1] ||
							charSelect.slotAvailable[2] || charSelect.slotAvailable[3] ||
							charSelect.slotAvailable[4] || charSelect.slotAvailable[5] ||
							charSelect.slotAvailable[6])) {
						// Clearing inBattle sends the next frame to the victory branch.
						victory = true;
						inBattle = false;
						victoryTimer = 0;
					}


					// While confirmRestart is set the fight is frozen and only the two soft keys
					// are read.
					if (!confirmRestart) {

						if (shaking) {
							// Example with step 10: offset 0 → 10 and the step becomes -10, next
							// frame 10 → 0; both fighters move by the same amount.
							npc.posY += shakeStep;
							player.posY += shakeStep;

							shakeOffset += shakeStep;
							shakeStep = -shakeStep;
						} else {
							shakeOffset = 0;
						}

						// Digit 1 leaves the selection screen for the fight.
						if (digitPressed[1] && inResult) {
							digitPressed[1] = false;
							inResult = false;
						}


						if (!inResult) {
							++frameIndex;
							if (frameIndex > 1) frameIndex = 0;

							if (player.enabled)
								try {
									player.update();
								} catch (Exception e) {
									System.out.println("playerLogic: " + e.toString());
								}

							if (npc.active)
								try {
									npc.update();
								} catch (Exception e) {
									System.out.println("npclogi: " + e.toString());
								}


							// Same action 18/19 guard as paint(), plus victory so the prop and
							// bird stop once the last slot is cleared this frame.
							if (!victory &&
									(player.currentAnim != 18 && npc.currentAnim != 19)) {


								prop.update();
								bird.update();
							}
							hud.update();


						} else {
							charSelect.update();
						}
						// The left soft key pauses the fight behind the quit prompt.
						if (leftSoftHeld) {
							inBattle = false;
							leftSoftHeld = false;
							quitConfirm = true;
						}
					} else {

						// Left soft key restarts through resetGame(); right soft key returns to
						// the menu without saving.
						if (leftSoftHeld) {
							leftSoftHeld = false;
							confirmRestart = false;
							resetGame();

						}
						if (rightSoftHeld) {
							rightSoftHeld = false;
							confirmRestart = false;
							inBattle = false;
							inMenu = true;
						}
					}
				} catch (Exception e) {
					System.out.println("error run");
				}
			} else if (quitConfirm) {

				// inMenu is tested first in both branch orders, so the menu takes over next frame;
				// the selected slot is marked available again before saving.
				if (leftSoftHeld) {
					inMenu = true;
					leftSoftHeld = false;
					charSelect.slotAvailable[charSelect.selected] = true;
					saveProgress();

				}
				// The right soft key resumes the fight.
				if (rightSoftHeld) {
					inBattle = true;
					rightSoftHeld = false;
					this.quitConfirm = false;
				}
			} else if (victory) {
				this.updateRandomSlots();
				player.update();
				victoryTimer++;
				// The menu returns after 31 frames, about 3.9 s at 8 frames per second.
				if (victoryTimer > 30) {

					victory = false;
					victoryTimer = 0;
					inMenu = true;


				}
				if (shaking) {
					shakeOffset += shakeStep;
					shakeStep = -shakeStep;
					npc.posY += shakeStep;
					player.posY += shakeStep;

				} else {
					shakeOffset = 0;
				}
			} else if (inIntro) {
				// Either a right soft key press or the intro finishing returns to battle.
				if (rightSoftHeld || introScroll.finished) {


					// finished is cleared so a later intro does not close on its first frame.
					rightSoftHeld = introScroll.finished = false;
					inIntro = false;
					inBattle = true;
				}

				// Updated after the check, so an end flagged now is acted on next frame.
				introScroll.update();
			}
			this.repaint();
			this.serviceRepaints();

			// Frame rate limit
			while (System.currentTimeMillis() - st < (1000 / frameRate)) {
				Thread.yield();
			}
		}


		// Reached only after exitGame() clears running.
		this.midlet.destroyApp(true);
	}

	/**
	 * Restores the used slots and the player kind from the record store.
	 */
	private void loadProgress() {
		// Reads record 1: bytes 0..6 are slots, where 1 means used, and byte 7 is the player kind,
		// the layout saveProgress() writes.
		try {
			RecordStore rs = RecordStore.openRecordStore("MyGame", true);
			byte[] state = rs.getRecord(1);
			for (int i = 0; i < 7; i++) {
				charSelect.slotAvailable[i] = (state[i] != 1);
			}
			player.kind = state[7];
			charSelect.state = 1;
			rs.closeRecordStore();
			System.gc();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves the used slots and the player kind to the record store.
	 */
	private void saveProgress() {
		try {
			RecordStore rs = RecordStore.openRecordStore("MyGame", true);
			// Eight bytes: the slot flags take as many bytes as slotAvailable has entries, seven
			// after resetGame(), and byte 7 holds the kind.
			byte[] state = new byte[8];
			for (int i = 0; i < charSelect.slotAvailable.length; i++) {
				state[i] = (byte) (charSelect.slotAvailable[i] ? 0 : 1);
			}
			state[7] = (byte) player.kind;
			// The first record added to a new store gets ID 1, the ID later updates and
			// loadProgress() use.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(state, 0, state.length);
			} else {
				rs.setRecord(1, state, 0, state.length);
			}
			rs.closeRecordStore();
			System.gc();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An interruption only ends the sleep early; the stack trace is printed and the caller carries
	 * on.
	 */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
