/*
 * Bridges Java callers to a native media player. Public methods forward prepare, start, seek,
 * pause, resume and stop to native functions, while private callback methods pass loading,
 * progress, error, completion and volume events to whichever listeners are registered. Video
 * reaches the GL view in one of two ways: as YUV planes (render type 1), or through a hardware
 * MediaCodec decoder that draws onto the Surface the GL renderer creates (render type 2). For that
 * reason the GL view must be set, and its surface created, before initMediaCodec. A separate path
 * decodes an audio file to PCM, reports levels and position, and releases the native decoder when
 * done.
 */
package com.valvolia.opensdk.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.view.Surface;

import com.valvolia.opensdk.bean.ValvoliaTimeInfoBean;
import com.valvolia.opensdk.listner.ValvoliaCodecListener;
import com.valvolia.opensdk.listner.ValvoliaPlayerStatusListener;
import com.valvolia.opensdk.listner.OpenPlayOnParpare;
import com.valvolia.opensdk.utils.BitConverter;
import com.valvolia.opensdk.utils.ValvoliaVideoSupportUitl;
import com.valvolia.opensdk.utils.LogAAR;
import com.valvolia.opensdk.utils.ToolUtils;
import com.valvolia.opensdk.views.opengl.ValvoliaGLSurfaceView;
import com.valvolia.opensdk.views.opengl.ValvoliaRender;

import java.nio.ByteBuffer;

public class OpenPlayer {
    static {
        // Runs once when the class is initialized, so every library is loaded before any native
        // method below can be called.
        System.loadLibrary("player_lib");
        System.loadLibrary("avcodec-57");
        System.loadLibrary("avdevice-57");
        System.loadLibrary("avfilter-6");
        System.loadLibrary("avformat-57");
        System.loadLibrary("avutil-55");
        System.loadLibrary("postproc-54");
        System.loadLibrary("swresample-2");
        System.loadLibrary("swscale-4");
    }
       /**
        * Acts as a guard: while it is null or empty, parparePlay and startPlay only log an error,
        * and stopPlay skips the native stop and the codec release.
        */
       private  String source;
       private ValvoliaGLSurfaceView mValvoliaGLSurfaceView;

    private ValvoliaPlayerStatusListener mValvoliaPlayerStatusListener;
    private OpenPlayOnParpare mOpenPlayOnParpare;
    /**
     * Created lazily on the first time update and then reused, so listeners receive the same
     * object each time with its values overwritten.
     */
    private ValvoliaTimeInfoBean valvoliaTimeInfoBean;
    private ValvoliaCodecListener mValvoliaCodecListener;

   public void setValvoliaGLSurfaceView(ValvoliaGLSurfaceView valvoliaGLSurfaceView){
       this.mValvoliaGLSurfaceView  = valvoliaGLSurfaceView;
       // The latest surface is kept, so a recreated GL surface replaces the destroyed one.
       // initMediaCodec needs this surface before it can create a hardware decoder.
       mValvoliaGLSurfaceView.getWlRender().setOnSurfaceCreateListener(new ValvoliaRender.OnSurfaceCreateListener() {
           @Override
           public void onSurfaceCreate(Surface createdSurface) {


               surface = createdSurface;
               LogAAR.d("onSurfaceCreate");
           }
       });
   }

   public void  setValvoliaPlayerStatusListener(ValvoliaPlayerStatusListener valvoliaPlayerStatusListener){
       this.mValvoliaPlayerStatusListener = valvoliaPlayerStatusListener;
   }

   public void setOpenPlayOnParpare(OpenPlayOnParpare openPlayOnParpare){
       this.mOpenPlayOnParpare = openPlayOnParpare;
   }

    public void setValvoliaCodecListener(ValvoliaCodecListener valvoliaCodecListener){
        this.mValvoliaCodecListener = valvoliaCodecListener;
    }
    /**
     * Stops whatever the old source was playing before replacing it; the new source is not
     * prepared here, so parparePlay must be called afterwards.
     */
    public  void  setSource(String source){
        stopPlay();
        this.source = source;
    }

    public void parparePlay(){
        if(TextUtils.isEmpty(source)){
            LogAAR.e("source not be null");
            return;
        }
           n_parpare_play(source);
    }
    /**
     * The status listener is told first, then the OpenPlayOnParpare callback; either may be unset.
     */
    private void onCallParpared(){
        LogAAR.i("onParpared");
        if(mValvoliaPlayerStatusListener != null){
            mValvoliaPlayerStatusListener.onParpared();
        }
        if(mOpenPlayOnParpare != null){
            mOpenPlayOnParpare.OnParpare();
        }
    }
    public void startPlay(){
        if(TextUtils.isEmpty(source)){
            LogAAR.e("source not be null");
            return;
        }
        n_start_play();
    }
    public void seekPlay(double time){
           n_seek_play(time);
    }

    public void  pausePlay(){
          // Pauses only when the native state is PLAYING (3); in any other state neither the
          // native pause nor onPause(true) happens, whereas resumePlay always calls native resume
          // and reports onPause(false).
          if(getPlayStates()==PLAYING){
              n_pause_play();
              if(mValvoliaPlayerStatusListener != null){
                  mValvoliaPlayerStatusListener.onPause(true);
              }
          }
    }
    public void resumePlay(){
           n_resume_play();
         if(mValvoliaPlayerStatusListener != null){
              mValvoliaPlayerStatusListener.onPause(false);
          }
    }
    public void stopPlay(){
        // Native stop runs before the hardware decoder is released, and both are skipped when no
        // source is set.
        if(!TextUtils.isEmpty(source)){
              n_stop_play();
            releaseMediacodec();
        }
    }
    private void onCallLoad(boolean load){
        if(mValvoliaPlayerStatusListener != null){
            mValvoliaPlayerStatusListener.onLoad(load);
        }
    }

    private void onCallComplete(){
        LogAAR.i("onComplete");
        if(mValvoliaPlayerStatusListener != null){
            mValvoliaPlayerStatusListener.onOnComplete();
        }
    }
    private void OnCallTimeInfo(int currentTime,int total){
        if(mValvoliaPlayerStatusListener != null){
            if(valvoliaTimeInfoBean == null){
                valvoliaTimeInfoBean = new ValvoliaTimeInfoBean();
            }
            valvoliaTimeInfoBean.setCurrentTime(currentTime);
            valvoliaTimeInfoBean.setTotalTime(total);
            mValvoliaPlayerStatusListener.onTimeInfo(valvoliaTimeInfoBean);
        }
    }
    private void onCallPlayValumeDB(int cannelall,int valum,int left,int right){
        if(mValvoliaPlayerStatusListener != null) {
            mValvoliaPlayerStatusListener.onPlayValumeDB(cannelall,valum,left,right);
        }
    }
    private void onCallError(int code,String msg){
        LogAAR.e("cord = "+code+",msg = "+msg);
        if(mValvoliaPlayerStatusListener != null) {
            mValvoliaPlayerStatusListener.onError(code, msg);
        }
    }
    /**
     * Raised by playNext and consumed by onCallNext, so onCallNext prepares again only after
     * playNext was called.
     */
    private boolean playNext = false;
    public void playNext(String url){
        // The new url is stored before stopPlay, so the stop guard checks the new url, and for an
        // empty url the native stop and codec release are skipped. Example: playNext("b") while
        // "a" plays sets source to "b", raises the flag and stops; the next onCallNext clears the
        // flag and prepares "b".
        this.source = url;
        playNext = true;
        stopPlay();

    }
    private void onCallNext(){
        if(playNext){
            // Cleared before preparing, so a repeated onCallNext does not prepare the same source
            // twice.
            playNext = false;
            parparePlay();
        }
    }

/******************     解码PCM start   ********************/
    public void decodeFile(String url){
            n_decode_audio(url);
    }
    private void onAudioData(byte[] audios,int channels,int rate){
        // Both arrays are as long as the whole buffer, and the loop below fills only their first
        // halves.
        byte[]left = new byte[audios.length];
        byte[]right = new byte[audios.length];

        // Treats the buffer as 2-byte samples alternating left and right, whatever channels says.
        // Tracing 8 bytes L0 R0 L1 R1: i=0 copies bytes 0-1 to left[0], i=1 copies bytes 2-3 to
        // right[0], i=2 copies bytes 4-5 to left[2], i=3 copies bytes 6-7 to right[2].
        for(int i = 0;i <  audios.length/2; i++){
            if(i%2 == 0){
                System.arraycopy(audios,i*2,left,i,2);
            }else{
                System.arraycopy(audios,i*2,right,i-1,2);
            }
        }
        short[] _shortsLeft = BitConverter.toShorts(left);
        short[] _shortsRight = BitConverter.toShorts(right);
        short[] _shorts = BitConverter.toShorts(audios);
        int dbleft = (int)ToolUtils.getDB(_shortsLeft,rate);
        int dbright  = (int)ToolUtils.getDB(_shortsRight,rate);
        // The overall level comes from the whole buffer, and each level is truncated to an int
        // before it is reported.
        int db = (int)ToolUtils.getDB(_shorts,rate);
        if(mValvoliaPlayerStatusListener != null){
            mValvoliaPlayerStatusListener.onPlayValumeDB(channels,db,dbleft,dbright);
        }
    }
    private void onPCMdown(){
        LogAAR.i("onPCMdown");
       if(mValvoliaPlayerStatusListener != null) {
           mValvoliaPlayerStatusListener.onPcmDown();
       }
       if(mValvoliaCodecListener != null){
           mValvoliaCodecListener.onCodec();
       }
        // The native decoder is released only after both listeners have been told.
        n_release_decode();
    }
    private void onDecodePosition(double currentTimeMS){
        if(mValvoliaPlayerStatusListener != null){
            mValvoliaPlayerStatusListener.onDecodePosition(currentTimeMS);
        }
    }


    /******************     解码PCM end   ********************/

   /******************     画面渲染 start   ********************/

        public void onCallRenderYUV(int width,int height,byte[] y,byte[] u,byte[]v){
         if(mValvoliaGLSurfaceView != null){
              // Sets render type 1 on every frame before handing over the planes; with no GL view
              // set, the frame is dropped.
              mValvoliaGLSurfaceView.getWlRender().setRenderType(1);
              mValvoliaGLSurfaceView.setYUVData(width,height,y,u,v);
         }
        }

        public boolean onCallIsSupportMediaCodec(String ffcodecname){
             // The decision is left entirely to ValvoliaVideoSupportUitl, keyed by the given codec
             // name.
             return ValvoliaVideoSupportUitl.isSupportCodec(ffcodecname);
        }
/******************     画面渲染 end   ********************/
/******************     硬解码 start   ********************/
        private  MediaFormat mediaFormat;
        private  MediaCodec mediaCodec;
        private  MediaCodec.BufferInfo info;
         private Surface surface;
        public void  initMediaCodec(String codecName,int width,int height,byte[] csd0,byte[] csd1){
            // Without a created surface no decoder is made, and error 2001 is reported only when a
            // status listener is set.
            if(surface != null){
                try{
                       mValvoliaGLSurfaceView.getWlRender().setRenderType(2);
                       String mimeType = ValvoliaVideoSupportUitl.findVideoCodecName(codecName);
                       mediaFormat =MediaFormat.createVideoFormat(mimeType,width,height);
                       // Caps one input packet at width*height bytes; for 1280x720 that is 921600
                       // bytes.
                       mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,width*height);
                       // The codec-specific data arrays are wrapped, not copied, and take effect
                       // when configure runs below.
                       mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(csd0));
                       mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(csd1));
                       LogAAR.d(mediaFormat.toString());
                       mediaCodec = MediaCodec.createDecoderByType( mimeType);
                       info = new  MediaCodec.BufferInfo();
                       // Passing the surface makes decoded frames render there; null crypto and
                       // flags 0 configure a decoder.
                       mediaCodec.configure( mediaFormat,surface,null,0);
                       mediaCodec.start();
                }catch (Exception e){
                     e.printStackTrace();
                }
            }else{
                if(mValvoliaPlayerStatusListener != null){
                    onCallError(2001,"surface is null");
                }
            }
        }

        public void decodeAVPacket(int data_size,byte[] data){
            // Packets are ignored unless a surface and a decoder exist and the data is non-empty.
            if(surface != null && data_size > 0 && data != null && mediaCodec != null){
                  try{
                      // Waits at most 10 microseconds; if no input buffer is free, this packet is
                      // dropped rather than queued later.
                      int inputIndex = mediaCodec.dequeueInputBuffer(10);//10us
                      if(inputIndex>=0){
                          ByteBuffer byteBuffer = mediaCodec.getInputBuffers()[inputIndex];
                          byteBuffer.clear();
                          byteBuffer.put(data);
                          // Queues data_size bytes with presentation time 0 and no flags, although
                          // the whole data array was copied into the buffer.
                          mediaCodec.queueInputBuffer(inputIndex,0,data_size,0,0);
                      }

                      // Drains every output that is ready within 10 microseconds and renders each
                      // to the surface (true) before asking for the next one. Negative results,
                      // such as try-again or a format change, end the loop.
                      int outputIndex = mediaCodec.dequeueOutputBuffer(info,10);//10us
                      while (outputIndex >= 0) {
                          if(mediaCodec != null){
                              mediaCodec.releaseOutputBuffer(outputIndex, true);
                              outputIndex = mediaCodec.dequeueOutputBuffer(info, 10);
                          }

                      }
                  }catch (Exception e){
                      e.printStackTrace();
                  }
            }
        }
        private void releaseMediacodec(){
            if(mediaCodec != null){
                // Errors from flush or stop are ignored and the codec is released anyway. The
                // fields are cleared, so the next initMediaCodec starts fresh.
                try{
                    mediaCodec.flush();
                    mediaCodec.stop();
                }catch (Exception e){

                }
                mediaCodec.release();
                mediaCodec = null;
                mediaFormat = null;
                info = null;
            }

        }
/******************     硬解码 end   ********************/

        public final  int PLAY_STOP=1;
        public final  int PLAY_PAUSE=2;
        public final  int PLAYING=3;
        /**
         * Reads the state from native code on each call; pausePlay compares it with PLAYING.
         */
        public int getPlayStates(){
           return n_get_play_states();
        }
        public int getDuration(){
          return   n_duration();
        }

        public void setRecordTempPath(String path){
           n_set_sava_dir(path);
        }
        private native void n_parpare_play(String source);
        private native void n_start_play();
        private native void n_stop_play();
        private native void n_release();
        private native void n_pause_play();
        private native void n_resume_play();
        private native void n_seek_play(double seconds);
        private native int n_get_play_states();
        private native int n_duration();
        private native void n_decode_audio(String path);
        private native void n_release_decode();
        private native void n_set_sava_dir(String tempPath);
}
