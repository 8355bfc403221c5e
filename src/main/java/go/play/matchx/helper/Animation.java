/*
 * Provides two easing helpers that map elapsed time to a position, clamped at the end of the
 * duration.
 */
package go.play.matchx.helper;

public final class Animation {
    private Animation() {
    }

    /**
     * Moves evenly from start by distance over duration, then stays there.
     */
    public static double slide(double t, double start, double distance, double duration) {
        // Example: t 0.5, duration 1 and distance 100 give start + 50.
        return start + distance * Math.min(1.0, t / duration);
    }

    /**
     * Like slide, but speeds up as it goes, as a falling piece does.
     */
    public static double drop(double t, double start, double distance, double duration) {
        double progress = Math.min(1.0, t / duration);
        // Squared progress: the same inputs give start + 25, and both helpers reach start +
        // distance at t = duration.
        return start + distance * progress * progress;
    }
}
