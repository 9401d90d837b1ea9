package com.sellatro.backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.melnovia.service.MainService;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.act.ActMainTab;
import com.sellatro.baby.act.welcome.ActWelcome;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): the backend of stubs/server, then the app from its launcher
 * ActWelcome under Robolectric, on to the main tab screen, printing the screens it shows.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		BackendServer.start();
		System.out.println("backend: " + System.getProperty("backend.host", "127.0.0.1") + " ports "
				+ System.getProperty("backend.ports", "80,9080"));
		Result r = new JUnitCore().run(Screens.class);
		for (Failure f : r.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** Runs the app as the system would; named so that surefire leaves it out of the tests. */
	@RunWith(RobolectricTestRunner.class)
	public static class Screens {

		@Test
		public void run() throws Exception {
			Activity welcome = Robolectric.buildActivity(ActWelcome.class).setup().get();
			screen(welcome);
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				Robolectric.buildService(MainService.class, service).create();
				System.out.println("service: " + service.getComponent().getShortClassName());
			}
			Intent next = AppTestSupport.nextStarted();
			System.out.println("new version: " + (MainService.newVersion == null ? "none"
					: MainService.newVersion.getVersion() + " " + MainService.newVersion.getUrl()));
			ActMainTab main = AppTestSupport.open(ActMainTab.class, next);
			screen(main);
			int n = main.getTabWidget().getTabCount();
			System.out.println("tabs: " + n);
			for (int i = n - 1; i >= 0; i--) {
				main.toPage(i);
				System.out.println("  tab " + i + ": " + main.getCurrentActivity().getClass().getSimpleName());
			}
			// The first page, once the server's answers are in.
			long end = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			Activity first = main.getCurrentActivity();
			System.out.println("first page " + first.getClass().getSimpleName() + ":");
			print(first.getWindow().getDecorView(), "  ");
			MainService.isClose = true;
		}

		private static void screen(Activity a) {
			System.out.println("screen: " + a.getClass().getName());
		}

		/** Shown texts and list sizes of a view tree. */
		private static void print(View v, String indent) {
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				System.out.println(indent + "text: " + ((TextView) v).getText());
			} else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
				System.out.println(indent + v.getClass().getSimpleName() + ": "
						+ ((AdapterView<?>) v).getAdapter().getCount() + " items");
			}
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) {
					print(g.getChildAt(i), indent);
				}
			}
		}
	}
}
