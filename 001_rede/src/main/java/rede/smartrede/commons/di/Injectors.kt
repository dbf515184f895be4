package rede.smartrede.commons.di

import java.lang.reflect.Method
import kotlin.reflect.KClass

import rede.smartrede.commons.di.annotations.Inject
import rede.smartrede.commons.di.annotations.Module
import rede.smartrede.commons.di.annotations.Provides

/**
 * Fills the @Inject fields of a target from the @Provides methods of a @Module class. Each provided
 * type is created once, after the types it depends on, and kept in appDependencies, so every
 * consumer of a type shares the same instance.
 */
object Injectors : BaseInjectors() {

    /**
     * Every inject call shares the maps inherited from BaseInjectors, so a second call must not
     * run while one is filling them.
     */
    @Synchronized
    fun inject(moduleClass: KClass<out InjectorModule>, target: Any) {
        val moduleType = moduleClass.java
        require(moduleType.isAnnotationPresent(Module::class.java)) { "${moduleType.name} is not a @Module" }
        // The module needs a no-argument constructor that reflection can reach, or newInstance
        // throws before anything is provided.
        val module = moduleType.getDeclaredConstructor().newInstance()

        moduleType.methods.filter { it.isAnnotationPresent(Provides::class.java) }.forEach {
            methodToClassMap[it] = it.returnType
            // Keyed by return type, so if two @Provides methods return the same type, the one met
            // later in the methods order replaces the other.
            classToMethodMap[it.returnType] = it
            classDependencies[it] = it.parameterTypes.toList()
        }
        generateMethodDependencyTree()
        try {
            methodTree.keys.forEach { provide(it, module) }
        } finally {
            // Runs even when a provider throws.
            cleanUp()
        }

        var type: Class<*>? = target.javaClass
        // declaredFields leaves out inherited fields, so each superclass is walked in turn.
        while (type != null) {
            type.declaredFields.filter { it.isAnnotationPresent(Inject::class.java) }.forEach {
                it.isAccessible = true
                // The field type must equal a provided return type exactly. A field with no
                // provider fails with IllegalStateException.
                it.set(target, appDependencies[it.type] ?: error("No provider for ${it.type.name}"))
            }
            type = type.superclass
        }
    }

    /**
     * getOrPut builds a return type only once, and builds its dependencies first.
     */
    private fun provide(method: Method, module: Any): Any = appDependencies.getOrPut(method.returnType) {
        methodTree[method]?.forEach { provide(it, module) }
        val arguments = method.parameterTypes.map {
            appDependencies[it] ?: error("No provider for ${it.name}, needed by ${method.name}")
        }
        method.invoke(module, *arguments.toTypedArray())
    }
}
