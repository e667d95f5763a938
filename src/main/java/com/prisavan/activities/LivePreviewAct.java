/*
 * Empty subclass that keeps all of BaseActivity's default hooks and helpers.
 */
package com.prisavan.activities;

public class LivePreviewAct extends BaseActivity {
}
