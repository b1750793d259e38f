/*
 * A child declaration that lists the members it overrides.
 */
package model.descriptors;

import java.util.List;

public interface OverloadedDescriptor extends ChildDescriptor {
    List<ChildDescriptor> getOverriddenMembers();
}
