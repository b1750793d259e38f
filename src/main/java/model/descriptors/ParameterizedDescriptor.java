/*
 * A declaration that carries a list of annotations.
 */
package model.descriptors;

import java.util.List;

public interface ParameterizedDescriptor extends DeclarationDescriptor {
    List<AnnotationDescriptor> getAnnotations();
}
