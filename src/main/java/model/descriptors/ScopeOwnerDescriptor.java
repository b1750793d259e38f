/*
 * A declaration scope for looking up nested classes by ee.c_2 name, with an inline flag.
 */
package model.descriptors;

import java.util.Collection;

public interface ScopeOwnerDescriptor extends DeclarationDescriptor {
    ClassLikeDescriptor findNestedClass(ee.c_2 fqName);

    Collection<ClassLikeDescriptor> getNestedClasses();

    boolean isInline();
}
