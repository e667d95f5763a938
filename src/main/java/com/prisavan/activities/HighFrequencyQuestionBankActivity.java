/*
 * Empty page class; every behaviour comes from the BaseActivity it extends.
 */
package com.prisavan.activities;

public class HighFrequencyQuestionBankActivity extends BaseActivity {
}
