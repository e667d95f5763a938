/*
 * Empty subclass that uses BaseActivity's dialogs, toasts and requests unchanged.
 */
package com.prisavan.activities;

public class PreexamQuestionsActivity extends BaseActivity {
}
