/*
 * Empty subclass; all of its behaviour is inherited from BaseActivity.
 */
package com.prisavan.activities;

public class SignAgreementAct extends BaseActivity {
}
