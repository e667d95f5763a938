// Stand-in for the GrowingIO SDK's @Instrumented marker, which no registry serves: it only marks
// methods the SDK's build plugin has instrumented.
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface Instrumented {
}
