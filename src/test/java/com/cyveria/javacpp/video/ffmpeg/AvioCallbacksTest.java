/*
 * Tests the AVIO callbacks from AvFormatCallbackFactory and ReadCallbackFactory by having avformat
 * demux a WAV held in memory and mux one into memory. wav() builds a 16-bit stereo 8000 Hz file
 * around the shared SAMPLES. assertFindsWav opens any custom AVIOContext and checks that avformat
 * detects WAV with that rate and channel count. The seek test calls the reader's callbacks
 * directly to pin down its position rules.
 */
package com.cyveria.javacpp.video.ffmpeg;

import com.cyveria.javacpp.video.ffmpeg.AvFormatCallbackFactory.AvioByteBufferReader;
import com.cyveria.javacpp.video.ffmpeg.AvFormatCallbackFactory.AvioByteBufferWriter;
import com.cyveria.javacpp.video.ffmpeg.ReadCallbackFactory.DataBuffer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.javacpp.avcodec.AVCodecParameters;
import org.bytedeco.javacpp.avcodec.AVPacket;
import org.bytedeco.javacpp.avformat;
import org.bytedeco.javacpp.avformat.AVFormatContext;
import org.bytedeco.javacpp.avformat.AVIOContext;
import org.bytedeco.javacpp.avformat.AVStream;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.bytedeco.javacpp.avcodec.*;
import static org.bytedeco.javacpp.avformat.*;
import static org.bytedeco.javacpp.avutil.*;
import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

// Reads and writes a small WAV in memory with the 4.1 preset's avformat, through the callbacks.
public class AvioCallbacksTest {
    private static final int RATE = 8000;
    private static final int CHANNELS = 2;
    private static final int IO_SIZE = 4096;
    private static final byte[] SAMPLES = new byte[2000];

    private final AvFormatCallbackFactory factory = new AvFormatCallbackFactory();

    @BeforeClass
    public static void loadPreset() {
        // assumeFalse skips every test in the class on that platform rather than failing it.
        assumeFalse("the ffmpeg 4.1 preset has no linux-arm64 natives", Loader.getPlatform().equals("linux-arm64"));
        Loader.load(avformat.class);
        for (int i = 0; i < SAMPLES.length; i++) {
            // Fills the samples with a pattern that wraps as bytes, so the written data can be
            // told apart from zeros; for example i = 40 gives 280, stored as 24.
            SAMPLES[i] = (byte) (i * 7);
        }
    }

    private static byte[] wav() {
        ByteBuffer wav = ByteBuffer.allocate(44 + SAMPLES.length).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields follow the 44-byte WAV layout: the RIFF size is 36 + 2000 = 2036, the byte
        // rate is 8000 * 2 * 2 = 32000, block align is 4, and there are 16 bits per sample.
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + SAMPLES.length)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) CHANNELS).putInt(RATE).putInt(RATE * CHANNELS * 2)
                .putShort((short) (CHANNELS * 2)).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(SAMPLES.length).put(SAMPLES);
        return wav.array();
    }

    private static ByteBuffer ioBuffer() {
        // capacity sets how many of the av_malloc bytes the returned ByteBuffer spans.
        return new BytePointer(av_malloc(IO_SIZE)).capacity(IO_SIZE).asByteBuffer();
    }

    private static void assertFindsWav(AVIOContext avio) {
        AVFormatContext format = avformat_alloc_context();
        // Attaching the custom AVIOContext before avformat_open_input, with a null URL, makes
        // avformat read only through the callbacks.
        format.pb(avio);
        assertEquals(0, avformat_open_input(format, (String) null, null, null));
        assertEquals(0, avformat_find_stream_info(format, (PointerPointer) null));
        assertEquals("wav", format.iformat().name().getString());
        AVCodecParameters parameters = format.streams(0).codecpar();
        assertEquals(RATE, parameters.sample_rate());
        assertEquals(CHANNELS, parameters.channels());
        avformat_close_input(format);
    }

    @Test
    public void readsFromTheBufferReader() {
        byte[] wav = wav();
        AvioByteBufferReader reader = factory.createBufferReader(wav.length);
        reader.write(ByteBuffer.wrap(wav));
        assertEquals(wav.length, reader.getAvailable());
        assertFindsWav(avio_alloc_context(ioBuffer(), IO_SIZE, 0, reader, factory.getPacketReaderCallback(),
                null, factory.getSeekBufferCallback()));
    }

    @Test
    public void readerSeeksAndEnds() {
        byte[] wav = wav();
        AvioByteBufferReader reader = factory.createBufferReader(wav.length);
        reader.write(ByteBuffer.wrap(wav));
        Seek_Pointer_long_int seek = factory.getSeekBufferCallback();
        // With the 2044-byte WAV, AVSEEK_SIZE asks for the total size; whence 0 sets an absolute
        // position, 1 moves from the current one (40 + 4 = 44), and 2 counts from the end (2044 -
        // 4 = 2040).
        assertEquals(wav.length, seek.call(reader, 0, AVSEEK_SIZE));
        assertEquals(40, seek.call(reader, 40, 0));
        assertEquals(44, seek.call(reader, 4, 1));
        assertEquals(wav.length - 4, seek.call(reader, -4, 2));
        assertEquals(wav.length - 4, reader.bufferPosition());
        // Seeking past the end returns -1 and leaves the position at 2040, so 4 bytes remain.
        assertEquals(-1, seek.call(reader, 1, 2));
        assertEquals(4, reader.getAvailable());

        ByteBuffer read = ByteBuffer.allocateDirect(16);
        Read_packet_Pointer_ByteBuffer_int readPacket = factory.getPacketReaderCallback();
        // A 16-byte read gets only the 4 remaining bytes, and the next read reports end of file.
        assertEquals(4, readPacket.call(reader, read, 16));
        assertEquals(AVERROR_EOF, readPacket.call(reader, read, 16));

        // The reader was created with room for exactly the WAV, so one byte more must throw.
        assertThrows(RuntimeException.class, () -> reader.write(ByteBuffer.allocate(wav.length + 1)));
    }

    @Test
    public void readsFromADataBuffer() {
        byte[] wav = wav();
        BytePointer data = new BytePointer(wav);
        DataBuffer buffer = ReadCallbackFactory.createDataBuffer();
        buffer.buffer_ptr(data);
        buffer.buffer_size(wav.length);
        assertFindsWav(avio_alloc_context(new BytePointer(av_malloc(IO_SIZE)), IO_SIZE, 0, buffer,
                ReadCallbackFactory.getReadPacketBytePointerCallback(), null, null));
        // The read callback consumes the DataBuffer by advancing buffer_ptr and shrinking
        // buffer_size, so once the whole file is read the size is 0 and the pointer sits
        // wav.length bytes further on.
        assertEquals(0, buffer.buffer_size());
        assertEquals(data.address() + wav.length, buffer.buffer_ptr().address());
    }

    @Test
    public void writesAMuxedWavThroughTheBufferWriter() {
        ByteArrayOutputStream collected = new ByteArrayOutputStream();
        // The writer hands each filled buffer to this consumer, which drains its remaining bytes
        // into collected.
        AvioByteBufferWriter writer = factory.createBufferWriter(IO_SIZE, buffer -> {
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            collected.write(bytes, 0, bytes.length);
        });
        AVFormatContext format = new AVFormatContext(null);
        assertEquals(0, avformat_alloc_output_context2(format, null, "wav", null));
        AVStream stream = avformat_new_stream(format, null);
        AVCodecParameters parameters = stream.codecpar();
        parameters.codec_type(AVMEDIA_TYPE_AUDIO);
        parameters.codec_id(AV_CODEC_ID_PCM_S16LE);
        parameters.format(AV_SAMPLE_FMT_S16);
        parameters.sample_rate(RATE);
        parameters.channels(CHANNELS);
        parameters.channel_layout(AV_CH_LAYOUT_STEREO);
        stream.time_base(av_make_q(1, RATE));
        // write_flag 1 with only a write callback gives the muxer an output-only context.
        format.pb(avio_alloc_context(ioBuffer(), IO_SIZE, 1, writer, null, factory.getPacketWriterCallback(), null));
        assertEquals(0, avformat_write_header(format, (PointerPointer) null));
        AVPacket packet = av_packet_alloc();
        packet.data(new BytePointer(SAMPLES));
        packet.size(SAMPLES.length);
        assertEquals(0, av_write_frame(format, packet));
        assertEquals(0, av_write_trailer(format));

        byte[] written = collected.toByteArray();
        assertEquals("RIFF", new String(written, 0, 4, StandardCharsets.US_ASCII));
        // The last 2000 bytes of the output must be exactly the samples, with nothing written
        // after the data.
        byte[] tail = Arrays.copyOfRange(written, written.length - SAMPLES.length, written.length);
        assertArrayEquals(SAMPLES, tail);
    }
}
