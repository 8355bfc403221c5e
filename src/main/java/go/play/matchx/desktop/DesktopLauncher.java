/*
 * Starts the desktop build in a 480x800 window, the same size as the game's camera. The type
 * argument goes to both the desktop services and the game.
 */
package go.play.matchx.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.GemSwapGame;

public class DesktopLauncher {
    /**
     * An optional argument names the game type: gmMatch3GemSwap (the default) or
     * gmMatch3LineConnect.
     */
    public static void main(String[] args) {
        // A name that is not a Type constant makes valueOf throw IllegalArgumentException.
        AbstractMainGame.Type type = args.length > 0
                ? AbstractMainGame.Type.valueOf(args[0]) : AbstractMainGame.Type.gmMatch3GemSwap;
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("MatchX");
        config.setWindowedMode(480, 800);
        new Lwjgl3Application(new GemSwapGame(new DesktopServices(type), type), config);
    }
}
