package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * A forum screen that lies outside this code. It opens under its label.
 */
public class ForumSignInActivity extends Activity {
}
