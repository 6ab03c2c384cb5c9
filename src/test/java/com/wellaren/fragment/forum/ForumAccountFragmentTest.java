/*
 * Drives MainActivity and its ForumAccountFragment against the StubServer. The tests check what
 * the account and forum cards show, which screens their rows start, and how loads, menus and
 * sign-out behave. Each test begins with an app session token, so no login screen comes up, and
 * works on module 1's shared ForumData. launch clears that object before every start because
 * ForumManager keeps it across activities. holdTasks blocks the single task thread, so a test can
 * look at the screen in the middle of a load.
 */
package com.wellaren.fragment.forum;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gapps.explorer.manhar.R;
import com.wellaren.Harness;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumData;
import com.wellaren.task.BackgroundTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
	private StubServer server;
	private ApplicationContext app;
	private ForumData forum;

	@Before
	public void setUp() throws Exception {
		server = Harness.startServer();
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// With a token set, MainActivity skips starting AuthActivity, so the account screen stays
		// in front.
		app.authManager.sessionToken = "signed-in-to-the-app";
		// Module 1 is the id every started intent is expected to carry, and getForumData hands out
		// this same object for it.
		forum = app.forumManager.getForumData(1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the screen afresh, as a new start of the app would, and waits for its load. */
	private MainActivity launch() throws InterruptedException {
		// ForumManager outlives each activity, so without this reset a user or settings from an
		// earlier launch would carry over into this one.
		forum.settings = null;
		forum.user = null;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Harness.settle();
		return activity;
	}

	/**
	 * The username is always alice; the tests use wonderland where a sign-in must succeed and
	 * looking-glass where it must be refused.
	 */
	private void storeCredentials(String password) {
		app.credentialStore.setUsername(forum, "alice");
		app.credentialStore.setPassword(forum, password);
	}

	private static List<String> card(Activity activity, int cardId) {
		return Harness.texts(activity.findViewById(cardId));
	}

	/**
	 * Only the row_label text of the card's direct children is matched. contentEquals compares the
	 * String with any CharSequence, so styled text matches too. An unmatched label fails the test.
	 */
	private static void click(Activity activity, int cardId, String label) {
		ViewGroup card = (ViewGroup) activity.findViewById(cardId);
		for (int i = 0; i < card.getChildCount(); i++) {
			TextView rowLabel = (TextView) card.getChildAt(i).findViewById(R.id.row_label);
			if (rowLabel != null && label.contentEquals(rowLabel.getText())) {
				card.getChildAt(i).performClick();
				return;
			}
		}
		fail("no row " + label);
	}

	private Intent nextStarted(Class<?> activityClass) {
		// Read from the application rather than the activity, because the screens these rows open
		// are started through the application context.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		// getLongExtra returns the default 0 when the extra is missing, so an intent without
		// ARG_MODULE_ID fails here.
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		return intent;
	}

	private static ForumAccountFragment fragment(MainActivity activity) {
		// MainActivity.refresh puts the fragment into android.R.id.content, so it is found there.
		return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Holds the task thread until the returned latch is counted down. */
	private static CountDownLatch holdTasks() {
		// BackgroundTask's executor has one thread, so while this task waits on the latch every
		// task queued after it waits too; without a countDown that thread stays blocked.
		final CountDownLatch latch = new CountDownLatch(1);
		new BackgroundTask() {
			@Override
			protected Object doInBackground() {
				try {
					latch.await();
				} catch (InterruptedException ex) {
					// Restores the interrupt flag, then returns so the queue can move on.
					Thread.currentThread().interrupt();
				}
				return null;
			}
		}.execute();
		return latch;
	}

	@Test
	public void loadShowsTheSpinnerThenBothCards() throws Exception {
		// Held before the activity starts, so the fragment's load is queued but cannot run, and
		// the screen is caught in its loading state.
		CountDownLatch latch = holdTasks();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());
		latch.countDown();
		Harness.settle();
		assertEquals(asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
		assertEquals(asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));
		// The spinner is checked only after the paused main looper's clock moves a second ahead,
		// so anything the screen schedules with a delay up to then has run.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		TextView title = (TextView) activity.findViewById(R.id.card_header_title);
		// Without a DARK PrimaryBgColor, the title uses the light title colour.
		assertEquals(app.getResources().getColor(R.color.theme_light_title), title.getCurrentTextColor());
	}

	@Test
	public void darkThemePicksTheDarkLayoutsAndTitles() throws Exception {
		// Changes the shared Settings before launch, so the new screen reads DARK when it builds
		// its views.
		app.settings.theme.PrimaryBgColor = "DARK";
		MainActivity activity = launch();
		TextView title = (TextView) activity.findViewById(R.id.card_header_title);
		assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
		// findViewById returns the first row_label in the tree, and on the dark theme its text is
		// white.
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
	}

	@Test
	public void signedOutCardStartsSignInAndSignUpForResult() throws Exception {
		MainActivity activity = launch();
		click(activity, R.id.card_account, "Sign in");
		IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		// These request codes are what a later onActivityResult receives: 3 for sign in, 7 for
		// sign up.
		assertEquals(3, signIn.requestCode);
		assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
		assertEquals(1L, signIn.intent.getLongExtra("ARG_MODULE_ID", 0));
		click(activity, R.id.card_account, "Sign up");
		IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(7, signUp.requestCode);
		assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
		assertEquals(1L, signUp.intent.getLongExtra("ARG_MODULE_ID", 0));
	}

	@Test
	public void signedInCardShowsTheUserAndOpensTheProfile() throws Exception {
		storeCredentials("wonderland");
		MainActivity activity = launch();
		// Alice is the name the server returns for the user, unlike the stored username alice.
		assertEquals(asList("Alice", "Messages", "Conversations", "Profile", "Sign out"), card(activity, R.id.card_account));
		View avatar = activity.findViewById(R.id.card_header_ico);
		assertEquals(R.drawable.default_avatar_light,
				shadowOf(((ImageView) avatar).getDrawable()).getCreatedFromResId());
		click(activity, R.id.card_account, "Profile");
		Intent profile = nextStarted(ForumProfileActivity.class);
		assertEquals("Alice", profile.getStringExtra("ARG_USER_NAME"));
		// The profile intent carries the server user's name and that user's id, 7.
		assertEquals("7", profile.getStringExtra("ARG_USER_ID"));
		click(activity, R.id.card_account, "Messages");
		nextStarted(ForumMessageActivity.class);
		click(activity, R.id.card_account, "Conversations");
		nextStarted(ForumConversationActivity.class);
	}

	@Test
	public void refusedCredentialsGiveTheSignedOutCard() throws Exception {
		storeCredentials("looking-glass");
		MainActivity activity = launch();
		// A refused login leaves the user null, so the card looks exactly as it does with no
		// credentials at all.
		assertEquals(asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
	}

	@Test
	public void forumCardOpensPeopleAndStatistics() throws Exception {
		MainActivity activity = launch();
		click(activity, R.id.card_forum, "People");
		nextStarted(ForumPeopleActivity.class);
		click(activity, R.id.card_forum, "Statistics");
		nextStarted(ForumStatisticsActivity.class);
	}

	@Test
	public void peopleAndSignUpFollowTheForumSettings() throws Exception {
		// server.data is what the StubServer answers with, so edits here reach the next settings
		// request; launch clears forum.settings, so every launch requests them again.
		server.data.settings.guestPeople = "0";
		server.data.settings.allowSignUp = "0";
		server.data.settings.allowMessage = "0";
		MainActivity activity = launch();
		// With guestPeople and allowSignUp at 0, a signed-out user loses both People and Sign up.
		assertEquals(asList("Account", "Sign in"), card(activity, R.id.card_account));
		assertEquals(asList("Forum", "Statistics"), card(activity, R.id.card_forum));

		storeCredentials("wonderland");
		activity = launch();
		// Once signed in, allowMessage 0 removes Messages while People comes back, since
		// guestPeople limits only guests.
		assertEquals(asList("Alice", "Conversations", "Profile", "Sign out"), card(activity, R.id.card_account));
		assertEquals(asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));

		server.data.settings.disablePeople = "1";
		activity = launch();
		// disablePeople at 1 removes People even for a signed-in user; the earlier edits and
		// stored credentials still apply here.
		assertEquals(asList("Forum", "Statistics"), card(activity, R.id.card_forum));
	}

	@Test
	public void signOutEndsTheSessionAndStaysSignedOut() throws Exception {
		storeCredentials("wonderland");
		MainActivity activity = launch();
		// Exactly one server session exists after the sign-in at launch.
		assertEquals(1, server.sessions.size());
		click(activity, R.id.card_account, "Sign out");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Sign out asks for confirmation first; the positive button starts the logout in the
		// background, hence the settle.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.settle();
		assertEquals(asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
		// The server has ended the session, and the app has forgotten both the stored username and
		// the cookie.
		assertTrue(server.sessions.isEmpty());
		assertNull(app.credentialStore.getUsername(forum));
		assertNull(app.forumManager.cookie);
	}

	@Test
	public void menuRefreshesAndSearchesOnceSignedIn() throws Exception {
		MainActivity activity = launch();
		Menu menu = shadowOf(activity).getOptionsMenu();
		// While signed out, and without guestSearch 1 in the server data, the search item stays
		// hidden.
		assertFalse(menu.findItem(R.id.menu_search).isVisible());

		// Credentials stored after launch take effect only through the reload that the refresh
		// item starts.
		storeCredentials("wonderland");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		Harness.settle();
		assertEquals("Alice", card(activity, R.id.card_account).get(0));

		// The menu is rebuilt by hand so that it reflects the new sign-in.
		activity.invalidateOptionsMenu();
		shadowOf(getMainLooper()).idle();
		MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		// The default action bar colour gets the white icon.
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
		((SearchView) search.getActionView()).setQuery("tea", true);
		// The submitted query arrives as ARG_SEARCH_QUERY.
		assertEquals("tea", nextStarted(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
	}

	@Test
	public void guestSearchOnALightActionBarGetsBlackIcons() throws Exception {
		server.data.settings.guestSearch = "1";
		// By ColorUtils.getContrast's formula, #FFEB3B has a luminance of about 0.87, which is at
		// least 0.5, so both icons are expected to be black.
		app.settings.theme.ActionBarBgColor = "#FFEB3B";
		MainActivity activity = launch();
		activity.invalidateOptionsMenu();
		shadowOf(getMainLooper()).idle();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertTrue(menu.findItem(R.id.menu_search).isVisible());
		assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
	}

	@Test
	public void aLoadStartsOnlyWhenNoneRunsAndOnResult111() throws Exception {
		MainActivity activity = launch();
		ForumAccountFragment fragment = fragment(activity);
		// Reflection reads the private loadTask, so the test can compare the running load by
		// identity.
		Field loadTask = ForumAccountFragment.class.getDeclaredField("loadTask");
		loadTask.setAccessible(true);

		// With the task thread held, the first refresh's load cannot finish, so the second refresh
		// meets a running task and must keep it.
		CountDownLatch latch = holdTasks();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		Object running = loadTask.get(fragment);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertSame(running, loadTask.get(fragment));
		latch.countDown();
		Harness.settle();

		// Request code 3, the one sign in was started with, starts no load. 111 does, and it picks
		// up credentials stored just before it.
		fragment.onActivityResult(3, Activity.RESULT_OK, null);
		assertSame(running, loadTask.get(fragment));
		storeCredentials("wonderland");
		fragment.onActivityResult(111, Activity.RESULT_OK, null);
		assertNotSame(running, loadTask.get(fragment));
		Harness.settle();
		assertEquals("Alice", card(activity, R.id.card_account).get(0));
	}
}
