/*
 * Empty subclass; loading, dialogs and requests all come from BaseActivity.
 */
package com.prisavan.activities;

public class DailyPracticeAct extends BaseActivity {
}
