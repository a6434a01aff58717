/*
 * Callback that OpenPlayer fires when PCM decoding ends, after onPcmDown and before the native
 * decoder is released.
 */
package com.valvolia.opensdk.listner;

public interface ValvoliaCodecListener {
      void onCodec();
}
