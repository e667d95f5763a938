/*
 * No code of its own; it behaves as a plain BaseActivity.
 */
package com.prisavan.activities;

public class MyVIPCourseActivity extends BaseActivity {
}
