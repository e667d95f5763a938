// Stand-in for the Baidu Mobile Statistics SDK (com.baidu.mobstat), which no registry serves: the
// splash screen reports the app start to it; here the report is ignored.
package com.baidu.mobstat;

import android.content.Context;

public class v_2 {

    public static void a(Context context) {
    }
}
