#ifndef READ_CALLBACK_FACTORY_H
#define READ_CALLBACK_FACTORY_H

#include <stdint.h>
#include <string.h>
extern "C" {
#include <libavformat/avio.h>
#include <libavutil/error.h>
}

// The memory that the read callback reads next, and how much of it is left.
struct buffer_data {
    uint8_t* buffer_ptr;
    size_t buffer_size;
};

static int readPacketBytePointer(void* opaque, uint8_t* buf, int buf_size) {
    buffer_data* data = (buffer_data*)opaque;
    size_t size = (size_t)buf_size < data->buffer_size ? (size_t)buf_size : data->buffer_size;
    if (size == 0) {
        return AVERROR_EOF;
    }
    memcpy(buf, data->buffer_ptr, size);
    data->buffer_ptr += size;
    data->buffer_size -= size;
    return (int)size;
}

static int (*getReadPacketBytePointerCallback())(void*, uint8_t*, int) {
    return readPacketBytePointer;
}

#endif
