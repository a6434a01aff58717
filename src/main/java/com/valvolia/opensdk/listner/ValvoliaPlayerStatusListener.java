/*
 * Receives player events from OpenPlayer, including preparation, errors, loading, completion,
 * progress, pause state, the end and position of PCM decoding, and volume levels for overall, left
 * and right.
 */
package com.valvolia.opensdk.listner;

import com.valvolia.opensdk.bean.ValvoliaTimeInfoBean;

public interface ValvoliaPlayerStatusListener {
      void  onParpared();
      void  onError(int code,String msg);
      void  onLoad(boolean isload);
      void  onOnComplete();
      void  onTimeInfo(ValvoliaTimeInfoBean timeInfoBean);
      void  onPause(boolean ispause);
      void  onPcmDown();
      void  onDecodePosition(double currentTimeMS);
      void  onPlayValumeDB(int cannelall,int valum,int valumeLeft,int valumRight);
}
