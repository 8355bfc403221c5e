package go.play.matchx.common.core;

public enum Piece$Type {
	/**
	 * isColored relies on sqNA through sqWhite staying contiguous in this order.
	 */
	sqEmpty, sqNA, sqRed, sqOrange, sqYellow, sqGreen, sqCyan, sqBlue,
	sqPurple, sqWhite, sqDown1, sqDown2, sqDown3,
    sqFixed1, sqFixed2, sqFixed21, sqFixed22, sqFixed3, sqFixed31, sqFixed32
}
