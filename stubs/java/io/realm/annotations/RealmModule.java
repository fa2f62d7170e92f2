// Stands in for Realm's Android database (io.realm.annotations.RealmModule): a small file-backed
// store for running under Robolectric, where Realm's native library cannot load. The store makes a
// table for each model class it is used with, so a module only names a group of classes.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {
    boolean allClasses() default false;

    boolean library() default false;
}
