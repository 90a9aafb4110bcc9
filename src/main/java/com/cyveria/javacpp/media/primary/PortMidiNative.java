/*
 * Declares JavaCPP bindings for the PortMidi and PortTime C APIs, with nested classes mapping the
 * event and device-info structs and two callback types. Pm_Initialize precedes device queries and
 * opening streams, and Pm_Terminate comes last. Pt_Start runs the millisecond timer that PortMidi
 * uses for timestamps when no custom time procedure is given. Opened streams come back through a
 * PointerPointer and are then passed to Pm_Write and Pm_Close.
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
        @Platform(include = {"portmidi.h", "porttime.h"}),
        @Platform(value = "windows",
                includepath = {
                        "C:/Users/devuser/Documents/Development/visualstudio-cpp/portmedia-code-r228-portmidi-trunk/pm_common",
                        "C:/Users/devuser/Documents/Development/visualstudio-cpp/portmedia-code-r228-portmidi-trunk/porttime"
                },
                link = {"portmidi_s", "winmm", "kernel32", "user32", "gdi32", "winspool", "comdlg32", "advapi32", "shell32", "ole32", "oleaut32",
                        "uuid", "odbc32", "odbccp32"},
                linkpath = "C:/Users/devuser/Documents/Development/visualstudio-cpp/portmedia-code-r228-portmidi-trunk/Release"),
        @Platform(value = "macos", includepath = "/usr/local/include", link = "portmidi", linkpath = "/usr/local/lib"),
        @Platform(value = "linux", link = {"portmidi", "porttime"})
})
public class PortMidiNative {
    static {
        Loader.load();
    }

    // Device IDs used below range from 0 to this count minus one and cover both input and output
    // devices.
    public native int Pm_CountDevices();

    // Returns PortMidi's no-device value when none is available.
    public native int Pm_GetDefaultInputDeviceID();

    public native int Pm_GetDefaultOutputDeviceID();

    @Const  public native  PmDeviceInfo Pm_GetDeviceInfo (  int device );

    // Stores the opened stream in the first slot of the PointerPointer. bufferSize is the number
    // of events queued before reading, and timeProc may be null to use PortTime.
    public native int Pm_OpenInput( PointerPointer<Pointer> stream,
            int inputDevice,
            Pointer inputDriverInfo,
    @Cast("int32_t") int bufferSize,
                     PmTimeProcPtr timeProc,
                     Pointer timeInfo
    );

    // latency is in milliseconds. With zero, timestamps are ignored and messages are sent
    // immediately. With a positive value, each event is delayed until its timestamp plus latency.
    public native int Pm_OpenOutput( PointerPointer<Pointer> stream,
                                     int outputDevice,
                                     Pointer outputDriverInfo,
                                     @Cast("int32_t") int bufferSize,
                                     PmTimeProcPtr timeProc,
                                     Pointer timeInfo,
								     @Cast("int32_t") int latency
    );

    // Sends length consecutive events starting at buffer, so a multi-event write needs an array
    // built with the sized PmEvent constructor.
    public native int Pm_Write(
            Pointer stream,
            PmEvent buffer,
            @Cast("int32_t") int length
    );

    public native int Pm_Close(
            Pointer stream
    );

    public native int Pm_Initialize();

    public native int Pm_Terminate();

    // Starts a timer ticking every resolution milliseconds, calling callback on each tick when one
    // is given. Pt_Stop ends it.
    public native int Pt_Start(int resolution, PtCallback callback, Pointer userData);

    public native int Pt_Stop();

    public static class PmTimeProcPtr extends FunctionPointer {
        static {
            Loader.load();
        }

        private PmTimeProcPtr() {
            allocate();
        }

        private native void allocate();

        /**
         * Returns the current time in milliseconds; PortMidi calls it to timestamp events.
         */
        private native @Cast("int32_t")
        int call(Pointer timeInfo);
    }

    // Maps one PortMidi event. message packs status and two data bytes into its low three bytes.
    // For example, note-on channel 1 (0x90), note 60 (0x3C), velocity 100 (0x64) gives 0x90 |
    // 0x3C<<8 | 0x64<<16 = 0x643C90.
    public static class PmEvent extends Pointer {
        static {
            Loader.load();
        }

        public PmEvent() {
            allocate();
        }

        private native void allocate();

        public @MemberGetter
        @Cast("int32_t")
        native int message();

        public @MemberSetter
        native void message(@Cast("int32_t") int message);

        public @MemberGetter
        @Cast("int32_t")
        native int timestamp();

        public @MemberSetter
        native void timestamp(@Cast("int32_t") int timestamp);

        /**
         * Allocates size contiguous events in one native block; select an element with position
         * before using the setters.
         */
        public PmEvent(long size) { super((Pointer) null); allocateArray(size); }
        private native void allocateArray(long size);

    }


    public static class PtCallback extends FunctionPointer {
        static { Loader.load(); }

        /**
         * Receives the timer's millisecond timestamp and the userData given to Pt_Start. It runs
         * on the timer's thread.
         */
        private native void call(@Cast("int32_t") int timestamp, Pointer userData);

    }


    public static class PmDeviceInfo extends Pointer {
        static {
            Loader.load();
        }

        public PmDeviceInfo() {
            allocate();
        }

        private native void allocate();

        public native @MemberGetter int structVersion();
        /**
         * Names the host interface the device belongs to.
         */
        public native @MemberGetter String interf();
        public native @MemberGetter String name();

        /**
         * input and output are nonzero when the device can receive or send; opened is nonzero
         * while a stream holds it.
         */
        public native @MemberGetter int input();
        public native @MemberGetter int output();
        public native @MemberGetter int opened();


    }

}
