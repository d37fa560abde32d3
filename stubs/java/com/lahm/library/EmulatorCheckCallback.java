// Stand-in for the EasyProtector SDK (not served by any registry): only the members this app calls.
package com.lahm.library;

/** Told what gave an emulator away, when one is found. */
public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
