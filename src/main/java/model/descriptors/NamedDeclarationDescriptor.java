/*
 * A declaration with static, private and infix flags and an n1_2 source.
 */
package model.descriptors;

import fd.n1_2;

public interface NamedDeclarationDescriptor extends DeclarationDescriptor {
    boolean isStatic();

    boolean isPrivate();

    boolean isInfix();

    n1_2 getSource();
}
