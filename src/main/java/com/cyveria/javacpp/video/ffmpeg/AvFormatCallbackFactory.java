/*
 * Gives access to native AVIO callbacks for packet writing, packet reading and seeking, and to the
 * buffer objects those callbacks work on. The writer shares a direct ByteBuffer with native code,
 * and native code signals through the virtual bufferReady that bytes are waiting. The reader owns
 * a native buffer of a fixed size that Java fills with write before the read callback drains it.
 */
package com.cyveria.javacpp.video.ffmpeg;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.annotation.Cast;
import org.bytedeco.javacpp.annotation.Platform;
import org.bytedeco.javacpp.annotation.Properties;
import org.bytedeco.javacpp.annotation.Virtual;
import org.bytedeco.javacpp.avformat;

/**
 * Both libraries are linked on every platform; only the include and lib paths differ per OS.
 */
@Properties({
        @Platform(include = "AvFormatCallbackFactory.h",
                link = {"avutil", "avformat"}),
        @Platform(value = "windows", includepath = "C:/opt/ffmpeg/dev/ffmpeg-4.1.4-win64-dev/include",
                linkpath = "C:/opt/ffmpeg/dev/ffmpeg-4.1.4-win64-dev/lib"),
        @Platform(value = "macos", includepath = "/usr/local/include",
                linkpath = "/usr/local/lib"),
})
public class AvFormatCallbackFactory {
    static { Loader.load(); }

    public avformat.Write_packet_Pointer_ByteBuffer_int getPacketWriterCallback() {
        return getByteBufferWriter();
    }

    public avformat.Read_packet_Pointer_ByteBuffer_int getPacketReaderCallback() {
        return getByteBufferReader();
    }

    public avformat.Seek_Pointer_long_int getSeekBufferCallback() {
        return getSeekCallback();
    }

    // These return native function pointers declared in the helper header; the public getters only
    // forward to them.
    private static native avformat.Write_packet_Pointer_ByteBuffer_int getByteBufferWriter();
    private static native avformat.Read_packet_Pointer_ByteBuffer_int getByteBufferReader();
    private static native avformat.Seek_Pointer_long_int getSeekCallback();

    public AvioByteBufferWriter createBufferWriter(int capacity) {
        return new AvioByteBufferWriter(capacity);
    }

    public AvioByteBufferWriter createBufferWriter(int capacity, Consumer<ByteBuffer> bufferConsumer) {
        // The anonymous subclass overrides the virtual bufferReady, so each native notification
        // hands the consumer a read-only view of the bytes written so far.
        return new AvioByteBufferWriter(capacity) {
            @Override
            protected void bufferReady() {
                bufferConsumer.accept(getByteBuffer());
            }
        };
    }

    public AvioByteBufferReader createBufferReader(int bufferSize) {
        return new AvioByteBufferReader(bufferSize);
    }

    public static class AvioByteBufferWriter extends Pointer {
        /**
         * Holds the direct buffer whose memory native code writes into. Keeping the reference
         * keeps that memory alive for as long as this object lives.
         */
        private final ByteBuffer byteBuffer;
        static { Loader.load(); }

        public AvioByteBufferWriter(int capacity) {
            // The buffer must be direct so native code gets a stable address it can write to.
            byteBuffer = ByteBuffer.allocateDirect(capacity);
            allocate(byteBuffer, capacity);
        }

        private native void allocate(@Cast("uint8_t*") ByteBuffer buffer, int capacity);
        private native int writeBuffer(@Cast("uint8_t*") ByteBuffer buffer, int size);
        private native int getAvailable();

        @Virtual
        protected native void bufferReady();

        public ByteBuffer getByteBuffer() {
            // The view shares the buffer's content but cannot change it. Its limit is the native
            // count of bytes available: with capacity 4096 and 1000 bytes written, the caller sees
            // positions 0 to 999.
            ByteBuffer accessibleContent = byteBuffer.asReadOnlyBuffer();
            accessibleContent.limit(getAvailable());
            return accessibleContent;
        }
    }

    public static class AvioByteBufferReader extends Pointer {
        private final int bufferSize;
        static { Loader.load(); }

        public AvioByteBufferReader(int size) {
            allocate(size);
            this.bufferSize = size;
        }

        public void write(ByteBuffer sourceData) {
            // Both the check and the copy size use limit(). With a reader of size 1024, a source
            // with limit 2048 throws before anything is copied.
            if (sourceData.limit() > this.bufferSize) {
                String message = String.format("Write data size=%d is greater than reader buffer size=%d.",
                        sourceData.limit(), this.bufferSize);
                throw new RuntimeException(message);
            }
            writeBytes(sourceData, sourceData.limit());
        }

        public int getAvailable() {
            return available();
        }

        private native void allocate(int size);
        private native void writeBytes(@Cast("uint8_t*") ByteBuffer buffer, int size);
        private native int available();

        /**
         * Package-level access to the native buffer position, which the read and seek callbacks
         * advance.
         */
        native int bufferPosition();
        native int bufferPosition(int offset);
    }

}
