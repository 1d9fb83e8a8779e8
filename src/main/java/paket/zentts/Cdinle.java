/*
 * Runs Android speech recognition in a loop and passes its output to a Tlistener. The constructor
 * builds one recognizer and one reusable intent for free-form dictation in the default locale,
 * asking for partial results and a single match. start() begins listening and, a second later,
 * silences the music and notification streams; each level change, partial result, final result and
 * terminal error reaches tlistener.callback with a numeric code as its second argument. While
 * running, listening restarts after every final result and after no-match or speech-timeout errors
 * that occur within Genel.timeOut of the last recognized text; stop() or any other error ends the
 * loop and restores the saved volumes.
 */
package paket.zentts;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class Cdinle implements RecognitionListener {

    SpeechRecognizer userSpeech;
    Intent speechIntent;
    Context context;
    /**
     * True from start() until stop() or a terminal error; restartListen and the delayed mute both
     * check it.
     */
    boolean running=false;
    /**
     * Time in ms of start() or of the last recognized text, partial or final; ifTimeOut measures
     * from here.
     */
    long lastact;
    String lastText="";
    boolean ready=false;
    /**
     * Last nonzero volumes of the music and notification streams, put back when sound is unmuted.
     */
    int currentVolume=0,currentNotifyVolume=0;
    Tlistener tlistener;
    AudioManager audioManager;
    /**
     * This instance, used to register as listener on a recognizer rebuilt inside onError.
     */
    Cdinle self;


    public  Cdinle(Context icontext,Tlistener itlistener)
    {   tlistener =itlistener;
         context=icontext;
        log2("create start");
        self=this;
        userSpeech = SpeechRecognizer.createSpeechRecognizer(context);
        speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1 );
        speechIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        speechIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        speechIntent.putExtra("android.speech.extra.DICTATION_MODE",true);
        // Locale.toString gives a form such as "en_US", used for both the language and its
        // preference until setLang replaces them.
        String s= Locale.getDefault().toString();
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, s);
        speechIntent.putExtra( RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, s  );
        userSpeech.setRecognitionListener(this);
        // Gates setLang so the intent is changed only after it has been built.
        ready = true;
        log2("create ok");
          audioManager = (AudioManager)  context.getSystemService(Context.AUDIO_SERVICE);
    }


    @Override
    public void onReadyForSpeech(Bundle params) {
        log2("onReadyForSpeech");

    }

    @Override
    public void onBeginningOfSpeech() {
        log2("onBeginningOfSpeech");

    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // Sound level changes share the result callback: empty text with the level in the second
        // argument.
        callBack("",rmsdB);

    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        log2("onBufferReceived");
    }

    @Override
    public void onEndOfSpeech() {
        log2("onEndOfSpeech");

    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        log2("onEvent");
    }

    void start() {
        lastText = "";
        log2("start");
        running = true;
        lastact = System.currentTimeMillis();
        // Recognition starts first and the mute follows a second later, only if still running
        // then.
        userSpeech.startListening(speechIntent);
         muteSound(true);
        }

    // True once more than Genel.timeOut ms have passed since the last activity
    boolean ifTimeOut(){
        // For example, with timeOut 10000, lastact 1000 and now 12000: 1000 - 12000 + 10000 =
        // -1000, below zero, so it has timed out.
        return  (lastact-System.currentTimeMillis()+Genel.timeOut)<0;
    }

    void setLang(String s){
        log2("SetLang");
        if(ready)
        {
            log2("SetLang ready");
            // The intent is reused by every startListening, so the new language applies from the
            // next start or restart.
            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, s);
            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, s);
         }

    }

    void stop() {
        log2("stop");

         // Cleared before unmuting and stopping, so a pending delayed mute and any later
         // restartListen do nothing.
         running = false;
        muteSound(false);
        userSpeech.stopListening();
    }

    void log2(String s)
    {
        Log.i("zentts",s);
    }

    void callBack(String text,float puan)
    {

                              tlistener.callback(text,puan);
    }

    @Override
    public void onResults(Bundle results) {
         ArrayList<String> matches=results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if(matches!=null) {
            lastact=System.currentTimeMillis();
            // Only the first match is passed on, with 1 marking a final result; the time refresh
            // keeps the restart window open.
            callBack(matches.get(0),1);
        }
        // Restarts even when no matches came back, as long as running is still true.
        restartListen();
    }

    @Override
    public void onPartialResults(Bundle results) {
        {
            ArrayList<String> matches=results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
           if(matches!=null)
               {   lastact=System.currentTimeMillis();
                   // 0 marks a partial result; it also refreshes lastact, so ongoing speech keeps
                   // the timeout window open.
                   callBack(matches.get(0),0);}
        }
    }

    @Override
    public void onError(int error) {

        log2("on error");

            String t="";
            if(error==SpeechRecognizer.ERROR_AUDIO) t="audio";
            else
            if(error==SpeechRecognizer.ERROR_CLIENT) t="client";
            else
            if(error==SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) t="insufficient permissions";
             else
            if(error==SpeechRecognizer.ERROR_NETWORK) t="network";
            else
            if(error==SpeechRecognizer.ERROR_NETWORK_TIMEOUT) t="network timeout";
            else
            if(error==SpeechRecognizer.ERROR_NO_MATCH) t="no match found";
            else
            if(error==SpeechRecognizer.ERROR_RECOGNIZER_BUSY) t="recognizer busy";
            else
            if(error==SpeechRecognizer.ERROR_SERVER) t="server";
            else
            if(error==SpeechRecognizer.ERROR_SPEECH_TIMEOUT) t="speech timeout";
            log2("error " +t );

               // A speech timeout within the window rebuilds the recognizer: the old one is
               // stopped, cancelled and destroyed, and a new one gets this instance as listener
               // before listening restarts.
               if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT&&!ifTimeOut())
            {
               // Recreate the recognizer and keep listening
               userSpeech.stopListening();
               userSpeech.cancel();
                userSpeech.destroy();
                userSpeech=null;
                userSpeech=SpeechRecognizer.createSpeechRecognizer(context);
                userSpeech.setRecognitionListener(self);
                restartListen();
               } else    if (error == SpeechRecognizer.ERROR_NO_MATCH&&!ifTimeOut())
                 {
                 // No match within the window restarts the same recognizer.
                 restartListen();
            }
               else {
                   // Any other error, or a timeout past the window, ends listening: sound is
                   // restored, the error name is toasted (empty text for codes not listed above),
                   // and the listener gets "STOP" with code 2.
                   running = false;
                   muteSound(false);
                   Toast.makeText(context, t, Toast.LENGTH_LONG).show();
                   callBack("STOP",2);
               }

    }



    void restartListen()
    {
        log2("restart");
         // Does nothing once stopped, so a result arriving after stop() does not start a new
         // session.
         if(running) {
             log2("Restart edildi ...");
             userSpeech.startListening(speechIntent);
         }
    }

    void muteSound(final boolean mute) {
        if(mute)
        {
            // The no-argument Handler posts to the calling thread's Looper; the mute runs one
            // second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Listening may have stopped within the second; then the sound stays on.
                    if (running) muteSoundNow(mute);
                }
            }, 1000);

        }
        else
            muteSoundNow(mute);
    }


    void muteSoundNow(boolean mute)
    {
        if(mute) {
             int tmp=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Only a nonzero volume is saved, so muting an already silent stream keeps the earlier
            // saved value for restore.
            if(tmp>0)
                currentVolume=tmp;
             tmp=audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            if(tmp>0)
                currentNotifyVolume=tmp;
            // From Android M on, the streams are silenced by setting their volume; older versions
            // use setStreamMute.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, -100, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, -100, 0);
            }
            else
            {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);

            }

        }
        else {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            {
                // A stream is restored only when a nonzero volume was saved for it.
                if(currentVolume>0)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                if(currentNotifyVolume>0)
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, currentNotifyVolume, 0);
           }
            else
            {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);

            }
        }
    }

}
