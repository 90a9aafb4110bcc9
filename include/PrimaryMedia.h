#ifndef PRIMARY_MEDIA_H
#define PRIMARY_MEDIA_H

#include <jni.h>
#include <stdint.h>
#include "portaudio.h"

namespace com { namespace cyveria { namespace javacpp { namespace media { namespace primary {

// Hands each buffer of a PortAudio stream to processAudio, which a Java subclass overrides.
class PrimaryMedia {
public:
    PrimaryMedia();
    virtual ~PrimaryMedia();

    // Keeps the JavaVM, so that PortAudio's audio thread is attached to it once.
    void initialize(JNIEnv* env, jobject obj);
    void start();
    void stop();

    // Does nothing here; a Java subclass overrides it.
    virtual void processAudio(const uint8_t* input, uint8_t* output, unsigned long frameCount,
            const PaStreamCallbackTimeInfo* timeInfo, unsigned long statusFlags);

    // Pass it to Pa_OpenStream with this object as userData.
    PaStreamCallback* getCallback();

private:
    static int streamCallback(const void* input, void* output, unsigned long frameCount,
            const PaStreamCallbackTimeInfo* timeInfo, PaStreamCallbackFlags statusFlags, void* userData);

    JavaVM* vm;
    volatile bool started;
};

} } } } }

#endif
