/*
 * Turns a module's server settings and signed-in user into yes/no checks for the screens. Every
 * settings check is false while settings is null, that is before loadForum succeeds. A check is
 * true only for the exact string "1", so "0", "true" or a missing field all read as no.
 */
package com.wellaren.model.forum;

/**
 * One forum module as the app knows it: the forum's settings from the server, and the signed-in
 * user, or null when signed out. Flags are strings, and "1" means yes.
 */
public final class ForumData {
	public long moduleId;
	public Settings settings;
	public User user;

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean canSearch() {
		return settings != null && "1".equals(settings.guestSearch);
	}

	public boolean isPeopleDisabled() {
		return settings != null && "1".equals(settings.disablePeople);
	}

	public boolean canMessage() {
		return settings != null && "1".equals(settings.allowMessage);
	}

	public boolean canConversation() {
		return settings != null && "1".equals(settings.allowConversation);
	}

	public static final class Settings {
		public String guestPeople;
		public String allowSignUp;
		public String guestSearch;
		public String disablePeople;
		public String allowMessage;
		public String allowConversation;
	}

	public static final class User {
		public String id;
		public String name;
		public String avatarUrl;
	}
}
