/*
 * Immutable pairing of a MIDI note with whether it starts or ends. Both values are stored exactly
 * as given, including null.
 */
package com.cyveria.javacpp.media.midi;

import com.zirrif.core.dto.project.MidiNoteDto;

public class MidiEvent {
    private final MidiNoteDto midiNote;
    private final MidiEventType type;

    public MidiEvent(MidiNoteDto midiNote, MidiEventType type) {
        this.midiNote = midiNote;
        this.type = type;
    }

    public MidiNoteDto getMidiNote() {
        return midiNote;
    }

    public MidiEventType getType() {
        return type;
    }
}
