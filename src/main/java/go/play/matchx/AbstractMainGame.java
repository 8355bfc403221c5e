/*
 * Runs a portrait match-3 game as a libGDX application on a fixed 480x800 y-down camera. create
 * sets up the shared camera, sprite batch, shape renderer, preferences, art and tween accessor,
 * asks the subclass to fill the states map, then opens "StateMenu". Each render call clears to
 * black, then advances and draws the current state inside one batch pass. While a fade started by
 * fadeTo runs, it also lays a black rectangle over everything. The sound switch lives in soundOn
 * and is read from and saved to the "matchx" preferences.
 */
package go.play.matchx;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import go.play.matchx.common.config.LevelConfig;
import go.play.matchx.common.screen.StateBase;
import go.play.matchx.helper.Assets;
import go.play.matchx.helper.SpriteAccessor;
import go.play.platform.PlatformServices;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractMainGame implements ApplicationListener {

    public enum Type {
        gmMatch3GemSwap, gmMatch3LineConnect
    }

    public enum Difficult {
        Easy, Normal, Master
    }

    public PlatformServices services;
    public Type type;
    public LevelConfig levelConfig;
    public Preferences preferences;
    public boolean soundOn;
    public long lastScore;
    /**
     * Screens by name, filled by initStates; showScreen looks names up here, so "StateMenu" must
     * be registered before create finishes.
     */
    public final Map<String, StateBase> states = new HashMap<String, StateBase>();

    private OrthographicCamera camera;
    private SpriteBatch batch;
    private ShapeRenderer shapes;
    private AssetManager assets;
    /**
     * Null until create opens the menu, so render and showScreen depend on create having run
     * first.
     */
    private StateBase current;
    /**
     * Both fade fields start at zero, so no fade runs until fadeTo is called.
     */
    private float fadeTime;
    private float fadeDuration;

    public AbstractMainGame(PlatformServices services, Type type) {
        this.services = services;
        this.type = type;
    }

    protected abstract void initStates(Type type);

    @Override
    public void create() {
        // y points down: (0, 0) is the top-left corner of the 480x800 screen.
        camera = new OrthographicCamera();
        camera.setToOrtho(true, 480, 800);
        batch = new SpriteBatch();
        shapes = new ShapeRenderer();
        preferences = Gdx.app.getPreferences("matchx");
        // Sound defaults to on when no setting has been saved yet.
        soundOn = preferences.getBoolean("sound", true);
        assets = new AssetManager();
        // Loaded here rather than in the constructor because textures and sounds need the graphics
        // and audio context, which exists once create is called.
        Assets.load();
        Tween.registerAccessor(Sprite.class, new SpriteAccessor());
        // The arrow flights pass through one waypoint.
        Tween.setWaypointsLimit(1);
        // States are built before the first showScreen, which would otherwise find nothing under
        // "StateMenu".
        initStates(type);
        showScreen("StateMenu");
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        float delta = Gdx.graphics.getDeltaTime();
        // The state is updated before it is drawn, so each frame shows tweens at their new
        // positions.
        current.update(delta);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        current.draw();
        batch.end();
        // While a fade runs, a black screen drawn on top clears from opaque to transparent.
        if (fadeTime < fadeDuration) {
            // fadeTime is advanced before the alpha is taken: with fadeTo(0.5) and 0.1 s frames
            // the first overlay has alpha 1 - 0.1/0.5 = 0.8, the fifth reaches 0 through the
            // clamp, and the sixth frame skips the block.
            fadeTime += delta;
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapes.setProjectionMatrix(camera.combined);
            shapes.begin(ShapeRenderer.ShapeType.Filled);
            shapes.setColor(0, 0, 0, Math.max(0f, 1f - fadeTime / fadeDuration));
            shapes.rect(0, 0, 480, 800);
            shapes.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        batch.dispose();
        shapes.dispose();
        assets.dispose();
    }

    public OrthographicCamera getCamera() {
        return camera;
    }

    public SpriteBatch getBatch() {
        return batch;
    }

    public AssetManager getAssets() {
        return assets;
    }

    /**
     * Resets and then shows the named state; a name missing from states leaves current null and
     * fails on reset.
     */
    public void showScreen(String name) {
        current = states.get(name);
        current.reset();
        current.show();
    }

    /**
     * The screen fades in from black over the given seconds.
     */
    public void fadeTo(float seconds) {
        // A zero or negative duration starts no fade, since fadeTime 0 is not below it, which also
        // keeps render from dividing by zero.
        fadeTime = 0;
        fadeDuration = seconds;
    }

    public void playClick() {
        if (soundOn) {
            Assets.CLICK_SOUND.play();
        }
    }

    /**
     * flush writes the setting to storage so it survives a restart.
     */
    public void saveSettings() {
        preferences.putBoolean("sound", soundOn);
        preferences.flush();
    }
}
