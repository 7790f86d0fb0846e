/*
 * Tests drive the single MIDlet and canvas started by PuzzlerRunning through its commands and
 * keys, then check the canvas's fields and the pixels of its images. A class setup draws lines
 * into the shared tile sheet so tiles can be told apart, and each test first goes back to the
 * title with audio on, because every test in this class shares the same running MIDlet. The
 * helpers compare grid and pixels: assertMove presses a key and checks the swap, the tone and the
 * redrawn board, and toCorner moves the empty tile to a known corner.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of the running MIDlet, one test each, then the rules they rest on. */
public class PuzzlerTest extends PuzzlerRunning
{
	/**
	 * Opaque black as getRGB returns it, alpha in the top byte; setColor(0) paints this value.
	 */
	static final int BLACK = 0xFF000000;

	/** the shipped picture is blank: draw lines into the tile sheet, so that each tile's place shows */
	@BeforeClass
	public static void picture()
	{
		Graphics g = canvas.tileSheet.getImage().getGraphics();
		g.setColor(0);
		// Each line runs from the top left corner to a point on the right edge, 6 pixels apart, so
		// the lines fan out and each tile place gets a different part of the fan.
		for (int y = 0; y < canvas.sheetHeight; y += 6)
			g.drawLine(0, 0, canvas.sheetWidth, y);
	}

	@Before
	public void toTheTitle() throws Exception
	{
		// Exit leaves a running game for the title but keeps the MIDlet, as ExitTest shows, so a
		// game left by an earlier test can be ended here.
		if (canvas.bGameStarted)
			select("exitCommand");
		// Tests that look for TONE in System.err need tones played, so audio is turned back on.
		if (!canvas.bAudioEnabled)
			select("audioOnCommand");
	}

	static int[] pixels(Image image, int x, int y, int width, int height)
	{
		int[] rgb = new int[width * height];
		// Scanlength width fills rgb row after row from offset 0, the same layout
		// assertArrayEquals then compares.
		image.getRGB(rgb, 0, width, x, y, width, height);
		return rgb;
	}

	/** waits for the display to show what is expected: it takes a new screen in turn; returns what it shows */
	static Displayable shown(Display display, Displayable expected) throws Exception
	{
		// Polls at most 100 times, 10 ms apart; the screen is returned even when it never matched,
		// so the caller's assertSame reports the failure.
		for (int i = 0; i < 100 && display.getCurrent() != expected; i++)
			Thread.sleep(10);
		return display.getCurrent();
	}

	/** the top rows of the screen as the canvas paints it */
	static int[] top()
	{
		Image screen = Image.createImage(canvas.width, canvas.height);
		// Paints into an image of the canvas's size, so the result does not depend on what the
		// display last drew.
		canvas.paint(screen.getGraphics());
		return pixels(screen, 0, 0, canvas.width, 12);
	}

	/** each place of the board shows the tile the grid holds there, inside its outline */
	static void assertBoardShowsGrid()
	{
		int w = canvas.tileWidth, h = canvas.tileHeight;
		for (int i = 0; i < canvas.rows; i++)
			for (int j = 0; j < canvas.cols; j++)
			{
				// Only the top left pixel of each place is checked for the black outline; the
				// place's inside, from (1,1) and w-1 by h-1, must equal the same part of the tile
				// the grid names.
				assertEquals(BLACK, pixels(canvas.boardImage, j * w, i * h, 1, 1)[0]);
				assertArrayEquals(pixels(canvas.tileImages[canvas.grid[i][j]].getImage(), 1, 1, w - 1, h - 1),
					pixels(canvas.boardImage, j * w + 1, i * h + 1, w - 1, h - 1));
			}
	}

	/** presses the key and checks that the empty tile swapped places with its neighbour there, with a tone */
	static void assertMove(int gameAction, int rowStep, int colStep) throws Exception
	{
		int r = canvas.emptyRow, c = canvas.emptyCol;
		int empty = canvas.grid[r][c], neighbour = canvas.grid[r + rowStep][c + colStep];
		// Empty and neighbour are read before pressing, since the press swaps them; the tone shows
		// up as TONE in the captured System.err.
		assertTrue(press(gameAction).contains(TONE));
		assertEquals(r + rowStep, canvas.emptyRow);
		assertEquals(c + colStep, canvas.emptyCol);
		assertEquals(neighbour, canvas.grid[r][c]);
		assertEquals(empty, canvas.grid[r + rowStep][c + colStep]);
		assertBoardShowsGrid();
	}

	static void toCorner(int vertical, int horizontal) throws Exception
	{
		// Each round tries one step each way and steps off the edge change nothing, so MAX_ROWS
		// rounds reach the corner while neither side of the board is longer than MAX_ROWS.
		for (int i = 0; i < PuzzlerCanvas.MAX_ROWS; i++)
		{
			press(vertical);
			press(horizontal);
		}
	}

	@Test
	public void startShowsTheTitleWithItsCommands() throws Exception
	{
		assertSame(canvas, shown((Display)field("display"), canvas));
		assertTrue(canvas.thread.isAlive());
		assertFalse(canvas.bGameStarted);
		assertEquals(set("Exit", "Game Board", "Tile Density", "Audio Off"), startLabels);
		// The painted title puts some black pixel into the top 12 rows.
		assertTrue(Arrays.stream(top()).anyMatch(p -> p == BLACK));
	}

	@Test
	public void tileDensityChoosesTheSizeOfTheNextGame() throws Exception
	{
		Display display = (Display)field("display");
		List list = (List)field("densityList");
		// Rows and columns by list index: index 2, Medium, gives 4 rows by 6 columns.
		int[][] sizes = { { 3, 3 }, { 4, 4 }, { 4, 6 }, { 6, 6 }, { 8, 6 } };
		String[] names = { "Very Low", "Low", "Medium", "High", "Very High" };
		for (int d = 0; d < sizes.length; d++)
		{
			select("tileDensityCommand");
			assertSame(list, shown(display, list));
			assertEquals(names[d], list.getString(d));
			list.setSelectedIndex(d, true);
			// Selecting an entry returns to the canvas without starting a game; only Game Board
			// starts one at the chosen size.
			midlet.commandAction(List.SELECT_COMMAND, list);
			assertSame(canvas, shown(display, canvas));
			assertFalse(canvas.bGameStarted);
			select("gameBoardCommand");
			assertEquals(sizes[d][0], canvas.rows);
			assertEquals(sizes[d][1], canvas.cols);
			select("exitCommand");
		}
	}

	@Test
	public void gameBoardShowsTilesCutFromThePicture() throws Exception
	{
		play(2);
		assertTrue(canvas.bGameStarted);
		assertEquals(set("Exit", "Unscrambled", "Audio Off"), labels());
		// last is the index of the empty tile: 4 by 6 gives 23.
		int w = canvas.tileWidth, h = canvas.tileHeight, last = canvas.rows * canvas.cols - 1;
		// Tile k is cut at column k % cols and row k / cols of the sheet: with 6 columns, k = 7
		// comes from (w, h).
		for (int k = 0; k < last; k++)
			assertArrayEquals(pixels(canvas.tileSheet.getImage(), k % canvas.cols * w, k / canvas.cols * h, w, h),
				pixels(canvas.tileImages[k].getImage(), 0, 0, w, h));
		// the empty tile is white with its "o"
		int[] empty = pixels(canvas.tileImages[last].getImage(), 0, 0, w, h);
		assertTrue(Arrays.stream(empty).anyMatch(p -> p == BLACK));
		// The empty tile differs from the sheet's bottom right place it would otherwise have been
		// cut from.
		assertFalse(Arrays.equals(pixels(canvas.tileSheet.getImage(), (canvas.cols - 1) * w, (canvas.rows - 1) * h, w, h), empty));
		assertBoardShowsGrid();
	}

	@Test
	public void arrowKeysMoveTheEmptyTile() throws Exception
	{
		play(0);
		// From the top left corner all four moves are possible, and down, right, up, left brings
		// the empty tile back.
		toCorner(Canvas.UP, Canvas.LEFT);
		assertMove(Canvas.DOWN, 1, 0);
		assertMove(Canvas.RIGHT, 0, 1);
		assertMove(Canvas.UP, -1, 0);
		assertMove(Canvas.LEFT, 0, -1);
	}

	@Test
	public void lastMoveIntoOrderSolvesThePuzzle() throws Exception
	{
		play(0);
		for (int k = 0; k < 9; k++)
			canvas.grid[k / 3][k % 3] = k;
		// With the empty tile 8 at (2,1) and 7 at (2,2), moving right swaps them and puts 0 to 8
		// in order.
		canvas.grid[2][1] = 8;
		canvas.grid[2][2] = 7;
		canvas.emptyRow = 2;
		canvas.emptyCol = 1;
		assertTrue(press(Canvas.RIGHT).contains(TONE));
		assertTrue(canvas.solved);
		int[] goodWork = top();
		select("exitCommand");
		// Exit changes the top rows, so the solved picture held there is gone.
		assertFalse(Arrays.equals(top(), goodWork));
	}

	@Test
	public void unscrambledShowsTheOrderThenGivesTheBoardBack() throws Exception
	{
		play(1);
		toCorner(Canvas.UP, Canvas.LEFT);
		// The corner then one step down puts the empty tile at (1,0), which the board given back
		// must keep.
		press(Canvas.DOWN);
		int[][] scrambled = copy(canvas.grid);
		select("unscrambledCommand");
		assertTrue(canvas.inOrder());
		assertEquals(3, canvas.emptyRow);
		// In order on 4 by 4, the empty tile sits at (3,3).
		assertEquals(3, canvas.emptyCol);
		assertEquals(set("Exit", "Game Board", "Audio Off"), labels());
		assertBoardShowsGrid();
		select("gameBoardCommand");
		assertArrayEquals(scrambled, canvas.grid);
		assertEquals(1, canvas.emptyRow);
		assertEquals(0, canvas.emptyCol);
		assertEquals(set("Exit", "Unscrambled", "Audio Off"), labels());
		// The board given back still takes moves and tones.
		assertMove(Canvas.RIGHT, 0, 1);
	}

	@Test
	public void audioOffStopsTheTonesAndAudioOnRestartsThem() throws Exception
	{
		play(0);
		int r = canvas.emptyRow;
		select("audioOffCommand");
		assertEquals(set("Exit", "Unscrambled", "Audio On"), labels());
		// Chooses a direction that surely moves; a changed emptyRow proves the key was taken
		// though no tone played.
		assertFalse(press(r > 0 ? Canvas.UP : Canvas.DOWN).contains(TONE));
		assertNotEquals(r, canvas.emptyRow);
		select("audioOnCommand");
		assertEquals(set("Exit", "Unscrambled", "Audio Off"), labels());
		// The opposite direction moves the empty tile back, now with a tone.
		assertTrue(press(r > 0 ? Canvas.DOWN : Canvas.UP).contains(TONE));
	}

	@Test
	public void newGameRefusesSizesAndScreensWhoseTilesDoNotFit()
	{
		// Each size has one side of 2 or 9, and each must be refused.
		int[][] sizes = { { 2, 3 }, { 3, 2 }, { 9, 3 }, { 3, 9 } };
		for (int[] size : sizes)
		{
			canvas.newGame(size[0], size[1]);
			assertFalse(canvas.bGameStarted);
		}
		int width = canvas.sheetWidth, height = canvas.sheetHeight;
		// tiles too narrow, too wide, too low, too high
		int[][] sheets = { { 16, height }, { 144, height }, { width, 14 }, { width, 93 } };
		for (int[] sheet : sheets)
		{
			// newGame reads the sheet size from these fields, so changing them changes the tiles
			// it would cut without another picture.
			canvas.sheetWidth = sheet[0];
			canvas.sheetHeight = sheet[1];
			canvas.newGame(3, 3);
			assertFalse(canvas.bGameStarted);
		}
		canvas.sheetWidth = width;
		canvas.sheetHeight = height;
		canvas.newGame(3, 3);
		// The real sheet size still starts a 3 by 3 game, so the refusals above came from the
		// sizes alone.
		assertTrue(canvas.bGameStarted);
	}

	@Test
	public void moveOffTheEdgeChangesNothing() throws Exception
	{
		play(0);
		int[][] sides = { { Canvas.UP, Canvas.LEFT }, { Canvas.DOWN, Canvas.RIGHT } };
		for (int[] side : sides)
		{
			toCorner(side[0], side[1]);
			int[][] grid = copy(canvas.grid);
			int r = canvas.emptyRow, c = canvas.emptyCol;
			// In the corner, pressing toward both edges again plays no tone and leaves grid and
			// empty place as they were.
			assertFalse(press(side[0]).contains(TONE));
			assertFalse(press(side[1]).contains(TONE));
			assertArrayEquals(grid, canvas.grid);
			assertEquals(r, canvas.emptyRow);
			assertEquals(c, canvas.emptyCol);
		}
	}

	@Test
	public void scrambleIsASolvablePermutationOutOfOrder() throws Exception
	{
		play(4);
		// Very High is 8 by 6, 48 places; seen proves each value 0 to 47 occurs once.
		boolean[] seen = new boolean[48];
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 6; j++)
			{
				assertFalse(seen[canvas.grid[i][j]]);
				seen[canvas.grid[i][j]] = true;
			}
		// 47, the highest value, is the empty tile.
		assertEquals(47, canvas.grid[canvas.emptyRow][canvas.emptyCol]);
		assertFalse(canvas.inOrder());
		// sliding can solve a board only where its inversions and the empty tile's distance from its place add up even
		for (int game = 0; game < 20; game++)
		{
			select("exitCommand");
			// Exit then Game Board scrambles a new board of the same size, 20 times over.
			select("gameBoardCommand");
			// Starts from the empty tile's distance to its place at (7,5): at (6,3) that is 1 + 2
			// = 3; inversions over row-major order, the empty tile included, are added.
			int parity = 7 - canvas.emptyRow + 5 - canvas.emptyCol;
			for (int k = 0; k < 48; k++)
				for (int l = k + 1; l < 48; l++)
					if (canvas.grid[k / 6][k % 6] > canvas.grid[l / 6][l % 6])
						parity++;
			assertEquals(0, parity % 2);
		}
	}
}
