// Stand-in for the platform library's touch hit area.
package go.play.framework.input.touch;

import com.badlogic.gdx.math.Rectangle;

public class HitArea {
    private final Rectangle bounds;

    public HitArea(Rectangle bounds) {
        this.bounds = bounds;
    }

    public boolean contains(int x, int y) {
        return bounds.contains(x, y);
    }
}
