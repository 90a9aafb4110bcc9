/*
 * Checks the PortMidi binding end to end: device enumeration, the PortTime timer, opening the
 * default input and output, and writing two events. The stub output device records each event's
 * message and timestamp, one line per event. Both stream handles are closed before Pt_Stop and
 * Pm_Terminate.
 */
package com.cyveria.javacpp.media.primary;

import com.cyveria.javacpp.media.primary.PortMidiNative.PmDeviceInfo;
import com.cyveria.javacpp.media.primary.PortMidiNative.PmEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.PointerPointer;
import org.junit.Test;

import static org.junit.Assert.*;

// Runs on the stand-in MIDI device of stubs/portmidi, which records what is written to its output.
public class PortMidiNativeTest {

    @Test
    public void writesEventsToTheDefaultOutput() throws Exception {
        Path recorded = Paths.get(System.getenv("PORTMIDI_STUB_OUTPUT"));
        // The recorded file is removed first, so only lines from this run are compared.
        Files.deleteIfExists(recorded);
        PortMidiNative portMidi = new PortMidiNative();
        assertEquals(0, portMidi.Pm_Initialize());
        assertTrue(portMidi.Pm_CountDevices() > 0);
        int output = portMidi.Pm_GetDefaultOutputDeviceID();
        PmDeviceInfo info = portMidi.Pm_GetDeviceInfo(output);
        assertNotNull(info.name());
        assertNotEquals(0, info.output());
        // An index equal to the device count is past the last device and yields null.
        assertNull(portMidi.Pm_GetDeviceInfo(portMidi.Pm_CountDevices()));
        assertEquals(0, portMidi.Pt_Start(1, null, null));

        PointerPointer<Pointer> inputStream = new PointerPointer<>(1);
        assertEquals(0, portMidi.Pm_OpenInput(inputStream, portMidi.Pm_GetDefaultInputDeviceID(), null, 64, null, null));
        PointerPointer<Pointer> outputStream = new PointerPointer<>(1);
        assertEquals(0, portMidi.Pm_OpenOutput(outputStream, output, null, 64, null, null, 0));
        PmEvent events = new PmEvent(2);
        events.message(0x403C90);
        events.timestamp(5);
        // position selects which element of the two-event native array the setters write, and
        // resetting it to 0 makes Pm_Write start from the first event.
        events.position(1);
        events.message(0x3C80);
        events.timestamp(6);
        events.position(0);
        assertEquals(0, portMidi.Pm_Write(outputStream.get(), events, 2));

        // Each line is the message as a decimal int, a space, then its timestamp.
        assertEquals(Arrays.asList(0x403C90 + " 5", 0x3C80 + " 6"), Files.readAllLines(recorded));
        assertEquals(0, portMidi.Pm_Close(outputStream.get()));
        assertEquals(0, portMidi.Pm_Close(inputStream.get()));
        assertEquals(0, portMidi.Pt_Stop());
        assertEquals(0, portMidi.Pm_Terminate());
    }
}
