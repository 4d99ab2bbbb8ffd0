/*
 * Supplies a member scope whose only declared function is `clone`, which takes no parameters,
 * returns `Any`, and is open and protected. The containing class owns the function and is also its
 * dispatch receiver.
 */
package builtins

import org.jetbrains.kotlin.descriptors.CallableMemberDescriptor
import org.jetbrains.kotlin.descriptors.ClassDescriptor
import org.jetbrains.kotlin.descriptors.Modality
import org.jetbrains.kotlin.descriptors.SimpleFunctionDescriptor
import org.jetbrains.kotlin.descriptors.SourceElement
import org.jetbrains.kotlin.descriptors.Visibilities
import org.jetbrains.kotlin.descriptors.annotations.Annotations
import org.jetbrains.kotlin.descriptors.impl.SimpleFunctionDescriptorImpl
import org.jetbrains.kotlin.name.Name
import org.jetbrains.kotlin.resolve.descriptorUtil.builtIns
import org.jetbrains.kotlin.resolve.scopes.GivenFunctionsMemberScope
import org.jetbrains.kotlin.storage.StorageManager

class CloneMethodDescriptor(storageManager: StorageManager, containingClass: ClassDescriptor) :
    GivenFunctionsMemberScope(storageManager, containingClass) {
    /**
     * Builds a new function descriptor object each time it runs.
     */
    override fun computeDeclaredFunctions(): List<SimpleFunctionDescriptor> {
        // `DECLARATION` with `NO_SOURCE` marks `clone` as declared directly by the containing
        // class, with no source element behind it.
        val result = SimpleFunctionDescriptorImpl.create(
            containingClass, Annotations.EMPTY, cloneName, CallableMemberDescriptor.Kind.DECLARATION,
            SourceElement.NO_SOURCE
        )
        // No extension receiver, no type parameters and no value parameters; returns Any and is
        // open and protected, so subclasses may override it.
        result.initialize(
            null, containingClass.thisAsReceiverParameter,
            emptyList(), emptyList(), containingClass.builtIns.anyType, Modality.OPEN, Visibilities.PROTECTED
        )
        return listOf(result)
    }

    companion object {
        /**
         * The shared identifier `clone`, used as the created function's name.
         */
        val cloneName: Name = Name.identifier("clone")
    }
}
