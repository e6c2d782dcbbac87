import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class LevelDataTest
{
	// Right, left, down and up, in grid rows and columns.
	static final int[] ROW_STEP = { 0, 0, 1, -1 };
	static final int[] COL_STEP = { 1, -1, 0, 0 };

	@Test
	public void everyLayoutHoldsTwoToFifteenBirdsAndCanBeWon() throws Exception
	{
		LevelData data = new LevelData();
		for (int level = 1; level <= 30; level++)
		{
			String[] names = { "stage" + level, "altStage" + level };
			for (int i = 0; i < names.length; i++)
			{
				int[][] layout = (int[][]) LevelData.class.getDeclaredField(names[i]).get(data);
				assertEquals(names[i], 7, layout.length);
				for (int row = 0; row < 7; row++)
				{
					assertEquals(names[i], 7, layout[row].length);
				}
				int birds = Long.bitCount(cells(layout));
				assertTrue(names[i] + " holds " + birds + " birds", birds >= 2 && birds <= 15);
				assertTrue(names[i] + " cannot be won", winnable(cells(layout), new Hashtable(), new Vector()));
			}
		}
	}

	/**
	 * Uses bit row * 7 + col; all 49 cells fit in a long.
	 */
	static long cells(int[][] layout)
	{
		long cells = 0;
		for (int row = 0; row < 7; row++)
		{
			for (int col = 0; col < 7; col++)
			{
				if (layout[row][col] != 0)
				{
					cells |= 1L << (row * 7 + col);
				}
			}
		}
		return cells;
	}

	/**
	 * A search over the rule of GameRenderer.update(). On success, moves holds the winning moves
	 * in order, each as { row, col, direction }.
	 */
	static boolean winnable(long cells, Hashtable seen, Vector moves)
	{
		// One bird left is a win. Every accepted move removes exactly one bird, so the search
		// depth stays below 15.
		if (Long.bitCount(cells) == 1)
		{
			return true;
		}
		// A layout met again is dropped, since it either already failed or lies on the current
		// path.
		if (seen.put(Long.valueOf(cells), Boolean.TRUE) != null)
		{
			return false;
		}
		for (int cell = 0; cell < 49; cell++)
		{
			for (int direction = 0; (cells >> cell & 1) != 0 && direction < 4; direction++)
			{
				long next = move(cells, cell / 7, cell % 7, direction);
				if (next != cells && winnable(next, seen, moves))
				{
					// Moves are prepended while the recursion unwinds, so element 0 is the first
					// to play.
					moves.insertElementAt(new int[] { cell / 7, cell % 7, direction }, 0);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The bird at row, col moves toward the first bird in that direction when at least one empty
	 * cell lies between them; the line from the mover to the edge then shifts one cell toward the
	 * mover. A refused move returns cells unchanged.
	 */
	static long move(long cells, int row, int col, int direction)
	{
		int r = row + ROW_STEP[direction];
		int c = col + COL_STEP[direction];
		// The move is refused if a bird sits right beside the mover, or if none lies before the
		// edge.
		if (occupied(cells, r, c))
		{
			return cells;
		}
		while (inside(r, c) && !occupied(cells, r, c))
		{
			r += ROW_STEP[direction];
			c += COL_STEP[direction];
		}
		if (!inside(r, c))
		{
			return cells;
		}
		long next = cells;
		// Each cell from the mover to the edge takes the next cell's old state, and the last cell
		// takes empty. With birds at rows 1 and 3 of a column, moving row 1 down leaves a bird at
		// row 2 only.
		for (r = row, c = col; inside(r, c); r += ROW_STEP[direction], c += COL_STEP[direction])
		{
			long bit = 1L << (r * 7 + c);
			next = occupied(cells, r + ROW_STEP[direction], c + COL_STEP[direction]) ? next | bit : next & ~bit;
		}
		return next;
	}

	private static boolean inside(int row, int col)
	{
		return row >= 0 && row < 7 && col >= 0 && col < 7;
	}

	private static boolean occupied(long cells, int row, int col)
	{
		return inside(row, col) && (cells >> (row * 7 + col) & 1) != 0;
	}
}
