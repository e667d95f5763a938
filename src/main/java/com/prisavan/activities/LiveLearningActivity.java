/*
 * Adds no members; its handlers, dialogs and requests are BaseActivity's.
 */
package com.prisavan.activities;

public class LiveLearningActivity extends BaseActivity {
}
