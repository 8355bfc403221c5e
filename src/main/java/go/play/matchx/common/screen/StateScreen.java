/*
 * Abstract BaseScreen subtype that adds nothing and always uses the fast-fade constructor.
 */
package go.play.matchx.common.screen;

abstract public class StateScreen extends BaseScreen {
    public StateScreen(StateGame game) {
        super(game);
    }
}
