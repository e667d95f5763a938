/*
 * No members; everything it does comes from BaseActivity.
 */
package com.prisavan.activities;

public class VIPCoursesActivity extends BaseActivity {
}
