package com.elrovex.fling;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import dalvik.system.DexFile;

/**
 * The host's view of the app's dex: Robolectric has no APK, so the class names come from the app's
 * compiled classes in target/classes, as tests run from the project root (Sugar ORM reads them to find its tables).
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() {
        File root = new File("target/classes");
        List<String> names = new ArrayList<>();
        collect(root, root.getPath().length() + 1, names);
        return Collections.enumeration(names);
    }

    private static void collect(File dir, int prefix, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, prefix, names);
            } else if (file.getName().endsWith(".class")) {
                String path = file.getPath();
                names.add(path.substring(prefix, path.length() - 6).replace(File.separatorChar, '.'));
            }
        }
    }
}
