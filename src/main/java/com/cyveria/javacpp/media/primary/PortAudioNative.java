/*
 * Declares JavaCPP bindings for the PortAudio C API. Each native method maps to the PortAudio
 * function of the same name, and nested Pointer classes map its structs and stream callback type.
 * Per-platform build settings choose headers, libraries and link paths. Callers follow PortAudio's
 * lifecycle: Pa_Initialize before any query or stream call, then open, start, stop and close each
 * stream, and Pa_Terminate last. Int results are counts, indexes or PortAudio error codes, with
 * negative values signalling errors.
 */
package com.cyveria.javacpp.media.primary;

import org.bytedeco.javacpp.FunctionPointer;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.javacpp.annotation.Cast;
import org.bytedeco.javacpp.annotation.Const;
import org.bytedeco.javacpp.annotation.MemberGetter;
import org.bytedeco.javacpp.annotation.MemberSetter;
import org.bytedeco.javacpp.annotation.Platform;
import org.bytedeco.javacpp.annotation.Properties;

@Properties({
        // Applies to every platform; the entries below add only platform-specific paths and
        // libraries.
        @Platform(include = "portaudio.h"),
        @Platform(value = "windows", includepath = "C:/Users/devuser/Documents/Development/visualstudio-cpp/pa_snapshot_v19_20190117/portaudio/include",
                link = {"portaudio", "kernel32", "user32", "gdi32", "winspool", "comdlg32", "advapi32", "shell32", "ole32", "oleaut32",
                        "uuid", "odbc32", "odbccp32"},
                linkpath = "C:/Users/devuser/Documents/Development/visualstudio-cpp/pa_snapshot_v19_20190117/portaudio/build/msvc/x64/Debug"),
        @Platform(value = "macos", includepath = "/Users/devuser/git/cyveria-javacpp/include", link = "portaudio", linkpath = "/Users/devuser/git/cyveria-javacpp"),
        @Platform(value = "linux", link = "portaudio")
})
public class PortAudioNative {
    static {
        // Loads the generated JNI library before any native method on this class can run.
        Loader.load();
    }

    public native int Pa_Initialize();
    public native int Pa_Terminate();

    // Valid host API indexes run from 0 to this count minus one; for a count of 3, indexes are 0,
    // 1 and 2.
    public native int Pa_GetHostApiCount();
    @Const public native PaHostApiInfo Pa_GetHostApiInfo(int hostApiIndex);

    // Device indexes used by the other calls range from 0 to this count minus one.
    public native int Pa_GetDeviceCount();

    // Returns PortAudio's no-device value, which is negative, when no default exists, so check it
    // before passing it into stream parameters.
    public native int Pa_GetDefaultInputDevice();
    public native int Pa_GetDefaultOutputDevice();

    // Returns zero when the combination works, otherwise an error code. Either parameter set may
    // be null to test a one-directional stream.
    public native int Pa_IsFormatSupported( @Const PaStreamParameters inputParameters ,
                                  @Const PaStreamParameters outputParameters ,
                                  double sampleRate );

    // On success PortAudio writes the new stream handle into the first slot of the PointerPointer.
    // That handle is passed to the start, stop, close and info calls. A null callback selects
    // blocking I/O instead of callback-driven processing.
    public native int Pa_OpenStream( PointerPointer<Pointer> stream ,
                                   @Const PaStreamParameters inputParameters ,
                                   @Const PaStreamParameters outputParameters ,
                                   double sampleRate ,
                                    @Cast("unsigned long")long framesPerBuffer ,
                                    @Cast("unsigned long") long streamFlags ,
                                   PaStreamCallbackPtr streamCallback ,
                                   Pointer userData );
    // Stop waits for pending buffers to play out; Close is valid only on a stream that is no
    // longer running.
    public native int Pa_StartStream( Pointer stream );
    public native int Pa_StopStream( Pointer stream );
    public native int Pa_CloseStream( Pointer stream );

    // Maps to the native PaStreamCallback function pointer type.
    public static class PaStreamCallbackPtr extends FunctionPointer {
        static { Loader.load(); }
        private PaStreamCallbackPtr() { allocate(); }
        private native void allocate();
        /**
         * Mirrors PortAudio's callback signature. Native code calls it once per buffer with
         * frameCount frames, and the returned int tells PortAudio whether to continue, complete or
         * abort the stream.
         */
        private native int call(@Const Pointer input, Pointer output,
                                                      @Cast("unsigned long") long frameCount,
                                                      @Const PaStreamCallbackTimeInfo timeInfo,
                                                      @Cast("unsigned long") long statusFlags,
                                                      Pointer userData);

    }

    // Describes the most recent host-specific failure; consult it after a call returns PortAudio's
    // unanticipated-host-error code.
    @Const public native PaHostErrorInfo Pa_GetLastHostErrorInfo();

    @Const public native PaStreamInfo Pa_GetStreamInfo(Pointer stream);
    // Returns a struct owned by PortAudio, valid until Pa_Terminate. Out-of-range indexes yield
    // null.
    @Const public native PaDeviceInfo Pa_GetDeviceInfo( int device );

    // Stream-clock times in seconds. They let a callback tell when its input was captured and when
    // its output will be heard.
    public static class PaStreamCallbackTimeInfo extends Pointer {
        static { Loader.load(); }
        public PaStreamCallbackTimeInfo() { allocate(); }

        private native void allocate();

        public native @MemberGetter double inputBufferAdcTime();
        public native @MemberGetter double currentTime();
        public native @MemberGetter double outputBufferDacTime();

        }

    // Input or output configuration for opening or testing a stream. sampleFormat holds PortAudio
    // format bit flags, and suggestedLatency is in seconds. Fields are written natively through
    // the setters, so fill them all before use.
    public static class PaStreamParameters extends Pointer {
        static { Loader.load(); }
        public PaStreamParameters() { allocate(); }

        private native void allocate();

        public native @MemberGetter int device();
        public native @MemberSetter void device(int device);

        public native @MemberGetter int channelCount();
        public native @MemberSetter void channelCount(int channelCount);

        /**
         * Cast to unsigned long so the full native PaSampleFormat width passes through a Java
         * long.
         */
        public native @MemberGetter @Cast("unsigned long") long sampleFormat();
        public native @MemberSetter @Cast("unsigned long") void sampleFormat(long sampleFormat);

        public native @MemberGetter double suggestedLatency();
        public native @MemberSetter void suggestedLatency(double suggestedLatency);

        public native @MemberGetter Pointer hostApiSpecificStreamInfo();
        public native @MemberSetter void hostApiSpecificStreamInfo(Pointer hostApiSpecificStreamInfo);
    }

    // Read-only view of a device description owned by PortAudio. The latency getters are in
    // seconds and defaultSampleRate is in hertz.
    public static class PaDeviceInfo extends Pointer {
        static {
            Loader.load();
        }

        public PaDeviceInfo() {
            allocate();
        }

        private native void allocate();

        public native @MemberGetter int structVersion();
        public native @MemberGetter String name();
        /**
         * Index into the host API list, usable with Pa_GetHostApiInfo.
         */
        public native @MemberGetter int hostApi();

        public native @MemberGetter int maxInputChannels();
        public native @MemberGetter int maxOutputChannels();

        public native @MemberGetter double defaultLowInputLatency();
        public native @MemberGetter double defaultLowOutputLatency();
        public native @MemberGetter double defaultHighInputLatency();
        public native @MemberGetter double defaultHighOutputLatency();

        public native @MemberGetter double defaultSampleRate();

        }

    // Read-only description of one host API. Its default device fields are global device indexes,
    // not positions within this API.
    public static class PaHostApiInfo extends Pointer {
        static {
            Loader.load();
        }

        public PaHostApiInfo() {
            allocate();
        }

        private native void allocate();

        public native @MemberGetter String name();

        public native @MemberGetter int deviceCount();
        public native @MemberGetter int defaultInputDevice();
        public native @MemberGetter int defaultOutputDevice();

    }

    // Actual latencies and rate granted to an open stream, which may differ from what was
    // requested.
    public static class PaStreamInfo extends Pointer {
        static {
            Loader.load();
        }

        public PaStreamInfo() {
            allocate();
        }

        private native void allocate();

        public native @MemberGetter int structVersion();
        public native @MemberGetter double inputLatency();
        public native @MemberGetter double outputLatency();
        public native @MemberGetter double sampleRate();

    }

    // hostApiType identifies which host API produced errorCode, so the code must be read in that
    // API's terms.
    public static class PaHostErrorInfo extends Pointer {
        static {
            Loader.load();
        }

        public PaHostErrorInfo() {
            allocate();
        }

        private native void allocate();

        public native @MemberGetter int hostApiType();
        public native @MemberGetter long errorCode();
        public native @MemberGetter String errorText();
    }

}
