/*
 * A KotlinType exposing a function's JVM name, return type, parameter types and signature.
 */
package model.descriptors;

import java.util.List;

public interface FunctionDescriptor extends KotlinType {
    String getJvmName();

    ClassifierDescriptor getReturnType();

    List<KotlinType> getParameterTypes();

    boolean isOperator();

    String getSignature();
}
