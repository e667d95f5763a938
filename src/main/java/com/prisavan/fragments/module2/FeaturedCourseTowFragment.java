/*
 * Empty support-library fragment; it defines no view or logic itself.
 */
package com.prisavan.fragments.module2;

import android.support.v4.app.Fragment;

public class FeaturedCourseTowFragment extends Fragment {
}
