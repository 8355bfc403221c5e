/*
 * Adds level play to StateGame. restartLevel loads the spec for levelNumber and builds a fresh
 * Goal before the base restart, then places the board. isReady tests the goal's targets, and
 * earnedStars turns the final score into stars. finishLevel saves both for a won level and opens
 * the rate dialog. getTargetTexts builds the banner lines from the same goal code the Goal
 * constructor decodes.
 */
package go.play.matchx.common.screen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.common.config.LevelSpec;
import go.play.matchx.common.core.Board;
import go.play.matchx.common.core.goal.Goal;

/**
 * A game screen that plays numbered levels: it loads the level, builds its goal, shows the HUD
 * and stores the stars and score of a won level.
 */
public abstract class GameScreen extends StateGame {

	/**
	 * Levels count from 1.
	 */
	public int levelNumber = 1;

	public LevelSpec levelData;

	protected boolean showTitle;

	protected boolean showDebugTitle;

	protected boolean boostsPending;

	protected boolean skipBoost;

	public GameScreen(final AbstractMainGame game,
			final AbstractMainGame.Difficult difficulty, final Board.Fall fallMode) {
		super(game, difficulty, fallMode);
	}

	public int getLevel() {
		return levelNumber;
	}

	/**
	 * The level and its goal are loaded first, because createBoard reads levelData and the base
	 * class resets the goal.
	 */
	@Override
	protected void restartLevel() {
		levelData = game.levelConfig.loadLevel(levelNumber);
		goal = new Goal(levelData);
		super.restartLevel();
		initLogic();
	}

	protected void initLogic() {
		layoutBoard();
	}

	protected void layoutBoard() {
		// Board origin in camera pixels, with y counted down from the top.
		BOARD_ORIGIN.set(13, 159);
	}

	protected abstract void drawHud(SpriteBatch batch);

	/**
	 * The HUD is drawn together with the pause button.
	 */
	@Override
	protected void drawPauseButton(SpriteBatch batch) {
		super.drawPauseButton(batch);
		drawHud(batch);
	}

	public abstract String getThemeName();

	protected abstract boolean isLevelComplete();

	@Override
	public boolean hasGuide() {
		return game.levelConfig.hasGroup(levelNumber);
	}

	/**
	 * True once every target of the goal is met: the level is won.
	 */
	@Override
	public boolean isReady() {
		for (int i = 0; i < goal.goals().size(); i++) {
			if (!goal.goals().get(i).isComplete()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Stars earned: one for each of the three star scores reached, and at least one for a won
	 * level.
	 */
	public int earnedStars() {
		int stars = 0;
		for (int i = 0; i < 3; i++) {
			// Example: star scores 100, 200 and 300 with a score of 250 give two stars; the loop
			// reads three star scores, so the spec must hold three.
			if (goal.getScore() >= levelData.starScores[i]) {
				stars++;
			}
		}
		// A won level with a score below the first star score gets 0 from the loop and is raised
		// to 1.
		if ((stars == 0) && isReady()) {
			stars = 1;
		}
		return stars;
	}

	/**
	 * Called when the board has settled with no move left. A decided goal ends the level instead
	 * of letting the board reshuffle.
	 */
	public void checkLevelEnd() {
		if (goal.isComplete()) {
			state = State.TimeFinished;
		}
	}

	/**
	 * The two lines of the target banner: the target, then the limit.
	 */
	public String[] getTargetTexts() {
		String[] texts = new String[2];
		long count = 0;
		for (int i = 0; i < goal.goals().size(); i++) {
			// A score goal has one target, the first star score; arrow goals add up all stacks, so
			// stacks 5 and 3 give "Bring down 8 arrows".
			count += goal.goals().get(i).getTargetCount();
		}
		switch (levelData.goalCode % 10) {
		case 1:
			texts[0] = "Break " + count + " bars";
			break;
		case 2:
			texts[0] = "Bring down " + count + " arrows";
			break;
		default:
			texts[0] = "Score " + count;
			break;
		}
		// Example: goalCode 21 with limitValue 60 gives "in 60 seconds"; any tens digit other than
		// 2 reads as moves.
		texts[1] = "in " + levelData.limitValue
				+ ((levelData.goalCode / 10 == 2) ? " seconds" : " moves");
		return texts;
	}

	/**
	 * A won level stores its stars and score, and the rate dialog opens over the score table; it
	 * is created while the score table is open, so it returns there when closed.
	 */
	@Override
	protected void finishLevel() {
		// The base finish runs first, so the popup set below replaces any popup it chose.
		super.finishLevel();
		if (isReady()) {
			game.levelConfig.setStars(levelNumber, earnedStars());
			game.levelConfig.setScore(levelNumber, goal.getScore());
			rateTable = new RateDialog(this);
			popup = StatePopup.ShowingRateTable;
		}
	}
}
