package go.play.matchx.common.screen;

/**
 * Which table, if any, is open; it takes input and is drawn above the board.
 */
public enum StatePopup {
		None, ShowingRateTable, ShowingPauseTable, ShowingScoreTable, ShowingGuideTable

}
