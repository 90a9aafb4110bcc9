/*
 * Enumerates video and audio input devices on Windows through a JavaCPP binding to native code
 * built from MediaDevices.cpp and linked against COM libraries. Each MediaDevices object allocates
 * its native counterpart when constructed. Each list call fetches a native string vector by value
 * and converts it into a Java list of names.
 */
package com.cyveria.javacpp.media;

import com.cyveria.javacpp.common.CommonNative;

import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.annotation.ByVal;
import org.bytedeco.javacpp.annotation.Platform;

@Platform(
        value = "windows",
        include = {
                "MediaDevices.h", "MediaDevices.cpp"
        },
        link = {"ole32", "oleaut32", "amstrmid", "strmiids", "uuid"}
)
public class MediaDevicesNative {

    public static class MediaDevices extends Pointer {
        static { Loader.load(); }

        public MediaDevices() { allocate(); }

        public List<String> listVideoDevices() {
            return convertToNamesList(getVideoInputDevices());
        }

        public List<String> listAudioDevices() {
            return convertToNamesList(getAudioInputDevices());
        }

        /**
         * Copies every native entry into a new list in vector order, trimming surrounding
         * whitespace from each name. An empty vector yields an empty list, not null.
         */
        private List<String> convertToNamesList(CommonNative.StringVector deviceVector) {
            List<String> deviceNames = new ArrayList<>();

            for (BytePointer deviceName : deviceVector.get()) {
                deviceNames.add(deviceName.getString().trim());
            }

            return deviceNames;
        }

        private native void allocate();

        @ByVal
        private native CommonNative.StringVector getVideoInputDevices();

        @ByVal
        private native CommonNative.StringVector getAudioInputDevices();

    }

    static {
        Loader.load();
    }
}
