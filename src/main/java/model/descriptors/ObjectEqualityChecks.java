/*
 * Decides whether a callable declared in a companion class overrides toString, hashCode or equals.
 * isRedundantObjectOverride is the public entry point: it requires a companion containing class
 * and a MemberDescriptor, then hands off to isObjectMemberOverride. That method matches by name
 * and, for equals, delegates to hasObjectEqualsSignature.
 */
package model.descriptors;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ObjectEqualityChecks {
    // toString and hashCode must take no parameters; equals must take a single java.lang.Object
    private static final boolean isObjectMemberOverride(MemberDescriptor $this$isObjectMemberOverride) {
        String asString = $this$isObjectMemberOverride.getName().g();
        // Each case pairs a hash with one of the three names. The equals check inside each case
        // rejects any other name with the same hash, and every other name returns false.
        switch (asString.hashCode()) {
            case -1776922004:
                if (!asString.equals("toString")) {
                    return false;
                }
                break;
            case -1295482945:
                if (!asString.equals("equals")) {
                    return false;
                }
                // equals returns the signature check's result directly and skips the
                // empty-parameter test below.
                if (hasObjectEqualsSignature($this$isObjectMemberOverride)) {
                    return true;
                }
                return false;
            case 147696667:
                if (!asString.equals("hashCode")) {
                    return false;
                }
                break;
            default:
                return false;
        }
        // Reached only for toString and hashCode. For example, hashCode with no value parameters
        // gives true, and with one parameter gives false.
        if ($this$isObjectMemberOverride.getValueParameters().isEmpty()) {
            return true;
        }
        return false;
    }

    private static final boolean hasObjectEqualsSignature(MemberDescriptor $this$hasObjectEqualsSignature) {
        FunctionDescriptor functionDescriptor;
        Object obj;
        List<ParameterDescriptor> valueParameters = $this$hasObjectEqualsSignature.getValueParameters();
        // Only the parameter that dc.r_2.G0 yields from the list is examined. Its type must be a
        // FunctionDescriptor whose return type is a ClassOwnerDescriptor, and a null or any other
        // type along the way yields false.
        ParameterDescriptor parameterDescriptor = (ParameterDescriptor) dc.r_2.G0(valueParameters);
        ee.c_2 classId = null;
        if (parameterDescriptor != null) {
            obj = parameterDescriptor.getType();
        } else {
            obj = null;
        }
        if (obj instanceof FunctionDescriptor) {
            functionDescriptor = (FunctionDescriptor) obj;
        } else {
            functionDescriptor = null;
        }
        if (functionDescriptor == null) {
            return false;
        }
        ClassifierDescriptor returnType = functionDescriptor.getReturnType();
        if (!(returnType instanceof ClassOwnerDescriptor)) {
            returnType = null;
        }
        ClassOwnerDescriptor classOwner = (ClassOwnerDescriptor) returnType;
        if (classOwner != null) {
            classId = classOwner.getClassId();
        }
        // Matches only when the class id's b() string is exactly java.lang.Object.
        if (classId == null || !Intrinsics.areEqual(classId.b(), "java.lang.Object")) {
            return false;
        }
        return true;
    }

    public static final boolean isRedundantObjectOverride(CallableDescriptor $this$isRedundantObjectOverride) {
        Intrinsics.checkNotNullParameter($this$isRedundantObjectOverride, "<this>");
        // getContainingClass is called first, so it must be non-null for any callable passed in.
        // The result is true only when all three checks pass.
        if (!$this$isRedundantObjectOverride.getContainingClass().isCompanion() || !($this$isRedundantObjectOverride instanceof MemberDescriptor) || !isObjectMemberOverride((MemberDescriptor) $this$isRedundantObjectOverride)) {
            return false;
        }
        return true;
    }
}
