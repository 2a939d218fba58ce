// Stand-in for Google sign-in's account type (sign-in service); never created: no account is signed in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
