/*
 * Adds nothing beyond what it inherits from BaseActivity.
 */
package com.prisavan.activities;

public class NoticeDetailActivity extends BaseActivity {
}
