/*
 * A callable member with an override flag, return type, owner and value parameters, which
 * ObjectEqualityChecks inspects.
 */
package model.descriptors;

import java.util.List;

public interface MemberDescriptor extends CallableDescriptor, ParameterizedDescriptor {
    boolean isOverride();

    KotlinType getReturnType();

    ChildDescriptor getOwner();

    List<ParameterDescriptor> getValueParameters();
}
