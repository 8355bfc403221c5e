/*
 * Abstract game base that adds the shared levels and menu screens to the inherited states map
 * under fixed keys. GemSwapGame adds its own play screen first and then calls this.
 */
package go.play.matchx;

import go.play.matchx.common.screen.StateLevels;
import go.play.matchx.common.screen.StateMenu;
import go.play.platform.PlatformServices;

public abstract class BaseMatchGame extends AbstractMainGame {
    public BaseMatchGame(PlatformServices platformServices, Type gameType) {
        super(platformServices, gameType);
    }

    @Override
    protected void initStates(Type gameType) {
        states.put("StateLevels", new StateLevels(this));
        states.put("StateMenu", new StateMenu(this));
    }
}
