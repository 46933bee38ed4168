// Stand-in for the IDE's xmlb AbstractCollection annotation: how a collection property is stored.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AbstractCollection {
  String elementTag() default "option";
}
