/*
 * Stand-in for Android's dex loading, which Robolectric lacks: DexClassLoader loads the classes of a
 * jar of .class files through a URLClassLoader over it. Registered in robolectric.properties.
 */
package com.zentero.stubs;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader {

    private URLClassLoader loader;

    @Implementation
    protected void __constructor__(String dexPath, File optimizedDirectory, String librarySearchPath,
            ClassLoader parent) throws MalformedURLException {
        // Takes dexPath as a single class jar; Android reads dex files from a path-separated list.
        loader = new URLClassLoader(new URL[] { new File(dexPath).toURI().toURL() }, parent);
    }

    @Implementation
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        return loader.loadClass(name);
    }
}
