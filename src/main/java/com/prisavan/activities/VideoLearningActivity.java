/*
 * Empty page; its lifecycle and request helpers come from BaseActivity.
 */
package com.prisavan.activities;

public class VideoLearningActivity extends BaseActivity {
}
