/*
 * Boots the game for tests with no window or GPU. A one-time init installs a headless libGDX
 * application and mocked GL, graphics and input into the global Gdx fields. start then seeds the
 * random source and creates a game, and the other helpers step frames, inject taps and repaint
 * boards. Gdx statics are process-wide, so every test shares one setup and one captured input
 * processor. Call start before any other helper, since tap and the frame loops depend on the
 * mocked input and graphics it installs.
 */
package go.play.matchx;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;

import go.play.matchx.common.core.Board;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.screen.StateBase;
import go.play.matchx.common.screen.StateGame;
import go.play.platform.PlatformServices;

import java.nio.IntBuffer;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the game on libGDX's headless backend with a mocked GL, driven frame by frame.
 */
public final class Headless {
    public static Input input;
    public static InputProcessor processor;
    /**
     * Gdx fields are global, so the setup runs once per JVM and later tests reuse it.
     */
    private static boolean started;

    private Headless() {
    }

    private static void init() {
        if (started) {
            return;
        }
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // A negative rate keeps the backend's own loop from rendering, so frames advance only when
        // a test calls render.
        config.updatesPerSecond = -1;
        new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        GL20 gl = mock(GL20.class);
        // Shader and program handles are always 1 and shader status queries write 1. Program
        // queries write 1 only for link status, so shaders built by the game appear compiled and
        // linked.
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, (int) call.getArgument(1) == GL20.GL_LINK_STATUS ? 1 : 0))
                .when(gl).glGetProgramiv(anyInt(), anyInt(), any());
        Gdx.gl = Gdx.gl20 = gl;
        Graphics graphics = mock(Graphics.class);
        when(graphics.getWidth()).thenReturn(480);
        when(graphics.getHeight()).thenReturn(800);
        // A fixed 1/30 s delta makes 30 rendered frames equal one second of game time.
        when(graphics.getDeltaTime()).thenReturn(1 / 30f);
        Gdx.graphics = graphics;
        input = mock(Input.class);
        // Keeps whatever processor the game installs, so tests can check which screen owns input.
        doAnswer(call -> processor = call.getArgument(0)).when(input).setInputProcessor(any());
        Gdx.input = input;
        started = true;
    }

    /**
     * A new game of the given type with these level and guide lines; fresh clears the saved
     * progress and settings first.
     */
    public static GemSwapGame start(AbstractMainGame.Type type, PlatformServices services, boolean fresh,
            String[] levels, String... guides) {
        init();
        when(services.getLevelSpecs()).thenReturn(levels);
        when(services.getConfigEntries()).thenReturn(guides);
        if (fresh) {
            Gdx.app.getPreferences("matchx").clear();
            Gdx.app.getPreferences("matchx").flush();
        }
        // The fixed seed makes the generated boards repeat from run to run.
        MathUtils.random.setSeed(7);
        GemSwapGame game = new GemSwapGame(services, type);
        game.create();
        return game;
    }

    public static void frames(AbstractMainGame game, int count) {
        for (int i = 0; i < count; i++) {
            game.render();
        }
    }

    /** Renders until the condition holds, at most ten seconds of frames. */
    public static void until(AbstractMainGame game, BooleanSupplier condition) {
        // 300 frames at 1/30 s make the ten seconds. The condition is checked before each frame
        // and once more after the loop.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            game.render();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** A tap at a screen point, as the tables read it from Gdx.input. */
    public static void tap(StateBase state, int x, int y) {
        // The stubs are replaced on every call, so Gdx.input reports the latest tap point while
        // the touch events run.
        when(input.getX()).thenReturn(x);
        when(input.getY()).thenReturn(y);
        state.touchDown(x, y, 0, Input.Buttons.LEFT);
        state.touchUp(x, y, 0, Input.Buttons.LEFT);
    }

    /**
     * Despite the parameter name, the result is an x pixel, because row indices run along the
     * screen's x axis. It is the cell centre: origin plus row whole cells plus half a cell.
     */
    public static int cellX(int row) {
        return (int) StateGame.BOARD_ORIGIN.x + row * StateGame.CELL_SIZE + StateGame.CELL_SIZE / 2;
    }

    public static int cellY(int col) {
        return (int) StateGame.BOARD_ORIGIN.y + col * StateGame.CELL_SIZE + StateGame.CELL_SIZE / 2;
    }

    /** Starts level n from the level list and plays the intro until the board waits for a move. */
    public static StateGame play(GemSwapGame game, int level) {
        game.showScreen("StateLevels");
        frames(game, 2);
        // The level list is a grid four buttons wide: columns 114 px apart from x 16, rows 150 px
        // apart from y 100, and the +50 and +70 land inside a button. For level 6, (5 % 4) = 1
        // gives x 180 and (5 / 4) = 1 gives y 320.
        tap(game.states.get("StateLevels"), 16 + ((level - 1) % 4) * 114 + 50, 100 + ((level - 1) / 4) * 150 + 70);
        StateGame screen = (StateGame) game.states.get("StateGame");
        until(game, () -> screen.state == StateGame.State.Wait);
        return screen;
    }

    /** Colours the board so that no line of three stands and every piece is plain. */
    public static void layout(Board board) {
        for (int r = 0; r < board.rows; r++) {
            for (int c = 0; c < board.cols; c++) {
                // The value 1 + (r + 2c) % 5 steps by 1 per row and by 2 per column, so any three
                // cells in a line get three different values out of five: (0,0)=1, (1,0)=2,
                // (0,1)=3, (0,2)=5.
                board.getPieces()[r][c] = new Piece(Piece.typeForValue(1 + (r + 2 * c) % 5));
            }
        }
    }

    /**
     * cells is a flat list of row, column pairs, and each named cell gets a fresh piece of the
     * type.
     */
    public static void put(Board board, Piece.Type type, int... cells) {
        for (int i = 0; i < cells.length; i += 2) {
            board.getPieces()[cells[i]][cells[i + 1]] = new Piece(type);
        }
    }
}
