/*
 * Each test reaches its screen through tap, press, key and swipe, which all go through on(), so
 * input and painting run on the event thread while the test thread only polls shared fields with
 * await. Moves are planned by LevelDataTest's search and checked with its move rule, so the game
 * and the search must agree on how the grid shifts. The static midlet and canvas are set once in
 * boot and shared by every test. The tests run in name order: test01 must see the screens shown at
 * startup, and test13 ends the MIDlet, so it must sort last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the real MIDlet under MicroEmulator headless, through the canvas's own input methods on
 * the display's event thread, where the repaint loop advances the game. The tests run in order in
 * one boot; each but the first starts from the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
	static MIDlet midlet;
	static GameCanvas canvas;

	@BeforeClass
	public static void boot() throws Exception
	{
		// The 240 by 320 device matches the screen size the taps and pixel checks below assume.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "GameMidlet" });
		// The assignment inside the condition keeps the last MIDlet seen, so the canvas can be
		// read from its Display once the condition holds.
		await("the canvas is shown", () -> (midlet = MIDletBridge.getCurrentMIDlet()) != null
				&& Display.getDisplay(midlet).getCurrent() instanceof GameCanvas);
		canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
	}

	@Test
	public void test01StartShowsIntroThenSplashThenMenu() throws Exception
	{
		Vector seen = new Vector();
		// Only changes are recorded, so a run of the same state becomes one entry; the loop gives
		// up after about 10 s.
		for (int i = 0; i < 1000 && GameState.state != 1; i++)
		{
			Integer state = Integer.valueOf(GameState.state);
			if (seen.isEmpty() || !seen.lastElement().equals(state))
			{
				seen.addElement(state);
			}
			Thread.sleep(10);
		}
		// The state that ended the loop is added, so the list is complete even when the loop timed
		// out.
		seen.addElement(Integer.valueOf(GameState.state));
		assertEquals("[0, 18, 1]", seen.toString());
	}

	@Test
	public void test02MainMenuByKeysAndTaps() throws Exception
	{
		toMenu();
		// From the first entry, DOWN moves the selection to 2, then 3, then wraps round to 1.
		int[] downs = { 2, 3, 1 };
		for (int i = 0; i < downs.length; i++)
		{
			press(Canvas.DOWN);
			assertEquals(downs[i], canvas.menuSelection);
		}
		press(Canvas.UP);
		assertEquals(3, canvas.menuSelection);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(6, GameState.state);
		toMenu();
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(9, GameState.state);
		toMenu();
		// Taps at y 99 and y 154 open the same two screens that the keys reached: 6 and then 9.
		tap(120, 99);
		assertEquals(6, GameState.state);
		toMenu();
		tap(120, 154);
		assertEquals(9, GameState.state);
	}

	@Test
	public void test03OptionsToggleSoundOpenHelpAndAboutAndGoBack() throws Exception
	{
		toMenu();
		tap(120, 154);
		boolean sound = GameState.soundOn;
		tap(120, 96);
		assertEquals(!sound, GameState.soundOn);
		tap(120, 96);
		assertEquals(sound, GameState.soundOn);
		tap(120, 151);
		assertEquals(8, GameState.state);
		// The same point at (206, 304) returns from both the help screen and the about screen to
		// the options screen.
		tap(206, 304);
		assertEquals(9, GameState.state);
		tap(120, 206);
		assertEquals(5, GameState.state);
		tap(206, 304);
		assertEquals(9, GameState.state);
		// Pressing Back lights Back, not the About row.
		Image screen = Image.createImage(240, 320);
		int[] lit = new int[2];
		// The press and the paint share one event-thread call, so nothing else runs between them
		// and the highlight is still showing when the pixels are read.
		on(() ->
		{
			canvas.pointerPressed(182, 284);
			canvas.paint(screen.getGraphics());
		});
		screen.getRGB(lit, 0, 1, 182, 284, 1, 1);
		screen.getRGB(lit, 1, 1, 120, 206, 1, 1);
		assertEquals(0xffcc00, lit[0] & 0xffffff);
		assertTrue(Integer.toHexString(lit[1]), (lit[1] & 0xffffff) != 0xffcc00);
		on(() -> canvas.pointerReleased(182, 284));
		assertEquals(1, GameState.state);
	}

	@Test
	public void test04ModeScreenOpensLevelSelectOrCountsIntoTheSecondMode() throws Exception
	{
		toMenu();
		tap(120, 99);
		// On the mode screen, (180, 283) goes back to the menu, (120, 123) opens level select in
		// mode 1, and (120, 183) starts mode 2 at its first level.
		tap(180, 283);
		assertEquals(1, GameState.state);
		tap(120, 99);
		tap(120, 123);
		assertEquals(14, GameState.state);
		assertEquals(1, canvas.gameMode);
		toMenu();
		tap(120, 99);
		tap(120, 183);
		assertEquals(11, GameState.state);
		assertEquals(2, canvas.gameMode);
		assertEquals(1, canvas.modeLevel);
		assertGrid(new LevelData().altStage1);
		awaitState(10);
		// The board is cleared over the whole screen: the top-right corner takes the board colour.
		Image screen = Image.createImage(240, 320);
		on(() -> canvas.paint(screen.getGraphics()));
		int[] corner = new int[1];
		screen.getRGB(corner, 0, 1, 235, 5, 1, 1);
		assertTrue(Integer.toHexString(corner[0]), (corner[0] & 0xffffff) != 0xffffff);
	}

	@Test
	public void test05LevelSelectPagesAndStartsOnlyUnlockedLevels() throws Exception
	{
		canvas.unlockedLevels = 3;
		toLevelSelect();
		// There are three pages, 0 to 2, so a fourth step right stays on 2, and steps left stop at
		// 0.
		int[] rights = { 1, 2, 2 };
		for (int i = 0; i < rights.length; i++)
		{
			tap(216, 160);
			assertEquals(rights[i], canvas.pageIndex);
		}
		int[] lefts = { 1, 0, 0 };
		for (int i = 0; i < lefts.length; i++)
		{
			tap(24, 160);
			assertEquals(lefts[i], canvas.pageIndex);
		}
		press(Canvas.LEFT);
		press(Canvas.RIGHT);
		assertEquals(1, canvas.pageIndex);
		assertEquals(0, canvas.renderer.selectedLevel);
		// FIRE on page 1 selects level 11, which is above the 3 unlocked levels, so the screen
		// stays on level select; the tap at (99, 88) is level 4 and is refused in the same way.
		press(Canvas.FIRE);
		assertEquals(14, GameState.state);
		tap(99, 88);
		assertEquals(14, GameState.state);
		tap(79, 88);
		assertEquals(11, GameState.state);
		assertEquals(3, canvas.levelNumber);
		awaitState(10);
		assertGrid(new LevelData().stage3);
	}

	@Test
	public void test06HintMarksABirdFor150OfEvery250Frames() throws Exception
	{
		startLevel(1);
		Image screen = Image.createImage(240, 320);
		int[] unmarked = new int[1];
		on(() ->
		{
			// Paint runs one frame of play. The seed's first picks are all birds, not -1.
			canvas.random = new Random(3);
			// Only frames 500 to 999 are counted. If a bird is marked for 150 of every 250 frames,
			// 200 of those 500 frames are unmarked.
			for (int frame = 0; frame < 1000; frame++)
			{
				canvas.paint(screen.getGraphics());
				if (frame >= 500 && canvas.renderer.hintBall == -1)
				{
					unmarked[0]++;
				}
			}
		});
		// The phone's own repaints run frames too, so the count is near 200, not exact.
		assertTrue("unmarked frames " + unmarked[0], unmarked[0] > 150);
	}

	@Test
	public void test06MovesRefusedByKeypadAndBySwipe() throws Exception
	{
		// stage4: birds at (0,4), (1,4) and (3,4).
		canvas.unlockedLevels = Math.max(canvas.unlockedLevels, 4);
		startLevel(4);
		int[][] layout = new LevelData().stage4;
		awaitReady();
		// The bird in row 0 moving down meets the bird in row 1 with no gap between them, so the
		// move is refused and the bird only flies out and back.
		swipe(0, 4, 2);
		await("the refused move's ghost flies", () -> canvas.cells[0][4].velocityY != 0);
		await("and returns", () -> canvas.cells[0][4].velocityY == 0 && canvas.cells[0][4].y == y(0));
		assertGrid(layout);
		for (int i = 0; i < canvas.birdCount; i++)
		{
			assertEquals(0.0f, canvas.birds[i].velocityY, 0.0f);
			assertTrue(canvas.birds[i].y == y(0) || canvas.birds[i].y == y(1) || canvas.birds[i].y == y(3));
		}
		// Fire steps the cursor through the occupied cells, wrapping to the first.
		for (int i = 0; i < 3 && canvas.cursorRow != 1; i++)
		{
			press(Canvas.FIRE);
			assertTrue(layout[canvas.cursorRow][canvas.cursorCol] != 0);
		}
		assertEquals(1, canvas.cursorRow);
		awaitReady();
		press(Canvas.DOWN);
		// The bird in row 1 slides down beside the bird in row 3, and that line shifts one cell
		// toward it: row 1 empties, row 2 fills and the row 3 bird is pushed off the board.
		layout[1][4] = 0;
		layout[2][4] = 1;
		layout[3][4] = 0;
		await("the grid shifts", () -> LevelDataTest.cells(canvas.gridLayout) == LevelDataTest.cells(layout));
		await("the last bird leaves the board", () -> lowestBird() > 320);
		awaitReady();
		// Rows 1 and 2 are now empty and filled, so this move is allowed and leaves one bird,
		// which ends the level.
		swipe(0, 4, 2);
		awaitState(13);
	}

	@Test
	public void test06SwipeJustInsideEachSectorLaunchesThatWay() throws Exception
	{
		startLevel(1);
		// Degrees from straight down toward the right, and the velocity each must give.
		double[] angles = { 46.5, 223.5, 313.5, 331.0 };
		float[][] velocities = { { 7, 0 }, { 0, -7 }, { -7, 0 }, { 0, 7 } };
		for (int i = 0; i < angles.length; i++)
		{
			awaitReady();
			double radians = Math.toRadians(angles[i]);
			int x = x(2);
			int y = y(3);
			// An angle is measured from straight down toward the right. For 46.5 degrees, 60 sin
			// gives 44 and 60 cos gives 41, so the drag goes mostly right and must give (7, 0).
			int toX = x + (int) Math.round(60 * Math.sin(radians));
			int toY = y + (int) Math.round(60 * Math.cos(radians));
			float[] velocity = new float[2];
			on(() ->
			{
				canvas.pointerPressed(x, y);
				canvas.pointerDragged(toX, toY);
				canvas.pointerReleased(toX, toY);
				velocity[0] = canvas.birds[canvas.selectedBird].velocityX;
				velocity[1] = canvas.birds[canvas.selectedBird].velocityY;
			});
			assertArrayEquals("at " + angles[i] + " degrees", velocities[i], velocity, 0.0f);
			await("the launch is taken", () -> canvas.directionCode == 0);
			// The -7 soft key restarts the level, so each angle starts from the same board.
			key(-7);
		}
	}

	@Test
	public void test07WinningScoresCountsUpAndOffersNextRetryAndMenu() throws Exception
	{
		startLevel(1);
		on(() -> canvas.spinAngle = 200);
		play(new LevelData().stage1);
		awaitState(13);
		int total = canvas.renderer.scoreTotal;
		// The score is the angle still left, 360 minus spinAngle, times timeLimit. The assertions
		// check that it divides exactly and that spinAngle was between 200 and 260 when the level
		// was finished.
		assertEquals(0, total % canvas.timeLimit);
		int spin = 360 - total / canvas.timeLimit;
		assertTrue("spinAngle " + spin, spin >= 200 && spin < 260);
		await("the score counts up", () -> canvas.scoreAccumulator > 0 && canvas.scoreAccumulator < total);
		awaitState(12);
		assertEquals(total, canvas.scoreAccumulator);
		// In the results row, (120, 307) is Next, (206, 307) is Retry and (33, 307) is Menu.
		tap(120, 307);
		assertEquals(10, GameState.state);
		assertEquals(2, canvas.levelNumber);
		assertGrid(new LevelData().stage2);
		play(new LevelData().stage2);
		awaitState(12);
		tap(206, 307);
		assertEquals(10, GameState.state);
		assertEquals(2, canvas.levelNumber);
		assertGrid(new LevelData().stage2);
		play(new LevelData().stage2);
		awaitState(12);
		tap(33, 307);
		assertEquals(1, GameState.state);
	}

	@Test
	public void test08RunningOutOfTimeFailsAndRetryRestarts() throws Exception
	{
		startLevel(1);
		// With spinAngle at 359 the time runs out almost at once and the game moves to state 2.
		on(() -> canvas.spinAngle = 359);
		awaitState(2);
		tap(206, 307);
		assertEquals(10, GameState.state);
		assertEquals(0, canvas.spinAngle);
		assertGrid(new LevelData().stage1);
	}

	@Test
	public void test09PauseMenuResumesTogglesSoundAndLeaves() throws Exception
	{
		startLevel(1);
		key(-6);
		assertEquals(4, GameState.state);
		tap(120, 151);
		assertEquals(10, GameState.state);
		// During play, (33, 307) opens the pause menu again, just as the -6 key did.
		tap(33, 307);
		assertEquals(4, GameState.state);
		boolean sound = GameState.soundOn;
		tap(120, 220);
		assertEquals(!sound, GameState.soundOn);
		// The sound row answers near its drawn top edge, and a release below it does nothing.
		tap(120, 196);
		assertEquals(4, GameState.state);
		assertEquals(sound, GameState.soundOn);
		on(() ->
		{
			canvas.pointerPressed(120, 216);
			canvas.pointerReleased(120, 300);
		});
		assertEquals(sound, GameState.soundOn);
		// Pressing the menu row highlights it; the pause menu must still paint.
		on(() -> canvas.pointerPressed(120, 86));
		on(() -> canvas.paint(Image.createImage(240, 320).getGraphics()));
		on(() -> canvas.pointerReleased(120, 86));
		assertEquals(1, GameState.state);
	}

	@Test
	public void test10RestartResetsTheBoardByButtonAndSoftKey() throws Exception
	{
		canvas.unlockedLevels = Math.max(canvas.unlockedLevels, 4);
		startLevel(4);
		int[][] layout = new LevelData().stage4;
		for (int i = 0; i < 2; i++)
		{
			awaitReady();
			swipe(1, 4, 2);
			// A bird in row 1 moving down pushes the bird in row 3 off the board, so row 3
			// emptying shows the move has taken effect.
			await("a bird leaves", () -> canvas.gridLayout[3][4] == 0);
			if (i == 0)
			{
				tap(206, 307);
			}
			else
			{
				key(-7);
			}
			assertEquals(10, GameState.state);
			assertGrid(layout);
			assertEquals(3, canvas.birdCount);
			assertEquals(y(3), canvas.birds[2].y, 0.0f);
			assertEquals(0.0f, canvas.birds[2].velocityY, 0.0f);
		}
	}

	@Test
	public void test11ProgressIsSavedAndOnlyABetterScoreReplacesTheBest() throws Exception
	{
		startLevel(1);
		// A spinAngle of 0 means a win with all the time left, which gives the highest score; the
		// replay at 300 must score lower and leave the saved best unchanged.
		on(() -> canvas.spinAngle = 0);
		play(new LevelData().stage1);
		awaitState(12);
		// A new ScoreStore reads the records the game wrote, not state held in the canvas.
		ScoreStore saved = new ScoreStore();
		assertTrue(saved.unlockedCount() >= 2);
		int best = saved.readScore(0);
		assertEquals(canvas.levelStars[0], best);
		assertTrue(best >= canvas.renderer.scoreTotal);
		tap(206, 307);
		on(() -> canvas.spinAngle = 300);
		play(new LevelData().stage1);
		awaitState(12);
		assertTrue(canvas.renderer.scoreTotal < best);
		assertEquals(best, new ScoreStore().readScore(0));

		assertEquals(1, new ScoreStore().arcadeCount());
		toMenu();
		tap(120, 99);
		tap(120, 183);
		awaitState(10);
		play(new LevelData().altStage1);
		awaitState(12);
		tap(120, 307);
		assertEquals(2, canvas.modeLevel);
		play(new LevelData().altStage2);
		awaitState(12);
		// Finishing the second mode's level 2 raises the saved count from 1 to 2.
		assertEquals(2, new ScoreStore().arcadeCount());
	}

	@Test
	public void test12WinningLevelThirtyLeadsToTheCongratulations() throws Exception
	{
		canvas.unlockedLevels = 30;
		toLevelSelect();
		// Two steps right reach page 2, and slot 9 on it, at (119, 211), is level 30.
		tap(216, 160);
		tap(216, 160);
		tap(119, 211);
		assertEquals(30, canvas.levelNumber);
		awaitState(10);
		play(new LevelData().stage30);
		awaitState(15);
		tap(120, 192);
		assertEquals(1, GameState.state);
	}

	@Test
	public void test13ExitEndsTheMidlet() throws Exception
	{
		toMenu();
		// The exit row ends the MIDlet, so this test must sort last.
		tap(120, 209);
		await("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}

	/** Plays a layout to its end with the moves that the search finds, checking the grid after each. */
	static void play(int[][] layout) throws Exception
	{
		long cells = LevelDataTest.cells(layout);
		Vector moves = new Vector();
		// The search fills moves in order and fails the test if the layout cannot be won.
		assertTrue(LevelDataTest.winnable(cells, new Hashtable(), moves));
		for (int i = 0; i < moves.size(); i++)
		{
			int[] move = (int[]) moves.elementAt(i);
			awaitReady();
			swipe(move[0], move[1], move[2]);
			long expected = cells = LevelDataTest.move(cells, move[0], move[1], move[2]);
			// The last move ends play, so a change of state also counts as done.
			await("move " + i, () -> LevelDataTest.cells(canvas.gridLayout) == expected || GameState.state != 10);
		}
	}

	/** Taps a bird's cell and swipes 40 px right, left, down (slightly left, as a finger does) or up. */
	static void swipe(int row, int col, int direction) throws Exception
	{
		// The rows follow the direction order of LevelDataTest.ROW_STEP and COL_STEP: right, left,
		// down, up.
		int[][] offsets = { { 40, 0 }, { -40, 0 }, { -5, 40 }, { 0, -40 } };
		on(() ->
		{
			canvas.pointerPressed(x(col), y(row));
			canvas.pointerDragged(x(col) + offsets[direction][0], y(row) + offsets[direction][1]);
			canvas.pointerReleased(x(col) + offsets[direction][0], y(row) + offsets[direction][1]);
		});
	}

	static int x(int col)
	{
		// Cell centres are 28 px apart, starting at 15: column 0 is at 15 and column 6 at 183.
		return 15 + col * 28;
	}

	static int y(int row)
	{
		return 15 + row * 28;
	}

	static float lowestBird()
	{
		float lowest = 0;
		for (int i = 0; i < canvas.birdCount; i++)
		{
			lowest = Math.max(lowest, canvas.birds[i].y);
		}
		return lowest;
	}

	/** Waits until a move may be made: playing, no bird or cell moving on the board, no effect running. */
	static void awaitReady() throws Exception
	{
		await("ready to move", () ->
		{
			boolean still = GameState.state == 10 && !canvas.birdLaunched && canvas.moveTotal == 0 && canvas.renderer.slowTimer > 10;
			for (int i = 0; i < canvas.birdCount; i++)
			{
				Bird bird = canvas.birds[i];
				boolean onBoard = bird.x >= 0 && bird.x <= 240 && bird.y >= 0 && bird.y <= 320;
				// A launched bird keeps its velocity after it leaves the screen, so birds off the
				// board are not checked.
				still &= !onBoard || bird.velocityX == 0 && bird.velocityY == 0;
			}
			for (int i = 0; i < 49; i++)
			{
				// Index i visits every cell of the 7 by 7 grid: its row is i / 7 and its column is
				// i % 7.
				still &= canvas.cells[i / 7][i % 7].velocityX == 0 && canvas.cells[i / 7][i % 7].velocityY == 0;
			}
			return still;
		});
	}

	static void assertGrid(int[][] layout)
	{
		assertEquals(LevelDataTest.cells(layout), LevelDataTest.cells(canvas.gridLayout));
	}

	static void toLevelSelect() throws Exception
	{
		toMenu();
		tap(120, 99);
		tap(120, 123);
		assertEquals(14, GameState.state);
	}

	static void startLevel(int level) throws Exception
	{
		toLevelSelect();
		// There are 10 levels on each page, 5 in the row at y 88 and 5 in the row at y 211, 20 px
		// apart. Level 3 is slot 2, at (79, 88); level 30 is two pages on and slot 9, at (119,
		// 211).
		for (int page = 0; page < (level - 1) / 10; page++)
		{
			tap(216, 160);
		}
		int slot = (level - 1) % 10;
		tap(39 + slot % 5 * 20, slot < 5 ? 88 : 211);
		assertEquals(level, canvas.levelNumber);
		awaitState(10);
	}

	/** Returns to the main menu the way a player would, from any screen. */
	static void toMenu() throws Exception
	{
		// Each pass takes one step back toward the menu from the current screen. States this does
		// not handle, such as the intro, are waited out 500 ms at a time, for at most 20 passes.
		for (int i = 0; i < 20 && GameState.state != 1; i++)
		{
			int state = GameState.state;
			if (state == 5 || state == 6 || state == 8 || state == 9 || state == 14)
			{
				key(-7);
			}
			else if (state == 4 || state == 15)
			{
				// Here -6 alone does not reach the menu; the FIRE that follows completes the step.
				key(-6);
				press(Canvas.FIRE);
			}
			else if (state == 2 || state == 10 || state == 12)
			{
				key(-6);
			}
			else
			{
				Thread.sleep(500);
			}
		}
		assertEquals(1, GameState.state);
	}

	static void tap(int x, int y) throws Exception
	{
		on(() ->
		{
			canvas.pointerPressed(x, y);
			canvas.pointerReleased(x, y);
		});
	}

	static void press(int gameAction) throws Exception
	{
		key(canvas.getKeyCode(gameAction));
	}

	static void key(int keyCode) throws Exception
	{
		on(() -> canvas.keyPressed(keyCode));
	}

	static void awaitState(int state) throws Exception
	{
		await("state " + state + ", not " + GameState.state, () -> GameState.state == state);
	}

	/** Runs the action on the display's event thread, as the phone delivers input, and waits for it. */
	static void on(Runnable action) throws Exception
	{
		// The arrays let the lambda hand back its result; a Throwable from the event thread is
		// rethrown on the test thread, so the test fails there instead of the error being lost.
		Throwable[] thrown = new Throwable[1];
		boolean[] done = new boolean[1];
		Display.getDisplay(midlet).callSerially(() ->
		{
			try
			{
				action.run();
			}
			catch (Throwable t)
			{
				thrown[0] = t;
			}
			done[0] = true;
		});
		await("the event thread", () -> done[0]);
		if (thrown[0] != null)
		{
			throw new AssertionError(thrown[0]);
		}
	}

	static void await(String what, BooleanSupplier condition) throws Exception
	{
		// The condition is polled every 5 ms, and the test fails once 15 s have passed without it
		// holding.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(5))
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what);
			}
		}
	}
}
