#include "MediaDevices.h"

MediaDevices::MediaDevices() {
}

std::vector<std::string> MediaDevices::getVideoInputDevices() {
    return getInputDevices(CLSID_VideoInputDeviceCategory);
}

std::vector<std::string> MediaDevices::getAudioInputDevices() {
    return getInputDevices(CLSID_AudioInputDeviceCategory);
}

std::vector<std::string> MediaDevices::getInputDevices(REFCLSID category) {
    std::vector<std::string> names;
    // Fails with RPC_E_CHANGED_MODE where the thread already has COM in another mode: usable
    // as it is, and not ours to uninitialize.
    HRESULT initialized = CoInitializeEx(NULL, COINIT_MULTITHREADED);
    ICreateDevEnum* deviceEnum = NULL;
    if (SUCCEEDED(CoCreateInstance(CLSID_SystemDeviceEnum, NULL, CLSCTX_INPROC_SERVER,
            IID_ICreateDevEnum, (void**)&deviceEnum))) {
        IEnumMoniker* monikers = NULL;
        // S_FALSE and no enumerator when the category is empty.
        if (deviceEnum->CreateClassEnumerator(category, &monikers, 0) == S_OK) {
            IMoniker* moniker = NULL;
            while (monikers->Next(1, &moniker, NULL) == S_OK) {
                IPropertyBag* properties = NULL;
                if (SUCCEEDED(moniker->BindToStorage(NULL, NULL, IID_IPropertyBag, (void**)&properties))) {
                    VARIANT name;
                    VariantInit(&name);
                    if (SUCCEEDED(properties->Read(L"FriendlyName", &name, NULL)) && name.vt == VT_BSTR) {
                        int size = WideCharToMultiByte(CP_UTF8, 0, name.bstrVal, -1, NULL, 0, NULL, NULL);
                        if (size > 0) {
                            std::string utf8(size, '\0');
                            WideCharToMultiByte(CP_UTF8, 0, name.bstrVal, -1, &utf8[0], size, NULL, NULL);
                            utf8.resize(size - 1);
                            names.push_back(utf8);
                        }
                    }
                    VariantClear(&name);
                    properties->Release();
                }
                moniker->Release();
            }
            monikers->Release();
        }
        deviceEnum->Release();
    }
    if (SUCCEEDED(initialized)) {
        CoUninitialize();
    }
    return names;
}
