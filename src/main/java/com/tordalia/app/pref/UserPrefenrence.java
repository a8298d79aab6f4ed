/*
 * Takes a snapshot of the login settings: the constructor reads every key once into public fields,
 * so an instance never sees later writes. setGIDPostValue writes the upload flag straight into the
 * same file.
 */
package com.tordalia.app.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The saved login state, read from the one preferences file of the app.
 */
public class UserPrefenrence {

	private static final String PREF_NAME = "user_pref";
	private static final String KEY_GID_POST = "needGIDPost";

	public String username;
	public String password;
	public String oldname;
	public String oldpass;
	public String userId;
	public boolean isAutoLogin;
	public boolean isFirstOpen;
	public boolean needGIDPost;
	/** The device rows saved at login, null when none were saved. */
	public List<List<String>> privateDevice;

	public UserPrefenrence(Context context) {
		SharedPreferences pref = getSharedPreferences(context);
		username = pref.getString("username", null);
		password = pref.getString("password", null);
		oldname = pref.getString("oldName", null);
		oldpass = pref.getString("oldPass", null);
		userId = pref.getString("userId", null);
		isAutoLogin = pref.getBoolean("isAutoLogin", false);
		// Defaults to true, so a fresh install counts as a first open until the key is written.
		isFirstOpen = pref.getBoolean("isFirst", true);
		needGIDPost = pref.getBoolean(KEY_GID_POST, false);
		String devices = pref.getString("myDevice", null);
		if (devices != null) {
			// The saved JSON is an array of string arrays; Gson throws JsonSyntaxException when it
			// is malformed.
			privateDevice = new Gson().fromJson(devices, new TypeToken<List<List<String>>>() {
			}.getType());
		}
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void setGIDPostValue(Context context, boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(KEY_GID_POST, value);
		// commit writes synchronously, so a GIDPostService position that arrives after this call
		// already reads the new value.
		editor.commit();
	}
}
