/*
 * Adds nothing; its dialogs, toasts and requests are all inherited.
 */
package com.prisavan.activities;

public class SubmitRestudyInfoActivity extends BaseActivity {
}
