package com.talvatec.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import shopserver.ShopServer;

/** Test support: the stand-in shop server in this JVM, and waiting for the app's background work. */
public final class Shop {
	private Shop() {
	}

	public static void start() {
		ShopServer.start();
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}
}
