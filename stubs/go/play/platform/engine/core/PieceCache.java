// Stand-in for the platform library's piece cache (holds nothing).
package go.play.platform.engine.core;

public class PieceCache {
    public PieceCache(BaseGame game, int size) {
    }
}
