#ifndef AV_FORMAT_CALLBACK_FACTORY_H
#define AV_FORMAT_CALLBACK_FACTORY_H

#include <stdint.h>
#include <stdio.h>
#include <string.h>
extern "C" {
#include <libavformat/avio.h>
#include <libavutil/error.h>
}

// Copies each packet that avformat writes into a buffer that Java owns, then tells Java.
class AvioByteBufferWriter {
public:
    AvioByteBufferWriter(uint8_t* buffer, int capacity) : buffer(buffer), capacity(capacity), available(0) {
    }
    virtual ~AvioByteBufferWriter() {
    }

    // Returns the bytes taken: at most the capacity.
    int writeBuffer(uint8_t* buf, int size) {
        available = size < capacity ? size : capacity;
        memcpy(buffer, buf, available);
        bufferReady();
        return available;
    }

    int getAvailable() {
        return available;
    }

protected:
    virtual void bufferReady() {
    }

private:
    uint8_t* buffer;
    int capacity;
    int available;
};

// Holds data that avformat reads from and seeks in.
class AvioByteBufferReader {
public:
    AvioByteBufferReader(int size) : buffer(new uint8_t[size]), size(0), position(0) {
    }
    virtual ~AvioByteBufferReader() {
        delete[] buffer;
    }

    // Replaces the data; reading restarts at its beginning.
    void writeBytes(uint8_t* data, int dataSize) {
        memcpy(buffer, data, dataSize);
        size = dataSize;
        position = 0;
    }

    int available() {
        return size - position;
    }

    int bufferPosition() {
        return position;
    }

    int bufferPosition(int offset) {
        position = offset;
        return position;
    }

    int readBytes(uint8_t* buf, int bufSize) {
        int count = bufSize < available() ? bufSize : available();
        if (count <= 0) {
            return AVERROR_EOF;
        }
        memcpy(buf, buffer + position, count);
        position += count;
        return count;
    }

    int64_t seek(int64_t offset, int whence) {
        if (whence & AVSEEK_SIZE) {
            return size;
        }
        int64_t target = offset;
        if ((whence & ~AVSEEK_FORCE) == SEEK_CUR) {
            target += position;
        } else if ((whence & ~AVSEEK_FORCE) == SEEK_END) {
            target += size;
        }
        if (target < 0 || target > size) {
            return -1;
        }
        return bufferPosition((int)target);
    }

private:
    uint8_t* buffer;
    int size;
    int position;
};

static int writePacket(void* opaque, uint8_t* buf, int buf_size) {
    return ((AvioByteBufferWriter*)opaque)->writeBuffer(buf, buf_size);
}

static int readPacket(void* opaque, uint8_t* buf, int buf_size) {
    return ((AvioByteBufferReader*)opaque)->readBytes(buf, buf_size);
}

static int64_t seekBuffer(void* opaque, int64_t offset, int whence) {
    return ((AvioByteBufferReader*)opaque)->seek(offset, whence);
}

static int (*getByteBufferWriter())(void*, uint8_t*, int) {
    return writePacket;
}

static int (*getByteBufferReader())(void*, uint8_t*, int) {
    return readPacket;
}

static int64_t (*getSeekCallback())(void*, int64_t, int) {
    return seekBuffer;
}

#endif
