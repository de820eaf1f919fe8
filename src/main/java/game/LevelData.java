package game;

/**
 * Level tables of the first four stages, one row per level, harder as the level rises.
 */
public final class LevelData {
	/**
	 * Cards on the memory board per level, each 1..9.
	 */
	public static int[] cardCounts = {
		3, 4, 5, 6, 7, 8, 9
	};

	/**
	 * Rows of {operand count 2 or 3, value range, operator count 1..4}. Three operands with
	 * multiplication keep the range at most 9, so the numbers stay within five digits.
	 */
	public static int[][] problemSpecs = {
		{ 2, 5, 1 },
		{ 2, 7, 2 },
		{ 2, 9, 3 },
		{ 2, 12, 4 },
		{ 3, 5, 2 },
		{ 3, 7, 3 },
		{ 3, 8, 4 },
		{ 3, 9, 4 }
	};

	/**
	 * One flag per problemSpecs row: the second pair may be worked out first. Always false on
	 * two-operand rows.
	 */
	public static boolean[] evenFirst = {
		false, false, false, false, false, true, true, true
	};

	/**
	 * Token counts per colour, at most four and each at most 10, with one count larger than the
	 * others.
	 */
	public static int[][] levelCounts = {
		{ 3, 1 },
		{ 4, 2 },
		{ 4, 3, 1 },
		{ 5, 4, 2 },
		{ 6, 5, 3 },
		{ 6, 5, 4, 3 },
		{ 8, 7, 5, 4 },
		{ 10, 9, 8, 7 }
	};

	/**
	 * Pieces per group, at most four groups and 16 pieces, with exactly one group of one piece.
	 * It has as many rows as levelCounts, which caps the odd-one-out level.
	 */
	public static int[][] levelShapes = {
		{ 2, 1 },
		{ 3, 1 },
		{ 3, 1, 2 },
		{ 4, 1, 3 },
		{ 5, 1, 4 },
		{ 4, 1, 3, 3 },
		{ 5, 1, 4, 4 },
		{ 6, 1, 4, 5 }
	};
}
