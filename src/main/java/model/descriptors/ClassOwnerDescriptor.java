/*
 * Describes a class-like declaration through its modifier flags, constructors, functions,
 * properties, companion object and nested type aliases.
 */
package model.descriptors;

import java.util.Collection;

public interface ClassOwnerDescriptor extends ClassifierDescriptor, NamedDeclarationDescriptor, ParameterizedDescriptor {
    boolean isAbstract();

    Collection<DefaultValueDescriptor> getConstructorParameters();

    Collection<FunctionDescriptor> getDeclaredFunctions();

    Collection<FunctionDescriptor> getFunctionsIncludingInherited();

    ClassOwnerDescriptor getCompanionObject();

    ConstructorDescriptor getPrimaryConstructor();

    Collection<PropertyOwnerDescriptor> getProperties();

    boolean isExternal();

    boolean isActual();

    Collection<TypeAliasDescriptor> getNestedTypeAliases();

    Collection<ee.f_2> getFunctionNames();

    boolean isOpen();

    Collection<MemberDescriptor> getMembers();

    boolean isFun();

    /**
     * isRedundantObjectOverride reports members only when their containing class returns true
     * here.
     */
    boolean isCompanion();

    /**
     * ObjectEqualityChecks compares this id's b() string with java.lang.Object.
     */
    ee.c_2 getClassId();
}
