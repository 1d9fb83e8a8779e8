/*
 * Wraps an Android TextToSpeech engine for two jobs: speaking text pieces one at a time, and
 * rendering a whole text into one WAV file. Engine, language, voice and rate are read from Genel
 * at construction, applied in onInit once the engine binds, and saved back on each change. Results
 * go to the Tlistener as string commands such as READY, GO_, DONE_, UPDATE, SAVEOK and SAVEFALSE,
 * mostly posted through a Handler. Saving is a chain: saveToWav starts one synthesis, onDone for
 * each SSGO utterance starts the next part, and after the last part combineWav joins the part
 * files.
 */
package paket.zentts;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import paket.zentts.liste.Sliste;

public class Konus implements TextToSpeech.OnInitListener{
    Context context;
    Handler handler,handler2;
    int handlerTry=0;
    /**
     * Set true in onInit on a successful bind.
     */
    boolean ready=false;
    /**
     * When true, the next successful onInit applies the stored language, voice and rate; it is set
     * at construction and by setTTS before an engine change.
     */
    boolean yenile=false;
    /**
     * Set by setLang from the setLanguage result; speak refuses to queue text while it is false.
     */
    boolean langAvailable=false;
    String voice="";
    TextToSpeech talker;
    Tlistener tlistener;
    String cache_path;
    /**
     * Text pieces of the current save, and txtIndex is the piece being synthesized; both are
     * shared by saveToWav, the async task, onDone and SSoftAudCombine.
     */
    String[] txtParts ;
    int speechRate=100;
    int txtIndex=0;
    Uri saveUri=null;
    String outFile;

    String dosyaAdi;
    Locale dilx;
    String voicex;
    /**
     * Saved values, or the device locale and the Google engine package on first run; onInit
     * applies them once the engine binds.
     */
    String language= Genel.getSKey("language", Locale.getDefault().toString());
    String engine= Genel.getSKey("engine", "com.google.android.tts");

    public Konus( Context context,Tlistener tlistener) {
        voice=Genel.getSKey("voice","");
        speechRate=Genel.getSKey("speechrate",100);
        this.context=context;
        this.tlistener=tlistener;
        // Handler() binds to the constructing thread's Looper, so every runnable posted on handler
        // calls tlistener on that thread.
        handler=new Handler();
        handler2=new Handler();
        yenile=true;
        // Binding is asynchronous; onInit runs later, so settings can only be applied there.
        talker= new TextToSpeech(context,this,engine);
    }

    void stop(){
        talker.stop();

    }

    void finish(){
        try{
            talker.stop();
            talker.shutdown();
        }catch(Exception e){};

    }

    void speak(curPos curPosx){
        if(!langAvailable){
            Toast.makeText(context,context.getResources().getString(R.string.ask),Toast.LENGTH_LONG).show();
            return;
        }
        // The utterance id carries the position, e.g. startPos 10, endPos 42, page 3 gives
        // ZENTTS_10_42_3, which onBeginSynthesis and onDone split back on underscores. QUEUE_ADD
        // appends after anything still being spoken.
        if(curPosx!=null && curPosx.text.length()>0){
            talker.speak(curPosx.text, TextToSpeech.QUEUE_ADD, null,"ZENTTS_"+curPosx.startPos+"_"+curPosx.endPos+"_"+curPosx.page);
        }else{
            // Null or empty text reports DONE at once, so the caller can move on without waiting
            // for the engine.
            if(tlistener!=null) tlistener.callback("DONE",1);
        }

    }

    void setSpeechRate(int speechRate){
        this.speechRate=speechRate;
        // The stored value is a percent: 100 gives rate 1.0, 150 gives 1.5.
        talker.setSpeechRate(speechRate/100f);
        Genel.saveShared("speechrate",speechRate);
    }



    /**
     * The old engine is shut down and a new one built; its onInit reapplies stored settings only
     * if yenile was set beforehand, as setTTS does.
     */
    void SetEngine(String engine){
        if(talker!=null){
            talker.stop();
            talker.shutdown();
        }
        this.engine=engine;
        talker= new TextToSpeech(context,this,engine);
        Genel.saveShared("engine",engine);
    }

    void setLang(String TTSlang){
        if(TTSlang==null)return;
        if(TTSlang.length()==0)return;
        language=TTSlang;
        // Accepts both en_US and en-US. Appending "-- " keeps index 1 present: "en" becomes "en--
        // ", splitting to "en", "" and " ", so country trims to an empty string.
        String s=TTSlang.replace("_","-");

        String lang,country;
        if(TTSlang.length()==0) {
            lang = Locale.getDefault().getLanguage();
            country = Locale.getDefault().getCountry();
        }else{
            lang = ((s + "-- ").split("-"))[0];
            country = ((s + "-- ").split("-"))[1].trim();
        }

        dilx=new Locale(lang,country);
        // A negative result means the language-country pair is not supported or lacks data, so the
        // language alone is tried.
        if(talker.isLanguageAvailable(dilx)<0){
            dilx=new Locale(lang,"");
        }

        int result=talker.setLanguage(dilx);

        // LANG_AVAILABLE is 0; negative results are the missing-data and unsupported codes.
        if(result<TextToSpeech.LANG_AVAILABLE) {
            Toast.makeText(context,context.getResources().getString(R.string.ask),Toast.LENGTH_LONG).show();
            langAvailable=false;
        }else{
            langAvailable=true;
        }

        talker.setLanguage(dilx);

        // The saved key is the Locale form actually used, e.g. en_US, which may have lost its
        // country after the fallback above.
        Genel.saveShared("language",dilx.toString());
    }
    void setVoice(String voicex){
        // Uses dilx from the last setLang, so the language must be set before the voice, as onInit
        // and setTTS do.
        Voice voicea = new Voice(voicex, dilx, 1, 1, true, null);
        talker.setVoice(voicea);
        Genel.saveShared("voice",voicex);
    }
    boolean isSpeaking(){
        return talker.isSpeaking();
    }


    /**
     * These helpers delay the callback by 100 or 300 ms on handler's thread; save results carry -1
     * as their value.
     */
    void postDelayDone(){
        handler.postDelayed(new Runnable() {
            public void run() {
                if(tlistener!=null) tlistener.callback("DONE",1);
            }
        }, 100);
    }
    void postDelayGo(){
        handler.postDelayed(new Runnable() {
            public void run() {
                if(tlistener!=null) tlistener.callback("GO",1);
            }
        }, 100);
    }

    void postDelaySave(){
        handler.postDelayed(new Runnable() {
            public void run() {
                if(tlistener!=null) tlistener.callback("SAVEOK",-1);
            }
        }, 300);
    }

    void postDelaySaveError(String err){
        handler.postDelayed(new Runnable() {
            public void run() {
                if(tlistener!=null) tlistener.callback("SAVEFALSE|"+err,-1);
            }
        }, 300);
    }



    void postDelayUpdate() {
        // The cast applies before division, so this is float math: part 1 of 4 gives 25. Called
        // directly, not through handler, so from doInBackground the listener runs on the worker
        // thread.
        float x = (float) txtIndex / txtParts.length * 100;
        if (x > 100) x = 100;
        tlistener.callback("UPDATE", x);
    }
    @Override
    public void onInit(int status) {

        if(status==TextToSpeech.SUCCESS){
            try{
                ready=true;
                if(yenile){
                    yenile=false;
                    // Order matters: setVoice needs dilx from setLang.
                    if(language.length()>0) setLang(language);
                    if(voice.length()>0) setVoice(voice);
                    if(speechRate>0) setSpeechRate(speechRate);
                    if(tlistener!=null) tlistener.callback("READY|"+language+"|"+voice+"|"+speechRate,-1);
                }else{
                    if(tlistener!=null) tlistener.callback("READY|"+language+"|"+voice+"|"+speechRate,-1);
                }

                // Installed on each successful bind, so an engine built by SetEngine gets its own
                // listener.
                talker.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(final String utteranceId) {

                    }

                    @Override
                    public void onBeginSynthesis(String utteranceId, int sampleRateInHz, int audioFormat, int channelCount) {

                        // Only ZENTTS_ ids from speak are relayed; e.g. ZENTTS_10_42_3 splits to
                        // ZENTTS, 10, 42, 3 and becomes GO_10_42_3.
                        if(utteranceId.startsWith("ZENTTS_")){
                            final String[] parts=utteranceId.split("_");
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if(tlistener!=null) tlistener.callback("GO_"+parts[1]+"_"+parts[2]+"_"+parts[3],1);
                                }
                            }, 100);
                        }

                    }

                    @Override
                    public void onDone(String utteranceId) {
                        if(utteranceId.startsWith("ZENTTS")){
                            final String[] parts=utteranceId.split("_");
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if(tlistener!=null) tlistener.callback("DONE_"+parts[1]+"_"+parts[2]+"_"+parts[3],1);
                                }
                            }, 100);
                        }else if(utteranceId.equals("SSGO")){
                            // Save chain step: each finished part advances txtIndex and either
                            // synthesizes the next part or, after the last one, joins the files.
                            txtIndex++;
                            if(txtIndex<txtParts.length){
                                new saveToWavTAsync().execute(txtIndex);
                            }else{
                                combineWav();
                            }
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {

                    }

                    @Override
                    public void onStop(String utteranceId, boolean interrupted) {

                    }
                });


            }catch (Exception e){}

        }

    }


    Vector<Sliste> getEngines(){
        List<TextToSpeech.EngineInfo> list=talker.getEngines();
        Vector<Sliste> vt=new Vector<Sliste>();
        for(TextToSpeech.EngineInfo engInfo : list){
            vt.add(new Sliste(engInfo.name,engInfo.name));
        }
        // Engines, languages and voices are returned sorted by title, ignoring case.
        Collections.sort(vt, new Comparator<Sliste>() {
            @Override
            public int compare(Sliste lhs, Sliste rhs) {
                return lhs.mTitle.compareToIgnoreCase(rhs.mTitle);
            }
        });

        return vt;
    }

    Vector<Sliste> getAvailableLanguages(){
        Set<Locale> list=talker.getAvailableLanguages();
        Vector<Sliste> vt=new Vector<Sliste>();
        for(Locale loc : list){
            vt.add(new Sliste(loc.toString(),loc.getDisplayName()));
        }
        Collections.sort(vt, new Comparator<Sliste>() {
            @Override
            public int compare(Sliste lhs, Sliste rhs) {
                return lhs.mTitle.compareToIgnoreCase(rhs.mTitle);
            }
        });

        return vt;
    }

    Vector<Sliste> getVoices(String lang){
        Set<Voice> list=talker.getVoices();
        Vector<Sliste> vt=new Vector<Sliste>();
        for(Voice voice : list){
            // Matches the Locale string form, e.g. en_US, ignoring case.
            if(voice.getLocale().toString().equalsIgnoreCase(lang)){
                vt.add(new Sliste(voice.getName(),""+voice.getName()));
            }
        }
        Collections.sort(vt, new Comparator<Sliste>() {
            @Override
            public int compare(Sliste lhs, Sliste rhs) {
                return lhs.mTitle.compareToIgnoreCase(rhs.mTitle);
            }
        });
        return vt;
    }

    String getCurrentLang(){
        Voice voiceLang= talker.getVoice();
        if(voiceLang!=null){
            return ""+voiceLang.getLocale().toString();
        }
        // Falls back to English when the engine has no current voice.
        return Locale.ENGLISH.toString();
    }


    Locale getCurrentLocale(){
        Voice voiceLang= talker.getVoice();
        if(voiceLang!=null){
            return voiceLang.getLocale();
        }
        return Locale.ENGLISH;
    }

    String getCurrentVoice(){
        Voice voiceName= talker.getVoice();
        return voiceName.getName();
    }

    String getCurrentEngine(){
        return engine;
    }

    int getSpeechRate(){
        return speechRate;
    }

    void setTTS(String enginez,String langz,String voicez,int speechRatez){

        // Same engine: settings apply at once and READY is reported here. Other engine: values are
        // stored and yenile set, so onInit of the new engine applies them and reports READY.
        if(enginez.equalsIgnoreCase(getCurrentEngine())){

            if(langz.length()>0) setLang(langz);
            if(voicez.length()>0) setVoice(voicez);
            if(speechRatez>0) setSpeechRate(speechRatez);

            if(tlistener!=null) tlistener.callback("READY|"+langz+"|"+voicez+"|"+speechRatez,-1);
        }else{
            yenile=true;
            this.engine=enginez;
            if(langz.length()>0) this.language=langz;
            if(voicez.length()>0) this.voice=voicez;
            if(speechRatez>0) this.speechRate=speechRatez;

            if(enginez.length()>0) {
                SetEngine(enginez);
            }
        }

    }

    void saveToWav(String data,Uri saveUri){
        this.saveUri=saveUri;

        // The engine's input limit minus one is passed to Genel.txtBreaks, and its result is split
        // on | into the parts synthesized one by one.
        txtParts=Genel.txtBreaks(data, TextToSpeech.getMaxSpeechInputLength()-1).split("\\|");
        if(data.trim().length()==0){
            postDelaySaveError(Genel.getString(R.string.notext));
            return;
        }
        // Resets the chain; each part is written to tts_<index>.wav in the app cache directory.
        txtIndex=0;
        cache_path=context.getCacheDir().getPath();
        new saveToWavTAsync().execute(txtIndex);
    }

    public class saveToWavTAsync extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Integer... idx) {
            postDelayUpdate();
            // The file name comes from the argument while the text comes from txtIndex; they agree
            // because every execute passes the current txtIndex.
            String dosyaAdi="tts_"+idx[0]+".wav";
            String outFile=cache_path +"/"+dosyaAdi;
            File oFile=new File(outFile);
            // An old part file of the same index is removed so a stale file is never joined.
            if(oFile.exists())oFile.delete();
            oFile.deleteOnExit();

            Bundle wParameters = new Bundle();
            wParameters.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SSGO");
            // The SSGO id makes onDone continue the chain; a negative return means the request was
            // not queued, reported as SAVEFALSE.
            int w=talker.synthesizeToFile(txtParts[txtIndex], wParameters, oFile, "SSGO");
            if(w<0){
                postDelaySaveError("Speech to file error : "+w);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);
        }
    }


    /**
     * Same step as the task body, run on the caller's thread and also setting cache_path.
     */
    void saveToWavT_ex(){
            postDelayUpdate();
            cache_path=context.getCacheDir().getPath();
            String dosyaAdi="tts_"+txtIndex+".wav";
            String outFile=cache_path +"/"+dosyaAdi;
            File oFile=new File(outFile);
            if(oFile.exists())oFile.delete();
            oFile.deleteOnExit();

            Bundle wParameters = new Bundle();
            wParameters.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SSGO");
            int w=talker.synthesizeToFile(txtParts[txtIndex], wParameters, oFile, "SSGO");

            if(w<0){
                postDelaySaveError("Speech to file error : "+w);
            }
    }

    void combineWav(){
        // SAVEOK is sent only on success; failures report SAVEFALSE inside the join.
        if (SSoftAudCombine()) postDelaySave();

    }


    /**
     * Joins the part files into saveUri as one 16-bit mono PCM WAV. It assumes every part has a
     * 44-byte header followed by 16-bit samples. A part or output that can't be read or written is
     * reported through SAVEFALSE, and false is returned.
     */
    public boolean SSoftAudCombine(){

        // Defaults for 16-bit mono 44100 Hz; byteRate is recomputed from the sample rate read from
        // the first part.
        long byteRate = 16 * 44100 * 1 / 8;
        long totalAudioLen = 0;
        long totalDataLen = 36 + totalAudioLen;
        String[] audioFiles = null;
        ParcelFileDescriptor pfd = null;
        long inSamplerat=44100;

        try {
            postDelayUpdate();

            audioFiles = new String[txtParts.length];

            for(int i=0;i<txtParts.length;i++){
                audioFiles[i]="tts_"+i+".wav";
            }

            // Opened read-write so the header can be written over the placeholder later.
            pfd = context.getContentResolver().openFileDescriptor(saveUri, "rw");
            FileOutputStream fo =new FileOutputStream(pfd.getFileDescriptor());
            BufferedOutputStream output = new BufferedOutputStream(fo);

            DataInputStream[] dis = new DataInputStream[audioFiles.length];

            // a single part is copied as is, header included
            if(txtParts.length==1){
                dis[0]=new DataInputStream(new BufferedInputStream(new FileInputStream(cache_path +"/"+audioFiles[0])));
                byte[] fileContents = new byte[(int)new File(cache_path +"/"+audioFiles[0]).length()];
                dis[0].read(fileContents);
                output.write(fileContents);
                output.close();
                dis[0].close();
                pfd.close();
                return true;
            }

            long fsize[] = new long[audioFiles.length];

            for(int i=0; i< audioFiles.length;i++){
                File f = new File(cache_path +"/"+audioFiles[i]);
                // Sample count per part: a 88244-byte file holds (88244 - 44) / 2 = 44100 samples.
                fsize[i]=(f.length()-44)/2;
            }

            for(int i=0; i< audioFiles.length; i++) {

                dis[i] = new DataInputStream(new BufferedInputStream(new FileInputStream(cache_path +"/"+audioFiles[i])));

                // the first file keeps its 44 byte header space and gives the sample rate
                if(i==0){
                    // 24 + 4 + 16 bytes consumed equals the 44-byte header; the rate is the
                    // little-endian int at offset 24 of the standard WAV header.
                    dis[i].skip(24);
                    byte[] fileContents = new byte[4];
                    dis[i].read(fileContents);


                    ByteBuffer bb = ByteBuffer.wrap(fileContents);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    inSamplerat=bb.getInt();
                    dis[i].skip(16);
                    // Placeholder for the final header, which needs the total length known only
                    // after copying.
                    output.write(new byte[44]);
                }else {
                    dis[i].skip(44);
                }
            }


            // Parts are copied in order, sample by sample, each as two little-endian bytes.
            for(int y=0; y< audioFiles.length; y++){
                for(int i=0; i< (int)fsize[y]; i++){
                    byte[] buffer = new byte[2];
                    try{
                        buffer[0] = dis[y].readByte();
                        buffer[1] = dis[y].readByte();
                    }catch(Exception e){
                        output.close();
                    }

                    ByteBuffer bb = ByteBuffer.wrap(buffer);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    short shortVal = bb.getShort();

                    shortVal=(short)(shortVal/37268f*37268f);

                    byte low=(byte)(shortVal & 0xff);
                    byte high=(byte)((shortVal >> 8) & 0xff);

                    // Low byte first keeps the little-endian WAV sample order.
                    output.write(new byte[] {low, high},0,2 );
                }

            }
            output.close();
            pfd.close();

            for(int i=0; i< audioFiles.length; i++) {
                dis[i].close();
            }

        }catch (Exception e){
            e.printStackTrace();
            postDelaySaveError(Genel.getString(R.string.notsaved) + " " + e.getMessage());
            return false;
        }

        long fileSize = 0;
        try {
            // Closing a stream made on the descriptor may close the descriptor, so it is opened again.
            pfd = context.getContentResolver().openFileDescriptor(saveUri, "rw");
            FileInputStream fis =new FileInputStream(pfd.getFileDescriptor());
            FileChannel fVChannel = fis.getChannel();
            fileSize = fVChannel.size();
            fis.close();
            pfd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Data length excludes the header; the RIFF size counts everything after its first 8
        // bytes, hence 36 plus the data.
        totalAudioLen=fileSize-44;
        totalDataLen = totalAudioLen + 36;
        // 16-bit mono: 2 bytes per sample, e.g. 22050 Hz gives 44100 bytes per second.
        byteRate = 16 * inSamplerat * 1 / 8;

        byte[] allHeader = new byte[44];


        allHeader[0] = 'R';
        allHeader[1] = 'I';
        allHeader[2] = 'F';
        allHeader[3] = 'F';
        allHeader[4] = (byte) (totalDataLen & 0xff);
        allHeader[5] = (byte) ((totalDataLen >> 8) & 0xff);
        allHeader[6] = (byte) ((totalDataLen >> 16) & 0xff);
        allHeader[7] = (byte) ((totalDataLen >> 24) & 0xff);
        allHeader[8] = 'W';
        allHeader[9] = 'A';
        allHeader[10] = 'V';
        allHeader[11] = 'E';
        allHeader[12] = 'f';
        allHeader[13] = 'm';
        allHeader[14] = 't';
        allHeader[15] = ' ';
        // fmt chunk size 16, audio format 1 for PCM, 1 channel.
        allHeader[16] = 16;
        allHeader[17] = 0;
        allHeader[18] = 0;
        allHeader[19] = 0;
        allHeader[20] = 1;
        allHeader[21] = 0;
        allHeader[22] = 1;
        allHeader[23] = 0;
        allHeader[24] = (byte) (inSamplerat & 0xff);
        allHeader[25] = (byte) ((inSamplerat >> 8) & 0xff);
        allHeader[26] = (byte) ((inSamplerat >> 16) & 0xff);
        allHeader[27] = (byte) ((inSamplerat >> 24) & 0xff);
        allHeader[28] = (byte) (byteRate & 0xff);
        allHeader[29] = (byte) ((byteRate >> 8) & 0xff);
        allHeader[30] = (byte) ((byteRate >> 16) & 0xff);
        allHeader[31] = (byte) ((byteRate >> 24) & 0xff);
        // Block align 2 bytes per frame and 16 bits per sample.
        allHeader[32] = 2;
        allHeader[33] = 0;
        allHeader[34] = 16;
        allHeader[35] = 0;
        allHeader[36] = 'd';
        allHeader[37] = 'a';
        allHeader[38] = 't';
        allHeader[39] = 'a';
        allHeader[40] = (byte) (totalAudioLen & 0xff);
        allHeader[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        allHeader[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        allHeader[43] = (byte) ((totalAudioLen >> 24) & 0xff);

        // Overwrites the 44 zero bytes at the file start; errors here are only printed, and the
        // method still returns true.
        try {
            pfd = context.getContentResolver().openFileDescriptor(saveUri, "rw");
            FileOutputStream fos =new FileOutputStream(pfd.getFileDescriptor());
            FileChannel fVChannel = fos.getChannel();
            fVChannel.position(0);

            ByteBuffer buffer=ByteBuffer.wrap(allHeader);
            fVChannel.write(buffer);
            fVChannel.close();
            fos.close();
            pfd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

}
