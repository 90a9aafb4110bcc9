/*
 * Exercises the PortAudio binding: listing host APIs and devices, checking stream formats, and
 * driving an output stream through a PrimaryMedia callback. Each test runs between Pa_Initialize
 * and Pa_Terminate, and both must return 0, so a test that leaves PortAudio in a bad state fails
 * in teardown. outputParameters builds the float32 settings for the default device that the format
 * and stream tests share.
 */
package com.cyveria.javacpp.media.primary;

import com.cyveria.javacpp.media.primary.PortAudioNative.PaDeviceInfo;
import com.cyveria.javacpp.media.primary.PortAudioNative.PaStreamCallbackTimeInfo;
import com.cyveria.javacpp.media.primary.PortAudioNative.PaStreamParameters;
import com.cyveria.javacpp.media.primary.PrimaryMediaNative.PrimaryMedia;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.FloatPointer;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.PointerPointer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

// Runs on the stand-in output device of stubs/asound.conf, which the build sets for the tests.
public class PortAudioNativeTest {
    private static final long paFloat32 = 0x1;
    private static final int FRAMES = 256;

    private final PortAudioNative portAudio = new PortAudioNative();

    @Before
    public void initialize() {
        assertEquals(0, portAudio.Pa_Initialize());
    }

    @After
    public void terminate() {
        assertEquals(0, portAudio.Pa_Terminate());
    }

    private PaStreamParameters outputParameters(int channelCount) {
        PaStreamParameters parameters = new PaStreamParameters();
        parameters.device(portAudio.Pa_GetDefaultOutputDevice());
        parameters.channelCount(channelCount);
        parameters.sampleFormat(paFloat32);
        // Uses the low output latency that the chosen device itself reports.
        parameters.suggestedLatency(portAudio.Pa_GetDeviceInfo(parameters.device()).defaultLowOutputLatency());
        parameters.hostApiSpecificStreamInfo(null);
        return parameters;
    }

    @Test
    public void listsHostApisAndDevices() {
        assertTrue(portAudio.Pa_GetHostApiCount() > 0);
        assertNotNull(portAudio.Pa_GetHostApiInfo(0).name());
        int device = portAudio.Pa_GetDefaultOutputDevice();
        assertTrue(device >= 0 && device < portAudio.Pa_GetDeviceCount());
        PaDeviceInfo info = portAudio.Pa_GetDeviceInfo(device);
        assertEquals("default", info.name());
        assertTrue(info.maxOutputChannels() > 0);
        // A device index equal to the count is one past the last device, and the binding returns
        // null for it.
        assertNull(portAudio.Pa_GetDeviceInfo(portAudio.Pa_GetDeviceCount()));
    }

    @Test
    public void checksFormats() {
        assertEquals(0, portAudio.Pa_IsFormatSupported(null, outputParameters(2), 44100));
        // One channel more than the device's maximum must be rejected with a negative error code.
        int tooMany = portAudio.Pa_GetDeviceInfo(portAudio.Pa_GetDefaultOutputDevice()).maxOutputChannels() + 1;
        assertTrue(portAudio.Pa_IsFormatSupported(null, outputParameters(tooMany), 44100) < 0);
    }

    @Test
    public void primaryMediaProcessesTheStreamUntilStopped() throws Exception {
        // The callback runs on PortAudio's audio thread while the test thread reads the list, so
        // the list has to be thread-safe.
        List<Long> frameCounts = new CopyOnWriteArrayList<>();
        PrimaryMedia media = new PrimaryMedia() {
            @Override
            public void processAudio(BytePointer input, BytePointer output, long frameCount,
                                     PaStreamCallbackTimeInfo timeInfo, long statusFlags) {
                FloatPointer samples = new FloatPointer(output);
                for (long i = 0; i < frameCount * 2; i++) {
                    samples.put(i, 0.5f);
                }
                // Records the frame count only if the last stereo sample, at index frameCount * 2
                // - 1, reads back the value just written; otherwise it records -1.
                frameCounts.add(samples.get(frameCount * 2 - 1) == 0.5f ? frameCount : -1);
            }
        };
        media.initialize();
        PointerPointer<Pointer> stream = new PointerPointer<>(1);
        assertEquals(0, portAudio.Pa_OpenStream(stream, null, outputParameters(2), 44100, FRAMES, 0,
                media.getCallback(), media));
        media.start();
        assertEquals(0, portAudio.Pa_StartStream(stream.get()));
        // Polls up to 200 times at 10 ms, about two seconds, until at least three callbacks have
        // arrived.
        for (int i = 0; i < 200 && frameCounts.size() < 3; i++) {
            Thread.sleep(10);
        }
        assertTrue(frameCounts.size() >= 3);
        // The first callback receives exactly the 256 frames per buffer that were requested when
        // the stream was opened.
        assertEquals((long) FRAMES, (long) frameCounts.get(0));
        assertEquals(44100, portAudio.Pa_GetStreamInfo(stream.get()).sampleRate(), 0);
        assertNotNull(portAudio.Pa_GetLastHostErrorInfo());

        media.stop();
        // After media.stop the test waits out any in-flight callback, then checks that no further
        // calls arrive over the next 100 ms, even though the PortAudio stream keeps running until
        // Pa_StopStream.
        Thread.sleep(100);
        int calls = frameCounts.size();
        Thread.sleep(100);
        assertEquals(calls, frameCounts.size());
        assertEquals(0, portAudio.Pa_StopStream(stream.get()));
        assertEquals(0, portAudio.Pa_CloseStream(stream.get()));
    }
}
