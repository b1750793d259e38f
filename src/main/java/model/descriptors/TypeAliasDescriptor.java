/*
 * A callable with const and lateinit flags and a delegate type.
 */
package model.descriptors;

public interface TypeAliasDescriptor extends CallableDescriptor {
    boolean isConst();

    boolean isLateinit();

    KotlinType getDelegate();
}
