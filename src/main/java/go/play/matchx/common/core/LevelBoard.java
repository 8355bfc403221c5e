/*
 * Board whose cells can be preset from a level's byte grid. The constructor keeps the level's
 * extraBlocks, and initFromLevel replaces each cell with a non-zero entry by a new spawned piece
 * placed off the grid before column 0.
 */
package go.play.matchx.common.core;

import com.badlogic.gdx.math.MathUtils;

import go.play.matchx.common.config.LevelSpec;

public abstract class LevelBoard extends Board {

	private byte[][] initialTypes;

	public LevelBoard(LevelSpec levelSpec, Fall fall) {
		super(levelSpec.boardRows, levelSpec.cols, levelSpec.colorCount, fall);

		if (levelSpec.extraBlocks != null) {
			this.initialTypes = levelSpec.extraBlocks;
		}
	}

	// Clone copy constructor
	public LevelBoard(Board src) {
		super(src);
	}

	protected final void initFromLevel() {
		for (int rowIdx = 0; rowIdx < rows; rowIdx++) {
			for (int colIdx = 0; colIdx < cols; colIdx++) {

				// Zero entries leave the cell's current piece in place; positive values map
				// through typeForValue and negative ones become sqEmpty.
				if (initialTypes != null && initialTypes[rowIdx][colIdx] != 0) {
					
					Piece.Type type = initialTypes[rowIdx][colIdx] > 0 ? Piece
							.typeForValue(initialTypes[rowIdx][colIdx])
							: Piece.Type.sqEmpty;
					pieces[rowIdx][colIdx] = new Piece(type);
					pieces[rowIdx][colIdx].spawned = true;
					// Origin falls in [-(cols-1), -1], so offset (column minus origin) is at least
					// 1.
					pieces[rowIdx][colIdx].origin = MathUtils.random(
							-(cols - 1), -1);
					pieces[rowIdx][colIdx].offset = colIdx
							- pieces[rowIdx][colIdx].origin;
					pieces[rowIdx][colIdx].row = rowIdx;
					pieces[rowIdx][colIdx].fallCount = 0;
				}
			}
		}
	}

}
