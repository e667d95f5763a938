/*
 * Empty page; all of its behaviour comes from BaseActivity's hooks and helpers.
 */
package com.prisavan.activities;

public class AdvertisementActivity extends BaseActivity {
}
