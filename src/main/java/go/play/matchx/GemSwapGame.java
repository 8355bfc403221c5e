/*
 * Concrete game that picks its play screen and level configuration from the game type.
 * Line-connect mode gets LineConnectGame with a Match3LevelLoader. Gem-swap mode gets SwapGame
 * with the base LevelConfig. The one-argument constructor defaults to gem-swap.
 */
package go.play.matchx;

import go.play.matchx.catalog.match3.Match3LevelLoader;
import go.play.matchx.catalog.match3.hint.LineConnectGame;
import go.play.matchx.catalog.match3.hint.SwapGame;
import go.play.matchx.common.config.LevelConfig;
import go.play.platform.PlatformServices;

public final class GemSwapGame extends BaseMatchGame {

    public GemSwapGame(PlatformServices platformServices) {
        super(platformServices, Type.gmMatch3GemSwap);
    }

    public GemSwapGame(PlatformServices platformServices, Type gameType) {
        super(platformServices, gameType);
    }

    @Override
    protected final void initStates(AbstractMainGame.Type gameType) {
        // Any other type adds no StateGame entry and does not assign levelConfig here.
        switch (gameType) {
            case gmMatch3LineConnect:
                states.put("StateGame", new LineConnectGame(this, Difficult.Easy));
                levelConfig = new Match3LevelLoader(this);
                break;
            case gmMatch3GemSwap:
                states.put("StateGame", new SwapGame(this, Difficult.Easy));
                levelConfig = new LevelConfig(this);
                break;
        }
        // Called after the switch, so the levels and menu screens are registered for every type as
        // well.
        super.initStates(gameType);
    }
}
