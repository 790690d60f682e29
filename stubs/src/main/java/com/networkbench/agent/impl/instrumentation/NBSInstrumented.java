/* Stand-in for the APM SDK's marker annotation (pass-through: it marks nothing at run time). */
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface NBSInstrumented {
}
