/*
 * Loads a SoundFont into a FluidSynth synth and opens an output-only PortAudio stream on the
 * default device. A PrimaryMedia callback renders the synth straight into each stereo float buffer
 * and keeps the loudest sample it sees. The main thread starts a note and keeps the stream running
 * for one second. It then tears everything down in the reverse order it was built, so the callback
 * can no longer touch the synth when the synth is deleted, and prints the peak last.
 */
import com.cyveria.javacpp.media.primary.PortAudioNative;
import com.cyveria.javacpp.media.primary.PortAudioNative.PaDeviceInfo;
import com.cyveria.javacpp.media.primary.PortAudioNative.PaStreamCallbackTimeInfo;
import com.cyveria.javacpp.media.primary.PortAudioNative.PaStreamParameters;
import com.cyveria.javacpp.media.primary.PrimaryMediaNative.PrimaryMedia;
import com.cyveria.javacpp.media.synth.FluidSynthNative;
import com.cyveria.javacpp.media.synth.FluidSynthNative.fluid_settings_t;
import com.cyveria.javacpp.media.synth.FluidSynthNative.fluid_synth_t;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.FloatPointer;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.PointerPointer;

// Plays middle C from FluidSynth on the default output device for a moment, rendered in Java.
// Takes a SoundFont's path, Debian's TimGM6mb by default.
public class PlayNote {
    public static void main(String[] args) throws InterruptedException {
        // With no argument, the fixed SoundFont path is used.
        String soundFont = args.length > 0 ? args[0] : "/usr/share/sounds/sf2/TimGM6mb.sf2";
        FluidSynthNative fluidSynth = new FluidSynthNative();
        fluid_settings_t settings = fluidSynth.new_fluid_settings();
        fluid_synth_t synth = fluidSynth.new_fluid_synth(settings);
        int soundFontId = fluidSynth.fluid_synth_sfload(synth, soundFont, 1);
        // fluid_synth_sfload returns -1 when the file cannot be loaded, and the program then exits
        // before any audio is set up.
        if (soundFontId == -1) {
            System.err.println("Could not load " + soundFont);
            System.exit(1);
        }
        // Selects bank 0, preset 0 of the loaded SoundFont for channel 0, the channel the note is
        // played on.
        fluidSynth.fluid_synth_program_select(synth, 0, soundFontId, 0, 0);

        PortAudioNative portAudio = new PortAudioNative();
        portAudio.Pa_Initialize();
        int device = portAudio.Pa_GetDefaultOutputDevice();
        PaDeviceInfo info = portAudio.Pa_GetDeviceInfo(device);
        String deviceName = info.name(); // PortAudio frees the info on Pa_Terminate
        PaStreamParameters output = new PaStreamParameters();
        output.device(device);
        output.channelCount(2);
        output.sampleFormat(0x1); // paFloat32
        output.suggestedLatency(info.defaultHighOutputLatency());
        output.hostApiSpecificStreamInfo(null);

        // A one-element array lets the callback, which runs on PortAudio's thread, update a value
        // that the main thread reads only after the stream has closed.
        float[] peak = {0};
        PrimaryMedia media = new PrimaryMedia() {
            @Override
            public void processAudio(BytePointer input, BytePointer out, long frameCount,
                                     PaStreamCallbackTimeInfo timeInfo, long statusFlags) {
                FloatPointer samples = new FloatPointer(out);
                // Left samples go to offset 0 and right samples to offset 1, each with stride 2,
                // so one buffer receives interleaved stereo; for example 256 frames fill 512
                // floats, which is the range the loop below scans.
                fluidSynth.fluid_synth_write_float(synth, (int) frameCount, samples, 0, 2, samples, 1, 2);
                for (long i = 0; i < frameCount * 2; i++) {
                    peak[0] = Math.max(peak[0], Math.abs(samples.get(i)));
                }
            }
        };
        media.initialize();
        PointerPointer<Pointer> stream = new PointerPointer<>(1);
        // A null input parameter makes the stream output-only, and media is passed with its
        // callback as the user data the callback is invoked with.
        int error = portAudio.Pa_OpenStream(stream, null, output, 44100, 256, 0, media.getCallback(), media);
        if (error != 0) {
            System.err.println("Could not open " + deviceName + ": PaError " + error);
            System.exit(1);
        }
        // The note is started before the stream, so the first rendered buffer already contains it.
        fluidSynth.fluid_synth_noteon(synth, 0, 60, 100);
        media.start();
        portAudio.Pa_StartStream(stream.get());
        Thread.sleep(1000);
        media.stop();
        portAudio.Pa_StopStream(stream.get());
        portAudio.Pa_CloseStream(stream.get());
        portAudio.Pa_Terminate();
        fluidSynth.delete_fluid_synth(synth);
        fluidSynth.delete_fluid_settings(settings);
        System.out.println("Played middle C on " + deviceName + ", peak level " + peak[0]);
    }
}
