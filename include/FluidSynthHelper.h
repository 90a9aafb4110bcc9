#ifndef FLUID_SYNTH_HELPER_H
#define FLUID_SYNTH_HELPER_H

#include <fluidsynth.h>

// FluidSynth's own MIDI handlers, handed to Java as function pointers.
static handle_midi_event_func_t getFluidMidiDumpPrerouterFunction() {
    return fluid_midi_dump_prerouter;
}

static handle_midi_event_func_t getFluidMidiDumpPostrouterFunction() {
    return fluid_midi_dump_postrouter;
}

static handle_midi_event_func_t getFluidSynthHandleMidiEvent() {
    return fluid_synth_handle_midi_event;
}

static handle_midi_event_func_t getMidiRouterHandleMidiEvent() {
    return fluid_midi_router_handle_midi_event;
}

#endif
