/*
 * Runs every entry class in one Robolectric test, in a fixed order of sections, while standing in
 * for the game. Each printing listener appends "label.method" to the shared calls list, and some
 * inline callbacks add plain markers such as "env". waitFor then idles the main looper until a
 * named entry shows up, so each section waits for the callback it depends on before going on.
 * Set-up that later sections rely on comes first: the activity, UnityPlayer.currentActivity and
 * the microphone tone. The WAV path from the last evaluation pass is what the audio converter
 * reads.
 */
package example

import android.app.Activity
import android.content.Context
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import bao.account.mobileauth.NumberAuthHelper
import com.dalvitix.prisania.network.NetworkBuilder
import com.dalvitix.prisania.network.NetworkUtil
import com.garrora.abctime.ABCTimeAudioConverter
import com.iflytek.bridge.Bridge
import com.prisania.abcplugin.eval.EvalSdkConfig
import com.prisania.abcplugin.eval.bean.EvalConfig
import com.prisania.abcplugin.eval.bean.EvalInputInfo
import com.prisania.abcplugin.eval.bean.EvalResult
import com.prisania.abcplugin.eval.callback.IEvalCallback
import com.prisania.abcplugin.eval.impl.EvalManager
import com.prisania.abcplugin.eval.impl.sdkbean.ResultToUnity
import com.prisania.abcplugin.eval.impl.youdao.eval.bean.YouDaoSdkParam
import com.quametro.httpdns.HttpDnsEase
import com.quametro.httpdns.HttpDnsEaseStateListener
import com.quametro.pisaen.AndroidMiscTools
import com.quametro.platform.diagnostic.BaoCrashTrack
import com.quametro.platform.eval.EvalZhiYan
import com.quametro.sdk.wechat.WeChatShare
import com.quametro.tencent.tts.TencentVoiceNativeUtils
import com.tencent.aai.listener.AudioRecognizeResultListener
import com.tencent.aai.listener.AudioRecognizeStateListener
import com.tencent.cloud.libqcloudtts.TtsController
import com.tencent.cloud.libqcloudtts.TtsResultListener
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.CredentialServer
import standin.YoudaoEvalServer
import testing.Microphone
import testing.awaitUntil
import testing.idleFor
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Plays the game's part, since Unity is not available here: sets UnityPlayer.currentActivity and
 * calls each entry class once, printing what comes back. The game's listeners are proxies, as
 * Unity's AndroidJavaProxy makes them. Run it with `mvn -B test -Dtest=UnityHostExample`.
 */
@RunWith(RobolectricTestRunner::class)
class UnityHostExample {
    /**
     * Listener threads append to this list while the test thread polls it, so it has to allow
     * reads during concurrent writes; CopyOnWriteArrayList gives that without locking.
     */
    private val calls = CopyOnWriteArrayList<String>()
    /**
     * These callbacks arrive once per audio chunk. They are still recorded in calls but not
     * printed, so the output stays readable.
     */
    private val quiet = setOf("onVolumeChanged", "onVolumeChange", "onProgress", "onVoiceDb", "onVoiceVolume", "onNextAudioData", "onSliceSuccess")

    private fun say(line: String) = println("[game] $line")

    /**
     * Arrays print only their length, so a 3200-byte chunk shows as "3200 bytes"; any other value
     * is cut to 300 characters, and a null argument prints as "null".
     */
    private fun show(value: Any?) = when (value) {
        is ByteArray -> "${value.size} bytes"
        is ShortArray -> "${value.size} samples"
        else -> value.toString().take(300)
    }

    /** A listener of the given interface that prints every call but the frequent ones. */
    private fun listener(type: Class<*>, label: String): Any =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args[0]
                "toString" -> label
                else -> {
                    // The call is recorded before the quiet check, so waitFor also sees the
                    // frequent callbacks that are not printed.
                    calls += "$label.${method.name}"
                    if (method.name !in quiet) say("$label.${method.name}(${args.orEmpty().joinToString { show(it) }})")
                    null
                }
            }
        }

    /**
     * Proxy returns Any, so the cast cannot be checked; it holds because type is the only
     * interface the proxy is built with.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> listener(label: String, type: Class<T>): T = listener(type, label) as T

    /** Calls a method whose parameters name an interface the game can't see, as Unity's JNI calls do. */
    private fun call(target: Any?, type: Class<*>, name: String, vararg args: Any?): Any? =
        type.methods.single { it.name == name && it.parameterCount == args.size }.invoke(target, *args)

    /**
     * awaitUntil's check throws IllegalStateException after 10 seconds if the call never appears,
     * and that fails the test.
     */
    private fun waitFor(call: String) = awaitUntil(10000) { call in calls }

    @Test
    fun playTheGame() {
        // setup() takes the activity through create, start and resume, so it can show dialogs and
        // hand out system services.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The entry classes reach the activity only through this field, so it must be set before
        // any of them is called.
        UnityPlayer.currentActivity = activity
        val files = activity.getExternalFilesDir("example")!!
        // 1500 ms at 16 samples per ms gives 24000 samples. Only AudioRecords created after this
        // call hear them, so it comes before any recording starts.
        Microphone.speak(Microphone.tone(1500))

        say("-- one-click sign-in")
        val auth = NumberAuthHelper()
        auth.Initialize("example-sdk-info", { ok, message -> say("Initialize: $ok $message") }, true)
        // GetToken is only called once this callback has added "env".
        auth.CheckEnvironment { ok, _ -> calls += "env"; say("CheckEnvironment: $ok") }
        waitFor("env")
        auth.GetToken(true) { ok, token, message -> calls += "token"; say("GetToken: $ok token=$token $message") }
        // This gives the main looper time to show the sign-in dialog before the next line looks
        // for it.
        idleFor(100)
        val login = ArrayList<View>()
        // This collects every view in the latest dialog whose text contains "Login". single()
        // below fails unless exactly one is found.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(login, "Login", View.FIND_VIEWS_WITH_TEXT)
        say("the player presses ${login.map { (it as Button).text }}")
        login.single().performClick()
        waitFor("token")
        say("GetCarriersName: '${auth.GetCarriersName()}'")
        auth.Dispose()

        say("-- speech evaluation through EvalManager, each engine")
        EvalSdkConfig.setSdkParam("IFLY_APPID", "example-ifly")
        EvalSdkConfig.setSdkParam("TENCENT_EVAL_APPID", "1300000000")
        CredentialServer.register("1300000000")
        // NetworkUtil's requests go to the local CredentialServer, where the app id above was just
        // registered.
        NetworkUtil.setNetworkBuilder(NetworkBuilder().baseUrl(CredentialServer.url))
        val youdao = YoudaoEvalServer()
        YouDaoSdkParam.APP_KEY = "example-key"
        YouDaoSdkParam.APP_SECRET = "example-secret"
        // The Youdao engine is pointed at the local YoudaoEvalServer rather than a remote one.
        YouDaoSdkParam.SERVER_URL = youdao.url()
        // Each pass overwrites this, so the converter gets the WAV from the YOUDAO_EVAL pass.
        var wav = ""
        for (mode in listOf(null, "TENCENT_EVAL", "YOUDAO_EVAL")) {
            EvalSdkConfig.setSdkParam("EVAL_MODE", mode)
            // A fresh list for each pass, so an earlier engine's result cannot satisfy this pass's
            // wait.
            val final = CopyOnWriteArrayList<EvalResult>()
            val manager = EvalManager.getInstance()
            manager.createEval(activity)
            manager.configEval(EvalConfig().apply { category = "read_sentence" })
            // Every callback except onResult goes to the printing proxy. onResult is overridden,
            // so results are neither printed nor recorded; only the final ones are kept.
            manager.setEvalCallback(object : IEvalCallback by listener("eval", IEvalCallback::class.java) {
                override fun onResult(result: EvalResult) {
                    if (result.isFinalResult) final += result
                }
            })
            say("${manager.getVersion()}: startEval")
            manager.startEval(EvalInputInfo().apply { evalContent = "good morning" })
            // About one second of the tone is recorded before stopEval.
            idleFor(1000)
            manager.stopEval()
            awaitUntil(10000) { final.isNotEmpty() }
            val result = final.first()
            wav = result.audioWavPath
            // The message for Unity is built from the first final result: its score, the text, its
            // MP3 path and a score for each word.
            val toUnity = ResultToUnity().apply {
                totalScore = result.score
                content = "good morning"
                audioFilePath = result.audioMp3Path
                // If wordResultList is null, wordsList stays empty.
                result.wordResultList?.forEach { w -> wordsList.add(ResultToUnity.WordInfo().apply { word = w.word; score = w.score }) }
            }
            say("to Unity: ${toUnity.msgJsonStr}")
            // The singleton is released here so that the next pass's createEval starts over.
            manager.release()
        }
        youdao.close()

        say("-- audio conversion")
        val converter = ABCTimeAudioConverter()
        val mp3 = File(files, "converted.mp3").path
        // The template is evaluated left to right, so wavToMp3 writes converted.mp3 before
        // mp3ToWav reads it back into back.wav.
        say("wavToMp3: ${converter.wavToMp3(1, 16000, 2, wav, mp3)}, mp3ToWav: ${converter.mp3ToWav(1, 16000, 2, mp3, File(files, "back.wav").path)}")

        say("-- iFlytek bridge")
        Bridge.Create("appid=example-ifly")
        say("Start: ${Bridge.Start()}")
        Bridge.SetParameter("eval_audio_save_path_key", File(files, "bridge.wav").path)
        // IBridgeListener is loaded by name, and call() finds StartEvaluating by its name and
        // argument count. The target is null because the method is static.
        val bridgeListener = listener(Class.forName("com.iflytek.bridge.IBridgeListener"), "bridge")
        call(null, Bridge::class.java, "StartEvaluating", "good morning", bridgeListener)
        idleFor(800)
        Bridge.StopEvaluating()
        // The test waits for the evaluation result before sending "done" and destroying the
        // bridge.
        waitFor("bridge.onResult")
        Bridge.Send("done")
        Bridge.Destroy()

        say("-- ZhiYan evaluation")
        // The listener is set before Begin, because the next waits look for its onInitResult and
        // onResult.
        call(null, EvalZhiYan::class.java, "SetListener", listener(Class.forName("com.quametro.platform.eval.IEvalZhiYanListener"), "zhiyan"))
        EvalZhiYan.SetParameter("category", "read_sentence")
        EvalZhiYan.SetParameter("eval_audio_save_path_key", File(files, "zhiyan.wav").path)
        EvalZhiYan.Begin(activity, "example-app", "example-cap-key")
        // StartEval runs only after initialisation has been reported.
        waitFor("zhiyan.onInitResult")
        EvalZhiYan.StartEval("Nezha's bike", "task-1")
        idleFor(800)
        EvalZhiYan.Stop()
        waitFor("zhiyan.onResult")
        EvalZhiYan.End()

        say("-- Tencent recognition and synthesis")
        val voice = TencentVoiceNativeUtils()
        // Both listeners share the "asr" label, so calls from either interface are recorded as
        // asr.method.
        voice.OnInit("1300000000", "example-id", "example-key", activity,
            listener("asr", AudioRecognizeResultListener::class.java), listener("asr", AudioRecognizeStateListener::class.java))
        voice.OnStartRecord(File(files, "asr.wav").path, false)
        idleFor(800)
        voice.OnStopRecord()
        waitFor("asr.onStopRecord")
        // Recognition is disposed before TTS is set up on the same TencentVoiceNativeUtils.
        voice.OnDispose()
        voice.SetSavePath(File(files, "tts.pcm").path)
        voice.init(activity, "Online", listener("tts", TtsResultListener::class.java))
        TtsController.getInstance().synthesize("Hello from the game", "utterance-1")
        // The test waits until at least one block of synthesized data has been delivered.
        waitFor("tts.onSynthesizeData")

        say("-- WeChat")
        val weChat = WeChatShare()
        // Init takes an interface the game cannot see, so it is called through reflection, with
        // weChat as the target.
        call(weChat, WeChatShare::class.java, "Init", activity, "wx-example", listener(Class.forName("com.quametro.sdk.wechat.IWeChatListener"), "wechat"))
        say("IsInstalled: ${weChat.IsInstalled()}, CheckPermission: ${weChat.CheckPermission()}, OpenCustomerServiceChat: ${weChat.OpenCustomerServiceChat("corp", "https://work.example/kf")}")

        say("-- HTTPDNS")
        HttpDnsEase.SetDevState(true)
        HttpDnsEase.Initialize(activity, "example-account", "example-secret", listener("httpdns", HttpDnsEaseStateListener::class.java))
        // With the HTTPDNS stubs, "localhost" is resolved by the platform resolver and reported
        // through the listener.
        HttpDnsEase.GetResolveForHostAsync("localhost")
        waitFor("httpdns.OnResolveResult")
        HttpDnsEase.MarkDone()

        say("-- crash tracking and IMEI")
        BaoCrashTrack.SetDebug(true)
        BaoCrashTrack.start(activity, "example-app", "example-key", "example-secret")
        // last() throws if nothing was logged under the "BaoCrashTrack" tag, so start must have
        // logged at least once.
        say("BaoCrashTrack: ${ShadowLog.getLogsForTag("BaoCrashTrack").last().msg}")
        // The IMEI is set on Robolectric's TelephonyManager shadow before getImei reads it.
        shadowOf(activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setImei("356938035643809")
        AndroidMiscTools { say("onImeiGet: $it") }.getImei()
        // Prints every message logged under the "UnityPlayer" tag during the run.
        say("Unity received: ${ShadowLog.getLogsForTag("UnityPlayer").map { it.msg }}")
    }
}
