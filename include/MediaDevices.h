#ifndef MEDIA_DEVICES_H
#define MEDIA_DEVICES_H

#include <string>
#include <vector>
#include <windows.h>
// dshow.h brings strsafe.h, which would otherwise deprecate the strcpy that JavaCPP's code calls.
#define STRSAFE_NO_DEPRECATE
#include <dshow.h>

// Lists DirectShow's capture devices by their friendly names, in UTF-8.
class MediaDevices {
public:
    MediaDevices();

    std::vector<std::string> getVideoInputDevices();
    std::vector<std::string> getAudioInputDevices();

private:
    std::vector<std::string> getInputDevices(REFCLSID category);
};

#endif
