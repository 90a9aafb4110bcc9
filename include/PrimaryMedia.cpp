#include "PrimaryMedia.h"

namespace com { namespace cyveria { namespace javacpp { namespace media { namespace primary {

PrimaryMedia::PrimaryMedia() : vm(NULL), started(false) {
}

PrimaryMedia::~PrimaryMedia() {
}

void PrimaryMedia::initialize(JNIEnv* env, jobject obj) {
    env->GetJavaVM(&vm);
}

void PrimaryMedia::start() {
    started = true;
}

void PrimaryMedia::stop() {
    started = false;
}

void PrimaryMedia::processAudio(const uint8_t* input, uint8_t* output, unsigned long frameCount,
        const PaStreamCallbackTimeInfo* timeInfo, unsigned long statusFlags) {
}

PaStreamCallback* PrimaryMedia::getCallback() {
    return &PrimaryMedia::streamCallback;
}

int PrimaryMedia::streamCallback(const void* input, void* output, unsigned long frameCount,
        const PaStreamCallbackTimeInfo* timeInfo, PaStreamCallbackFlags statusFlags, void* userData) {
    PrimaryMedia* media = (PrimaryMedia*)userData;
    if (!media->started) {
        return paComplete;
    }
    if (media->vm != NULL) {
        // The thread stays attached, so the call into Java below does not attach it again.
        void* env;
        if (media->vm->GetEnv(&env, JNI_VERSION_1_6) == JNI_EDETACHED) {
            media->vm->AttachCurrentThreadAsDaemon(&env, NULL);
        }
    }
    media->processAudio((const uint8_t*)input, (uint8_t*)output, frameCount, timeInfo, statusFlags);
    return paContinue;
}

} } } } }
