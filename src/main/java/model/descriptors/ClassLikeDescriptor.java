/*
 * A declaration exposing its constructors, data and sealed flags, an ee.b_2 class id, and inner
 * classes.
 */
package model.descriptors;

import java.util.Collection;

public interface ClassLikeDescriptor extends DeclarationDescriptor {
    Collection<ChildDescriptor> getConstructors();

    boolean isData();

    boolean isSealed();

    ee.b_2 getClassId();

    ClassOwnerDescriptor getUnsubstitutedInnerClassesScope();
}
