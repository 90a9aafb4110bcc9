/*
 * Distinguishes a note starting from a note ending.
 */
package com.cyveria.javacpp.media.midi;

public enum MidiEventType {
    NOTE_ON, NOTE_OFF
}
