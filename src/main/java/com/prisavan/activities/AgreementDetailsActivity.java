/*
 * Declares no members, so it behaves exactly like BaseActivity with its defaults.
 */
package com.prisavan.activities;

public class AgreementDetailsActivity extends BaseActivity {
}
