/*
 * Holds app-wide static state and helpers that other components reach through the class: shared
 * references to the context and main objects, spoken punctuation words, reading flags and a
 * timeout. getShared copies stored preferences into these fields, and getSKey and saveShared read
 * and write single keys in the same default SharedPreferences. AppContext must be set before any
 * method that uses it is called. The remaining helpers wrap text, check connectivity, and write or
 * read one private temp file, ttstemp.txt.
 */
package paket.zentts;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

public class Genel {

    static public String URUN = "zen_tts";
    static public boolean mPremium = false;

    static public Context AppContext  ;
    static public Konus konus  ;
    static public Cdinle cdinle  ;
    static public ttsMain Maintts  ;

    /**
     * These initial values apply only until getShared runs, which replaces them with stored values
     * or with string resources looked up by name.
     */
    static public String point = "xpoint"    ;
    static public String comma = "xcomma"    ;
    static public String question = "xques"  ;
    static public String paragraf = "xpar"   ;
    static public boolean autoDot = true     ;
    static public boolean toLower = false     ;
    static public boolean nopagenum = true     ;
    /**
     * Starts at 15000; getShared also falls back to 15000 when the stored text cannot be parsed.
     */
    public static int timeOut = 15000;

    // Looks up a string resource by name; falls back to the name itself
    static public String getString(String rName) {
        String xAns = rName;
        // An unknown name gives id 0, so getString below throws and the catch leaves rName as the
        // answer; a null AppContext fails here, outside the try.
        int id = AppContext.getResources().getIdentifier(rName, "string", AppContext.getPackageName());
        try{ xAns = AppContext.getResources().getString(id);  } catch ( Exception ex) {  };
        return xAns ;
    }

    static public String getString(int rName) {
        // Any failure, including an invalid id or a null AppContext, is caught and returns the
        // empty string.
        String xAns = "";
        try{ xAns = AppContext.getResources().getString(rName);  } catch ( Exception ex) {  };
        return xAns ;
    }

    public static boolean ifBuyChecked = false;

    static public void getShared() {
        SharedPreferences pref =
            PreferenceManager.getDefaultSharedPreferences(AppContext);
        try {
            // Prefixing "0" lets an empty stored string parse as 0 instead of throwing, and
            // "15000" becomes "015000", still 15000. Non-numeric text, or a non-string value under
            // the key, throws and is caught.
            timeOut = Integer.parseInt("0" + pref.getString("timeout", "15000"));
        } catch (Exception ex) { timeOut = 15000; }
        mPremium = pref.getBoolean("premium", false);
        point = pref.getString("point", Genel.getString("xpoint"));
        comma = pref.getString("comma", Genel.getString("xcomma"));
        question = pref.getString("question", Genel.getString("xquestion"));
        paragraf = pref.getString("paragraf", Genel.getString("xparagraf"));
        // All three flags default to true when their key is absent, so toLower becomes true after
        // this call even though its field starts false.
        autoDot = pref.getBoolean("autudot", true);
        toLower = pref.getBoolean("tolower", true);
        nopagenum = pref.getBoolean("nopagenum", true);
    }


    static public boolean hasPermissions(Context context, String... permissions) {
        // A null context or permissions array, or an empty array, yields true; otherwise the first
        // permission not granted returns false.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each getSKey overload returns defval when the key has never been stored.
     */
    static public String getSKey(String key, String defval) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(AppContext);
        return pref.getString(key, defval);
    }

    static public int getSKey(String key, int defval) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(AppContext);
        return pref.getInt(key, defval);
    }


    static public float getSKey(String key, float defval) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(AppContext);
        return pref.getFloat(key, defval);
    }

    static public void saveShared(String key, int value) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, value);
            // commit writes synchronously; because every exception is swallowed, a failed save
            // leaves the old value with no signal to the caller.
            editor.commit();
        } catch (Exception ex) { } ;
    }
    static public void saveShared(String key, String value) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception ex) { } ;
    }


    static public void saveShared(String key, float value) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext);
            SharedPreferences.Editor editor = pref.edit();
            editor.putFloat(key, value);
            editor.commit();
        } catch (Exception ex) { } ;
    }

    static public void saveShared(String key, boolean value) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception ex) { } ;
    }


    // Inserts "|" wherever the next word would push a line past larg characters
    public static String txtBreaks (String in, int larg)  {
        // Splitting on single spaces collapses runs of spaces, and each word is re-emitted with
        // one trailing space.
        StringTokenizer tok = new StringTokenizer (in, " ");
        StringBuilder output = new StringBuilder( in.length() );
        int len = 0;
        while (tok.hasMoreTokens()) {
            String word = tok.nextToken() + " ";

            // Example with larg 6 and "aa bb cc": "aa " gives len 3, "bb " reaches 6 (not over),
            // "cc " would reach 9, so the output is "aa bb |cc ". A first word longer than larg
            // gets a leading "|".
            if (word.length() + len > larg) {
                output.append("|");
                len = 0;
            }
            output.append(word);
            len += word.length();
        }
        return output.toString() ;
    }



    static public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnect = false ;
        // test for connection
        if (cm != null ) {
            NetworkInfo[] netInfoList = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfoList) {
                // Only WIFI or MOBILE entries that are both connected and available count; the
                // loop does not stop early, but the result is the same.
                if ((ni.getTypeName().equalsIgnoreCase("WIFI") ||
                        ni.getTypeName().equalsIgnoreCase("MOBILE") ) &&
                        ni.isConnected() && ni.isAvailable() ) {
                    isConnect = true ;
                }
            }
        }
        return isConnect;
    }

    static public void writeToFile(String data, Context context) {
        try {
            // MODE_PRIVATE replaces any earlier ttstemp.txt; an IOException is only logged, so
            // callers cannot tell the write failed.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("ttstemp.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    static public String readFromFile(Context context) {

        String ret = "";

        try {
            InputStream inputStream = context.openFileInput("ttstemp.txt");

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // Each line gets a "\n" appended, so a non-empty result always ends with a newline
                // even if the written data did not.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                    stringBuilder.append("\n") ;
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            // A missing file is logged and the method returns the empty string.
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        return ret ;
    }


}
