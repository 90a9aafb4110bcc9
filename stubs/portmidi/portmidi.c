/*
 * Stand-in MIDI device at PortMidi's API, for machines with no ALSA sequencer. Built into a
 * libportmidi.so.0 and loaded in place of Debian's for the tests; PortTime stays Debian's.
 * It has one output and one input device. Each event written to the output is appended, as
 * "message timestamp" in decimal, to the file named by PORTMIDI_STUB_OUTPUT, if set.
 */
#include <stdio.h>
#include <stdlib.h>
#include <portmidi.h>

#define OUTPUT_ID 0
#define INPUT_ID 1

static PmDeviceInfo devices[] = {
    { 1, "stub", "Stub MIDI Output", 0, 1, 0 },
    { 1, "stub", "Stub MIDI Input", 1, 0, 0 }
};

PmError Pm_Initialize(void) {
    return pmNoError;
}

PmError Pm_Terminate(void) {
    return pmNoError;
}

int Pm_CountDevices(void) {
    return 2;
}

PmDeviceID Pm_GetDefaultInputDeviceID(void) {
    return INPUT_ID;
}

PmDeviceID Pm_GetDefaultOutputDeviceID(void) {
    return OUTPUT_ID;
}

const PmDeviceInfo* Pm_GetDeviceInfo(PmDeviceID id) {
    return id == OUTPUT_ID || id == INPUT_ID ? &devices[id] : NULL;
}

/* A stream is the address of its device's info. */
static PmError open_device(PortMidiStream** stream, PmDeviceID id, int input) {
    if (id != (input ? INPUT_ID : OUTPUT_ID) || devices[id].opened) {
        return pmInvalidDeviceId;
    }
    devices[id].opened = 1;
    *stream = &devices[id];
    return pmNoError;
}

PmError Pm_OpenInput(PortMidiStream** stream, PmDeviceID inputDevice, void* inputDriverInfo,
        int32_t bufferSize, PmTimeProcPtr time_proc, void* time_info) {
    return open_device(stream, inputDevice, 1);
}

PmError Pm_OpenOutput(PortMidiStream** stream, PmDeviceID outputDevice, void* outputDriverInfo,
        int32_t bufferSize, PmTimeProcPtr time_proc, void* time_info, int32_t latency) {
    return open_device(stream, outputDevice, 0);
}

PmError Pm_Write(PortMidiStream* stream, PmEvent* buffer, int32_t length) {
    if (stream != &devices[OUTPUT_ID] || !devices[OUTPUT_ID].opened) {
        return pmBadPtr;
    }
    const char* path = getenv("PORTMIDI_STUB_OUTPUT");
    FILE* file = path != NULL ? fopen(path, "a") : NULL;
    if (file != NULL) {
        for (int32_t i = 0; i < length; i++) {
            fprintf(file, "%d %d\n", buffer[i].message, buffer[i].timestamp);
        }
        fclose(file);
    }
    return pmNoError;
}

PmError Pm_Close(PortMidiStream* stream) {
    PmDeviceInfo* device = (PmDeviceInfo*)stream;
    if (device != &devices[OUTPUT_ID] && device != &devices[INPUT_ID]) {
        return pmBadPtr;
    }
    device->opened = 0;
    return pmNoError;
}
