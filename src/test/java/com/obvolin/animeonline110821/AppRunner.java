package com.obvolin.animeonline110821;

import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric leaves every class of package "kotlin" to the outer class loader, but the app keeps
 * its own classes there. This runner leaves out only the Kotlin standard library's classes, so the
 * app's kotlin.* classes load inside the sandbox with the Android classes they call.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder builder =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        builder.packagesToNotAcquire.remove("kotlin.");
        String stdlib = kotlin.Unit.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        try (JarFile jar = new JarFile(stdlib)) {
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                String name = e.nextElement().getName();
                if (!name.startsWith("kotlin/") || !name.endsWith(".class")) continue;
                String cls = name.substring(0, name.length() - 6).replace('/', '.');
                int dot = cls.indexOf('.', 7);
                if (dot < 0) builder.doNotAcquireClass(cls);
                else builder.doNotAcquirePackage(cls.substring(0, dot + 1));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return builder.build();
    }
}
