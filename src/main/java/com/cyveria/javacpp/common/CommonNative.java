/*
 * Declares a JavaCPP binding whose generated native code includes the standard string and vector
 * headers, and loads its native library when the class initializes.
 */
package com.cyveria.javacpp.common;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.annotation.Index;
import org.bytedeco.javacpp.annotation.Name;
import org.bytedeco.javacpp.annotation.Platform;
import org.bytedeco.javacpp.annotation.StdString;

@Platform(include = {"<string>", "<vector>"})
public class CommonNative {
    static { Loader.load(); }

    // Maps std::vector<std::string>, which native calls return by value.
    @Name("std::vector<std::string>")
    public static class StringVector extends Pointer {
        static { Loader.load(); }

        public StringVector(Pointer p) { super(p); }

        public native long size();
        @Index public native @StdString BytePointer get(long i);

        // Copies each element into its own BytePointer, in order.
        public BytePointer[] get() {
            // size() is read once, and an empty vector yields an empty array.
            BytePointer[] elements = new BytePointer[(int) size()];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = get(i);
            }
            return elements;
        }
    }
}
