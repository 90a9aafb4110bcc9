/*
 * Binds a C++ PrimaryMedia class from PrimaryMedia.cpp that runs PortAudio streams and routes
 * audio through a Java-overridable hook. Because processAudio is virtual, JavaCPP generates a
 * native subclass that calls an overriding Java method. initialize receives the JNI environment so
 * native code can make those calls back into Java. Construct, then initialize, start and stop in
 * that order. getCallback exposes the native stream callback as a PortAudioNative function
 * pointer.
 */
package com.cyveria.javacpp.media.primary;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.annotation.Cast;
import org.bytedeco.javacpp.annotation.Const;
import org.bytedeco.javacpp.annotation.Namespace;
import org.bytedeco.javacpp.annotation.Platform;
import org.bytedeco.javacpp.annotation.Properties;
import org.bytedeco.javacpp.annotation.Raw;
import org.bytedeco.javacpp.annotation.Virtual;

@Properties({
        @Platform(include = {
                "PrimaryMedia.h", "PrimaryMedia.cpp", "portaudio.h"
        }),
        @Platform(value = "windows",
                includepath = "C:/Users/devuser/Documents/Development/visualstudio-cpp/pa_snapshot_v19_20190117/portaudio/include",
                link = {"portaudio", "kernel32", "user32", "gdi32", "winspool", "comdlg32", "advapi32", "shell32", "ole32", "oleaut32",
                        "uuid", "odbc32", "odbccp32"},
                linkpath = "C:/Users/devuser/Documents/Development/visualstudio-cpp/pa_snapshot_v19_20190117/portaudio/build/msvc/x64/Debug"
        ),
        @Platform(value = "macos", includepath = "/Users/devuser/git/cyveria-javacpp/include", link = "portaudio", linkpath = "/Users/devuser/git/cyveria-javacpp"),
        @Platform(value = "linux", link = "portaudio")
})
public class PrimaryMediaNative {

    static { Loader.load(); }

    @Namespace("com::cyveria::javacpp::media::primary")
    public static class PrimaryMedia extends Pointer {
        static { Loader.load(); }

        public PrimaryMedia() { allocate(); }
        private native void allocate();

		public native @Raw(withEnv = true)
        void initialize();
        public native void start();
        public native void stop();


		/**
		 * Called for each buffer of frameCount frames. Byte length depends on the stream's format
		 * and channel count; for example, 256 stereo 32-bit float frames span 256 × 2 × 4 = 2048
		 * bytes.
		 */
		public native @Virtual
        void processAudio(@Cast("const uint8_t*") BytePointer input,
			                   @Cast("uint8_t*") BytePointer output,
                 @Cast("unsigned long") long frameCount,
												 @Const PortAudioNative.PaStreamCallbackTimeInfo timeInfo,
                                                 @Cast("unsigned long") long statusFlags);

		public native PortAudioNative.PaStreamCallbackPtr getCallback();
    }
}
