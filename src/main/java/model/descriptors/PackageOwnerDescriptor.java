/*
 * A package declaration addressed by an ee.c_2 name, listing its sub-packages and the classes
 * whose names pass a filter.
 */
package model.descriptors;

import java.util.Collection;

import kotlin.jvm.functions.Function1;

public interface PackageOwnerDescriptor extends ScopeOwnerDescriptor, DeclarationDescriptor {
    ee.c_2 getFqName();

    Collection<ClassOwnerDescriptor> getMembersMatching(Function1<? super ee.f_2, Boolean> nameFilter);

    Collection<PackageOwnerDescriptor> getSubPackages();
}
