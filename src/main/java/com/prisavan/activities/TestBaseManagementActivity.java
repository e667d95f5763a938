/*
 * Empty subclass that keeps every BaseActivity default.
 */
package com.prisavan.activities;

public class TestBaseManagementActivity extends BaseActivity {
}
