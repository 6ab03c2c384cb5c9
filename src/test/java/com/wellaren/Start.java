/*
 * Prints each visible text and the next started intent after a full start of MainActivity against
 * the StubServer.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * Starts the app as its host would, with Robolectric as the host: the stand-in server from stubs/,
 * then MainActivity with the settings pointed at it. Prints what the screen shows and the activity
 * that was started next. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		StubServer server = Harness.startServer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without this, the fragment's background load would not yet have reached the screen.
		Harness.settle();
		for (String text : Harness.texts(activity.getWindow().getDecorView())) {
			System.out.println("screen: " + text);
		}
		// AuthManager's session token is never set here, so MainActivity has started AuthActivity,
		// and that intent is what prints.
		System.out.println("started next: " + shadowOf(activity).getNextStartedActivity());
		server.stop();
	}
}
