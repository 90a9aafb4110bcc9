/*
 * Exposes a native read_packet callback and a mapping of the native struct buffer_data, which
 * describes the memory that callback reads from.
 */
package com.cyveria.javacpp.video.ffmpeg;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.annotation.Cast;
import org.bytedeco.javacpp.annotation.Name;
import org.bytedeco.javacpp.annotation.Platform;
import org.bytedeco.javacpp.annotation.Properties;
import org.bytedeco.javacpp.avformat;

@Properties({
        @Platform(include = "ReadCallbackFactory.h"),
        @Platform(value = "windows", includepath = "C:/opt/ffmpeg/dev/ffmpeg-4.1.4-win64-dev/include",
                linkpath = "C:/opt/ffmpeg/dev/ffmpeg-4.1.4-win64-dev/lib"),
        @Platform(value = "macos", includepath = "/usr/local/include",
                linkpath = "/usr/local/lib"),
})
public class ReadCallbackFactory {
    static { Loader.load(); }

    public static native avformat.Read_packet_Pointer_BytePointer_int getReadPacketBytePointerCallback();
    public static DataBuffer createDataBuffer() {
        return new DataBuffer();
    }

    // Maps the C struct buffer_data; the allocate call in the constructor creates a native
    // instance owned by this Pointer.
    @Name("buffer_data")
    public static class DataBuffer extends Pointer {
        static { Loader.load(); }
        public DataBuffer() {
            allocate();
        }

        private native void allocate();

        /**
         * Each field has a getter and a setter; buffer_size is declared as size_t natively but is
         * exchanged with Java as an int.
         */
        public native @Cast("uint8_t*") BytePointer buffer_ptr();
        public native void buffer_ptr(BytePointer p);

        public native @Cast("size_t") int buffer_size();
        public native void buffer_size(int size);
    }
}
