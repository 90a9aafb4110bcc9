/*
 * Tests the FluidSynth binding by rendering a piano SoundFont three ways: directly, through
 * FluidSynth's own file audio driver, and through its OSS MIDI driver reading a named pipe. Each
 * test gets fresh settings in createSynth. Settings that choose a driver must be set before
 * loadPiano creates the synth and before the driver is built from those settings. loadPiano
 * selects bank 0, preset 0 on channel 0 at gain 1.0, and renderPeak measures the result.
 */
package com.cyveria.javacpp.media.synth;

import com.cyveria.javacpp.media.synth.FluidSynthNative.fluid_audio_driver_t;
import com.cyveria.javacpp.media.synth.FluidSynthNative.fluid_midi_driver_t;
import com.cyveria.javacpp.media.synth.FluidSynthNative.fluid_midi_router_t;
import com.cyveria.javacpp.media.synth.FluidSynthNative.fluid_settings_t;
import com.cyveria.javacpp.media.synth.FluidSynthNative.fluid_synth_t;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.bytedeco.javacpp.FloatPointer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class FluidSynthNativeTest {
    private static final String SOUNDFONT = "/usr/share/sounds/sf2/TimGM6mb.sf2";
    private static final int FLUID_OK = 0;
    private static final int FLUID_FAILED = -1;
    private static final int FRAMES = 1024;

    private final FluidSynthNative fluidSynth = new FluidSynthNative();
    private fluid_settings_t settings;
    private fluid_synth_t synth;

    @Before
    public void createSynth() {
        settings = fluidSynth.new_fluid_settings();
    }

    @After
    public void deleteSynth() {
        fluidSynth.delete_fluid_synth(synth);
        fluidSynth.delete_fluid_settings(settings);
    }

    private void loadPiano() {
        synth = fluidSynth.new_fluid_synth(settings);
        int soundFont = fluidSynth.fluid_synth_sfload(synth, SOUNDFONT, 1);
        assertNotEquals(FLUID_FAILED, soundFont);
        assertEquals(FLUID_OK, fluidSynth.fluid_synth_program_select(synth, 0, soundFont, 0, 0));
        fluidSynth.fluid_synth_set_gain(synth, 1.0f);
    }

    // Renders one buffer of interleaved stereo and returns its peak level.
    private float renderPeak() {
        FloatPointer buffer = new FloatPointer(FRAMES * 2);
        // Left goes to offset 0 and right to offset 1, each with stride 2, interleaving both
        // channels into one buffer of 2048 floats.
        assertEquals(FLUID_OK, fluidSynth.fluid_synth_write_float(synth, FRAMES, buffer, 0, 2, buffer, 1, 2));
        float peak = 0;
        for (int i = 0; i < FRAMES * 2; i++) {
            peak = Math.max(peak, Math.abs(buffer.get(i)));
        }
        return peak;
    }

    @Test
    public void rendersANoteUntilAllSoundsAreOff() {
        loadPiano();
        // Loading a file that does not exist returns FLUID_FAILED, and the piano loaded earlier
        // still sounds in the note below.
        assertEquals(FLUID_FAILED, fluidSynth.fluid_synth_sfload(synth, "missing.sf2", 1));
        assertEquals(FLUID_OK, fluidSynth.fluid_synth_noteon(synth, 0, 60, 100));
        assertTrue(renderPeak() > 0.01f);
        assertEquals(FLUID_OK, fluidSynth.fluid_synth_noteoff(synth, 0, 60));
        assertEquals(FLUID_OK, fluidSynth.fluid_synth_all_notes_off(synth, 0));
        assertEquals(FLUID_OK, fluidSynth.fluid_synth_all_sounds_off(synth, 0));
        float peak = 1;
        // Renders 100 buffers, 102400 frames in all, and only the last buffer's peak must be
        // silent.
        for (int i = 0; i < 100; i++) {
            peak = renderPeak();
        }
        assertEquals(0, peak, 0.0001f);
    }

    @Test
    public void playsLiveThroughTheFileDriver() throws Exception {
        File output = new File("target/fluidsynth-live.raw");
        output.delete();
        assertEquals(FLUID_OK, fluidSynth.fluid_settings_setstr(settings, "audio.driver", "file"));
        assertEquals(FLUID_OK, fluidSynth.fluid_settings_setstr(settings, "audio.file.name", output.getPath()));
        assertEquals(FLUID_OK, fluidSynth.fluid_settings_setstr(settings, "audio.file.type", "raw"));
        loadPiano();
        // The file driver renders the synth into target/fluidsynth-live.raw while it exists, so
        // the 300 ms sleep is what produces the data.
        fluid_audio_driver_t driver = fluidSynth.new_fluid_audio_driver(settings, synth);
        assertNotNull(driver);
        fluidSynth.fluid_synth_noteon(synth, 0, 60, 100);
        Thread.sleep(300);
        fluidSynth.delete_fluid_audio_driver(driver);

        // The raw file type has no header, so any non-zero byte means sound was written.
        byte[] samples = Files.readAllBytes(output.toPath());
        int nonZero = 0;
        for (byte sample : samples) {
            nonZero += sample != 0 ? 1 : 0;
        }
        assertTrue(nonZero > 0);
    }

    @Test
    public void routesMidiFromTheDriverToTheSynth() throws Exception {
        File pipe = new File("target/fluidsynth-midi.pipe");
        pipe.delete();
        // mkfifo creates the named pipe that the OSS MIDI driver reads as its device; exit status
        // 0 means the pipe exists.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        // Opened for reading and writing, so the driver's open does not wait for a writer.
        try (RandomAccessFile midiIn = new RandomAccessFile(pipe, "rw")) {
            assertEquals(FLUID_OK, fluidSynth.fluid_settings_setstr(settings, "midi.driver", "oss"));
            assertEquals(FLUID_OK, fluidSynth.fluid_settings_setstr(settings, "midi.oss.device", pipe.getPath()));
            loadPiano();
            // The router hands events to the synth through the handle-event callback, and the
            // driver passes what it reads to the router through the dump prerouter.
            fluid_midi_router_t router = fluidSynth.new_fluid_midi_router(settings,
                    fluidSynth.getFluidSynthHandleMidiEvent(), synth);
            fluid_midi_driver_t driver = fluidSynth.new_fluid_midi_driver(settings,
                    fluidSynth.getFluidMidiDumpPrerouterFunction(), router);
            assertNotNull(driver);
            // Before anything is written to the pipe, the synth must render silence.
            assertEquals(0, renderPeak(), 0.0001f);

            midiIn.write(new byte[] {(byte) 0x90, 60, 100});
            float peak = 0;
            // Renders a buffer every 10 ms, up to 200 times, until the bytes written to the pipe
            // produce audible output.
            for (int i = 0; i < 200 && peak < 0.01f; i++) {
                Thread.sleep(10);
                peak = renderPeak();
            }
            // Driver and router are deleted before the assertion, so they are released even when
            // it fails; the driver goes first because it feeds the router.
            fluidSynth.delete_fluid_midi_driver(driver);
            fluidSynth.delete_fluid_midi_router(router);
            assertTrue(peak > 0.01f);
        }
    }
}
