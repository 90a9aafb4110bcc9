/*
 * JavaCPP binding to the FluidSynth C API, which the static initializer loads on first use of the
 * class. Callers build a settings object, create a synth and an audio driver from it, load a
 * SoundFont and select programs, then play notes or render samples; a MIDI router and driver can
 * route incoming events through handler function pointers. Every native method here is an instance
 * method, so a FluidSynthNative object is needed to call them. The nested opaque classes only
 * carry native handles from one call to the next.
 */
package com.cyveria.javacpp.media.synth;

import org.bytedeco.javacpp.FunctionPointer;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.annotation.Const;
import org.bytedeco.javacpp.annotation.Opaque;
import org.bytedeco.javacpp.annotation.Platform;
import org.bytedeco.javacpp.annotation.Properties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The first entry applies to every platform and names the headers, including the helper header
 * behind the four handler getters. The other entries add include and link paths per OS. On
 * Windows, preload loads the gettext and glib runtime libraries before the binding library itself.
 */
@Properties({
        @Platform(include = {"FluidSynthHelper.h", "fluidsynth.h"}, define = "FLUIDSYNTH_NOT_A_DLL"),
        @Platform(value = "windows",
                includepath = "C:/Users/devuser/Documents/Development/visualstudio-cpp/fluidsynth-2.0.4/include",
                link = {
                        "libfluidsynth-2",
                        "gthread-2.0",
                        "glib-2.0",
                        "intl",
                        "ws2_32",
                        "dsound",
                        "winmm",
                        "kernel32",
                        "user32",
                        "gdi32",
                        "winspool",
                        "shell32",
                        "ole32",
                        "oleaut32",
                        "uuid",
                        "comdlg32",
                        "advapi32"},
                linkpath = {
                        "C:/opt/glib/lib",
                        "C:/Users/devuser/Documents/Development/visualstudio-cpp/fluidsynth-2.0.4/src/Release"
                },
                preload = {
                        "libintl-8",
                        "libglib-2.0-0",
                        "libgthread-2.0-0"
                }),
        @Platform(value = "macos",
                includepath = {
                        "/Users/devuser/git/fluidsynth-2.0.7/build/include",
                        "/Users/devuser/git/fluidsynth-2.0.7/include"
                },
                link = "fluidsynth",
                linkpath = "/Users/devuser/git/cyveria-javacpp"
        ),
        @Platform(value = "linux", link = "fluidsynth")
})
public class FluidSynthNative {
    private static final Logger log = LoggerFactory.getLogger(FluidSynthNative.class);
    static { Loader.load(); }

    //Synthesizer
    public native fluid_settings_t new_fluid_settings();
    // The synth reads its configuration from the settings at creation, so settings must be created
    // and set up first and deleted only after the synth and drivers.
    public native fluid_synth_t new_fluid_synth(fluid_settings_t setting);
    public native fluid_audio_driver_t new_fluid_audio_driver(fluid_settings_t settings, fluid_synth_t synth);
    // Returns the new SoundFont ID, or a negative failure code; that ID is the sfont_id passed to
    // fluid_synth_program_select.
    public native int fluid_synth_sfload( fluid_synth_t synth, @Const String filename, int reset_presets);
    public native int fluid_synth_program_select(fluid_synth_t synth, int chan, int sfont_id, int bank_num, int preset_num);
    public native void fluid_synth_set_gain(fluid_synth_t synth, float gain);
    public native void delete_fluid_audio_driver(fluid_audio_driver_t adriver);
    public native void delete_fluid_synth(fluid_synth_t synth);
    public native void delete_fluid_settings(fluid_settings_t settings);
    // Key and velocity use the MIDI range 0 to 127; a velocity of 0 acts as a note-off.
    public native int fluid_synth_noteon(fluid_synth_t synth, int chan, int key, int vel);
    public native int fluid_synth_noteoff(fluid_synth_t synth, int chan, int key);
    //Router
    public native fluid_midi_router_t new_fluid_midi_router(fluid_settings_t settings, handle_midi_event_func_t handler, Pointer data);
    // The driver passes each incoming event to handler with router as its data argument, so
    // getMidiRouterHandleMidiEvent supplies the matching handler.
    public native fluid_midi_driver_t new_fluid_midi_driver(fluid_settings_t settings, handle_midi_event_func_t handler, fluid_midi_router_t router);
    // Returns a FluidSynth status code; values must be set before the drivers that read them are
    // created.
    public native int fluid_settings_setstr(fluid_settings_t settings, @Const String name, @Const String arg);
    public native void delete_fluid_midi_driver(fluid_midi_driver_t driver);
    public native void delete_fluid_midi_router(fluid_midi_router_t router);
    public native handle_midi_event_func_t getFluidMidiDumpPrerouterFunction();
    public native handle_midi_event_func_t getFluidMidiDumpPostrouterFunction();
    public native handle_midi_event_func_t getFluidSynthHandleMidiEvent();
    public native handle_midi_event_func_t getMidiRouterHandleMidiEvent();
    // Renders len frames. Each channel writes at its offset and then steps by its increment. For
    // interleaved stereo, pass one buffer as both lout and rout with loff 0, roff 1 and both
    // increments 2: 256 frames then fill 512 floats L,R,L,R.
    public native int fluid_synth_write_float(fluid_synth_t synth, int len,
            Pointer lout, int loff, int lincr, Pointer rout, int roff, int rincr);
    // A channel of -1 applies the call to every channel.
    public native int fluid_synth_all_notes_off(fluid_synth_t synth, int chan);
    public native int fluid_synth_all_sounds_off(fluid_synth_t synth, int chan);

    // These handles have no Java-visible fields; they are only passed back to the native functions
    // above.
    @Opaque public static class fluid_settings_t extends Pointer { static { Loader.load(); } }
    @Opaque public static class fluid_synth_t extends Pointer { static { Loader.load(); } }
    @Opaque public static class fluid_audio_driver_t extends Pointer { static { Loader.load(); } }

    @Opaque public static class fluid_midi_router_t extends Pointer { static { Loader.load(); } }
    @Opaque public static class fluid_midi_event_t extends Pointer { static { Loader.load(); } }
    @Opaque public static class fluid_midi_driver_t extends Pointer { static { Loader.load(); } }
    // Wraps the C callback type int(void*, fluid_midi_event_t*); call invokes the native function
    // the pointer holds.
    public static class handle_midi_event_func_t extends FunctionPointer { static { Loader.load(); }
        protected native int call(Pointer data, fluid_midi_event_t event);
    }
}
