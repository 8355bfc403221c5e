/*
 * Ordered list of positions forming one match.
 */
package go.play.matchx.common.core;

import java.util.ArrayList;

public class Match extends ArrayList<Position> {

	private static final long serialVersionUID = 1L;

	public final Position getMiddle() {
		// Picks index size/2, so size 3 gives index 1 and size 4 gives index 2; an empty match
		// gives null.
		return this.size() > 0 ? get(this.size() / 2) : null;
	}

	@Override
	public String toString() {
		String str = "Matches: ";
		
		for (int idx = 0; idx < this.size(); idx++) {
			str += "(" + get(idx).row + ", " + get(idx).col + ")";			
		}

		return str;
	}
	
}
