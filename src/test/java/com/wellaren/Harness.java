/*
 * Test helpers shared by Start and ForumAccountFragmentTest. startServer points the live Settings
 * at a StubServer, settle drains the main looper and the BackgroundTask thread, and texts flattens
 * a view tree into readable strings.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * What the tests and the start share: the stand-in server, waiting for background tasks, and the
 * screen's texts.
 */
public final class Harness {
	/** Starts the stand-in server on a free loopback port and points the app's settings at it. */
	public static StubServer startServer() throws IOException {
		StubServer server = new StubServer("stubs/forum-data.json");
		ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
		app.settings.forumUrl = server.url() + "/forum";
		app.settings.backendUrl = server.url() + "/backend";
		return server;
	}

	/** Runs the main looper until every task started so far has run and posted its result. */
	public static void settle() throws InterruptedException {
		// Idling first lets UI work that is already queued run, including any task it executes,
		// before the marker task is queued behind those tasks.
		shadowOf(Looper.getMainLooper()).idle();
		final boolean[] done = { false };
		new BackgroundTask() {
			@Override
			protected Object doInBackground() {
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				done[0] = true;
			}
		}.execute();
		// The single worker runs tasks in order, and the main looper runs posts in order, so when
		// the marker's result arrives every earlier result has arrived too. The wait gives up
		// silently after about 1000 x 10 ms, ten seconds.
		for (int i = 0; i < 1000 && !done[0]; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The non-empty texts of the visible text views under view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is not VISIBLE hides its whole subtree, so both INVISIBLE and GONE prune it.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
