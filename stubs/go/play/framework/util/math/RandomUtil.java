// Stand-in for the platform library's random helper (nextIndex on libGDX's MathUtils random).
package go.play.framework.util.math;

import com.badlogic.gdx.math.MathUtils;

public final class RandomUtil {
    /**
     * A random index in 0..n-1.
     */
    public static int nextIndex(int n) {
        return MathUtils.random(n - 1);
    }
}
