/*
 * List of matches that merges overlapping matches as they are added, using Position.equals to
 * detect overlap.
 */
package go.play.matchx.common.core;

import java.util.ArrayList;
import java.util.Iterator;

public class MultipleMatch extends ArrayList<Match> {

	private static final long serialVersionUID = 1L;

	public final void addMatch(Match newMatch) {
		// A new match sharing any position with an existing one merges into the first such match,
		// adding only the missing positions, and other matches it touches stay separate; with no
		// overlap it is appended.
		boolean found = false;
		Iterator iter = this.iterator();
		while (iter.hasNext()) {
			Match oldMatch = (Match) iter.next();

			Iterator iterator = newMatch.iterator();
			while (iterator.hasNext()) {
				Position position = (Position) iterator.next();
				if (oldMatch.contains(position)) {
					found = true;
					break;
				}
			}

			if (!found)
				continue;

			iterator = newMatch.iterator();
			while (iterator.hasNext()) {
				Position position = (Position) iterator.next();
				if (!oldMatch.contains(position)) {
					oldMatch.add(position);
				}
			}

			break;
		}

		if (!found) {
			this.add(newMatch);
		}

	}

	public final boolean containsPosition(Position pos) {
		boolean isFound = false;
		for (int i = 0; i < this.size(); i++) {
			if (get(i).contains(pos)) {
				isFound = true;
				break;
			}
		}

		return isFound;
	}
}
