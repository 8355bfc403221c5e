/*
 * Loads every texture, font and sound into public static fields that the screens draw from
 * directly. load must therefore run once, inside the application's create, before any screen
 * draws. Each texture comes from its own PNG under gfx/ and is wrapped as a vertically flipped
 * region. Fonts are flipped copies of one bitmap font at different scales. drawCentered and
 * drawButton lay text out through one shared GlyphLayout and draw with the caller's batch.
 */
package go.play.matchx.helper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

/**
 * Art, fonts and sounds of the game, loaded once from gfx/ and sfx/. Regions are flipped for the
 * y-down camera.
 */
public final class Assets {
    /**
     * Every field stays null until load runs, so drawing any of them earlier fails.
     */
    public static TextureRegion BACKGROUND;
    public static TextureRegion RED, RED_ALT, RED_BOOST_1, RED_BOOST_11, RED_BOOST_2;
    public static TextureRegion ORANGE, ORANGE_ALT, ORANGE_BOOST_1, ORANGE_BOOST_11, ORANGE_BOOST_2;
    public static TextureRegion GREEN, GREEN_ALT, GREEN_BOOST_1, GREEN_BOOST_11, GREEN_BOOST_2;
    public static TextureRegion BLUE, BLUE_ALT, BLUE_BOOST_1, BLUE_BOOST_11, BLUE_BOOST_2;
    public static TextureRegion PURPLE, PURPLE_ALT, PURPLE_BOOST_1, PURPLE_BOOST_11, PURPLE_BOOST_2;
    public static TextureRegion WHITE, WHITE_ALT, WHITE_BOOST_1, WHITE_BOOST_11, WHITE_BOOST_2;
    public static TextureRegion YELLOW, CYAN, RAINBOW, DOWN_1, DOWN_2, DOWN_3;
    public static TextureRegion FIXED_1, FIXED_2, FIXED_21, FIXED_22, FIXED_3, FIXED_31, FIXED_32;
    public static TextureRegion HEAVY_OVERLAY, HEAVY_OVERLAY_1, HEAVY_OVERLAY_11;
    public static TextureRegion OBSTACLE_1, OBSTACLE_11, OBSTACLE_12;
    public static TextureRegion PAUSE_BUTTON, SELECTION, STAR, STRIPE, FLY_GEM, BUTTON;
    public static TextureRegion cellIcon, guideBackground, handCursor, hintTexture, laterTexture;
    public static TextureRegion popupBackground, quitButton, rateDisabled, rateEnabled, resumeButton;
    public static TextureRegion shareIcon, soundOffIcon, soundOnIcon, starOn, starOff;
    public static Sprite TARGET_BANNER, TARGET_REACHED;
    public static BitmapFont font, titleFont, SCORE_FONT, TARGET_FONT;
    public static Sound COMBO_SOUND_1, COMBO_SOUND_2, COMBO_SOUND_3, CLICK_SOUND;

    /**
     * Reused for every measurement, so its width and height belong to the last setText call.
     */
    private static final GlyphLayout layout = new GlyphLayout();

    private Assets() {
    }

    private static TextureRegion region(String name) {
        // Each region gets its own Texture; none is shared between regions.
        TextureRegion region = new TextureRegion(new Texture(Gdx.files.internal("gfx/" + name + ".png")));
        // Flipped vertically so images appear upright under the y-down camera.
        region.flip(false, true);
        return region;
    }

    private static BitmapFont font(float scale) {
        // The true flag flips the glyphs for the same y-down camera.
        BitmapFont result = new BitmapFont(Gdx.files.internal("gfx/font.fnt"), true);
        // Scale multiplies the glyph size: 1.3 makes the title 30% larger than the base font.
        result.getData().setScale(scale);
        return result;
    }

    /**
     * Draws text centred across the given width, its top at y.
     */
    public static void drawCentered(SpriteBatch batch, BitmapFont font, String text, float x, float y, float width) {
        layout.setText(font, text);
        // Example: width 480 and text 200 px wide start the text at x + 140.
        font.draw(batch, layout, x + (width - layout.width) / 2, y);
    }

    /**
     * Draws a plain button with its label centred on it.
     */
    public static void drawButton(SpriteBatch batch, Rectangle bounds, String label) {
        batch.draw(BUTTON, bounds.x, bounds.y, bounds.width, bounds.height);
        layout.setText(font, label);
        // Vertical centring: a 64 px button and 20 px text put the text top at bounds.y + 22. The
        // label is measured with font here and again inside drawCentered.
        drawCentered(batch, font, label, bounds.x, bounds.y + (bounds.height - layout.height) / 2, bounds.width);
    }

    public static void load() {
        // Each region call opens its own file; a missing PNG throws at that line and leaves the
        // later fields null.
        BACKGROUND = region("background");
        RED = region("red");
        RED_ALT = region("red_alt");
        RED_BOOST_1 = region("red_boost_1");
        RED_BOOST_11 = region("red_boost_11");
        RED_BOOST_2 = region("red_boost_2");
        ORANGE = region("orange");
        ORANGE_ALT = region("orange_alt");
        ORANGE_BOOST_1 = region("orange_boost_1");
        ORANGE_BOOST_11 = region("orange_boost_11");
        ORANGE_BOOST_2 = region("orange_boost_2");
        GREEN = region("green");
        GREEN_ALT = region("green_alt");
        GREEN_BOOST_1 = region("green_boost_1");
        GREEN_BOOST_11 = region("green_boost_11");
        GREEN_BOOST_2 = region("green_boost_2");
        BLUE = region("blue");
        BLUE_ALT = region("blue_alt");
        BLUE_BOOST_1 = region("blue_boost_1");
        BLUE_BOOST_11 = region("blue_boost_11");
        BLUE_BOOST_2 = region("blue_boost_2");
        PURPLE = region("purple");
        PURPLE_ALT = region("purple_alt");
        PURPLE_BOOST_1 = region("purple_boost_1");
        PURPLE_BOOST_11 = region("purple_boost_11");
        PURPLE_BOOST_2 = region("purple_boost_2");
        WHITE = region("white");
        WHITE_ALT = region("white_alt");
        WHITE_BOOST_1 = region("white_boost_1");
        WHITE_BOOST_11 = region("white_boost_11");
        WHITE_BOOST_2 = region("white_boost_2");
        YELLOW = region("yellow");
        CYAN = region("cyan");
        RAINBOW = region("rainbow");
        DOWN_1 = region("down_1");
        DOWN_2 = region("down_2");
        DOWN_3 = region("down_3");
        FIXED_1 = region("fixed_1");
        FIXED_2 = region("fixed_2");
        FIXED_21 = region("fixed_21");
        FIXED_22 = region("fixed_22");
        FIXED_3 = region("fixed_3");
        FIXED_31 = region("fixed_31");
        FIXED_32 = region("fixed_32");
        HEAVY_OVERLAY = region("heavy_overlay");
        HEAVY_OVERLAY_1 = region("heavy_overlay_1");
        HEAVY_OVERLAY_11 = region("heavy_overlay_11");
        OBSTACLE_1 = region("obstacle_1");
        OBSTACLE_11 = region("obstacle_11");
        OBSTACLE_12 = region("obstacle_12");
        PAUSE_BUTTON = region("pause_button");
        SELECTION = region("selection");
        STAR = region("star");
        STRIPE = region("stripe");
        FLY_GEM = region("fly_gem");
        BUTTON = region("button");
        cellIcon = region("cell_icon");
        guideBackground = region("guide_background");
        handCursor = region("hand_cursor");
        hintTexture = region("hint");
        laterTexture = region("later");
        popupBackground = region("popup_background");
        quitButton = region("quit_button");
        rateDisabled = region("rate_disabled");
        rateEnabled = region("rate_enabled");
        resumeButton = region("resume_button");
        shareIcon = region("share");
        soundOffIcon = region("sound_off");
        soundOnIcon = region("sound_on");
        starOn = region("star_on");
        starOff = region("star_off");
        // Wrapped as Sprites so they can be animated through the Sprite accessor that
        // AbstractMainGame registers with Tween.
        TARGET_BANNER = new Sprite(region("target_banner"));
        TARGET_REACHED = new Sprite(region("target_reached"));
        // All four fonts read gfx/font.fnt again: the default at 1, the title at 1.3, the score at
        // 0.9 and the target at 1.
        font = font(1f);
        titleFont = font(1.3f);
        SCORE_FONT = font(0.9f);
        // TARGET_FONT has the same scale as font but is a separate object, so colour changes on
        // one do not reach the other.
        TARGET_FONT = font(1f);
        // Sounds are loaded fully into memory through Gdx.audio.newSound.
        COMBO_SOUND_1 = Gdx.audio.newSound(Gdx.files.internal("sfx/combo_1.wav"));
        COMBO_SOUND_2 = Gdx.audio.newSound(Gdx.files.internal("sfx/combo_2.wav"));
        COMBO_SOUND_3 = Gdx.audio.newSound(Gdx.files.internal("sfx/combo_3.wav"));
        // CLICK_SOUND is played by AbstractMainGame.playClick, and only while sound is on.
        CLICK_SOUND = Gdx.audio.newSound(Gdx.files.internal("sfx/click.wav"));
    }
}
