/*
 * Extends KotlinType with access to a cd.i_2 annotations owner.
 */
package model.descriptors;

public interface AnnotatedDescriptor extends KotlinType {
    cd.i_2 getAnnotationsOwner();
}
