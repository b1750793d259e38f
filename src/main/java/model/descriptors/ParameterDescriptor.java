/*
 * A parameter with a name, a type and a flag for whether it has a default value.
 */
package model.descriptors;

public interface ParameterDescriptor extends ScopeOwnerDescriptor {
    KotlinType getType();

    boolean hasDefaultValue();

    ee.f_2 getName();
}
