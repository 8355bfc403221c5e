/*
 * Draws a floating score label that runs on its own clock. Each draw call adds the frame time,
 * capped at one second, and derives both alpha and vertical offset from that progress; the owner
 * keeps calling draw until isFinished reports the second is over.
 */
package go.play.matchx.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import go.play.matchx.AbstractMainGame;

/**
 * Shows "+points" at a spot; it rises 40 px and fades out over one second.
 */
public class ScorePopup {
    private static final float DURATION = 1f;
    private static final float RISE = 40f;

    private final AbstractMainGame game;
    private final BitmapFont font;
    private final String text;
    private final float x;
    private final float y;
    private float time;

    public ScorePopup(AbstractMainGame game, BitmapFont font, long points, float x, float y) {
        this.game = game;
        this.font = font;
        this.text = "+" + points;
        this.x = x;
        this.y = y;
    }

    public void draw() {
        // Time advances only while draw is called; example: after 0.25 s the text has alpha 0.75
        // and sits 10 px above y.
        time = Math.min(DURATION, time + Gdx.graphics.getDeltaTime());
        float progress = time / DURATION;
        // The font is shared, so its colour is copied here and restored after drawing.
        Color color = font.getColor().cpy();
        font.setColor(color.r, color.g, color.b, 1f - progress);
        // The camera is y down, so rising means a smaller y.
        font.draw(game.getBatch(), text, x, y - RISE * progress);
        font.setColor(color);
    }

    public boolean isFinished() {
        return time >= DURATION;
    }
}
