package com.zirrif.core.dto.project;

/**
 * Stand-in for the project DTO of an outside application that can't be had here. MidiEvent only
 * holds and returns it, so it has no members.
 */
public class MidiNoteDto {
}
