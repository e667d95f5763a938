/*
 * One-line empty subclass; everything comes from the inherited BaseActivity.
 */
package com.prisavan.activities;

public class PlayHistoryVodCountActivity extends BaseActivity {}
