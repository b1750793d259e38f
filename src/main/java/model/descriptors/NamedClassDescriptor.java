/*
 * A child declaration identified by its outer class id and simple name.
 */
package model.descriptors;

public interface NamedClassDescriptor extends ChildDescriptor {
    ee.b_2 getOuterClassId();

    ee.f_2 getSimpleName();
}
