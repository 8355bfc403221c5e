/*
 * Runs one level on a match board. update() steps a State machine each frame, and draw() renders
 * the board according to the same state. The touch and key callbacks feed cells into selectCell,
 * swapTo and dragTo, which subclasses supply. Timed states share animTime, measured against
 * animDuration (0.3 s) or dropDuration (1 s), and a turn normally runs SwappingGems,
 * DisappearingGems from startClearAnimation, then FallingGems, whose end goes to onFallDone.
 * Whenever popup is not None, that table takes input and is drawn over a dimmed board; board cells
 * map row to screen x and col to screen y.
 */
package go.play.matchx.common.screen;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Quart;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import go.play.framework.input.touch.HitArea;
import go.play.framework.util.math.RandomUtil;
import go.play.matchx.AbstractMainGame;
import go.play.matchx.common.ScorePopup;
import go.play.matchx.common.config.GameService;
import go.play.matchx.common.config.Localizer;
import go.play.matchx.common.core.Board;
import go.play.matchx.common.core.BoostPosition;
import go.play.matchx.common.core.Match;
import go.play.matchx.common.core.MultipleMatch;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.core.Position;
import go.play.matchx.common.core.goal.Goal;
import go.play.matchx.common.core.goal.mode.BonusTimeGoal;
import go.play.matchx.common.core.goal.mode.TimedGoal;
import go.play.matchx.helper.Animation;
import go.play.matchx.helper.Assets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements UI for and interaction with Game board. Main state of the
 * application, both gameplay and part of the core logic are handled here.
 */
public abstract class StateGame extends StateBase {

	/**
	 * Phases that update() steps through and draw() animates: Loading waits for assets,
	 * InitialGems and DisappearingBoard run the 1 s board drop, SwappingGems, DisappearingGems and
	 * FallingGems each last animDuration, and TimeFinished leads to End with the score table.
	 */
	public enum State {
		Loading, InitialGems, ShowingTarget, TargetFinished, Wait, SelectedGem, SwappingGems,
		DisappearingGems, FallingGems, DisappearingBoard, TimeFinished, End
	}

	/**
	 * Which overlay owns input and is drawn over the board; None lets touches and keys reach the
	 * board itself.
	 */
	public enum StatePopup {
		None, ShowingRateTable, ShowingPauseTable, ShowingScoreTable, ShowingGuideTable
	}

	public enum StateRobot {
		None
	}

	/**
	 * These colours carry an alpha byte, so drawRect enables GL blending before filling with them.
	 */
	private static final Color OVERLAY_COLOR = Color.valueOf("00000099");

	protected static final Color EVEN_CELL = Color.valueOf("00000064");

	protected static final Color ODD_CELL = Color.valueOf("00000032");

	/**
	 * Full-screen rectangle in world units that drawOverlay fills to dim the board under any
	 * popup.
	 */
	private static final Rectangle SCREEN_RECT = new Rectangle(0, 0, 480, 800);

	/**
	 * An 80 by 80 square at x 400 to 480, used both as the pause HitArea and as the place
	 * drawPauseButton draws.
	 */
	private static final Rectangle BUTTON_RECT = new Rectangle(400, 0, 80, 80);

	/**
	 * Pixel size of one cell: all board-to-screen math multiplies by it, and positionAt divides by
	 * it to map a touch back to a cell.
	 */
	public static int CELL_SIZE = 65;

	/**
	 * Screen position of cell (0, 0): a cell's x is BOARD_ORIGIN.x + row * CELL_SIZE and its y is
	 * BOARD_ORIGIN.y + col * CELL_SIZE, so with the defaults cell (2, 1) starts at (143, 224).
	 */
	public static Vector2 BOARD_ORIGIN = new Vector2(13, 159);

	/**
	 * Set to animDuration by startClearAnimation when boosts exist; draw() fades matched cells
	 * only while it is below 0.01, so boost tweens take the place of the plain fade.
	 */
	protected float tweenDuration;

	/**
	 * Matches being cleared; spawnScorePopups, removeMatched and the star boost read it, and
	 * draw() uses it to pick which cells fade.
	 */
	protected MultipleMatch matches;

	protected StateScreen scoreTable;

	protected BaseScreen pauseTable;

	protected GuideTable guideTable;

	protected RateDialog rateTable;

	public Goal goal;

	/**
	 * Set by the first advanceTarget call that reaches the target; while true, board touches and
	 * the back key are ignored and later advanceTarget calls run the fly-gem sequence instead.
	 */
	protected boolean targetShown;

	/**
	 * Seconds left on the target banner; counts down from 2 in ShowingTarget and sets bannerDone
	 * once negative.
	 */
	private double bannerTimer;

	/**
	 * Seconds until the hint animation starts; reset to 4 on restart, after each hint and on every
	 * frame of DisappearingGems.
	 */
	protected double hintTimer;

	/**
	 * True while the hint plays; draw() then hides the pending cells and draws hintSprites in
	 * their place, and the hint countdown stops.
	 */
	protected boolean hintActive;

	/**
	 * Once true, later intro drops skip the target banner and draw() stops drawing the target
	 * texts.
	 */
	protected boolean bannerDone;

	public Board board;

	protected final int matchMin = 4;

	protected final int spawnX = 48;

	protected final int spawnY = 96;

	/**
	 * Checked first by every input callback; any value other than None routes key and touch events
	 * to the matching table.
	 */
	public StatePopup popup = StatePopup.None;
	public StateRobot robot = StateRobot.None;
	
	public State state;

	/**
	 * Toggles each time an invalid swap finishes, so the first completion plays the swap back and
	 * the second returns to Wait.
	 */
	private boolean swapped = false;

	/**
	 * Cells animated by the hint. draw() skips them while hintActive, because hintSprites draws
	 * them instead.
	 */
	public ArrayList<Position> pending = new ArrayList<Position>();

	/**
	 * BoostPosition entries that startClearAnimation turns into stripe, burst or star sprites.
	 */
	protected List boosts = new ArrayList();

	/**
	 * Sprites built by the last startClearAnimation; cleared at its start and drawn during
	 * DisappearingGems and Wait.
	 */
	protected List beamSprites = new ArrayList();

	/**
	 * One sprite per pending cell, rebuilt each time the hint starts.
	 */
	protected List hintSprites = new ArrayList();

	/**
	 * Drawn only in TargetFinished: the target-reached sprite on the first advanceTarget, fly gems
	 * on later calls.
	 */
	protected List targetSprites = new ArrayList();

	protected MultipleMatch spareMatches = new MultipleMatch();

	/**
	 * Clears in the current cascade: Wait zeroes it and each startClearAnimation increments it, so
	 * the first clear after a swap scores at ×1, the next cascade step at ×2, and so on.
	 */
	protected int comboCount = 0;

	/**
	 * Reused for every unprojection, so no vector is allocated per event or per frame.
	 */
	protected Vector3 touchPoint = null;

	/**
	 * Reused by draw() as the cell being drawn, so pending.contains and matches.containsPosition
	 * get no new Position per cell.
	 */
	protected Position cursor = new Position();

	/**
	 * When true, an invalid swap goes straight back to Wait without animating back.
	 */
	protected boolean swapNoRevert;

	/**
	 * When true, InitialGems goes straight to Wait and the target banner is never shown.
	 */
	protected boolean skipTarget;

	/**
	 * When true, a complete goal does not move Wait to TimeFinished.
	 */
	protected boolean extraTime;

	protected double elapsed;
	
	protected AbstractMainGame.Difficult difficulty;

	protected Board.Fall fallMode;

	protected ShapeRenderer shapes;

	protected Localizer localizer;
	
	/**
	 * The two cells of a swap; both start at (-1, -1), outside any cell, and update() exchanges
	 * them to play an invalid swap back.
	 */
	protected Position selected,
			swapTarget;

	protected ArrayList scorePopups;

	protected ParticleEffect sparkle;

	/**
	 * Running sparkle effects: update() advances them, draw() renders them last, and
	 * removeFinishedEffects drops the complete ones.
	 */
	protected ArrayList activeEffects;

	/**
	 * Seconds spent in the current timed state; each state block adds delta and resets it to 0
	 * when its duration is reached.
	 */
	protected double animTime;

	protected double animDuration;

	private double dropDuration;

	protected HitArea pauseButton;

	public StateGame(final AbstractMainGame game,
			final AbstractMainGame.Difficult difficulty, final Board.Fall fallMode) {
		super(game);
		this.difficulty = difficulty;
		this.fallMode = fallMode;
		shapes = new ShapeRenderer();
		// Shapes use the game camera, so drawRect fills share the world units of the sprite batch.
		shapes.setProjectionMatrix(game.getCamera().combined);
		localizer = Localizer.getInstance();
		// Loading makes update() poll the asset manager, and makes draw() draw nothing, until
		// assets are ready.
		state = State.Loading;
		selected = new Position(-1, -1);
		swapTarget = new Position(-1, -1);
		scorePopups = new ArrayList();
		touchPoint = new Vector3();
		sparkle = new ParticleEffect();
		// Loaded once; spawnScorePopups copies it for each cleared gem so every copy runs on its
		// own.
		sparkle.load(Gdx.files.internal("gfx/stars.particle"),
				Gdx.files.internal("gfx"));
		activeEffects = new ArrayList();
		animTime = 0;
		animDuration = 0.3d;
		// dropDuration is 1 s and is used for the intro drop and the board clear. animDuration is
		// 0.3 s and is used for swaps, clears and falls.
		dropDuration = 1;
		comboCount = 1;
		// Hit test for touches outside the board; drawPauseButton draws at the same rectangle.
		pauseButton = new HitArea(BUTTON_RECT);
	}

	/**
	 * Dims the whole screen; callers end the sprite batch first and begin it again afterwards.
	 */
	private void drawOverlay() {
		drawRect(
				SCREEN_RECT.x,
				SCREEN_RECT.y,
				SCREEN_RECT.width,
				SCREEN_RECT.height,
				OVERLAY_COLOR);
	}
	
	/**
	 * Screen x of a board index; spawnScorePopups passes a row, in line with the row-to-x layout.
	 * Index 3 gives 13 + 195 = 208.
	 */
	private static float columnX(int column) {
		return (BOARD_ORIGIN.x + CELL_SIZE * column);
	}
	
	/**
	 * Plain image for a piece, or null when its type has no piece image.
	 */
	protected static TextureRegion regionFor(Piece piece) {
		return regionFor(piece, false);
	}
	
	/**
	 * Chooses by type first, then by boost: stBoost3 on any coloured type gives RAINBOW, yellow
	 * and cyan ignore boost and alt, and alt only picks the *_ALT image for an unboosted piece.
	 * Types not listed, such as the fixed tiles, give null, which callers treat as nothing to
	 * draw.
	 */
	private static TextureRegion regionFor(Piece piece, boolean alt) {
		TextureRegion region;
		switch (piece.getType()) {
		case sqRed:
			switch (piece.getBoost()) {
			case stBoost1:
				region = Assets.RED_BOOST_1;
				break;
			case stBoost2:
				region = Assets.RED_BOOST_2;
				break;
			case stBoost3:
				region = Assets.RAINBOW;
				break;
			case stBoost11:
				region = Assets.RED_BOOST_11;
				break;
			default:
				region = alt ? Assets.RED_ALT : Assets.RED;
				break;
			}
			break;
		case sqPurple:
			switch (piece.getBoost()) {
			case stBoost1:
				region = Assets.PURPLE_BOOST_1;
				break;
			case stBoost2:
				region = Assets.PURPLE_BOOST_2;
				break;
			case stBoost3:
				region = Assets.RAINBOW;
				break;
			case stBoost11:
				region = Assets.PURPLE_BOOST_11;
				break;
			default:
				region = alt ? Assets.PURPLE_ALT : Assets.PURPLE;
				break;
			}
			break;
		case sqOrange:
			switch (piece.getBoost()) {
			case stBoost1:
				region = Assets.ORANGE_BOOST_1;
				break;
			case stBoost2:
				region = Assets.ORANGE_BOOST_2;
				break;
			case stBoost3:
				region = Assets.RAINBOW;
				break;
			case stBoost11:
				region = Assets.ORANGE_BOOST_11;
				break;
			default:
				region = alt ? Assets.ORANGE_ALT : Assets.ORANGE;
				break;
			}
			break;
		case sqYellow:
			region = Assets.YELLOW;
			break;
		case sqGreen:
			switch (piece.getBoost()) {
			case stBoost1:
				region = Assets.GREEN_BOOST_1;
				break;
			case stBoost2:
				region = Assets.GREEN_BOOST_2;
				break;
			case stBoost3:
				region = Assets.RAINBOW;
				break;
			case stBoost11:
				region = Assets.GREEN_BOOST_11;
				break;
			default:
				region = alt ? Assets.GREEN_ALT : Assets.GREEN;
				break;
			}
			break;
		case sqCyan:
			region = Assets.CYAN;
			break;
		case sqBlue:
			switch (piece.getBoost()) {
			case stBoost1:
				region = Assets.BLUE_BOOST_1;
				break;
			case stBoost2:
				region = Assets.BLUE_BOOST_2;
				break;
			case stBoost3:
				region = Assets.RAINBOW;
				break;
			case stBoost11:
				region = Assets.BLUE_BOOST_11;
				break;
			default:
				region = alt ? Assets.BLUE_ALT : Assets.BLUE;
				break;
			}
			break;
		case sqWhite:
			switch (piece.getBoost()) {
			case stBoost1:
				region = Assets.WHITE_BOOST_1;
				break;
			case stBoost2:
				region = Assets.WHITE_BOOST_2;
				break;
			case stBoost3:
				region = Assets.RAINBOW;
				break;
			case stBoost11:
				region = Assets.WHITE_BOOST_11;
				break;
			default:
				region = alt ? Assets.WHITE_ALT : Assets.WHITE;
				break;
			}
			break;
		case sqNA:
			region = Assets.RAINBOW;
			break;
		case sqDown1:
			region = Assets.DOWN_1;
			break;
		case sqDown2:
			region = Assets.DOWN_2;
			break;
		case sqDown3:
			region = Assets.DOWN_3;
			break;
		default:
			region = null;
			break;
		}
		return region;
	}
	
	/**
	 * Maps a world point to a cell by integer division and clamps it to the board, so points
	 * outside still give an edge cell. With the defaults, x 153 gives row (153 - 13) / 65 = 2, and
	 * x 479 on a 7-row board gives 7, clamped to 6. Division truncates toward zero, so points up
	 * to one cell before the origin give index 0 even before the clamps.
	 */
	private Position positionAt(int x, int y) {
		Position position = new Position((x - (int) BOARD_ORIGIN.x) / CELL_SIZE,
				(y - (int) BOARD_ORIGIN.y) / CELL_SIZE);
		if (position.row > board.rows - 1)
		{
			position.row = board.rows - 1;
		}
		if (position.col > board.cols - 1)
		{
			position.col = board.cols - 1;
		}
		if (position.row < 0)
		{
			position.row = 0;
		}
		if (position.col < 0)
		{
			position.col = 0;
		}
		return position;
	}
	
	/**
	 * Fills a rectangle with alpha blending on, then switches GL blending off again.
	 */
	private void drawRect(
			final float x,
			final float y,
			final float width,
			final float height,
			final Color color) {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		shapes.begin(ShapeRenderer.ShapeType.Filled);
		shapes.setColor(color);
		shapes.rect(x, y, width, height);
		shapes.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * Screen y of a board index; with the defaults, index 2 gives 159 + 130 = 289.
	 */
	private static float rowY(int row) {
		return (BOARD_ORIGIN.y + CELL_SIZE * row);
	}
	
	/**
	 * Like regionFor, but unboosted coloured pieces get their *_ALT images.
	 */
	protected static TextureRegion shadedRegionFor(Piece piece) {
		return regionFor(piece, true);
	}
	
	/**
	 * Called from Wait while the goal is not complete. If time is up it moves to TimeFinished;
	 * otherwise it shows the target-reached sprite once, and on later calls flies gems onto random
	 * cells. Both timelines end in FallingGemsCallback. The fly-gem branch runs only once no
	 * sparkle is active, so until then the state stays Wait and the call repeats next frame.
	 */
	private void advanceTarget() {
		if (goal.getCurrent().isTimeUp()) {
			state = State.TimeFinished;
		} else {
			// Shared by both branches as the completion callback of their timelines.
			final FallingGemsCallback gemsFallingCallback = new FallingGemsCallback(
					this);
			if (!targetShown) {
				state = State.TargetFinished;
				targetShown = true;
				targetSprites.clear();
				Assets.TARGET_REACHED.setPosition(0, 300);
				targetSprites.add(Assets.TARGET_REACHED);
				Sprite sprite = Assets.TARGET_REACHED;
				// Starts at alpha 0; the 0.3 s tween and then a 0.5 s pause run before the
				// falling-gems callback.
				sprite.setColor(1, 1, 1, 0);
				Timeline.createSequence()
						.push(Tween.to(sprite, 5, 0.3f).target(1))
						.pushPause(0.5f)
						.setCallback(gemsFallingCallback)
						.start(tweenManager);
			} else if (activeEffects.isEmpty()) {
				state = State.TargetFinished;
				targetSprites.clear();
				Timeline tl = Timeline.createParallel();
				List positions = new ArrayList();
				// Candidates are interior cells only, skipping the outer ring and any piece that
				// isFixed1; a 7 by 7 board gives at most 25.
				for (int row = 1; row < board.rows - 1; row++) {
					for (int col = 1; col < board.cols - 1; col++) {
						Position pos = new Position(row, col);
						if (!board.pieceAt(pos.row, pos.col).isFixed1()) {
							positions.add(pos);
						}
					}
				}
				// One fly gem per target count of the current goal.
				int gemCount = goal.getCurrent().getTargetCount();
				List selectedPositions = new ArrayList();
				// Every draw removes its candidate from the pool even when it is rejected, and
				// idx-- retries that slot, so the pool must hold enough mutually non-adjacent
				// cells for gemCount.
				for (int idx = 0; idx < gemCount; idx++) {
					Position ranPos = (Position) positions.remove(RandomUtil
							.nextIndex(positions.size()));
					// skip cells next to an already chosen one
					boolean neighbor = false;
					Iterator it = selectedPositions.iterator();
					while (it.hasNext()) {
						Position pos = (Position) it.next();
						// A Manhattan distance of 1 means an edge neighbour: with (2, 3) chosen,
						// (2, 4) is rejected but the diagonal (3, 4), at distance 2, is kept.
						int diff = Math.abs(pos.row - ranPos.row)
								+ Math.abs(pos.col - ranPos.col);
						if (diff == 1) {
							neighbor = true;
							break;
						}
					}
					if (!neighbor) {
						selectedPositions.add(ranPos);
					} else {
						idx--;
						continue;
					}
					// Each fly gem starts at (210, 48), tweens for 1 s toward its cell, and has
					// its own GemFadeCallback for that cell.
					Sprite sprite = createFlySprite();
					sprite.setPosition(210, 48);
					targetSprites.add(sprite);
					float endX = BOARD_ORIGIN.x + ranPos.row * CELL_SIZE;
					float endY = BOARD_ORIGIN.y + ranPos.col * CELL_SIZE;
					GemFadeCallback gemFadeCallback = new GemFadeCallback(this,
							sprite, ranPos);
					tl.push(Tween.to(sprite, 1, 1.0f).target(endX, endY)
							.setCallback(gemFadeCallback));
				}
				// The parallel timeline starts 0.1 s late and calls the falling-gems callback once
				// every fly tween is done.
				tl.delay(0.1f)
						.setCallback(gemsFallingCallback)
						.start(tweenManager);
			}
		}
	}
	
	/**
	 * The guide counts as showing only while the board waits for input; in other states the guide
	 * popup is neither updated nor drawn.
	 */
	protected boolean isGuideShowing() {
		return (guideTable != null)
				&& ((state == State.Wait) || (state == State.SelectedGem))
				&& (popup == StatePopup.ShowingGuideTable);
	}
	
	/**
	 * Removes in place: stepping i and count back after a removal keeps the next effect, which
	 * shifts into slot i, from being skipped.
	 */
	private void removeFinishedEffects() {
		int count = activeEffects.size();
		for (int i = 0; i < count; i++) {
			ParticleEffect effect = (ParticleEffect) activeEffects.get(i);
			if (effect.isComplete()) {
				activeEffects.remove(i);
				i--;
				count--;
			}
		}
	}

	/**
	 * The same in-place removal as removeFinishedEffects, for score popups that report finished.
	 */
	private void removeFinishedPopups() {
		int count = scorePopups.size();
		for (int i = 0; i < count; i++) {
			ScorePopup popup = (ScorePopup) scorePopups.get(i);
			if (popup.isFinished()) {
				scorePopups.remove(i);
				i--;
				count--;
			}
		}
	}
	
	public final void openLevels() {
		game.showScreen("StateLevels");
	}
	
	/**
	 * Builds a new PauseTable each time and logs a pause event; setting popup then routes input to
	 * it.
	 */
	protected void showPausePopup() {
		pauseTable = new PauseTable(this);
		popup = StatePopup.ShowingPauseTable;
		game.services.logEvent("pause");
	}
	
	/**
	 * Marks every piece as spawned, sets its origin to its column index and gives it an offset of
	 * cols + 1 plus 1 to cols - 1, inclusive, so an 8-column board gets offsets of 10 to 16.
	 */
	public final void prepareFalls() {
		for (int j = 0; j < board.rows; j++) {
			for (int k = 0; k < board.cols; k++) {
				board.pieceAt(j, k).spawned = true;
				board.pieceAt(j, k).origin = k;
				board.pieceAt(j, k).offset = board.cols + 1 + MathUtils.random(1, board.cols - 1);
			}
		}
	}	
	
	/**
	 * Reads the stored best for the difficulty; any difficulty other than Easy or Normal uses the
	 * master key, the same keys saveScore writes.
	 */
	public final long bestScore() {
		long value = 0;
		switch (difficulty) {
		case Easy:
			value = game.preferences.getLong("highlevel");
			break;
		case Normal:
			value = game.preferences.getLong("normal");
			break;
		default:
			value = game.preferences.getLong("master");
			break;
		}
		return value;
	}

	/**
	 * The pause table offers resume only while the level has not ended.
	 */
	public boolean isResumable() {
		return (state != State.TimeFinished) && (state != State.End);
	}

	public int getShareTarget() {
		return game.levelConfig.getTotalStars();
	}

	/**
	 * MathUtils.random is inclusive, so with 5 colours the value passed to typeForValue is 1 to 5.
	 */
	public Piece.Type randomType() {
		return Piece.typeForValue(MathUtils.random(1, board.colorCount));
	}

	protected abstract Board createBoard();
	
	/**
	 * Per-frame hook, called only while the current goal is a running TimedGoal and no popup or
	 * intro state is active.
	 */
	protected void onUpdate(double delta) {
	}
	
	/**
	 * Easy also records the value as game.lastScore; flush writes the preferences out at once.
	 */
	public final void saveScore(long value) {
		switch (difficulty) {
		case Easy:
			game.preferences.putLong("highlevel", value);
			game.lastScore = value;
			break;
		case Normal:
			game.preferences.putLong("normal", value);
			break;
		default:
			game.preferences.putLong("master", value);
			break;
		}
		game.preferences.flush();
	}
	
	/**
	 * Tints the cell image, then resets the batch colour to white so the tint does not carry over
	 * to later draws.
	 */
	protected void drawCell(SpriteBatch batch, TextureRegion region,
			float x, float y, Color color, Position pos) {
		batch.setColor(color);
		batch.draw(region, x, y, CELL_SIZE, CELL_SIZE);
		batch.setColor(Color.WHITE);
	}
	
	protected final void fillRect(Rectangle rectangle, Color color) {
		drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height, color);
	}

	/**
	 * Handles a tap on a board cell; touchDown does not use its result.
	 */
	public abstract boolean selectCell(Position pos);
	
	/**
	 * Per-frame driver: refreshes touchPoint, then either polls assets while Loading or runs
	 * effects, the hint countdown and the state blocks. The state blocks are separate ifs in a
	 * fixed order, so a state set in one block can be advanced by a later block in the same frame;
	 * for example, DisappearingGems switches to FallingGems, which then adds delta to the fresh
	 * animTime.
	 */
	@Override
	public void update(final double delta) {
		super.update(delta);
		if (isGuideShowing()) {
			guideTable.update(delta);
		}
		// The pointer position is unprojected every frame, even with no touch.
		touchPoint.x = Gdx.input.getX();
		touchPoint.y = Gdx.input.getY();
		game.getCamera().unproject(touchPoint);
		if (state == State.Loading) {
			// Assets load bit by bit; once done, resume() makes this the input processor and the
			// intro drop begins.
			if (game.getAssets().update()) {
				resume();
				state = State.InitialGems;
			}
		} else {
			int nEffect = activeEffects.size();
			for (int idx = 0; idx < nEffect; idx++) {
				ParticleEffect particleEffect = (ParticleEffect) activeEffects
						.get(idx);
				// Effects advance by the frame delta from Gdx.graphics, not by the delta argument.
				particleEffect.update(Gdx.graphics.getDeltaTime());
			}
			// Timer hooks and the hint countdown stop during the intro, target and time-up states
			// and while any popup is open.
			if ((state != State.TimeFinished)
					&& (state != State.InitialGems)
					&& (state != State.ShowingTarget)
					&& (state != State.TargetFinished)
					&& popup == StatePopup.None) {
				if (goal.getCurrent() instanceof TimedGoal
						&& !goal.isSuspended() && !goal.isComplete()) {
					onUpdate(delta);
				}
				if (!hintActive) {
					// The hint countdown runs only in the gem-swap game type, and not while a swap
					// animates.
					if ((game.type == AbstractMainGame.Type.gmMatch3GemSwap)
							&& (state != State.SwappingGems)) {
						hintTimer -= delta;
						if (hintTimer < 0) {
							hintSprites.clear();
							Timeline timeline;
							ResetFlagCallback resetFlagCallback = new ResetFlagCallback(
									this);
							timeline = Timeline.createSequence();
							timeline.beginParallel();
							// Each pending cell gets its own sprite and a five-step tween sequence
							// whose third step yoyos 5 times; all cells play in parallel, then
							// resetFlagCallback runs.
							for (Position position : pending) {
								TextureRegion region = regionFor(board
										.pieceAt(position.row,
												position.col), false);
								if (region != null) {
									float x = BOARD_ORIGIN.x + position.row
											* CELL_SIZE;
									float y = BOARD_ORIGIN.y + position.col
											* CELL_SIZE;
									final Sprite sprite = new Sprite(region);
									sprite.setPosition(x, y);
									// Origin at the cell centre, the point Sprite scales and
									// rotates around.
									sprite.setOrigin(CELL_SIZE / 2,
											CELL_SIZE / 2);
									hintSprites.add(sprite);
									timeline.push(Timeline
											.createSequence()
											.push(Tween.to(sprite,
														3,
														0.2f)
													.target(1.1f, 1.1f))
											.push(Tween.to(sprite,
														4,
														0.2f)
													.target(15.0f)
													.delay(0.1f))
											.push(Tween.to(sprite,
														4,
														0.2f)
													.target(-15.0f)
													.repeatYoyo(5, 0.1f)
													.delay(0.1f))
											.push(Tween.to(sprite,
														4,
														0.2f).target(0.0f)
													.delay(0.1f))
											.push(Tween.to(sprite,
														3,
														0.2f).target(1f, 1f)
													.delay(0.1f)));
								}
							}
							timeline.setCallback(resetFlagCallback).start(
									tweenManager);
							// hintActive stops this countdown until it is cleared;
							// startClearAnimation and restartLevel clear it.
							hintActive = true;
							hintTimer = 4.0d;
						}
					}
				}
			}
			removeFinishedPopups();
			removeFinishedEffects();
			if (state == State.InitialGems) {
				animTime += delta;
				if (animTime >= dropDuration) {
					// The banner appears only on a level's first drop unless skipTarget is set;
					// later drops, such as after DisappearingBoard, go straight to Wait.
					if ((bannerDone) || (skipTarget)) {
						state = State.Wait;
					} else {
						state = State.ShowingTarget;
						bannerTimer = 2;
						Assets.TARGET_BANNER.setPosition(-10, 320);
						// The banner holds for 2 s, matching bannerTimer, then tweens for 0.3 s
						// toward (-10, 800) before GuideTableCallback runs.
						Timeline.createSequence()
								.pushPause(2.0f)
								.push(Tween.to(Assets.TARGET_BANNER,
									1, 0.3f)
									.target(-10, 800))
								.setCallback(
									new GuideTableCallback(this))
								.start(tweenManager);
					}
					// Clears per-piece animation data after the drop and records which cells the
					// hint will animate.
					board.resetPieces();
					animTime = 0;
					pending = board.collectPending();
				}
			}
			if (state == State.ShowingTarget) {
				bannerTimer -= delta;
				if (bannerTimer < 0) {
					bannerDone = true;
				}
			}
			if (state == State.Wait) {
				// Wait ends a cascade, so the next clear starts again at combo 1.
				comboCount = 0;
				if (goal.isComplete()) {
					if (!extraTime) {
						state = State.TimeFinished;
					}
				} else {
					// isReady is true in this class, so advanceTarget runs on every Wait frame
					// until it changes the state.
					if (isReady()) {
						advanceTarget();
					}
				}
			}
			if (state == State.SwappingGems) {
				animTime += delta;
				if (animTime >= animDuration) {
					// onSwapFinished runs first, so swapIsValid sees whatever it changes.
					onSwapFinished();
					if (swapIsValid())
					{
						startClearAnimation();
						if (goal.getCurrent() instanceof BonusTimeGoal)
						{
							// A moves limit uses up one move per valid swap.
							goal.getCurrent().addScore(1L);
						}
					}
					else
					{
						// An invalid swap animates back: the first completion exchanges selected
						// and swapTarget and stays in SwappingGems for another animDuration; the
						// second sets swapped back to false and returns to Wait.
						if (!swapNoRevert)
						{
							swapped = !swapped;
							if (swapped)
							{
								int tempRow = selected.row;
								int tempCol = selected.col;
								selected.row = swapTarget.row;
								selected.col = swapTarget.col;
								swapTarget.row = tempRow;
								swapTarget.col = tempCol;
							}
							else
							{
								state = State.Wait;
							}
						}
						else
						{
							state = State.Wait;
						}
					}
					animTime = 0;
				}
			}
			if (state == State.DisappearingGems) {
				// The hint countdown is held at 4 s for the whole clear, so it starts fresh after
				// the cascade.
				hintTimer = 4.0d;
				animTime += delta;
				if (animTime >= animDuration) {
					// Matched cells are cleared and onGemsCleared runs before board.update, then
					// FallingGems animates the result from animTime 0.
					removeMatched();
					onGemsCleared();
					board.update();
					state = State.FallingGems;
					animTime = 0;
				}
			}
			if (state == State.FallingGems) {
				animTime += delta;
				if (animTime >= animDuration) {
					animTime = 0;
					board.resetPieces();
					// While the board reports stuck, the state stays FallingGems and is checked
					// again every animDuration; only after that does onFallDone decide what
					// follows.
					if (!board.isStuck())
					{
						onFallDone();
					}
				}
			} else if (state == State.DisappearingBoard) {
				animTime += delta;
				if (animTime >= dropDuration) {
					// After dropDuration the board is settled and the intro drop replays.
					board.settle(false);
					state = State.InitialGems;
					animTime = 0;
				}
			} else if (state == State.TimeFinished) {
				// After animDuration the score table is built, input moves to it, and finishLevel
				// saves the score if it is a new best.
				animTime += delta;
				if (animTime >= animDuration) {
					scoreTable = createScoreTable();
					state = State.End;
					popup = StatePopup.ShowingScoreTable;
					onGemsCleared();
					finishLevel();
					animTime = 0;
				}
			}
		}
	}
	
	/**
	 * Every cell that removeMatched clears passes through here, so a subclass can override it.
	 */
	protected void clearCell(int row, int col)
	{
		board.clearAt(row, col);
	}

	/**
	 * Drag handler; it returns false here, so dragging does nothing unless a subclass overrides
	 * it.
	 */
	public boolean swapTo(Position pos) {
		return false;
	}

	protected void drawSelected(SpriteBatch batch) {
		if (state == State.SelectedGem) {
			drawSelectionMarker(batch);
		}
	}
	
	public boolean dragTo(Position pos) {
		return false;
	}
	
	/**
	 * Draws Assets.SELECTION at the selected cell with a yellow tint, then resets the tint.
	 */
	protected void drawSelectionMarker(SpriteBatch batch) {
		batch.setColor(1, 1, 0, 1);
		batch.draw(Assets.SELECTION, (int) BOARD_ORIGIN.x
				+ selected.row * CELL_SIZE, (int) BOARD_ORIGIN.y
				+ selected.col * CELL_SIZE);
		batch.setColor(Color.WHITE);
	}

	protected abstract boolean swapIsValid();

	protected void drawPauseButton(SpriteBatch batch) {
		batch.draw(Assets.PAUSE_BUTTON, BUTTON_RECT.x, BUTTON_RECT.y, BUTTON_RECT.width, BUTTON_RECT.height);
	}
	
	/**
	 * Gates advanceTarget in Wait and picks the win or pause event in finishLevel; true in this
	 * class.
	 */
	public boolean isReady() {
		return true;
	}

	protected GuideTable createGuideTable() {
		return new GuideTable(this);
	}

	public abstract boolean hasGuide();

	/**
	 * Builds a new board, resets counters and flags, then sets Loading so update() replays the
	 * asset poll and intro drop. goal must already be set, since goal.reset() is called here.
	 */
	protected void restartLevel() {		
		board = createBoard();
		board.settle(true);
		hintTimer = 4d;
		hintActive = false;
		bannerTimer = -1;
		bannerDone = false;
		goal.reset();
		if (guideTable != null) {
			guideTable.reset();
		}
		state = State.Loading;
		popup = StatePopup.None;
		targetShown = false;
	}

	/**
	 * Image for the fly gems in advanceTarget; subclasses can return another sprite.
	 */
	protected Sprite createFlySprite() {
		return new Sprite(Assets.FLY_GEM);
	}

	protected Piece.Boost defaultBoost() {
		return Piece.Boost.stBoost2;
	}

	protected void onGemsCleared() {
	}

	/**
	 * For each match, adds one score popup at its middle cell worth size × 10 × comboCount, one
	 * sparkle per gem, and the same amount to the goal score; a 4-gem match at combo 2 adds 80.
	 * The nGem * 10 > 0 checks skip empty matches.
	 */
	protected void spawnScorePopups() {
		int nMatch = matches.size();
		for (int j = 0; j < nMatch; j++) {
			Match match = matches.get(j);
			int nGem = match.size();
			if (nGem * 10 > 0) {
				scorePopups.add(new ScorePopup(
						game,
						Assets.SCORE_FONT,
						(match.size() * 10) * comboCount,
						columnX(match.getMiddle().row) + 5,
						rowY(match.getMiddle().col) + 5));
			}
			for (int k = 0; k < nGem; k++) {
				// Copy of the loaded sparkle, placed 38 px into the gem's cell.
				ParticleEffect effect = new ParticleEffect( // match sparkle
						sparkle);
				effect.setPosition(
						columnX(match.get(k).row) + 38,
						rowY(match.get(k).col) + 38);
				effect.start();
				activeEffects.add(effect);
			}
			if (nGem * 10 > 0) {
				goal.addScore((nGem * 10) * comboCount);
			}
		}
	}

	/**
	 * Sends keys to the open popup; with none open, back or escape opens pause outside the intro
	 * and target phases. Opening pause still returns false.
	 */
	@Override
	public boolean keyDown(int keyCode) {
		boolean consumed = false;
		if (popup == StatePopup.ShowingPauseTable) {
			consumed = pauseTable.keyDown(keyCode);
		} else if (popup == StatePopup.ShowingScoreTable) {
			consumed = scoreTable.keyDown(keyCode);
		} else if (popup == StatePopup.ShowingGuideTable) {
			consumed = guideTable.keyDown(keyCode);
		} else if (popup == StatePopup.ShowingRateTable) {
			consumed = rateTable.keyDown(keyCode);
		} else if ((state != State.ShowingTarget) 
				&& (state != State.TargetFinished)
				&& (!targetShown) 
				&& (state != State.InitialGems)
				&& (popup == StatePopup.None) 
				&& ((Input.Keys.BACK == keyCode) || (Input.Keys.ESCAPE == keyCode))) {
			showPausePopup();
		}
		return consumed;
	}

	@Override
	public boolean keyUp(int keyCode) {
		return false;
	}
	
	/**
	 * Names the mode after the difficulty, reports anything but Easy or Normal as master, and ends
	 * with a carriage return.
	 */
	public String shareText() {
		return "Amazing! " + "I get " + goal.getScore() + " points in " + 
				((AbstractMainGame.Difficult.Easy == difficulty) ? "easy" : 
					((AbstractMainGame.Difficult.Normal == difficulty) ? "normal" : "master")) 
						+ " mode." + '\r';
	}
	
	/**
	 * The achievement id comes from the difficulty's ordinal, so reordering Difficult changes
	 * which id is used.
	 */
	public String achievementId() {		
		return GameService.getId(difficulty.ordinal());
	}

	protected void onSwapFinished() {
	}

	/**
	 * Matches can share cells, such as the corner of an L; the processed list makes clearCell run
	 * once per cell, relying on Position equality in contains.
	 */
	protected void removeMatched() {
		List processedPositions = new ArrayList();
		for (Iterator matchIterator = matches.iterator(); matchIterator.hasNext();) {
			Match match = (Match) matchIterator.next();
			Iterator positionIterator = match.iterator();
			while (positionIterator.hasNext()) {
				Position pos = (Position) positionIterator.next();
				if (!processedPositions.contains(pos)) {
					clearCell(pos.row, pos.col);
					processedPositions.add(pos);
				}
			}
		}
	}

	protected void onFallDone() {
	}

	protected boolean isOver() {
		return false;
	}
	
	/**
	 * Draws in layers: background, cell shading with obstacles and fixed tiles, pause button,
	 * selection, pieces with obstacle overlays, hint sprites, beams, target sprites and banner,
	 * popups over a dim overlay, then score popups and sparkles on top. The batch must already be
	 * begun, since shape fills end it and begin it again. Nothing is drawn while Loading.
	 */
	@Override
	public void draw() {
		SpriteBatch sb = game.getBatch();
		if (state != State.Loading) {
			sb.draw(Assets.BACKGROUND, 0, 0);
			int row;
			int col;
			for (row = 0; row < board.rows; row++) {
				for (col = 0; col < board.cols; col++) {
					Piece piece = board.pieceAt(row, col);
					// Cell shading, obstacles and fixed tiles are drawn only where the piece is
					// not isPlainUnboosted or the square holds a bar.
					if (!piece.isPlainUnboosted() || board.squareAt(row, col).isBlocked()) {
						float x = BOARD_ORIGIN.x + (CELL_SIZE * row);
						float y = BOARD_ORIGIN.y + (CELL_SIZE * col);
						// The batch is ended around each shape fill so ShapeRenderer and
						// SpriteBatch are never drawing at the same time.
						sb.end();
						// The two shades alternate by the parity of row * board.rows + col.
						if ((row * board.rows + col) % 2 == 0)
						{
							drawRect(x, y, CELL_SIZE, CELL_SIZE, EVEN_CELL);
						}
						else
						{
							drawRect(x, y, CELL_SIZE, CELL_SIZE, ODD_CELL);
						}
						sb.begin();
						switch (board.squareAt(row, col).getBar())
						{
						case stObstacle1:
							sb.draw(Assets.OBSTACLE_1, x, y);
							break;
						case stObstacle11:
							sb.draw(Assets.OBSTACLE_11, x, y);
							break;
						case stObstacle12:
							sb.draw(Assets.OBSTACLE_12, x, y);
							break;
						default:
						}
						Piece pieceAt = board.pieceAt(row, col);
						switch (pieceAt.getType())
						{
						case sqFixed1:
							sb.draw(Assets.FIXED_1, x, y);
							break;
						case sqFixed2:
							sb.draw(Assets.FIXED_2, x, y);
							break;
						case sqFixed21:
							sb.draw(Assets.FIXED_21, x, y);
							break;
						case sqFixed22:
							sb.draw(Assets.FIXED_22, x, y);
							break;
						case sqFixed3:
							sb.draw(Assets.FIXED_3, x, y);
							break;
						case sqFixed31:
							sb.draw(Assets.FIXED_31, x, y);
							break;
						case sqFixed32:
							sb.draw(Assets.FIXED_32, x, y);
							break;
						default:
						}
					}
				}
			}
			drawPauseButton(sb);
			// The score table hides pieces, selection and hints; only the layers after this block
			// stay visible under it.
			if (popup != StatePopup.ShowingScoreTable) {
				drawSelected(sb);
				for (row = 0; row < board.rows; row++) {
					for (col = 0; col < board.cols; col++) {
						cursor.row = row;
						cursor.col = col;
						Piece piece = board.pieceAt(row, col);
						TextureRegion region = regionFor(piece, false);
						if (region != null) {
							float x = BOARD_ORIGIN.x + (CELL_SIZE * row);
							float y = BOARD_ORIGIN.y + (CELL_SIZE * col);
							Color cellColor = Color.WHITE;
							// Positions are animated per state. In Wait, SelectedGem and
							// FallingGems, only marked and spawned pieces move.
							if (state == State.InitialGems) {
								// The intro drop slides each piece from its origin by signedOffset
								// cells over dropDuration; DisappearingBoard feeds the same inputs
								// to Animation.drop.
								y = (float) Animation.slide(
										animTime,
										BOARD_ORIGIN.y
												+ (board.getPieces()[row][col].origin * CELL_SIZE),
										board.signedOffset(row, col) * CELL_SIZE,
										dropDuration);
							} else if (state == State.DisappearingBoard) {
								y = (float) Animation
										.drop(
												animTime,
												BOARD_ORIGIN.y
												+ (board.getPieces()[row][col].origin * CELL_SIZE),
												board.signedOffset(row,
														col) * CELL_SIZE,
												dropDuration);
							} else if ((state != State.Wait)
									&& (state != State.SelectedGem) &&
									(state != State.FallingGems)) {
								// The two swapping cells slide toward each other's place; because
								// an invalid swap exchanges selected and swapTarget, the replay
								// slides them back.
								if (state == State.SwappingGems) {
									if ((row == selected.row)
											&& (col == selected.col)) {
										x = (float) Animation
												.slide(
														animTime,
														BOARD_ORIGIN.x + (CELL_SIZE * row),
														(swapTarget.row - selected.row)
														* CELL_SIZE,
														animDuration);

										y = (float) Animation
												.slide(
														animTime,
														BOARD_ORIGIN.y + (CELL_SIZE * col),
														(swapTarget.col - selected.col)
														* CELL_SIZE,
														animDuration);
									} else if ((row == swapTarget.row)
											&& (col == swapTarget.col)) {
										x = (float) Animation
												.slide(
														animTime,
														BOARD_ORIGIN.x + (CELL_SIZE * row),
														(selected.row - swapTarget.row)
														* CELL_SIZE,
														animDuration);

										y = (float) Animation
												.slide(
														animTime,
														BOARD_ORIGIN.y + (CELL_SIZE * col),
														(selected.col - swapTarget.col)
														* CELL_SIZE,
														animDuration);

									}
								} else if ((state == State.DisappearingGems)
										&& matches.containsPosition(cursor)) {
									// Matched cells fade to alpha 1 - animTime / animDuration only
									// when no boost set tweenDuration; at 0.15 s of 0.3 s, alpha
									// is 0.5.
									if (tweenDuration < 0.01) {
										cellColor = new Color(1.0f, 1.0f,
												1.0f, 1.0f
														- (float) (animTime / animDuration));
									}
								}
							} else {
								// Marked pieces slide along x by fallCount cells from their row;
								// spawned pieces slide along y by signedOffset cells from their
								// origin.
								if (board.pieceAt(row, col).marked) {
									x = (float) Animation.slide(
											animTime,
											BOARD_ORIGIN.x + (board.getPieces()[row][col].row * CELL_SIZE),
											board.getPieces()[row][col].fallCount
													* CELL_SIZE, animDuration);
								}
								if (board.pieceAt(row, col).spawned) {
									y = (float) Animation.slide(
											animTime,
											BOARD_ORIGIN.y + (board.getPieces()[row][col].origin * CELL_SIZE),
											board.signedOffset(row, col)
													* CELL_SIZE, animDuration);
								}
							}

							// Pending cells are skipped while the hint is active, because
							// hintSprites draws them.
							if (!pending.contains(cursor) || (!hintActive)) {
								drawCell(sb, region, x, y, cellColor, cursor);
							}
						}
						Piece pieceAt = board.pieceAt(cursor.row, cursor.col);
						if (pieceAt.hasObstacle()) {
							Position matrixPosition = cursor;

							TextureRegion overlay;
							// stObstacle1 and stObstacle11 have their own overlays; every other
							// obstacle uses HEAVY_OVERLAY.
							if (pieceAt.getObstacle() == Piece.Obstacle.stObstacle1)
								overlay = Assets.HEAVY_OVERLAY_1;
							else if (pieceAt.getObstacle() == Piece.Obstacle.stObstacle11)
								overlay = Assets.HEAVY_OVERLAY_11;
							else
								overlay = Assets.HEAVY_OVERLAY;

							sb.draw(
									overlay,
									BOARD_ORIGIN.x + (matrixPosition.row * CELL_SIZE),
									BOARD_ORIGIN.y + (matrixPosition.col * CELL_SIZE));
						}
					}
				}
				if (hintActive) {
					for (Iterator iterator = hintSprites.iterator(); iterator.hasNext();) {
						Sprite supplementary = (Sprite) iterator.next();
						supplementary.draw(sb);
					}

				}
			}
			if ((state == State.DisappearingGems) || (state == State.Wait)) {
				if (!beamSprites.isEmpty()) {
					final List beams = beamSprites;
					for (Iterator iterator = beams.iterator(); iterator
							.hasNext();) {
						Sprite beam = (Sprite) iterator.next();
						beam.draw(sb);
					}
				}
			}
			if (state == State.TargetFinished) {
				for (Iterator iterator = targetSprites.iterator(); iterator
						.hasNext();) {
					Sprite supplementary = (Sprite) iterator.next();
					supplementary.draw(sb);
				}

			}
			if (state == State.ShowingTarget) {
				Assets.TARGET_BANNER.draw(sb);
				if (!bannerDone) {
					float y = 344;
					// Casts this to GameScreen, so in ShowingTarget draw works only when the
					// subclass is one. Each line gets a half-alpha shadow 1 px along x and 2 px
					// along y, and when both lines exist the second sits 40 px further along y.
					if (((GameScreen) this).getTargetTexts()[0] != null) {
						Assets.TARGET_FONT.setColor(0, 0, 0, 0.5f);
						Assets.TARGET_FONT.draw(sb, ((GameScreen) this).getTargetTexts()[0],
								201, y + 2);
						Assets.TARGET_FONT.setColor(Color.WHITE);
						Assets.TARGET_FONT.draw(sb, ((GameScreen) this).getTargetTexts()[0], 200, y);
						y += 40;
					}
					if (((GameScreen) this).getTargetTexts()[1] != null) {
						Assets.TARGET_FONT.setColor(0, 0, 0, 0.5f);
						Assets.TARGET_FONT.draw(sb, ((GameScreen) this).getTargetTexts()[1],
								201, y + 2);
						Assets.TARGET_FONT.setColor(Color.WHITE);
						Assets.TARGET_FONT.draw(sb, ((GameScreen) this).getTargetTexts()[1],
								200, y);
					}
				}
			}
			// Each popup ends the batch to dim the screen, then draws itself with the batch begun
			// again.
			if ((scoreTable != null) && (popup == StatePopup.ShowingScoreTable)) {
				sb.end();
				drawOverlay();
				sb.begin();
				scoreTable.draw();
			}
			if ((pauseTable != null) && (popup == StatePopup.ShowingPauseTable)) {
				sb.end();
				drawOverlay();
				sb.begin();
				pauseTable.draw();
			}
			if (isGuideShowing()) {
				sb.end();
				drawOverlay();
				sb.begin();
				guideTable.draw();
			}
			if ((rateTable != null) && (popup == StatePopup.ShowingRateTable)) {
				sb.end();
				drawOverlay();
				sb.begin();
				rateTable.draw();
			}
			// Score popups and sparkles come after the popups, so they draw above any overlay.
			if (!scorePopups.isEmpty()) {
				for (Iterator iterator = scorePopups.iterator(); iterator
						.hasNext();) {
					ScorePopup popup = (ScorePopup) iterator.next();
					popup.draw();
				}
			}
			if (!activeEffects.isEmpty()) {
				for (Iterator iterator = activeEffects.iterator(); iterator
						.hasNext();) {
					ParticleEffect effect = (ParticleEffect) iterator.next();
					effect.draw(sb);
				}
			}
		}
	}

	/**
	 * Popups receive the press through their own touchUp; otherwise the board takes taps only
	 * outside the target and intro phases. The board test spans rows × CELL_SIZE along x and cols
	 * × CELL_SIZE along y, strict at both ends. The pause button is tried only for touches outside
	 * the board with no popup open. Returns true only when a popup's or the guide's handler does.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		boolean consumed = false;
		if (popup == StatePopup.ShowingPauseTable) {
			consumed = pauseTable.touchUp(button);
		} else if (popup == StatePopup.ShowingScoreTable) {
			consumed = scoreTable.touchUp(button);
		} else if (popup == StatePopup.ShowingRateTable) {
			consumed = rateTable.touchUp(button);
		} else if ((state != State.ShowingTarget)
				&& (state != State.TargetFinished)
				&& (!targetShown) 
				&& (state != State.InitialGems)) {
			touchPoint.x = (screenX);
			touchPoint.y = (screenY);
			game.getCamera().unproject(touchPoint);
			int xpos = (int)touchPoint.x;
			int ypos = (int)touchPoint.y;
			if ((xpos > BOARD_ORIGIN.x)
					&& (xpos < BOARD_ORIGIN.x + CELL_SIZE * board.rows)
					&& (ypos > BOARD_ORIGIN.y)
					&& (ypos < BOARD_ORIGIN.y + CELL_SIZE * board.cols)) {
				Position pos = positionAt((int)touchPoint.x, (int)touchPoint.y);
				// With the guide open, board taps go to the guide instead of selectCell.
				if (popup == StatePopup.ShowingGuideTable) {
					consumed = guideTable.tapSelect(pos);
				} else {
					selectCell(pos);
				}
			} else if ((popup == StatePopup.None)
					&& pauseButton.contains((int)touchPoint.x, (int)touchPoint.y)) {
				game.playClick();
				showPausePopup();
			}
		}
		return consumed;
	}

	/**
	 * A drag that stays on the selected cell counts as handled without a swap; any other cell goes
	 * to the guide or to swapTo. Unlike touchDown, it makes no popup or state check besides the
	 * guide.
	 */
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		touchPoint.x = (screenX);
		touchPoint.y = (screenY);
		game.getCamera().unproject(touchPoint);
		Position pos = positionAt((int)touchPoint.x, (int)touchPoint.y);
		if (pos.equals(selected)) {
			return true;
		} else {
			return popup == StatePopup.ShowingGuideTable ? guideTable
					.onCellTap(pos) : swapTo(pos);
		}
	}
	
	/**
	 * The release goes to the guide's isTapAllowed when the guide is open, otherwise to dragTo.
	 */
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		touchPoint.x = (screenX);
		touchPoint.y = (screenY);
		game.getCamera().unproject(touchPoint);
		Position pos = positionAt((int)touchPoint.x, (int)touchPoint.y);
		return popup == StatePopup.ShowingGuideTable ? guideTable
				.isTapAllowed(pos) : dragTo(pos);
	}

	protected abstract StateScreen createScoreTable();

	/**
	 * Every show starts the level over.
	 */
	@Override
	public final void show() {
		restartLevel();
	}

	/**
	 * Takes the input processor back, for example once assets finish loading.
	 */
	@Override
	public final void resume() {
		super.resume();
		Gdx.input.setInputProcessor(this);
	}
	
	/**
	 * Enters DisappearingGems, stops the hint, bumps the combo and plays one sound for combo 1,
	 * another for 2 and a third beyond that. Each boost adds its sprites to a parallel timeline
	 * that ends in ClearTweenCallback; score popups and sparkles are spawned whether or not there
	 * are boosts.
	 */
	protected final void startClearAnimation() {
		state = State.DisappearingGems;
		if (hintActive) {
			hintActive = false;
		}
		comboCount++;
		if (game.soundOn)
		{
			if (comboCount == 1)
			{
				Assets.COMBO_SOUND_1.play();
			}
			else if (comboCount == 2)
			{
				Assets.COMBO_SOUND_2.play();
			}
			else
			{
				Assets.COMBO_SOUND_3.play();
			}
		}
		beamSprites.clear();
		// tweenDuration is set only when boosts exist, which also turns off the plain fade in
		// draw().
		if (boosts.size() > 0) {
			tweenDuration = (float) animDuration;
			Timeline timelinep = Timeline.createParallel();
			Iterator boostsIterator = boosts.iterator();
			while (boostsIterator.hasNext()) {
				BoostPosition enhancement = (BoostPosition) boostsIterator
						.next();
				float x = BOARD_ORIGIN.x + enhancement.row * CELL_SIZE;
				float y = BOARD_ORIGIN.y + enhancement.col * CELL_SIZE;
				Timeline timelinec = null;
				switch (enhancement.getBoost())
						{
				// Two stripes, each rotated 90 degrees at the cell centre, get targets (x, -100)
				// and (x, 900), both outside SCREEN_RECT.
				case stBoost1: {
					final Sprite beam1 = new Sprite(Assets.STRIPE);
					beam1.setPosition(CELL_SIZE / 2 + x, CELL_SIZE / 2 + y
							- beam1.getRegionHeight() / 2);
					beam1.setOrigin(0, beam1.getHeight() / 2);
					beam1.rotate(90);
					beamSprites.add(beam1);
					final Sprite beam2 = new Sprite(Assets.STRIPE);
					beam2.setPosition(CELL_SIZE / 2 + x, y + CELL_SIZE / 2
							- beam2.getRegionHeight() / 2);
					beam2.setOrigin(0, beam1.getHeight() / 2);
					beam2.rotate(90);
					beamSprites.add(beam2);
					timelinec = Timeline.createSequence().beginParallel()
							.push(
									Tween
											.to(
													beam1,
													1,
													tweenDuration)
											.target(x, -100))
							.push(
									Tween
											.to(
													beam2,
													1,
													tweenDuration)
											.target(x, 900)).end();
					timelinep.push(timelinec);
				}
				break;
				// Two unrotated stripes starting at the cell get targets (-100, y) and (580, y),
				// outside SCREEN_RECT on either side.
				case stBoost11: {
					final Sprite beam1 = new Sprite(Assets.STRIPE);
					beamSprites.add(beam1);
					beam1.setPosition(CELL_SIZE / 2 + x, y);
					final Sprite beam2 = new Sprite(Assets.STRIPE);
					beam2.setPosition(x + CELL_SIZE / 2, y);
					beamSprites.add(beam2);
					timelinec = Timeline.createSequence().beginParallel()
							.push(
									Tween
											.to(
													beam1,
													1,
													tweenDuration)
											.target(-100, y))
							.push(
									Tween
											.to(
													beam2,
													1,
													tweenDuration)
											.target(580, y)).end();
					timelinep.push(timelinec);
				}
				break;
				// A copy of the boosted piece's image gets two parallel tweens of tweenDuration;
				// nothing is added if the piece has no image.
				case stBoost2: {
					Piece piece = board.pieceAt(enhancement.row, enhancement.col);
					TextureRegion region = regionFor(piece, false);
					if (region != null) {
						Sprite sprite = new Sprite(region);
						sprite.setPosition(x, y);
						beamSprites.add(sprite);
						timelinec = Timeline
								.createSequence()
								.beginParallel()
								.push(
										Tween
												.to(sprite,
														3,
														tweenDuration)
												.target(2.0f, 2.0f))
								.push(
										Tween
												.to(sprite,
														5,
														tweenDuration)
												.target(0)).end();
						timelinep.push(timelinec);
					}
					break;
				}
				// One star for each matched gem whose piece is sameType as the boost cell; it
				// starts at the boost cell at scale 0.75 and tweens to that gem, with the second
				// tween eased by Quart.IN.
				case stBoost3: {
					Timeline starTimeline = Timeline.createParallel();
					Iterator matchIterator = matches.iterator();
					while (matchIterator.hasNext()) {
						Match match = (Match) matchIterator.next();
						Iterator gemIterator = match.iterator();
						while (gemIterator.hasNext()) {
							Position gem = (Position) gemIterator.next();
							if (board.pieceAt(gem.row, gem.col).sameType(
									board.pieceAt(enhancement.row,
											enhancement.col))) {
								Sprite supplementary = new Sprite(Assets.STAR);
								supplementary.setPosition(x, y);
								supplementary.setScale(0.75f);
								beamSprites.add(supplementary);
								float endX = BOARD_ORIGIN.x + CELL_SIZE
										* gem.row;
								float endY = BOARD_ORIGIN.y + CELL_SIZE
										* gem.col;
								starTimeline
										.push(Timeline
												.createSequence()
												.beginParallel()
												.push(
														Tween
																.to(
																		supplementary,
																		1,
																		tweenDuration)
																.target(endX,
																		endY))
												.push(
														Tween
																.to(
																		supplementary,
																		5,
																		tweenDuration)
																.target(0.1f)
																.ease(
																		Quart.IN))

												.end());
							}
						}
					}
					timelinep.push(starTimeline);
					break;
				}
				default: {
				}
				}
			}
			timelinep.setCallback(new ClearTweenCallback(this))
					.start(tweenManager);
		}
		spawnScorePopups();
	}

	/**
	 * Saves only a strictly higher score; the logged event is win when isReady holds and pause
	 * otherwise.
	 */
	protected void finishLevel() {
		if (goal.getScore() > bestScore()) {
			saveScore(goal.getScore());
		}
		game.services
				.logEvent(isReady() ? "win" : "pause");
	}
}
