/*
 * Declares no members, so BaseActivity's empty checkLogin hook applies as is.
 */
package com.prisavan.activities;

public class SignInActivity extends BaseActivity {
}
