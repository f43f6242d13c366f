/*
 * Shared harness for the tests that extend it. Before each test it provides an empty SD card
 * folder and a points balance of zero. After each test it pauses and stops the activity and
 * requires port 8089 to close. Subclasses keep their ActivityController in controller so the
 * teardown can reach it. Static helpers advance the main looper, draw a frame, tap views and
 * exchange raw bytes with port 8089 from a chosen source address.
 */
package com.android.carl.trans;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;

import net.youmi.android.appoffers.Points;

import org.junit.After;
import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** 测试用的手机：一张空的SD卡，积分为0，启动应用；每个测试后停下应用，等服务端口关闭 */
abstract class Phone {
	/**
	 * Absolute, so tests can compare it with the full paths shown on server pages.
	 */
	static final File SDCARD = new File("target/test-sdcard").getAbsoluteFile();
	ActivityController<TransferActivity> controller;

	@Before
	public void setUp() {
		insertEmptySdcard();
	}

	@After
	public void tearDown() {
		// controller is null when a test never launched the activity. Stopping the activity is
		// what the port check below relies on.
		if (controller != null)
			controller.pause().stop();
		// Also protects the next test, whose portOpens(true) would otherwise see a leftover
		// listener.
		assertTrue(portOpens(false));
	}

	static void insertEmptySdcard() {
		// Deleting first removes files left by earlier tests, so every test starts from an empty
		// card.
		delete(SDCARD);
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		// The balance lives in a static field and would otherwise carry over between tests.
		Points.set(0);
	}

	static ActivityController<TransferActivity> launch() {
		ActivityController<TransferActivity> controller = Robolectric.buildActivity(TransferActivity.class).setup();
		// 200 ms of looper time lets delayed launch work run, such as the main screen replacing
		// the start message.
		turn(200);
		return controller;
	}

	static void turn(long millis) {
		// Runs the main-looper tasks due within millis of simulated time; 0 runs only what is
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** 画一帧（Seti 的 computeScroll 在绘制时跟随滚动） */
	static void draw(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// Needs a laid-out decor view, because createBitmap throws for a zero width or height.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static void tap(TransferActivity activity, int id) {
		activity.findViewById(id).performClick();
		turn(0);
	}

	/** 等端口 8089 开或关（关掉的服务端口可能稍后才真正关闭），最多5秒 */
	static boolean portOpens(boolean open) {
		// Tries 50 times, 100 ms apart. For open=false a refused connection counts as success, and
		// for open=true an accepted one does.
		for (int i = 0; i < 50; i++) {
			try (Socket socket = new Socket("127.0.0.1", 8089)) {
				if (open)
					return true;
			} catch (IOException e) {
				if (!open)
					return true;
			}
			sleep(100);
		}
		return false;
	}

	/** 从 from 地址向 8089 端口发一个请求，读回整个回答 */
	static byte[] exchange(String from, byte[] request) throws IOException {
		try (Socket socket = new Socket()) {
			// Binding to from before connecting sets the source address the server sees; port 0
			// takes any free local port.
			socket.bind(new InetSocketAddress(from, 0));
			socket.connect(new InetSocketAddress("127.0.0.1", 8089));
			// A 10 s read timeout turns a server that never closes into an IOException instead of
			// a hang.
			socket.setSoTimeout(10000);
			socket.getOutputStream().write(request);
			// Reads until the server closes the socket, so the whole reply is returned even
			// without a length header.
			return socket.getInputStream().readAllBytes();
		}
	}

	static byte[] get(String path) throws IOException {
		return exchange("127.0.0.1", ("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1:8089\r\n\r\n").getBytes());
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Wraps the interrupt so that callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
