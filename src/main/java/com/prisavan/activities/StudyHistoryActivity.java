/*
 * No code of its own; it relies on BaseActivity throughout.
 */
package com.prisavan.activities;

public class StudyHistoryActivity extends BaseActivity {
}
