/*
 * Checks level and guide parsing and progress storage. A mocked Preferences keeps its values in an
 * in-memory map, so a second LevelConfig built by config() reads what the first one wrote. Level
 * strings are split into size, goal and extra fields, and guide lines become steps of a per-level
 * controller.
 */
package go.play.matchx.common.config;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.Preferences;
import go.play.matchx.AbstractMainGame;
import go.play.matchx.GemSwapGame;
import go.play.matchx.catalog.match3.Match3LevelLoader;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.core.Square;
import go.play.platform.PlatformServices;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class LevelDataTest {
	/**
	 * Level 1 sets a score goal, level 2 bars, level 3 stacks with six colours, and level 4 fixed
	 * pieces and obstacles in its fourth field.
	 */
	private static final String[] LEVELS = {
			"7,7,7,5;10,15,300#500#700;23#5",
			"7,7,7,5;11,20,300#600#900;23#2,1@31#2,2@40",
			"7,7,7,6;22,120,200#400#600;2,2,1",
			"7,7,7,5;10,25,400#700#1000;;1@8,2@9#2,3@12,21@13,22@14,31@15,32@16,9@17,91@18,92@19" };

	private final PlatformServices services = mock(PlatformServices.class);
	/**
	 * Backing store for the mocked preferences. It outlives each config() call, which is how
	 * reloading is tested.
	 */
	private final Map<String, Number> saved = new HashMap<>();
	private final GemSwapGame game = new GemSwapGame(services, AbstractMainGame.Type.gmMatch3GemSwap);

	private LevelConfig config(String... guides) {
		when(services.getLevelSpecs()).thenReturn(LEVELS);
		when(services.getConfigEntries()).thenReturn(guides);
		Preferences prefs = mock(Preferences.class);
		// Missing keys read as 0, and the put stubs record the value and return prefs for
		// chaining.
		when(prefs.getInteger(anyString())).thenAnswer(i -> saved.getOrDefault(i.getArgument(0), 0).intValue());
		when(prefs.getLong(anyString())).thenAnswer(i -> saved.getOrDefault(i.getArgument(0), 0).longValue());
		when(prefs.putInteger(anyString(), anyInt())).thenAnswer(i -> save(i.getArgument(0), i.getArgument(1), prefs));
		when(prefs.putLong(anyString(), anyLong())).thenAnswer(i -> save(i.getArgument(0), i.getArgument(1), prefs));
		game.preferences = prefs;
		return new LevelConfig(game);
	}

	private Preferences save(String key, Number value, Preferences prefs) {
		saved.put(key, value);
		return prefs;
	}

	@Test
	void loadLevelParsesSizeTargetBarsStacksAndFixedPieces() {
		LevelConfig config = config();
		LevelSpec score = config.loadLevel(1);
		assertArrayEquals(new int[] { 7, 7, 7, 5 }, new int[] { score.rows, score.cols, score.boardRows, score.colorCount });
		assertEquals(10, score.goalCode);
		assertEquals(15, score.limitValue);
		assertArrayEquals(new int[] { 300, 500, 700 }, score.starScores);
		// a score level ignores the third field
		assertNull(score.bars);
		// With no stack field the three stack counts are zero, and with no fourth field
		// fixedPieces stays null.
		assertArrayEquals(new int[] { 0, 0, 0 }, score.stacks);
		assertNull(score.fixedPieces);

		Map bars = config.loadLevel(2).bars;
		// Per the expected map, cell numbers are 1-based and stored 0-based. 23#2 covers 22 and 23
		// with stObstacle1, 1@31#2 covers 30 and 31 with stObstacle11, and 2@40 gives 39 with
		// stObstacle12.
		assertEquals(Map.of(22, Square.Bar.stObstacle1, 23, Square.Bar.stObstacle1, 30, Square.Bar.stObstacle11,
				31, Square.Bar.stObstacle11, 39, Square.Bar.stObstacle12), bars);

		assertArrayEquals(new int[] { 2, 2, 1 }, config.loadLevel(3).stacks);
		assertEquals(6, config.loadLevel(3).colorCount);

		LevelSpec fixed = config.loadLevel(4);
		// Codes 1, 2, 3, 21, 22, 31 and 32 give fixed-piece types, while 9, 91 and 92 go to
		// obstacles instead; 2@9#2 spans cells 8 and 9.
		assertEquals(Map.of(7, Piece.Type.sqFixed1, 8, Piece.Type.sqFixed2, 9, Piece.Type.sqFixed2,
				11, Piece.Type.sqFixed3, 12, Piece.Type.sqFixed21, 13, Piece.Type.sqFixed22, 14, Piece.Type.sqFixed31,
				15, Piece.Type.sqFixed32), fixed.fixedPieces);
		assertEquals(Map.of(16, Piece.Obstacle.stObstacle1, 17, Piece.Obstacle.stObstacle11,
				18, Piece.Obstacle.stObstacle12), fixed.obstacles);
	}

	@Test
	void guideLinesOfOneLevelBecomeStepsOfOneController() {
		LevelConfig config = config("1;23,24@2,32;32,25;25;Swap the two gems,to line up three",
				"2;5,6;9,5;;Drag", "1;23,24,25;25,32;;Drag through the three,gems of one colour");
		GameController guide = config.getGroup(1);
		SpawnGroup step = guide.current();
		// Guide cells are also stored 0-based, and 24@2 gives cell 23 the value 2 while the others
		// get 0.
		assertArrayEquals(new int[] { 22, 23, 31 }, step.cells);
		assertArrayEquals(new int[] { 0, 2, 0 }, step.cellValues);
		assertArrayEquals(new int[] { 31, 24 }, step.exits);
		// the route ends at the exit that is not already a cell
		assertArrayEquals(new int[] { 22, 23, 31, 24 }, step.route);
		// The fourth field, 25, becomes extra cell 24; level 2 leaves that field empty, so its
		// extraCells is null.
		assertArrayEquals(new int[] { 24 }, step.extraCells);
		assertArrayEquals(new String[] { "Swap the two gems", "to line up three" }, step.labels);
		// Level 2 has cells 4 and 5 and exits 8 and 4; only 8 is new, so the route is 4, 5, 8.
		assertArrayEquals(new int[] { 4, 5, 8 }, config.getGroup(2).current().route);
		assertNull(config.getGroup(2).current().extraCells);

		// The third entry is level 1's second step: of its exits 24 and 31, only 31 is added after
		// cells 22-24.
		guide.advance(1);
		assertFalse(guide.isFinished());
		assertArrayEquals(new int[] { 22, 23, 24, 31 }, guide.current().route);
		guide.advance(1);
		assertTrue(guide.isFinished());
		guide.reset();
		// reset goes back to the very first step object.
		assertSame(step, guide.current());
		assertTrue(config.hasGroup(2));
		assertFalse(config.hasGroup(3));
	}

	@Test
	void lineConnectLoaderParsesItsOwnFormat() {
		when(services.getLevelSpecs()).thenReturn(LEVELS);
		when(services.getConfigEntries()).thenReturn(new String[] { "3;4@2,5,6;2,4;;a,b" });
		game.preferences = mock(Preferences.class);
		// This loader keeps the route equal to the cells and appends no exit.
		SpawnGroup step = new Match3LevelLoader(game).getGroup(3).current();
		assertArrayEquals(new int[] { 3, 4, 5 }, step.cells);
		assertArrayEquals(new int[] { 2, 0, 0 }, step.cellValues);
		assertArrayEquals(step.cells, step.route);
		assertArrayEquals(new int[] { 1, 3 }, step.exits);
		assertArrayEquals(new String[] { "a", "b" }, step.labels);
	}

	@Test
	void progressKeepsOnlyImprovementsAndIsReadBack() {
		LevelConfig config = config();
		// Stars are stored under star plus the 0-based level index, and only a higher count is
		// kept, so setStars(2, 1) after 2 changes nothing and submits nothing. Each accepted
		// change submits the new total: first 2, then 5.
		config.setStars(2, 2);
		config.setStars(3, 3);
		config.setStars(2, 1);
		assertEquals(2, saved.get("star1"));
		verify(services).submitScore(anyString(), eq(2L));
		verify(services).submitScore(anyString(), eq(5L));
		verify(services, times(2)).submitScore(anyString(), anyLong());
		config.setScore(1, 500);
		// 400 is below the saved 500, so it is dropped.
		config.setScore(1, 400);

		LevelConfig reloaded = config();
		// The new config reads the same map back, indexed from 0.
		assertArrayEquals(new int[] { 0, 2, 3, 0 }, reloaded.stars);
		assertArrayEquals(new long[] { 500, 0, 0, 0 }, reloaded.scores);
		assertEquals(5, reloaded.getTotalStars());
	}
}
