/*
 * Immutable pair of a user name and a password, set once through the constructor and read through
 * the getters.
 */
package com.tordalia.app.db;

/**
 * A saved login: user name and password.
 */
public class LoginInfo {
	private String name;
	private String password;

	public LoginInfo(String name, String password) {
		this.name = name;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}
}
