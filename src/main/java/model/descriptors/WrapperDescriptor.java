/*
 * A child declaration exposing a KotlinType super type owner.
 */
package model.descriptors;

public interface WrapperDescriptor extends ChildDescriptor {
    KotlinType getSuperTypeOwner();
}
