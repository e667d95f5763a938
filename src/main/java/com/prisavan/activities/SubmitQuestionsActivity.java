/*
 * One-line empty page class extending BaseActivity unchanged.
 */
package com.prisavan.activities;

public class SubmitQuestionsActivity extends BaseActivity {}
