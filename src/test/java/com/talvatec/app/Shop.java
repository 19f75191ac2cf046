package com.talvatec.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import shopserver.ShopServer;

/** Test support: the stand-in shop server in this JVM, and waiting for the app's background work. */
public final class Shop {
	private Shop() {
	}

	public static void start() {
		ShopServer.start();
	}

	/** Registers the stand-in gallery (the device's media provider) and puts the given images in it. */
	public static List<String> gallery(String... assetNames) throws IOException {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		List<String> paths = new ArrayList<String>();
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		for (String name : assetNames) {
			File photo = new File(dir, name);
			Files.copy(new File("stubs/server/data/assets/" + name).toPath(), photo.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			paths.add(photo.getAbsolutePath());
		}
		return paths;
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		waitUntil(condition, 20000);
	}

	/** Runs the main looper until the condition holds, for at most the given milliseconds. */
	public static void waitUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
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
