// Stands in for xUtils 2 (com.lidroid.xutils) @NoAutoIncrement: a numeric key that DbUtils stores as
// given instead of numbering it (String keys are never numbered).
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NoAutoIncrement {
}
