/*
 * No members of its own; it runs BaseActivity's empty hooks as they are.
 */
package com.prisavan.activities;

public class QuizActivity extends BaseActivity {
}
