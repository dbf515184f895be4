/*
 * Checks Injectors.inject with a module whose providers form a diamond: Terminal needs Printer and
 * Reader, and both of those need Clock. The module counts calls to its clock provider in a static
 * field, so the test can prove Clock was built once and shared. A class without @Module must be
 * refused before anything is provided.
 */
package rede.smartrede;

import org.junit.Test;

import kotlin.jvm.JvmClassMappingKt;

import rede.smartrede.commons.di.InjectorModule;
import rede.smartrede.commons.di.Injectors;
import rede.smartrede.commons.di.annotations.Inject;
import rede.smartrede.commons.di.annotations.Module;
import rede.smartrede.commons.di.annotations.Provides;

import static org.junit.Assert.*;

public class InjectorsTest {
    public static class Clock { }
    public static class Printer { final Clock clock; Printer(Clock clock) { this.clock = clock; } }
    public static class Reader { final Clock clock; Reader(Clock clock) { this.clock = clock; } }
    public static class Terminal {
        final Printer printer; final Reader reader;
        Terminal(Printer printer, Reader reader) { this.printer = printer; this.reader = reader; }
    }

    @Module
    public static class TerminalModule implements InjectorModule {
        /**
         * Static counter of clock() calls. Injectors keeps the instances it provides by type, so a
         * correct run invokes clock() only once.
         */
        static int clocks;

        @Provides public Terminal terminal(Printer printer, Reader reader) { return new Terminal(printer, reader); }
        @Provides public Printer printer(Clock clock) { return new Printer(clock); }
        @Provides public Reader reader(Clock clock) { return new Reader(clock); }
        @Provides public Clock clock() { clocks++; return new Clock(); }
    }

    public static class NotAModule implements InjectorModule { }

    static class Target {
        @Inject Terminal terminal;
        Clock notInjected;
    }

    @Test
    public void providesEachTypeOnceDependenciesFirst() {
        Target target = new Target();
        // Java reaches the Kotlin object through INSTANCE, and getKotlinClass turns the Java class
        // into the KClass that inject takes.
        Injectors.INSTANCE.inject(JvmClassMappingKt.getKotlinClass(TerminalModule.class), target);
        assertNotNull(target.terminal);
        assertSame(target.terminal.printer.clock, target.terminal.reader.clock);
        assertEquals(1, TerminalModule.clocks);
        assertNull(target.notInjected);

        // NotAModule lacks @Module, so require in inject throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> Injectors.INSTANCE.inject(JvmClassMappingKt.getKotlinClass(NotAModule.class), new Target()));
    }
}
