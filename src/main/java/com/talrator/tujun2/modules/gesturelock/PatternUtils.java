package com.talrator.tujun2.modules.gesturelock;

import java.util.List;

/**
 * Turns a pattern into the numbers of its cells (row*3+col+1, 1..9), e.g. "1235".
 */
public class PatternUtils {

	public static String patternToNoString(List<PatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (PatternView.Cell cell : pattern) {
			// Example: row 1, column 2 gives 6. Each cell is one digit, so the string length
			// equals the cell count, and an empty pattern gives "".
			sb.append(cell.getRow() * 3 + cell.getColumn() + 1);
		}
		return sb.toString();
	}
}
