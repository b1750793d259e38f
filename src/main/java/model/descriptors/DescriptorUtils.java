/*
 * Tests whether a KotlinType carries a non-nullable extension receiver.
 */
package model.descriptors;

public final class DescriptorUtils {
    public static final boolean hasExtensionReceiver(KotlinType $this$hasExtensionReceiver) {
        ReceiverBearingDescriptor it;
        if (!($this$hasExtensionReceiver instanceof ReceiverBearingDescriptor)) {
            it = null;
        } else {
            it = (ReceiverBearingDescriptor) $this$hasExtensionReceiver;
        }
        ReceiverBearingDescriptor receiver = it;
        // Anything that is not a ReceiverBearingDescriptor gives false, including null input since
        // instanceof fails. A null receiver type or isNullable true also gives false.
        return receiver != null
                && receiver.getExtensionReceiverType() != null
                && !receiver.isNullable();
    }
}
