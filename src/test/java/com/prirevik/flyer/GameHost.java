package com.prirevik.flyer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.prirevik.flyer.network.XORConnectionWrapper;
import com.prirevik.flyer.network.messages.MessageFactory;
import com.prirevik.grunt.translate.DummyGruntConnectionListener;
import com.prirevik.grunt.translate.GruntBuilder;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntMessage;

import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the device's part for GameActivity under Robolectric, where no GL surface is ever made: it
 * creates and sizes the surface, draws frame after frame (at least 4 ms apart, as the obstacles
 * need) while running the main looper on the frames' time, and touches the game's view.
 */
public final class GameHost {

	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;

	/**
	 * Every GL call does nothing; glGetString reports OpenGL ES 2.0, and int and boolean results
	 * are 0 and false.
	 */
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GameHost.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				if (method.getName().equals("glGetString")) {
					return "OpenGL ES 2.0";
				}
				Class<?> type = method.getReturnType();
				return type == int.class ? 0 : type == boolean.class ? false : null;
			});

	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;
	private final AndroidGraphics graphics;
	private final long started = System.nanoTime();
	private long clockAdvanced;

	public GameHost(ActivityController<GameActivity> controller) {
		// Every media source reads as 1000 ms long and prepares with no delay, so players work
		// without real files.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		this.controller = controller;
		// setup() takes the activity through create, start and resume before the surface is made.
		this.activity = controller.setup().get();
		graphics = (AndroidGraphics) activity.getGraphics();
		// The surface is created and then sized, in that order, to 800 by 480, the screen of the
		// tests' qualifiers.
		graphics.onSurfaceCreated(GL, null);
		graphics.onSurfaceChanged(GL, WIDTH, HEIGHT);
	}

	public GameHost() {
		this(Robolectric.buildActivity(GameActivity.class));
	}

	public void frame() {
		try {
			// 4 ms is the least gap between frames that the obstacles need.
			Thread.sleep(4);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		graphics.onDrawFrame(GL);
		// The main looper's clock follows the frames' wall time, so that delayed work runs.
		long elapsed = (System.nanoTime() - started) / 1_000_000 - clockAdvanced;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
		clockAdvanced += elapsed;
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** Draws frames until the condition holds; fails after the given number of frames. */
	public void framesUntil(java.util.function.BooleanSupplier condition, int maxFrames) {
		for (int i = 0; i < maxFrames; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			frame();
		}
		// Checked once more after the last frame, so a condition reached on that frame passes.
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not reached in " + maxFrames + " frames");
		}
	}

	/** Draws frames until the game has loaded and the main menu shows. */
	public GameHost loaded() {
		framesUntil(() -> activity.mainLayout.getVisibility() == View.VISIBLE, 600);
		return this;
	}

	/** Starts a run from the main menu and lets its first frames pass. */
	public GameHost playing() {
		loaded();
		activity.onPlayButtonClicked(null);
		frames(3);
		return this;
	}

	/** Ends the run in progress as a crash does, and draws frames until the game has handled it. */
	public GameHost crash() {
		GameActivity.game.getPlayerCharacter().die();
		framesUntil(() -> GameActivity.game.isPaused(), 1000);
		return this;
	}

	/** host:port of a loopback port that nothing listens on. */
	public static String unreachableServer() throws java.io.IOException {
		// Port 0 lets the system pick a free port, which is released when the socket closes.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			return "127.0.0.1:" + socket.getLocalPort();
		}
	}

	/** Another player's device sends the messages to the game server at address (host:port). */
	public static void sendAsOtherDevice(String address, GruntMessage... messages) throws Exception {
		// address must be host:port.
		String[] parts = address.split(":");
		// With Runnable::run as executor, tasks run at once on the calling thread.
		GruntConnection connection = new GruntBuilder(MessageFactory.getInstance()).setAddress(parts[0])
				.setPort(Integer.parseInt(parts[1])).setExecutor(Runnable::run).setConnectionListener(DummyGruntConnectionListener.getInstance())
				.setConnectionWrapper(XORConnectionWrapper.class).buildConnection();
		connection.open();
		for (GruntMessage message : messages) {
			connection.send(message);
		}
		connection.close();
	}

	/** A touch held for two frames. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	public void touch(int action, float x, float y) {
		View view = graphics.getView();
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Recycled after dispatch; the event is not used again.
		event.recycle();
	}
}
