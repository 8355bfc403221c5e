// Stand-in for the platform library's engine base class (holds the piece cache).
package go.play.platform.engine.core;

public class BaseGame {
    protected PieceCache cache;
}
