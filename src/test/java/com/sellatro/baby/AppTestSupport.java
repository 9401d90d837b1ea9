package com.sellatro.baby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sellatro.backend.BackendServer;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the backend from stubs/ and waits for the app's background requests on the main looper. */
public abstract class AppTestSupport {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	/** Runs the main looper until the call gives a non-null, non-false value, or fails after 20 s. */
	public static <T> T waitFor(Callable<T> call) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = call.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Waits for the next activity the app starts. */
	public static Intent nextStarted() throws Exception {
		return waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		});
	}

	/** Opens the screen the app started last, as the system would. */
	public static <A extends Activity> A open(Class<A> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
