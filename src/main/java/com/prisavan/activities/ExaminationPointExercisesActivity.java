/*
 * Adds nothing, so it runs the inherited hooks with their empty defaults.
 */
package com.prisavan.activities;

public class ExaminationPointExercisesActivity extends BaseActivity {
}
