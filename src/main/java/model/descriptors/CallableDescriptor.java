/*
 * A callable declaration that reports its containing ClassOwnerDescriptor class.
 */
package model.descriptors;

public interface CallableDescriptor extends ScopeOwnerDescriptor, NamedDeclarationDescriptor, VisibilityOwner {
    ClassOwnerDescriptor getContainingClass();
}
