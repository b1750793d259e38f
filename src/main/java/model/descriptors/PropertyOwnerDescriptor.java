/*
 * A callable with annotations and a list of type parameters.
 */
package model.descriptors;

import java.util.List;

public interface PropertyOwnerDescriptor extends CallableDescriptor, ParameterizedDescriptor {
    List<ParameterDescriptor> getTypeParameters();
}
