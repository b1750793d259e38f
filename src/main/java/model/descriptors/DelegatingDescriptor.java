/*
 * A KotlinType that wraps another and exposes the underlying type.
 */
package model.descriptors;

public interface DelegatingDescriptor extends KotlinType {
    KotlinType getUnderlyingType();
}
