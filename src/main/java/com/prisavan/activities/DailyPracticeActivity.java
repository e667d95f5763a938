/*
 * No members of its own; it relies entirely on BaseActivity's behaviour.
 */
package com.prisavan.activities;

public class DailyPracticeActivity extends BaseActivity {
}
