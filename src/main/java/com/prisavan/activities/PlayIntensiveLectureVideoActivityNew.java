/*
 * Declares no members, so BaseActivity supplies all of its behaviour.
 */
package com.prisavan.activities;

public class PlayIntensiveLectureVideoActivityNew extends BaseActivity {
}
