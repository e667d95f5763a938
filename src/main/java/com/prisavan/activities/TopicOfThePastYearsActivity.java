/*
 * Declares nothing, so it behaves as a plain BaseActivity.
 */
package com.prisavan.activities;

public class TopicOfThePastYearsActivity extends BaseActivity {
}
