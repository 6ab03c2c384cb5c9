/*
 * Shows a forum's account page as two cards: one with account actions and one with forum-level
 * entries. The page is filled in after a background load of the forum's settings and signed-in
 * user. onActivityCreated reads the module id and the shared ForumData, hides both cards and
 * starts LoadCardsTask, which rebuilds both cards when it finishes. The menu's refresh item and
 * request code 111 in onActivityResult both rerun that load. Card rows open other forum activities
 * keyed by the same module id. Signing out clears the user and stored credentials, then starts
 * SignOutTask and asks MainActivity to refresh.
 */
package com.wellaren.fragment.forum;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.manager.ForumManager;
import com.wellaren.model.forum.ForumData;
import com.wellaren.task.BackgroundTask;
import com.wellaren.task.BackgroundTask.Status;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gapps.explorer.manhar.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Application context cast to ApplicationContext; it supplies settings, forumManager and
     * credentialStore to every part of this fragment, and the cast throws if the application
     * object is of another class.
     */
    protected ApplicationContext context;
    /**
     * Read from the arguments in onActivityCreated and passed as ARG_MODULE_ID to every activity
     * this fragment starts.
     */
    protected long moduleId;

	/**
	 * Latest load; the refresh item starts a new one only when this is null or FINISHED, so menu
	 * refreshes never run two loads at once.
	 */
	private LoadCardsTask loadTask;
	/**
	 * Assigned in onCreateOptionsMenu; onQueryTextSubmit collapses it after launching a search.
	 */
	protected MenuItem searchItem = null;
	private SearchView searchView;
	
	/**
	 * ForumData for moduleId, fetched once and reused by every later load, card build and
	 * sign-out, which clears its user.
	 */
	private ForumData account;

	/**
	 * Both card views stay GONE until the first LoadCardsTask completes.
	 */
	private CardViewNative accountCard;

	private CardViewNative forumCard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		this.context = (ApplicationContext) getActivity().getApplicationContext();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the exact string "DARK" selects dark layouts; any other value, including other
		// casing, gets the light ones, and the same test recurs in rows and headers.
		if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong yields 0 when the key is absent, so a fragment created without
		// ARG_MODULE_ID would work against module 0.
		this.moduleId = getArguments().getLong("ARG_MODULE_ID");
		
		account = context.forumManager.getForumData(moduleId);
		
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		// Hidden so empty cards never show before onPostExecute fills them.
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative)getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		loadTask = new LoadCardsTask();
		loadTask.execute();		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

			searchItem = menu.findItem(R.id.menu_search);
			// Search shows when the forum allows search or the user is signed in, and only when
			// hosted by MainActivity; in every other case the item is hidden.
			if ((account.canSearch() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					// Search metadata comes from the host activity's component; if the service is
					// unavailable the view still gets its listeners but no searchable info.
					SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
					if (null != searchManager) {
						SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(searchableInfo);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				}
				catch (Exception ex) {
					// A failure while configuring the search view is logged here so the icon
					// tinting below still runs.
					ErrorLogger.log(ex);
				}

				// Icons are tinted to match the contrast colour of the action bar background:
				// white icons when getContrast returns white, black icons otherwise.
				if (ColorUtils.getContrast(Color.parseColor(context.settings.theme.ActionBarBgColor)) == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			}
			else {
				searchItem.setVisible(false);
			}
		}
		catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.menu_refresh: {
			// A load still running is left alone; pressing refresh again does nothing until it
			// finishes.
			if (loadTask == null || loadTask.status == Status.FINISHED) {
				loadTask = new LoadCardsTask();
				loadTask.execute();
			}
			break;
		}
		}

		// Refresh is handled above but the super result is still returned, so the item is also
		// passed up the normal chain.
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Card of forum-level entries: People appears only under the forum's rules, and Statistics
	 * always appears.
	 */
	public final class ForumBrowseCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		public ForumBrowseCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			ForumCardHeader header = new ForumCardHeader(v);
			// The header's a(View) writes this field into the title text view.
			header.A = getString(R.string.forum);

			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// The list is rebuilt from the current account state on every call.
			items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

			// People are listed when the forum allows it for guests, or when signed in
			if (!(account.settings == null || account.isPeopleDisabled()
					|| (account.settings.guestPeople == null || !account.settings.guestPeople.equals("1")) && !account.isSignedIn())) {
				// Reached only when settings exist, people are not disabled, and either
				// guestPeople is "1" or the user is signed in; for example guestPeople "0" with a
				// signed-in user still adds this row.
				ForumMenuItem item = new ForumMenuItem(this);
				item.label = getString(R.string.people);
				item.type = "PEOPLE";
				item.iconRes = R.drawable.ic_group_grey600_48dp;	
				items.add(item);
			}

			// Statistics has no condition and is always the last row.
			ForumMenuItem item = new ForumMenuItem(this);
			item.label = getString(R.string.statistics);
			item.type = "STATISTICS";
			item.iconRes = R.drawable.ic_view_list_grey600_18dp;	
			items.add(item);
			
			return items;
		}

		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 child, View view) {
			// The row layout from d() must contain row_label, row_value and icon, or these casts
			// and setters fail.
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			ForumMenuItem item = (ForumMenuItem) child;
			label.setText(item.label);
			value.setText(item.value);
			icon.setImageResource(item.iconRes);
			// The same semi-opaque tint (alpha 200 of 255) is applied to every row icon whatever
			// the theme.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public int d() {
			if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;	
			}
			else {
				return R.layout.forum_account_cardwithlist_item_light;	
			}
		}

		public final class ForumCardHeader extends it.gmariotti.cardslib.library.a.i {

			/**
			 * When null or empty, the avatar view is hidden instead of loading an image.
			 */
			public String iconUrl;

			public ForumCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				if (view != null) {
					SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (avatar != null) {
						if (TextUtils.isEmpty(iconUrl)) {
							avatar.setVisibility(View.GONE);
						} else {
							try {
								// A malformed URL or image setup error is logged and leaves the
								// avatar as it was.
								avatar.setController(com.facebook.drawee.a.a.a_2.a.b()
									    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl)).a())
									    .a(false)
									    .a(avatar.getController())
									    .c());
							}
							catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}
					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(A);
			    		// Title colour follows the same "DARK" test as the layouts.
			    		if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
			    		}
			    		else {
							title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
			    		}
					}
				}
			}
		}

		/**
		 * Row model whose type string decides which activity a click opens.
		 */
		public final class ForumMenuItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String label;
			public String value;
			public int iconRes;
			public String type;

			public ForumMenuItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);

				init();
			}

			private void init() {
				// The handler reads type only at click time, so type can be assigned after the
				// constructor runs init(). A type that matches no branch does nothing.
				it.gmariotti.cardslib.library.prototypes.a_2.d_2 onClick = new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 c) {
						ForumMenuItem menuItem = (ForumMenuItem) c;
						// type must be non-null here, since equals is called on it.
						if (menuItem.type.equals("STATISTICS")) {
							Intent intent = new Intent(context, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						}
						else if (menuItem.type.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						}
					}
				};
				a(onClick);
			}
		}
	}

	/**
	 * Card of account actions whose rows depend on sign-in state and on the forum's permissions.
	 */
	public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			AccountCardHeader header = new AccountCardHeader(v);
			// The user's name and avatar URL are used only when signed in with a non-empty name;
			// otherwise the title is the generic account label and avatarUrl stays null, so the
			// default avatar shows.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.name)) {
				header.A = account.user.name;
				header.avatarUrl = account.user.avatarUrl;
			}
			else {
				header.A = getString(R.string.account);
			}

			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// Rows are added in a fixed order. Signed out with allowSignUp "1" gives Sign in, Sign
			// up. Signed in with messaging and conversations allowed gives Messages,
			// Conversations, Profile, Sign out.
			items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

			if (!account.isSignedIn()) {
				AccountMenuItem item = new AccountMenuItem(this);
				item.label = getString(R.string.sign_in);
				item.type = "SIGNIN";
				item.iconRes = R.drawable.ic_person_grey600_18dp;	
				items.add(item);
			}

			// Sign-up needs settings loaded and allowSignUp exactly "1"; null settings or any
			// other value hides it.
			if (!account.isSignedIn() && account.settings != null && account.settings.allowSignUp != null
					&& account.settings.allowSignUp.equals("1")) {
				AccountMenuItem item = new AccountMenuItem(this);
				item.label = getString(R.string.sign_up);
				item.type = "SIGNUP";
				item.iconRes = R.drawable.ic_person_grey600_18dp;	
				items.add(item);
			}

			if (account.isSignedIn() && account.canMessage()) {
				AccountMenuItem item = new AccountMenuItem(this);
				item.label = getString(R.string.messages);
				item.type = "MESSAGE";
				item.iconRes = R.drawable.ic_message_grey600_18dp;	
				items.add(item);
			}

			if (account.isSignedIn() && account.canConversation()) {
				AccountMenuItem item = new AccountMenuItem(this);
				item.label = getString(R.string.conversations);
				item.type = "CONVERSATION";
				item.iconRes = R.drawable.ic_message_grey600_18dp;	
				items.add(item);
			}

			if (account.isSignedIn()) {
				AccountMenuItem item = new AccountMenuItem(this);
				item.label = getString(R.string.profile);
				item.type = "PROFILE";
				item.iconRes = R.drawable.ic_account_circle_grey600_48dp;	
				items.add(item);
			}

			if (account.isSignedIn()) {
				AccountMenuItem item = new AccountMenuItem(this);
				item.label = getString(R.string.sign_out);
				item.type = "SIGNOUT";
				item.iconRes = R.drawable.ic_person_grey600_18dp;	
				items.add(item);
			}

			return items;
		}

		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 child, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			AccountMenuItem item = (AccountMenuItem) child;
			label.setText(item.label);
			value.setText(item.value);
			icon.setImageResource(item.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public int d() {
			if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;	
			}
			else {
				return R.layout.forum_account_cardwithlist_item_light;	
			}
		}

		public final class AccountCardHeader extends it.gmariotti.cardslib.library.a.i {

			public String avatarUrl;

			public AccountCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				if (view != null) {
					SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (avatar != null) {
						try {
							// With no avatar URL, a bundled default image matching the theme is
							// shown.
							if (TextUtils.isEmpty(avatarUrl)) {
								if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
									avatar.setController(com.facebook.drawee.a.a.a_2.a.b()
											.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a())
											.a(false)
											.a(avatar.getController())
											.c());
								}
								else {
									avatar.setController(com.facebook.drawee.a.a.a_2.a.b()
										    .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a())
										    .a(false)
										    .a(avatar.getController())
										    .c());
								}
							}
							else {
								// Remote avatar loaded from the user's URL; a parse or setup
								// failure falls to the catch and is logged.
								avatar.setController(com.facebook.drawee.a.a.a_2.a.b()
									    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a())
									    .a(false)
									    .a(avatar.getController())
									    .c());
							}
						}
						catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(A);
			    		if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
			    		}
			    		else {
							title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
			    		}

					}
				}
			}
		}

		public final class AccountMenuItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String label;
			public String value;
			public int iconRes;
			public String type;

			public AccountMenuItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);

				init();
			}

			private void init() {
				it.gmariotti.cardslib.library.prototypes.a_2.d_2 onClick = new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 c) {
						AccountMenuItem menuItem = (AccountMenuItem) c;
						// Each type launches its activity with the module id.
						if (menuItem.type.equals("MESSAGE")) {
							Intent intent = new Intent(context, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						}
						else if (menuItem.type.equals("CONVERSATION")) {
							Intent intent = new Intent(context, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						}
						else if (menuItem.type.equals("SETTINGS")) {
							Intent intent = new Intent(context, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						}
						else if (menuItem.type.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						}
						else if (menuItem.type.equals("PROFILE")) {
							// Checked again at click time because sign-out may have cleared the
							// user after this row was built; name and id identify whose profile
							// opens.
							if (account.isSignedIn()) {
								Intent intent = new Intent(context, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);							
								intent.putExtra("ARG_USER_NAME", account.user.name);
								intent.putExtra("ARG_USER_ID", account.user.id);
								context.startActivity(intent);
							}
						}
						else if (menuItem.type.equals("SIGNIN")) {
							// Sign-in and sign-up are started through the host activity, with
							// request codes 3 and 7.
							Intent intent = new Intent(context, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);							
							getActivity().startActivityForResult(intent, 3);
						}
						else if (menuItem.type.equals("SIGNUP")) {
							Intent intent = new Intent(context, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);							
							getActivity().startActivityForResult(intent, 7);
						}
						else if (menuItem.type.equals("SIGNOUT")) {
							// Sign-out asks for confirmation first; choosing No just dismisses the
							// dialog.
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// The user and stored credentials are cleared before
													// anything else. A later loadAccount then finds user
													// null and copies these null credentials into the
													// manager whenever it has none.
													account.user = null;
													
													context.credentialStore.setUsername(account, null);
													context.credentialStore.setPassword(account, null);

													// The server sign-out runs in the background while
													// MainActivity is refreshed at once without waiting;
													// the cast requires the host to be MainActivity.
													new SignOutTask().execute();
													
													((MainActivity)getActivity()).refresh();
												}
											}).setNegativeButton(getString(R.string.no), null).show();
					
						}
					}
				};
				a(onClick);
			}
		}
	}

	/**
	 * Loads forum settings and the user off the main thread, then rebuilds both cards and fades
	 * out the progress bar.
	 */
	private final class LoadCardsTask extends BackgroundTask {

		@Override
		protected void onPreExecute() {
			try {
				// Shows the spinner; a missing view or progress bar is logged instead of stopping
				// the load.
				ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
			}
			catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground () {
			// onPostExecute builds the cards whether this returns true or false.
			return loadAccount();
		}

		@Override
		protected void onPostExecute (Object result) {
			// The fragment may have been detached during the background work; building cards then
			// would call getString and getView with no activity.
			if (isAdded()) {
				AccountCard accountCardItem = new AccountCard(context);
				accountCardItem.w();
				// setCard is used only for the view's first card; later loads take the other
				// branch with the new card.
				if (accountCard.getCard() == null) {
					accountCard.setCard(accountCardItem);
				}
				else {
					accountCard.a(accountCardItem);
				}
				accountCard.setVisibility(View.VISIBLE);

				ForumBrowseCard card = new ForumBrowseCard(context);
				card.w();
				if (forumCard.getCard() == null) {
					forumCard.setCard(card);
				}
				else {
					forumCard.a(card);
				}
				forumCard.setVisibility(View.VISIBLE);

				try {
					if (getView() != null) {
						ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
						// The progress bar fades out, and FadeOutListener hides it when the
						// animation ends.
						Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						fadeOut.setAnimationListener(new FadeOutListener(progress));
						progress.startAnimation(fadeOut);
					}
				}
				catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

		@Override
		protected void onCancelled () {
		}

		/**
		 * Settings are loaded only when missing and the user only when null. Stored credentials
		 * are copied into the manager first, and only if it has none. Any exception is logged and
		 * reported as false.
		 */
		private Boolean loadAccount() {
			try {
				if (account.settings == null) {
					context.forumManager.loadForum(moduleId);
				}
				if (account.user == null) {
					if (!context.forumManager.hasCredentials()) {
						String username = context.credentialStore.getUsername(account);
						String password = context.credentialStore.getPassword(account);
						context.forumManager.saveCredentials(username, password);
					}
					context.forumManager.loadUser(moduleId);
				}
			}
			catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
			
			return true;
		}		
	}

	/**
	 * Setting GONE when the fade ends keeps the progress bar hidden afterwards instead of leaving
	 * it at its pre-animation state.
	 */
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;
		
		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Signs out on the server, then drops the manager's session cookie and token.
	 */
	private final class SignOutTask extends BackgroundTask {
		private boolean signedOut;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground() {
			// The result is stored but the lines below run whatever it is.
			signedOut = context.forumManager.signOut(moduleId);
			
			ForumManager forumManager = context.forumManager;
			// Cleared only after signOut has run, so that call still runs with them set; they are
			// cleared even when signOut returns false.
			forumManager.cookie = null;
			forumManager.token = null;
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				isAdded();
			}
			catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	@Override
	public boolean onClose() {
		// Returning false leaves the close to SearchView's default behaviour.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing does nothing; searches run only on submit.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Opens the search activity with the module id and query, collapses the search item, and
		// returns true to mark the submit handled.
		Intent intent = new Intent(context, ForumSearchActivity.class);			
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		context.startActivity(intent);
		
		searchItem.collapseActionView();

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 111 triggers a reload; every other result code is ignored here after
		// the super call.
		if (requestCode == 111) {
			loadTask = new LoadCardsTask();
			loadTask.execute();
		}
	}
}
