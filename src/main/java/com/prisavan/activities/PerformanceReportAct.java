/*
 * Empty page that relies entirely on BaseActivity's hooks and helpers.
 */
package com.prisavan.activities;

public class PerformanceReportAct extends BaseActivity {
}
