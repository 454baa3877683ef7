// Stand-in for the Facebook SDK's com.facebook.login.LoginResult (never produced: every login is cancelled).
package com.facebook.login;

public class LoginResult {
}
