/*
 * Wraps two speech services. Text-to-speech goes through TtsController, and each synthesized chunk
 * is written to SavePath before the caller's listener is notified. Speech recognition goes through
 * AAIClient, which records from the microphone; when a file path is given, it also saves the audio
 * as PCM and converts it to WAV on stop. Recognition results and state changes are relayed to the
 * caller's listeners on a single-thread scheduled executor. OnInit must precede OnStartRecord,
 * OnStopRecord and OnCancel, and the reqCancel_ flag shared with the result callbacks lets
 * OnCancel suppress late results.
 */
package com.quametro.tencent.tts;

import android.content.Context;
import android.util.Log;

import com.quametro.tencent.stt.AudioRecordDataSource;
import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.utils.WavCache;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.tencent.cloud.libqcloudtts.TtsController;
import com.tencent.cloud.libqcloudtts.TtsError;
import com.tencent.cloud.libqcloudtts.TtsMode;
import com.tencent.cloud.libqcloudtts.TtsResultListener;
import com.tencent.cloud.libqcloudtts.engine.offlineModule.auth.QCloudOfflineAuthInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TencentVoiceNativeUtils {
    private String TAG = "TencentASR";
    private AudioRecognizeResultListener mListener;
    private AudioRecognizeStateListener mStateListener;
    private Context mContext;
    /**
     * Set by OnCancel and cleared by OnStartRecord; while true, slice and final results are
     * dropped, but failures still reach mListener.
     */
    private boolean reqCancel_;
    private AAIClient aaiClient;
    /**
     * Read each time synthesized data arrives, not at init, so it must be set before synthesis
     * output comes back.
     */
    String SavePath;
    public void SetSavePath(String savePath){
        SavePath=savePath;
    }
    /**
     * One worker thread, so caller callbacks and audio-file writes run one at a time in scheduling
     * order; this keeps queued PCM writes ahead of the file close in onStopRecord.
     */
    private ScheduledExecutorService eventLoop_;
    public void writeBinaryDataToFile(byte[] data, String filePath,TtsResultListener listener) {
        FileOutputStream fos = null;
        File file = new File(filePath);
        try {
            // Replaces any existing file at filePath rather than appending; a write failure is
            // only printed.
            fos = new FileOutputStream(file);
            fos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The notification after closing carries null data and empty ids, so the file on disk
            // is the only result, and it is sent even when the write failed.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 写入结束后总是通知一次
            listener.onSynthesizeData(null,"","",1,"","respJson");
        }
    }
    public void init(Context context,String mode ,final TtsResultListener listener){
        TtsMode ttsMode = TtsMode.MIX;
        // Mode must match one of three exact, case-sensitive strings; anything else throws
        // IllegalArgumentException, and a null mode throws NullPointerException from the string
        // switch.
        switch(mode)
        {
            case"Offline":
                ttsMode= TtsMode.OFFLINE;
                break;
            case "Online":
                ttsMode= TtsMode.ONLINE;
                break;
            case "Mix" :
                ttsMode= TtsMode.MIX;
                break;
            default:
                throw new IllegalArgumentException("Invalid mode value: " + mode);
        }

        TtsController controller = TtsController.getInstance();
        // Errors pass straight to the caller. Of the data callbacks, only the six-argument
        // overload acts, writing the bytes to SavePath; the other overloads and the offline auth
        // info are ignored.
        controller.init(context,ttsMode,new TtsResultListener (){
            @Override
            public void onError(TtsError error, String text, String response) {
                if(listener != null){
                    listener.onError(error,text,response);
                }
            }

            @Override
            public void onOfflineAuthInfo(QCloudOfflineAuthInfo authInfo) {

            }

            @Override
            public void onSynthesizeData(byte[] data, String utteranceId, String text, int progress) {

            }

            @Override
            public void onSynthesizeData(byte[] data, String utteranceId, String text, int engineType, String requestId) {

            }

            @Override
            public void onSynthesizeData(byte[] data, String utteranceId, String text, int engineType, String requestId, String respJson) {
                Log.d("Unity Android", "TencentVoiceNativeUtils onSynthesizeData 回调 bytes.length = : " + data.length + " text ="+text);
                // Each delivery overwrites SavePath, so the file holds only the latest chunk
                // delivered.
                writeBinaryDataToFile(data,SavePath,listener);
            }
        });
    }
    public void OnInit(String appId,String secretId,String secretKey, Context context, AudioRecognizeResultListener listener,AudioRecognizeStateListener stateListener)
    {
        mListener=listener;
        mStateListener=stateListener;
        mContext=context;
        // Connect and write timeouts of 3000 ms and 5000 ms are set on the configuration class
        // before the client is built.
        ClientConfiguration.setAudioRecognizeConnectTimeout(3000);
        ClientConfiguration.setAudioRecognizeWriteTimeout(5000);
        // A new executor is created on each OnInit, replacing the field.
        eventLoop_ = Executors.newScheduledThreadPool(1);
        // appId must be decimal digits, otherwise Integer.parseInt throws NumberFormatException
        // before any client exists.
        aaiClient = new AAIClient(mContext, Integer.parseInt(appId), 0, secretId,
                new LocalCredentialProvider (secretKey));
    }
    /**
     * 开始获取录音并发送请求,一旦开始录音，只能通过停止录音来结束.
     */
    public void OnStartRecord(String fpath,boolean isChinese)
    {
        Log.d(TAG, "TencentVoiceNativeUtils OnStartRecord");
        // Cleared here so results of this new session are delivered even after an earlier
        // OnCancel.
        reqCancel_ = false;

        String engineModelType = "";
        boolean isNeedRecordFile=false;
        // A null or empty fpath means no audio file is kept; otherwise the recording is saved in
        // fpath's directory under its base name.
        if(fpath != null && fpath.length() > 0){
            isNeedRecordFile=true;
        }
        // Both models are 16 kHz; the flag only chooses between Chinese and English.
        engineModelType = isChinese?"16k_zh":"16k_en";

        AudioRecordDataSource audioRecordDataSource = new AudioRecordDataSource(isNeedRecordFile,mContext);
        audioRecordDataSource.enableAEC(true); // 启用回声消除
        AudioRecognizeRequest.Builder builder = new AudioRecognizeRequest.Builder();
        AudioRecognizeRequest audioRecognizeRequest = builder
                .pcmAudioDataSource(audioRecordDataSource)    // 设置PCM 音频数据源
                .setEngineModelType(engineModelType)                         // 设置模型类型
                .setFilterDirty(0)                              // 0 ：默认状态 不对脏字过滤；1：对脏字过滤 ；2：对脏字替换为 * ；
                .setFilterModal(0)                              // 0 ：默认状态 不对语气词过滤；1：对语气词过滤；
                .setFilterPunc(0)                               // 0 ：默认状态 不对标点符号过滤；1：对句末标点过滤；2：对所有标点进行过滤。
                .setConvert_num_mode(1)                         // 1：根据场景智能转换为阿拉伯数字；0：全部转为中文数字
                .setNeedvad(1)                                  // 0：关闭vad；1：开启vad，语音存在才返回识别结果。
                .setWordInfo(1)                                 // 是否显示词级别的时间戳输出，0：不显示；1：显示，不包含标点时间戳，2：显示，包含标点时间戳。
                .build();

        AudioRecognizeConfiguration audioRecognizeConfiguration = new AudioRecognizeConfiguration.Builder()
                .setSilentDetectTimeOut(false)      // 检测静音时间并不会结束录音
                .setSilentDetectTimeOutAutoStop(true) // 表示检测到结束录音
                .audioFlowSilenceTimeOut(5000) // 静音 5000ms
                .minVolumeCallbackTime(80)      // 音量回调时间 80ms
                .build();

        // Per-session state listener: it owns the optional PCM file, fills it from
        // onNextAudioData, and on stop converts it to WAV before telling mStateListener.
        AudioRecognizeStateListener audioRecognizeStateListener = new AudioRecognizeStateListener() {

            String filePath_ = null;
            String fileNameWithoutExt_ = null;
            DataOutputStream dataOutputStream_;    // PCM 音频文件

            // "/data/rec/note.wav" gives directory "/data/rec" and base name "note", so the PCM
            // file is "note.pcm". A name whose only dot comes first, like ".wav", is kept whole.
            // fpath needs at least one slash, since with none, substring(0, -1) throws.
            private void buildPathName(String fullPath){
                int lastIndex = fullPath.lastIndexOf ("/");
                filePath_ = fullPath.substring (0, lastIndex);

                String fileName = fullPath.substring (lastIndex+1);
                int lastIndexDot = fileName.lastIndexOf (".");
                if(lastIndexDot > 0){
                    fileNameWithoutExt_ = fileName.substring(0,lastIndexDot);
                }
                else{
                    fileNameWithoutExt_ = fileName;
                }
            }

            private String getPcmFileName(){
                return fileNameWithoutExt_+".pcm";
            }

            private String getWavFileName(){
                return fileNameWithoutExt_+".wav";
            }

            private boolean isStoreAudioSource(){
                return null != dataOutputStream_ ;
            }

            @Override
            public void onStartRecord(final AudioRecognizeRequest request) {
                Log.d(TAG, "onStartRecord..");
                // The stream is opened here, before any audio arrives, so onNextAudioData sees it
                // and starts saving.
                if(fpath != null && fpath.length() > 0) {

                    buildPathName(fpath);
                    Log.d(TAG, "onStartRecord isSaveAudioRecordFiles filePath = " + filePath_ + " , fileName = " + getPcmFileName());
                    dataOutputStream_ = WavCache.creatPmcFileByPath(filePath_, getPcmFileName());
                }

             Runnable runnable = ()->{
                    mStateListener.onStartRecord(request);
                };
                // The caller's listener runs on the event loop rather than on the recognizer's
                // thread.
                eventLoop_.schedule(runnable,0,TimeUnit.MILLISECONDS);
            }

            @Override
            public void onStopRecord(final AudioRecognizeRequest request) {
                Log.d(TAG, "onStopRecord");
                Runnable runnable = ()->{
                    // Runs on the event loop after every PCM write queued before it, so the file
                    // is complete before it is closed, converted to WAV and its PCM copy deleted.
                    if( isStoreAudioSource() ) {
                        try {
                            WavCache.closeDataOutputStream(dataOutputStream_);
                            WavCache.makePCMFileToWAVFile(filePath_, getPcmFileName());
                            WavCache.deletePcm();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finally {
                            // Cleared even when conversion fails, which ends saving for this
                            // session.
                            dataOutputStream_ = null;
                        }
                    }
                    // mStateListener hears about the stop only after the file work, whether or not
                    // that work succeeded.
                    mStateListener.onStopRecord(request);
                };
                eventLoop_.schedule(runnable,0,TimeUnit.MILLISECONDS);
            }

            @Override
            public void onVoiceDb(final float db) {

            }

            @Override
            public void onVoiceVolume(final AudioRecognizeRequest request ,final int volume) {

            }

            @Override
            public void onNextAudioData(final short[] shorts, final int voicelen) {

                // The stream check happens on the recognizer's thread, but the write itself is
                // queued so it stays in order with the close.
                if( isStoreAudioSource() ) {
                    Runnable runnable = ()->{
                        try {
                            WavCache.savePcmData(dataOutputStream_, shorts, voicelen);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    eventLoop_.schedule(runnable,0,TimeUnit.MILLISECONDS);
                }
            }

            @Override
            public void onSilentDetectTimeOut() {

            }
        };

        AudioRecognizeResultListener audioRecognizeResultListener = new AudioRecognizeResultListener() {
            @Override
            public void onSliceSuccess(final AudioRecognizeRequest request, final AudioRecognizeResult result, final int seq) {
                Log.d(TAG, "onSliceSuccess, result = " + result);
                // Dropped once OnCancel has set the flag.
                if (!reqCancel_) {

                    Runnable runnable = ()->{
                        mListener.onSliceSuccess(request,result,seq);
                    };
                    eventLoop_.schedule(runnable,0,TimeUnit.MILLISECONDS);
                }
            }

            // Segment results are not forwarded to the caller.
            @Override
            public void onSegmentSuccess(final AudioRecognizeRequest request, final AudioRecognizeResult result, final int seq) {
            }

            @Override
            public void onSuccess(final AudioRecognizeRequest request, final String result) {
                Log.d(TAG, "onSuccess, result = " + result);
                if (!reqCancel_) {

                    Runnable runnable = ()->{
                        mListener.onSuccess(request,result);
                    };
                    eventLoop_.schedule(runnable,0,TimeUnit.MILLISECONDS);
                }
            }

            @Override
            public void onFailure(final AudioRecognizeRequest request , final ClientException clientException, final ServerException serverException, final String response) {
                // The combined text is only logged; the caller gets the raw response and
                // exceptions. For example, response "r" with only a server exception e logs "r", a
                // newline, then e's text.
                String errorMessage = "";
                if (response != null) {
                    errorMessage += response;
                }
                if (clientException != null) {
                    errorMessage = errorMessage + "\n" + clientException;
                }
                if (serverException != null) {
                    errorMessage = errorMessage + "\n" + serverException;
                }
                Log.d(TAG, "onFailure " + errorMessage);

                Runnable runnable = ()->{
                    // Failures are forwarded even after cancellation, unlike slice and final
                    // results.
                    mListener.onFailure(request,clientException,serverException,response);
                };
                eventLoop_.schedule(runnable,0,TimeUnit.MILLISECONDS);
            }
        };

        // Starts recording and recognition; results and state come back through the two listeners
        // above.
        aaiClient.startAudioRecognize(audioRecognizeRequest,audioRecognizeResultListener,audioRecognizeStateListener,audioRecognizeConfiguration);
    }

    /**
     * 停止录音，发送请求，获取结果
     */
    public void OnStopRecord() {
        // Recognition still completes: the final result and onStopRecord arrive later through the
        // listeners.
        Log.d(TAG, "TencentVoiceNativeUtils OnStopRecord");
        // 停止录音, 自动发包
        aaiClient.stopAudioRecognize();
    }

    /**
     * 取消录音，意味着取消请求，不获取结果
     */
    public void OnCancel() {
        Log.d(TAG, "TencentVoiceNativeUtils OnCancel");

        // Set before the SDK cancel so that any result callback arriving during or after it is
        // dropped.
        reqCancel_ = true;

        // 取消录音, 不会发包, 也不会回调结果
        aaiClient.cancelAudioRecognize();
    }


    /**
     * 释放资源
     */
    public void OnDispose() {
        // Guarded so a second call does nothing; after release, OnInit must run again before
        // recording, since the other methods use aaiClient directly.
        if (aaiClient != null) {
            aaiClient.release();
            aaiClient = null;
        }
    }
}
