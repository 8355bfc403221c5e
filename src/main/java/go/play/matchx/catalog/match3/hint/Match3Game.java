/*
 * Runs the match-3 turn after each fall and draws the HUD. onFallDone first removes arrow pieces
 * from one edge column and flies their sprites off with tween callbacks that credit the goal. If
 * there are no arrows, it finds matches and applies boosts; with no matches it tries a one-cell
 * heavy-piece move, and otherwise collects pending falls and checks for the level end. clearCell
 * weakens bars, obstacles and fixed or heavy neighbours, and a hit on a heavy piece sets heavyHit,
 * which blocks the heavy move until onSwapFinished. draw shows fadingSprites or fallingSprites
 * depending on the current state.
 */
package go.play.matchx.catalog.match3.hint;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Quart;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import go.play.framework.util.math.RandomUtil;
import go.play.matchx.AbstractMainGame;
import go.play.matchx.AbstractMainGame.Difficult;
import go.play.matchx.catalog.match3.core.Match3Board;
import go.play.matchx.common.core.Board.Fall;
import go.play.matchx.common.core.BoostPosition;
import go.play.matchx.common.core.Match;
import go.play.matchx.common.core.MultipleMatch;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.core.Piece.Type;
import go.play.matchx.common.core.Position;
import go.play.matchx.common.core.goal.mode.TimedGoal;
import go.play.matchx.common.core.goal.target.Goal;
import go.play.matchx.common.screen.GameScreen;
import go.play.matchx.common.screen.StateGame.State;
import go.play.matchx.common.screen.StateScreen;
import go.play.matchx.common.screen.newui.NewUiOverlay;
import go.play.matchx.helper.Assets;

import java.util.ArrayList;
import java.util.List;

/**
 * Match-3 screen; subclasses decide which cells can be swapped and how matches are found, and this
 * class handles boosts, arrow pieces, the heavy-piece fall and the HUD.
 */
public abstract class Match3Game extends GameScreen // match-3 variant.
{
    /**
     * Vertical offset in pixels for HUD text: the target label and goal text sit at this y, and
     * target labels sit at iconSize + 2 * spacing.
     */
    final float spacing = 8;
    /**
     * Arrow sprites in flight; drawn only in State.DisappearingGems and emptied by the Left and
     * Right effect callbacks.
     */
    List<Sprite> fadingSprites = new ArrayList<Sprite>();
    /**
     * Holds the sliding heavy-piece sprite; drawn only in State.FallingGems, cleared when
     * startHeavyFall picks a piece and again by FallEndCallback.
     */
    List<Sprite> fallingSprites = new ArrayList<Sprite>();
    /**
     * Cached partial fill for an unearned star in drawHud, rebuilt only when the goal score
     * differs from starFillScore.
     */
    private TextureRegion starFillRegion;
    private float starFillHeight;
    private long starFillScore;
    /**
     * Set by markPiece on any hit to a heavy piece; while true, startHeavyFall returns false.
     */
    private boolean heavyHit;
    protected Position cellPosition;
    /**
     * Match3Board built over board in initLogic; clearCell reads it to decide whether heavy
     * neighbours get marked.
     */
    public Match3Board logic;

    public Match3Game(AbstractMainGame game, Difficult difficult, Fall fall)
    {
        super(game, difficult, fall);
    }

    // 设置可下落格子的动画开始
    private boolean startHeavyFall()
    {
        // Returns false without starting anything while boosts are pending or a heavy piece was
        // hit since the last onSwapFinished. The caller then collects pending falls itself.
        if (boostsPending || heavyHit)
        {
            return false;
        }

        // 检测出可下落的格子，随即选择一个开始动画
        fallingSprites.clear();
        // Candidates are heavy pieces with at least one orthogonal neighbour that is plain and
        // unboosted.
        List<Position> list = new ArrayList<Position>();
        for (int i = 0; i < board.rows; i++)
            for (int j = 0; j < board.cols; j++)
            {
                if (!board.pieceAt(i, j).isHeavy())
                {
                    continue;
                }
                // Each bounds check comes before its pieceAt call, so edge cells only test
                // neighbours inside the board; a heavy piece in row 0 never tests row -1.
                if (i > 0 && board.pieceAt(i - 1, j).isPlainUnboosted() || i < board.rows - 1 && board.pieceAt(i + 1, j).isPlainUnboosted() || j > 0 && board.pieceAt(i, j - 1).isPlainUnboosted()
                        || j < board.cols - 1 && board.pieceAt(i, j + 1).isPlainUnboosted())
                {
                    list.add(new Position(i, j));
                }
            }

        // No heavy piece has a free neighbour, so nothing animates and the caller collects pending
        // falls.
        if (list.isEmpty())
            return false;

        // One candidate is picked at random, so one heavy piece moves per call.
        Position position = list.get(RandomUtil.nextIndex(list.size()));
        // Type is read before the tween so FallEndCallback can write it into the destination cell.
        Piece.Type type = board.pieceAt(position.row, position.col).getType();

        // Screen x comes from the row and y from the column, the same mapping onFallDone uses.
        // For example, row 2 gives x = BOARD_ORIGIN.x + 2 * CELL_SIZE.
        float fromX = BOARD_ORIGIN.x + position.row * CELL_SIZE;
        float fromY = BOARD_ORIGIN.y + position.col * CELL_SIZE;
        // The first free neighbour in the order row - 1, row + 1, col - 1, col + 1 wins.
        // Candidates were chosen with the same tests, so `to` always ends one cell away from
        // `position`.
        Position to = new Position(position.row, position.col);
        if (position.row > 0 && board.pieceAt(position.row - 1, position.col).isPlainUnboosted())
            to.row--;
        else if (position.row < board.rows - 1 && board.pieceAt(position.row + 1, position.col).isPlainUnboosted())
            to.row++;
        else if (position.col > 0 && board.pieceAt(position.row, position.col - 1).isPlainUnboosted())
            to.col--;
        else if (position.col < board.cols - 1 && board.pieceAt(position.row, position.col + 1).isPlainUnboosted())
            to.col++;

        // Target screen point uses the same row-to-x, column-to-y mapping as the start point.
        float toX = BOARD_ORIGIN.x + to.row * CELL_SIZE;
        float toY = BOARD_ORIGIN.y + to.col * CELL_SIZE;

        // Art follows the heavy piece's type; any type other than the two listed uses
        // Assets.FIXED_32.
        Sprite sp = new Sprite((Type.sqFixed3 == type) ? Assets.FIXED_3 : ((Type.sqFixed31 == type) ? Assets.FIXED_31 : Assets.FIXED_32));
        sp.setPosition(fromX, fromY);
        fallingSprites.add(sp);

        // The board cell at `to` only takes the heavy type in FallEndCallback when the tween ends.
        // That callback also moves the state on, in place of onFallDone.
        Timeline.createSequence().beginParallel().push(Tween.to(sp, 1, (float) animDuration).target(toX, toY)).end().setCallback(new FallEndCallback(this, to, type)).start(tweenManager);

        // True means the tween owns the rest of the step; onFallDone must not change the state
        // itself.
        return true;
    }

    private void markPiece(int row, int col)
    {
        // A hit on a heavy piece keeps startHeavyFall off until onSwapFinished.
        // The downgrade below happens either way.
        if (board.pieceAt(row, col).isHeavy())
        {
            heavyHit = true;
        }

        board.pieceAt(row, col).downgradeFixed();
    }

    /**
     * Runs each frame and sets State.TimeFinished once the current goal reports its time is up.
     */
    @Override
    protected final void onUpdate(double dt)
    {
        // dt is in seconds and the goal ticks in whole milliseconds; dt 0.0169 gives 16 after the
        // cast truncates.
        goal.getCurrent().tick((long) (dt * 1000));
        if (goal.getCurrent().isTimeUp())
        {
            state = State.TimeFinished;
        }
    }

    /**
     * Draws one icon and label per unfinished target, left to right from x 4. Each target takes 32
     * px of icon plus 48 px of text, so a second visible target's icon starts at x 84.
     */
    protected void drawTargets(SpriteBatch batch)
    {
        Assets.font.draw(batch, localizer.translate("target"), 4, spacing);
        int x = 4;
        for (int i = 0; i < goal.goals().size(); i++)
        {
            Goal target = goal.goals().get(i);
            // Finished targets take no space, so later targets shift left.
            if (target.remaining() == 0)
            {
                continue;
            }
            int iconSize = 32;
            TextureRegion icon;

            // Icons depend on the level's goal code. Codes 12 and 22 pick DOWN_1 for goal index 0
            // and DOWN_2 otherwise; the index counts skipped targets too, so a finished first
            // target does not change the second target's icon.
            switch (levelData.goalCode)
            {
                case 11:
                case 21:
                    icon = Assets.cellIcon;
                    break;
                case 12:
                case 22:
                    icon = i == 0 ? Assets.DOWN_1 : Assets.DOWN_2;
                    break;
                default:
                    icon = Assets.starOn;
                    break;
            }

            batch.draw(icon, x, 44, iconSize, iconSize);
            x += iconSize;
            float fontWidth = iconSize * 1.5f;
            // Label baseline is 32 + 2 * 8 = 48, level with the top of the icon drawn at y 44.
            Assets.font.draw(batch, target.label(), x, iconSize + spacing * 2);
            x += fontWidth;
        }
    }

    /**
     * Decides in clearCell whether every fixed neighbour is marked or only heavy neighbours.
     */
    protected abstract boolean isInMatch(int i, int j);

    /** Whether the two cells are orthogonal neighbours. */
    protected boolean areAdjacent(Position one, Position two)
    {
        // Manhattan distance of 1: a diagonal pair gives 2 and the same cell gives 0, so both are
        // rejected.
        return Math.abs(one.row - two.row) + Math.abs(one.col - two.col) == 1;
    }

    /** Finds matches in the board. */
    protected abstract MultipleMatch findMatches();

    /**
     * Applies one hit to cell (i, j): removes a plain piece, then weakens the bar, obstacle, fixed
     * piece and neighbours as the checks below allow.
     */
    @Override
    protected final void clearCell(int i, int j)
    {
        // Only a piece with no boost that is neither an arrow nor blocking is removed; other
        // pieces stay and only take the hits below.
        if (board.pieceAt(i, j).getBoost() == Piece.Boost.stNone && !board.pieceAt(i, j).isDown() && !board.pieceAt(i, j).blocksMove())
            board.clearAt(i, j);

        // A bar under a blocking piece is not weakened. A point is scored only on the hit that
        // removes the bar's last level.
        if (board.squareAt(i, j).isBlocked() && !board.pieceAt(i, j).blocksMove())
        {
            board.squareAt(i, j).weakenBar();
            if (!board.squareAt(i, j).isBlocked())
            {
                goal.scoreboard().addScore(1);
            }
        }

        if (board.pieceAt(i, j).hasObstacle())
        {
            board.pieceAt(i, j).weakenObstacle();
        }

        if (board.pieceAt(i, j).isFixed())
        {
            markPiece(i, j);
        }

        // Offsets -1 and 1 on rows and then on columns give the four orthogonal neighbours.
        // Neighbours that pieceAt returns as null are skipped, and a neighbour shared by two
        // cleared cells is marked once for each cell.
        if (isInMatch(i, j))
        {
            int offsets[] =
            { -1, 1 };
            for (int k = 0; k < 2; k++)
            {
                Piece neighbour = board.pieceAt(i + offsets[k], j);
                if (neighbour != null && neighbour.isFixed())
                {
                    markPiece(i + offsets[k], j);
                }
                Piece piece = board.pieceAt(i, j + offsets[k]);
                if (piece != null && piece.isFixed())
                {
                    markPiece(i, j + offsets[k]);
                }
            }
        }
        else if (!logic.pieceAt(i, j).blocksMove())
        {
            int offsets[] =
            { -1, 1 };
            for (int k = 0; k < 2; k++)
            {
                Piece neighbour = board.pieceAt(i + offsets[k], j);
                if (neighbour != null && neighbour.isHeavy())
                    markPiece(i + offsets[k], j);
                Piece piece = board.pieceAt(i, j + offsets[k]);
                if (piece != null && piece.isHeavy())
                    markPiece(i, j + offsets[k]);
            }
        }
    }

    /**
     * Shows the current goal's remaining value with a "time" or "moves" caption, and hides both
     * once the goal is complete.
     */
    public void drawTimer(SpriteBatch batch)
    {
        if (!goal.getCurrent().isComplete())
        {
            // The font is shared, so the scale is reset to 1 at the end; without that, later HUD
            // text would draw at 0.6.
            Assets.font.getData().setScale(0.7f);
            Assets.font.draw(batch, goal.getCurrent().label(), goal.getCurrent() instanceof TimedGoal ? 205 : 220, 12);
            Assets.font.getData().setScale(0.6f);
            Assets.font.draw(batch, (goal.getCurrent() instanceof TimedGoal) ? "time" : "moves", goal.getCurrent() instanceof TimedGoal ? 210 : 200, 48);
            Assets.font.getData().setScale(1f);
        }
    }

    /**
     * Hook with no behaviour here; findAndRemoveMatches calls it only when levelData.isActive()
     * and the guide conditions allow.
     */
    protected void onMatchesCleared()
    {

    }

    @Override
    protected final void drawHud(SpriteBatch batch)
    {
        // strip value, icons
        drawTargets(batch);
        drawTimer(batch);

        // Right-aligns the goal text so it ends at x 390, by subtracting its measured width.
        Assets.font.draw(batch, goal.goalText(), 390 - new GlyphLayout(Assets.font, goal.goalText()).width, spacing);

        int stars = earnedStars();

        final int starSpacing = 33;
        // Three 36 px stars at x 300, 333 and 366, so each overlaps its neighbour by 3 px.
        for (int i = 0; i < 3; i++)
        {
            if (i < stars)
            {
                batch.draw(Assets.starOn, 300 + i * starSpacing, 40, 36, 36);
            }
            else
            {
                batch.draw(Assets.starOff, 300 + i * starSpacing, 40, 36, 36);

                // Score span of star i and progress within it. With starScores {100, 250, ...} and
                // score 175, star 1 has maxBounds 150 and currentBounds 75, which is half full.
                long maxBounds = levelData.starScores[i] - (i == 0 ? 0 : levelData.starScores[i - 1]);
                long currentBounds = goal.getScore() - (i == 0 ? 0 : levelData.starScores[i - 1]);

                // Only stars whose span has been entered get a partial fill; later stars stay
                // fully off.
                if (currentBounds > 0)
                {
                    if (starFillScore != goal.getScore())
                    {
                        starFillScore = goal.getScore();
                        // Fill height in texture pixels: 75 * 64 / 150 = 32 for a 64 px tall star
                        // region.
                        long currentHeight = currentBounds * Assets.starOn.getRegionHeight() / maxBounds;
                        starFillRegion = new TextureRegion(Assets.starOn, 0, 0, Assets.starOn.getRegionWidth(), -(int) currentHeight);
                        // Scales the fill to the 36 px drawn star: 32 of 64 gives 18.
                        starFillHeight = currentHeight * 36f / Assets.starOn.getRegionHeight();
                    }
                    // Bottom-aligns the fill in the star box: y = 36 + 40 - 18 = 58 for an 18 px
                    // fill.
                    batch.draw(starFillRegion, 300 + i * starSpacing, 36 + 40 - starFillHeight, 36, starFillHeight);
                }
            }
        }

        if (showTitle || showDebugTitle)
        {
            Assets.font.draw(batch, "Level-" + levelNumber, 10, 100);
        }
    }

    @Override
    protected void layoutBoard()
    {
        super.layoutBoard();

        // Centres boards smaller than 7 columns by 8 rows. For example, 5 columns shift the origin
        // right by one CELL_SIZE. This runs after super.layoutBoard so these values win.
        BOARD_ORIGIN.x = 13 + (7 - levelData.cols) * CELL_SIZE / 2;
        // Rows are centred the same way: 6 rows shift the origin up by one CELL_SIZE.
        BOARD_ORIGIN.y = 159 + (8 - levelData.rows) * CELL_SIZE / 2;
    }

    /** Transforms matches as per boosts and resets all boosts. */
    // 应用处理所有激励的boosts
    protected void applyBoosts()
    {
        // boosts is rebuilt on every call and lists each boost that fires in this pass.
        boosts.clear();
        // With boosts pending, each boosted piece becomes a one-cell match, so every boost on the
        // board fires.
        if (boostsPending)
        {
            // The one-cell matches added below extend matches in place. Every boosted piece on
            // the board then fires.
            MultipleMatch multipleMatch2 = new MultipleMatch();
            for (int i = 0; i < board.rows; i++)
            {
                for (int j = 0; j < board.cols; j++)
                {
                    if (board.pieceAt(i, j).getBoost() != Piece.Boost.stNone)
                    {
                        Match match = new Match();
                        match.add(new Position(i, j));
                        multipleMatch2.addMatch(match);
                    }
                }
            }

            matches.addAll(multipleMatch2);
        }

        for (int i = 0; i < matches.size(); i++)
        {
            Match match = matches.get(i);
            // match.size() is read again on each pass, so cells added by matchesAt are visited in
            // this same loop and any boosts among them fire too.
            for (int j = 0; j < match.size(); j++)
            {
                int row = match.get(j).row;
                int col = match.get(j).col;
                if (board.pieceAt(row, col).getBoost() != Piece.Boost.stNone)
                {
                    // An stBoost1 piece switches to stBoost11 when every cell in its row is
                    // already fixed1 or part of this match.
                    if (board.pieceAt(row, col).getBoost() == Piece.Boost.stBoost1)
                    {
                        boolean flag = true;
                        for (int k = 0; k < board.cols; k++)
                            if (board.pieceAt(row, k).isFixed1() || match.contains(new Position(row, k)))
                            {
                                continue;
                            }
                            else
                            {
                                flag = false;
                                break;
                            }

                        if (flag)
                        {
                            board.pieceAt(row, col).setBoost(Piece.Boost.stBoost11);
                        }
                    }
                    else if (board.pieceAt(row, col).getBoost() == Piece.Boost.stBoost11)
                    {
                        boolean flag = true;
                        for (int k = 0; k < board.rows; k++)
                            if (board.pieceAt(k, col).isFixed1() || match.contains(new Position(k, col)))
                            {
                                continue;
                            }
                            else
                            {
                                flag = false;
                                break;
                            }

                        if (flag)
                        {
                            board.pieceAt(row, col).setBoost(Piece.Boost.stBoost1);
                        }
                    }

                    // Records the boost after any switch above, so boosts holds the kind that
                    // actually fires.
                    boosts.add(new BoostPosition(row, col, board.pieceAt(row, col).getBoost()));
                    // A piece with type sqNA gets a random colour from 1 to colorCount inclusive
                    // before its matches are gathered.
                    if (board.pieceAt(row, col).getType() == Type.sqNA)
                    {
                        board.pieceAt(row, col).setType(Piece.typeForValue(MathUtils.random(1, board.colorCount)));
                    }

                    match.addAll(board.matchesAt(row, col));
                    // Clearing the boost stops it firing again when its cell comes back through
                    // another match's addAll.
                    board.pieceAt(row, col).setBoost(Piece.Boost.stNone);
                }
            }
        }
    }

    @Override
    public final String shareText()
    {
        return "Amazing! I win the level " + super.getLevel() + " .\r";
    }

    @Override
    public final String getThemeName()
    {
        return "default";
    }

    @Override
    protected final void onSwapFinished()
    {
        // A new swap makes the heavy move possible again after heavyHit blocked it.
        heavyHit = false;
    }

    @Override
    protected final void initLogic()
    {
        // Built before super.initLogic, because clearCell reads logic.pieceAt.
        logic = new Match3Board(board);
        super.initLogic();
    }

    @Override
    protected final void onFallDone()
    {
        // 首先检测箭头格子
        boolean handled = false;
        // Arrows are only removed when no boosts are pending; otherwise the code goes straight to
        // match handling.
        if (!boostsPending)
        {
            // The last column when isFallingDown, otherwise column 0. Every row of that column is
            // checked for arrow pieces.
            int col = board.isFallingDown() ? board.cols - 1 : 0;
            for (int row = 0; row < board.rows; row++)
            {
                if (!board.pieceAt(row, col).isDown())
                {
                    continue;
                }

                // Same row-to-x, column-to-y mapping as the heavy fall.
                float posX = BOARD_ORIGIN.x + row * CELL_SIZE;
                float posY = BOARD_ORIGIN.y + col * CELL_SIZE;
                float waypointX;
                // The waypoint sits half a cell to the left unless posX is at most 4, and then
                // half a cell to the right.
                if (posX > 4)
                    waypointX = posX - CELL_SIZE / 2;
                else
                    waypointX = posX + CELL_SIZE / 2;

                Sprite sprite;
                switch (board.pieceAt(row, col).getType())
                {
                    // sqDown3 credits {0, 0, 1} at once, with no sprite and no callback.
                    case sqDown3:
                        goal.applyDrop(new long[] { 0L, 0L, 1L });
                        break;
                    case sqDown2:
                        sprite = new Sprite(Assets.DOWN_2);
                        sprite.setPosition(posX, posY);
                        fadingSprites.add(sprite);
                        // Moves the sprite through a waypoint 48 px above its cell to (100, 48).
                        // At the same time a type 5 tween runs towards 0 with Quart.IN, and
                        // RightEffectCallback fires when both end.
                        Timeline.createSequence().beginParallel().push(Tween.to(sprite, 1, (float) animDuration).waypoint(waypointX, posY + 48).target(4 + 96, 48)).push(Tween.to(sprite, 5, (float) animDuration).target(0).ease(Quart.IN))
                                .end().setCallback(new RightEffectCallback(this))
                                .start(tweenManager);
                        break;
                    case sqDown1:
                        sprite = new Sprite(Assets.DOWN_1);
                        sprite.setPosition(posX, posY);
                        fadingSprites.add(sprite);
                        // Same flight for sqDown1 but ending at (4, 48), with LeftEffectCallback
                        // crediting {1, 0, 0}.
                        Timeline.createSequence().beginParallel().push(Tween.to(sprite, 1, (float) animDuration).waypoint(waypointX, posY + 48).target(4, 48)).push(Tween.to(sprite, 5, (float) animDuration).target(0).ease(Quart.IN))
                                .end().setCallback(new LeftEffectCallback(this))
                                .start(tweenManager);
                        break;
                    default:
                        break;
                }

                // Every isDown piece in the column is cleared here, including sqDown3 and any type
                // that falls to the default branch.
                board.clearAt(row, col);
                handled = true;
            }
        }

        // 是否执行落下
        if (handled) // has arrow disappearing, so hold off the dropping down
        {
            // While arrows fly, matches are dropped and the state switches so draw shows
            // fadingSprites. Falling waits for a later pass.
            matches.clear();
            state = State.DisappearingGems;
        }
        else
        {
            // Matches are searched only when no arrow was removed in this pass.
            findAndRemoveMatches();

            if (!matches.isEmpty())
                startClearAnimation();
            else
            {
                // If the heavy fall starts, FallEndCallback collects pending falls and sets the
                // state instead of this branch.
                if (!startHeavyFall())
                {
                    pending = board.collectPending();

                    // board completed
                    if (pending.isEmpty())
                    {
                        state = State.DisappearingBoard;
                        checkLevelEnd();
                    }
                    else
                        state = State.Wait;
                }
            }
        }
    }

    /** Finds and marks matches in the board. */
    protected final void findAndRemoveMatches()
    {
        // spareMatches takes copies before applyBoosts, which grows matches in place. The history
        // therefore keeps the matches as found.
        matches = findMatches(); // find matches
        spareMatches.clear();
        for (int i = 0; i < matches.size(); i++)
        {
            Match matchCopy = new Match();
            matchCopy.addAll(matches.get(i));
            spareMatches.add(matchCopy);
        }
        // Runs after the copies, so boost growth changes matches but not spareMatches.
        applyBoosts();

        // 是否开启了启动教导，并且当前不是启动教导状态的下落阶段
        if (levelData.isActive())
        {
            if (state == State.FallingGems)
            {
                if (popup != go.play.matchx.common.screen.StateGame.StatePopup.ShowingGuideTable || (guideTable != null && guideTable.isFinished()))
                {
                    onMatchesCleared();
                }
            }
            else
            {
                onMatchesCleared();
            }
        }
    }

    @Override
    protected final boolean isLevelComplete()
    {
        // Complete means at least one star is saved for this level; levelNumber is 1-based, so
        // level 1 reads stars[0].
        return game.levelConfig.stars[levelNumber - 1] > 0;
    }

    @Override
    public final void draw()
    {
        // Sprites are drawn after super.draw so they appear over the board; the state picks which
        // list is shown.
        super.draw();
        if (state == State.DisappearingGems)
        {
            for (Sprite s : fadingSprites)
            {
                s.draw(game.getBatch());
            }
        }

        if (state == State.FallingGems)
        {
            for (Sprite s : fallingSprites)
            {
                s.draw(game.getBatch());
            }
        }
    }

    @Override
    protected final StateScreen createScoreTable()
    {
        // The overlay gets the goal score as it stands at that moment.
        return new NewUiOverlay(this, goal.getScore());
    }
}
