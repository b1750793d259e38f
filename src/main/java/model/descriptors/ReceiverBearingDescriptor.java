/*
 * A KotlinType with an extension receiver type and nullability, both of which DescriptorUtils
 * reads.
 */
package model.descriptors;

public interface ReceiverBearingDescriptor extends KotlinType {
    boolean isNullable();

    KotlinType getExtensionReceiverType();
}
