/*
 * Gives each test a class-loader configuration built from Robolectric's own. The runner copies
 * every field of the default configuration into a Config subclass by reflection. Config widens
 * shouldAcquire to the two MIDP package prefixes and adjusts equals and hashCode so that it never
 * equals a stock configuration.
 */
package com.lannonia.droidbridge;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;

/**
 * Robolectric never loads "javax." classes into its sandbox, so javax.microedition classes (and
 * the runtime they call) would see Android's framework classes without Robolectric's shadows.
 * This runner takes javax.microedition and javax.wireless into the sandbox, like the runtime's own
 * packages.
 */
public class MidpTestRunner extends RobolectricTestRunner {

    public MidpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration, so Robolectric's own instrumentation and
        // exclusion rules stay in force and only acquiring is widened.
        InstrumentationConfiguration c = super.createClassLoaderConfig(method);
        // The fields are passed in the order of InstrumentationConfiguration's constructor; each
        // is read by its field name, so a renamed or missing field makes get throw and the runner
        // fails to build.
        return new Config(get(c, "classNameTranslations"), get(c, "interceptedMethods"),
                get(c, "instrumentedPackages"), get(c, "instrumentedClasses"), get(c, "classesToNotAcquire"),
                get(c, "packagesToNotAcquire"), get(c, "classesToNotInstrument"),
                get(c, "packagesToNotInstrument"), get(c, "classesToNotInstrumentRegex"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(InstrumentationConfiguration c, String name) {
        try {
            // Reads the named field declared on InstrumentationConfiguration itself, regardless of
            // its access. A failed lookup or read is rethrown as IllegalStateException.
            Field f = InstrumentationConfiguration.class.getDeclaredField(name);
            f.setAccessible(true);
            // The cast to T is unchecked, so a field of the wrong type surfaces as a
            // ClassCastException where the caller's constructor parameter receives it.
            return (T) f.get(c);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Config extends InstrumentationConfiguration {
        Config(Map<String, String> translations, Collection<MethodRef> intercepted, Collection<String> packages,
                Collection<String> classes, Collection<String> notAcquired, Collection<String> packagesNotAcquired,
                Collection<String> notInstrumented, Collection<String> packagesNotInstrumented, String regex) {
            super(translations, intercepted, packages, classes, notAcquired, packagesNotAcquired, notInstrumented,
                    packagesNotInstrumented, regex);
        }

        /** Kept apart from the plain runner's sandboxes, which leave javax.microedition outside. */
        @Override
        public boolean equals(Object o) {
            // Requires the other object to be a Config before the fields are compared, so a stock
            // configuration with the same fields is not equal to this one.
            return (o instanceof Config) && super.equals(o);
        }

        @Override
        public int hashCode() {
            // Adding 1 keeps a Config's hash apart from a stock configuration with the same
            // fields, while Configs that are equal still have equal hashes.
            return super.hashCode() + 1;
        }

        @Override
        public boolean shouldAcquire(String name) {
            // The MIDP prefixes are checked first, so these classes are loaded into the sandbox
            // even where the base rules would leave javax classes out. Every other name falls
            // through to the base decision.
            return name.startsWith("javax.microedition.") || name.startsWith("javax.wireless.")
                    || super.shouldAcquire(name);
        }
    }
}
