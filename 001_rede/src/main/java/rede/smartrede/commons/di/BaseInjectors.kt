/*
 * Holds reflection-based registries for dependency injection: the class each provider Method
 * yields, the Method providing each class, the classes each Method needs, and objects stored per
 * class. generateMethodDependencyTree joins these into methodTree, mapping each provider to the
 * providers of its dependencies, so the three source maps must be filled first.
 */
package rede.smartrede.commons.di

import java.lang.reflect.Method

open class BaseInjectors {

    internal val methodToClassMap : MutableMap<Method, Class<*>> by lazy {
        mutableMapOf<Method, Class<*>>()
    }

    internal val classToMethodMap : MutableMap<Class<*>, Method> by lazy {
        mutableMapOf<Class<*>, Method>()
    }

    internal val classDependencies : MutableMap<Method, List<Class<*>>> by lazy {
        mutableMapOf<Method, List<Class<*>>>()
    }

    internal val methodTree : MutableMap<Method, MutableSet<Method>> by lazy {
        mutableMapOf<Method, MutableSet<Method>>()
    }

    internal val appDependencies: MutableMap<Class<*>, Any> by lazy {
        mutableMapOf<Class<*>, Any>()
    }

    internal fun generateMethodDependencyTree(){
        methodToClassMap.keys.forEach { eachMethod ->
            if(this.methodTree[eachMethod] == null) {
                this.methodTree[eachMethod] = mutableSetOf()
            }

            // Methods providing the classes this method depends on
            val methodsSet = mutableListOf<Method>()
            // Dependencies without a registered provider add no edge.
            classDependencies[eachMethod]?.forEach {
                classToMethodMap[it]?.let { inMethod ->
                    methodsSet.add(inMethod)
                }
            }
            this.methodTree[eachMethod]?.addAll(methodsSet)
        }
    }

    /**
     * Leaves appDependencies untouched, so stored objects survive the clearing.
     */
    internal fun cleanUp() {
        this.methodToClassMap.clear()
        this.classToMethodMap.clear()
        this.classDependencies.clear()
        this.methodTree.clear()
    }
}
