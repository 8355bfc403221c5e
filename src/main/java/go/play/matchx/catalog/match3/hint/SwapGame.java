/*
 * Gem-swap play state. The player picks a cell and then an adjacent one, moving through Wait,
 * SelectedGem and SwappingGems. swapIsValid swaps the two cells on the board, runs
 * findAndRemoveMatches and reports whether anything matched. findMatches adds special results for
 * boosted pieces during a swap, and onMatchesCleared turns matches of four or more into boosts
 * placed on a swapped cell. While the guide shows, readiness follows the GemSwapGuide.
 */
package go.play.matchx.catalog.match3.hint;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.catalog.match3.core.SwapMatchFinder;
import go.play.matchx.common.config.GameService;
import go.play.matchx.common.core.Board;
import go.play.matchx.common.core.Match;
import go.play.matchx.common.core.MultipleMatch;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.core.Position;
import go.play.matchx.common.screen.GuideTable;

public final class SwapGame extends Match3Game {
    /**
     * Set by selectCell when the second tap is adjacent. dragTo copies it back into selected and
     * clears it, and null means no pair is pending.
     */
    private Position pendingSwap;

    public SwapGame(AbstractMainGame mainGame, AbstractMainGame.Difficult difficult) {
        super(mainGame, difficult, Board.Fall.Down);
    }

    @Override
    protected final Board createBoard() {
        // The board gets levelData, the level config's group for levelNumber and the fall mode,
        // which the constructor sets to Down.
        return new SwapMatchFinder(levelData, game.levelConfig.getGroup(levelNumber), fallMode);
    }

    @Override
    protected final boolean isInMatch(int row, int col) {
        // A cell counts when it is in the current matches and holds a non-empty piece.
        return matches.containsPosition(new Position(row, col)) && !board.pieceAt(row, col).isEmpty();
    }

    @Override
    public final boolean selectCell(Position position) {

        // A tap on a piece that is down or blocks movement is ignored but still reported as
        // handled.
        if (board.pieceAt(position.row, position.col).isDown() || board.pieceAt(position.row, position.col).blocksMove()) {
            return true;
        }

        if (state == State.Wait) {
            state = State.SelectedGem;
            selected.row = position.row;
            selected.col = position.col;

        } else if (state == State.SelectedGem) {
            // In SelectedGem, a non-adjacent tap just moves the selection. An adjacent tap keeps
            // the old cell in pendingSwap and moves selected, for example from (2,3) tapped then
            // (2,4) to pending (2,3) and selected (2,4). Nothing swaps until dragTo.
            if (!areAdjacent(selected, position)) {
                selected.row = position.row;
                selected.col = position.col;
            } else {
                pendingSwap = new Position(selected.row, selected.col);
                selected.row = position.row;
                selected.col = position.col;
            }
        }

        return true;
    }

    @Override
    protected final MultipleMatch findMatches() {
        // Special boost handling applies only during a swap; otherwise only the board's own
        // matches are returned.
        if (state == State.SwappingGems) {
            // These are the same objects as selected and swapTarget, not copies, so setBoost and
            // setType below act on the live cells.
            Position tmpSelected = selected;
            Position tmpTarget = swapTarget;

            MultipleMatch multipleMatch = new MultipleMatch();

            if (board.pieceAt(tmpSelected.row, tmpSelected.col).getBoost() != Piece.Boost.stNone) {

                if (board.pieceAt(tmpTarget.row, tmpTarget.col).getBoost() != Piece.Boost.stNone) {
                    // The checks run in order. Two stBoost1 make the selected piece stBoost11, and
                    // the second check then fails because the target is still stBoost1. Two
                    // stBoost11 make it stBoost1.
                    if (board.pieceAt(tmpSelected.row, tmpSelected.col).getBoost() == Piece.Boost.stBoost1 &&
                            board.pieceAt(tmpTarget.row, tmpTarget.col).getBoost() == Piece.Boost.stBoost1) {
                        board.pieceAt(tmpSelected.row, tmpSelected.col).setBoost(Piece.Boost.stBoost11);
                    }
                    if (board.pieceAt(tmpSelected.row, tmpSelected.col).getBoost() == Piece.Boost.stBoost11 &&
                            board.pieceAt(tmpTarget.row, tmpTarget.col).getBoost() == Piece.Boost.stBoost11) {
                        board.pieceAt(tmpSelected.row, tmpSelected.col).setBoost(Piece.Boost.stBoost1);
                    }

                    // An stBoost3 beside a different boost takes that piece's type, while two
                    // stBoost3 keep their types. Each cell then forms its own one-cell match, and
                    // a SWAP boost is reported.
                    if (board.pieceAt(tmpSelected.row, tmpSelected.col).getBoost() == Piece.Boost.stBoost3 &&
                            board.pieceAt(tmpTarget.row, tmpTarget.col).getBoost() != Piece.Boost.stBoost3) {
                        board.pieceAt(tmpSelected.row, tmpSelected.col).setType(
                                board.pieceAt(tmpTarget.row, tmpTarget.col).getType()
                        );
                    }
                    if (board.pieceAt(tmpTarget.row, tmpTarget.col).getBoost() == Piece.Boost.stBoost3 &&
                            board.pieceAt(tmpSelected.row, tmpSelected.col).getBoost() != Piece.Boost.stBoost3) {
                        board.pieceAt(tmpTarget.row, tmpTarget.col).setType(
                                board.pieceAt(tmpSelected.row, tmpSelected.col).getType()
                        );
                    }

                    Match match1 = new Match();
                    match1.add(new Position(tmpSelected.row, tmpSelected.col));
                    multipleMatch.add(match1);

                    Match match2 = new Match();
                    match2.add(new Position(tmpTarget.row, tmpTarget.col));
                    multipleMatch.add(match2);

                    GameService.applyBoost(game.services, GameService.AchievementBoost.SWAP);

                } else {
                    // With only the selected piece boosted, just stBoost3 reacts, and only against
                    // a plain piece; both cells form one match.
                    if (board.pieceAt(tmpSelected.row, tmpSelected.col).getBoost() == Piece.Boost.stBoost3 &&
                            board.pieceAt(tmpTarget.row, tmpTarget.col).isPlain()) {
                        board.pieceAt(tmpSelected.row, tmpSelected.col).setType(
                                board.pieceAt(tmpTarget.row, tmpTarget.col).getType()
                        );
                        Match match1 = new Match();
                        match1.add(new Position(tmpSelected.row, tmpSelected.col));
                        match1.add(new Position(tmpTarget.row, tmpTarget.col));
                        multipleMatch.add(match1);
                    }
                }
            } else {

                // This mirrors the case above: a plain selected piece swapped with an stBoost3
                // target gives the target its type, and both cells form one match. Any other pair
                // adds nothing special.
                if (board.pieceAt(tmpTarget.row, tmpTarget.col).getBoost() == Piece.Boost.stBoost3 &&
                        board.pieceAt(tmpSelected.row, tmpSelected.col).isPlain()) {
                    board.pieceAt(tmpTarget.row, tmpTarget.col).setType(
                            board.pieceAt(tmpSelected.row, tmpSelected.col).getType()
                    );

                    Match match1 = new Match();

                    match1.add(new Position(tmpTarget.row, tmpTarget.col));
                    match1.add(new Position(tmpSelected.row, tmpSelected.col));
                    multipleMatch.add(match1);
                }
            }

            // Board matches are appended after the special ones, so a normal line formed by the
            // swap is cleared as well.
            multipleMatch.addAll(board.findAllMatches());
            return multipleMatch;
        }
        return board.findAllMatches();
    }

    @Override
    public final boolean swapTo(Position position) {
        // This only arms the swap by recording swapTarget and entering SwappingGems. It moves no
        // pieces and does nothing outside SelectedGem.
        if (state == State.SelectedGem) {

            if (board.pieceAt(position.row, position.col).isDown() || board.pieceAt(position.row, position.col).blocksMove()) {
                return true;
            }

            // Tapping the selected cell again is the only case that returns false.
            if (selected.row == position.row && selected.col == position.col) {
                return false;
            }
            if (areAdjacent(selected, position)) {
                swapTarget.row = position.row;
                swapTarget.col = position.col;
                state = State.SwappingGems;

                if (hintActive) {
                    hintActive = false;
                }
            }
        }
        return true;
    }

    @Override
    protected final void onMatchesCleared() {
        for (Match match : matches) {
            // When skipBoost is set, no match creates a boost.
            if (!skipBoost) {
                Piece.Boost boostType = Piece.Boost.stNone;
                // The boost goes on the match's first cell by default. For matches of three or
                // fewer it stays there, and setBoost below writes stNone.
                Position boostPosition = new Position(match.get(0).row, match.get(0).col);

                if (match.size() > 3) {
                    if (match.size() == 4) {

                        // count starts at 1 and grows for each consecutive pair sharing a column.
                        // A vertical four gives 4 and stBoost1, and a horizontal four gives 1 and
                        // stBoost11.
                        int count = 1;
                        for (int i = 0; i < match.size() - 1; i++) {
                            if (match.get(i).col == match.get(i + 1).col) {
                                count++;
                            }
                        }
                        if (count > 1) {
                            boostType = Piece.Boost.stBoost1;
                        } else {
                            boostType = Piece.Boost.stBoost11;
                        }
                    } else if (match.size() > 4) {

                        // count reaches 5 only when every consecutive pair shares a column, or
                        // failing that a row, which means a straight line of five or more. Such a
                        // line gives stBoost3, and an L or T shape of five gives stBoost2.
                        int count = 1;
                        for (int i = 0; i < match.size() - 1; i++) {
                            if (match.get(i).col == match.get(i + 1).col) {
                                count++;
                            }
                        }
                        if (count < 5) {
                            count = 1;
                            for (int i = 0; i < match.size() - 1; i++) {
                                if (match.get(i).row == match.get(i + 1).row) {
                                    count++;
                                }
                            }
                        }

                        // Five in one straight line yields the strongest boost
                        if (count >= 5) {
                            boostType = Piece.Boost.stBoost3;
                        } else {
                            boostType = Piece.Boost.stBoost2;
                        }
                    }

                    // Place the boost on the swapped cell when it is part of the match
                    for (Position matchedPosition : match) {

                        // If both swapped cells are in the match, the one that appears later in
                        // the match's order wins.
                        int rowIndex = matchedPosition.row;
                        int colIndex = matchedPosition.col;

                        if (selected.row == rowIndex && selected.col == colIndex) {
                            boostPosition.row = rowIndex;
                            boostPosition.col = colIndex;
                        } else if (swapTarget.row == rowIndex && swapTarget.col == colIndex) {
                            boostPosition.row = rowIndex;
                            boostPosition.col = colIndex;
                        }
                    }
                }

                board.pieceAt(boostPosition.row, boostPosition.col).setBoost(boostType);

                // A new stBoost3 gets type sqNA. findMatches later copies a swap partner's type
                // onto it.
                if (boostType == Piece.Boost.stBoost3) {
                    board.pieceAt(boostPosition.row, boostPosition.col).setType(Piece.Type.sqNA);
                }

                // stBoost2 reports STAR and stBoost3 reports MAGIC, while stBoost1 and stBoost11
                // report nothing.
                if (boostType == Piece.Boost.stBoost2) {
                    GameService.applyBoost(game.services, GameService.AchievementBoost.STAR);
                }

                if (boostType == Piece.Boost.stBoost3) {
                    GameService.applyBoost(game.services, GameService.AchievementBoost.MAGIC);
                }
            }
        }
    }

    @Override
    public final boolean dragTo(Position position) {

        // Same guard as swapTo. A pair saved by selectCell is restored first, so the first tapped
        // cell becomes selected and the tapped position becomes the target. For example, pending
        // (2,3) with dragTo(2,4) swaps (2,3) with (2,4). The result is false except for a blocked
        // cell.
        if (state == State.SelectedGem) {

            if (board.pieceAt(position.row, position.col).isDown() ||
                    board.pieceAt(position.row, position.col).blocksMove()) {
                return true;
            }

            if (pendingSwap != null) {
                selected.row = pendingSwap.row;
                selected.col = pendingSwap.col;
                pendingSwap = null;
            }

            if (areAdjacent(selected, position)) {
                swapTarget.row = position.row;
                swapTarget.col = position.col;
                state = State.SwappingGems;

                if (hintActive) {
                    hintActive = false;
                }
            }
        }

        return false;
    }

    @Override
    protected final boolean swapIsValid() {
        // The pieces are swapped on the board before matching. findAndRemoveMatches fills matches,
        // and an empty result means the move formed nothing.
        board.swap(selected.row, selected.col, swapTarget.row, swapTarget.col);
        findAndRemoveMatches();
        return !matches.isEmpty();
    }

    @Override
    public final boolean isReady() {
        // While the guide is showing, readiness is the guide's finished state instead of the usual
        // check.
        return isGuideShowing() ? guideTable.isFinished() : super.isReady();
    }

    @Override
    protected final GuideTable createGuideTable() {
        return new GemSwapGuide(this);
    }
}
