/*
 * A callable with a default value expression and a vararg flag.
 */
package model.descriptors;

public interface DefaultValueDescriptor extends CallableDescriptor {
    KotlinType getDefaultValueExpression();

    boolean isVararg();
}
