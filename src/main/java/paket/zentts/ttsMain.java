/*
 * Activity that reads text aloud sentence by sentence, either from the editor or from the pages of
 * an opened PDF, and in a second mode writes recognised speech into the editor. Reading starts in
 * konus_on, which hands one sentence from get_Sentence to konus.speak. Each GO_ callback from
 * Konus then selects or renders the current place and asks get_Sentence for the next sentence, and
 * a DONE at the end of the text or last page calls konus_off. The fields pagenumber, maxPage,
 * startPos, current_pos and Devam carry the reading place between these callbacks, and the doFlag,
 * doVoice, doSpeechRate and doPages flags stop programmatic spinner and seek bar changes from
 * acting as user input. Opened or saved files get a record in Veri, which updateStat refreshes and
 * readFile uses to restore page, position and speech settings; for a PDF, loadPdf's readFileASC
 * task must fill pdfdocument and pdfStripper before getPdfText can read page text.
 */
package paket.zentts;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.provider.OpenableColumns;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.chrisbanes.photoview.OnSingleFlingListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.BreakIterator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import paket.zentts.liste.Sliste;
import paket.zentts.liste.SlisteA;


public class ttsMain extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener, NavigationView.OnNavigationItemSelectedListener {

    Context context;
    /**
     * Cleared by the first showReklam call, so the module spinner's first selection never shows an
     * interstitial; later calls go on to the counter.
     */
    Boolean firstLoad = true;
    /**
     * When true, onResume keeps the editor text instead of replacing it with the text saved by
     * onPause. The extras in onCreate and every successful activity result set it, and each
     * onResume clears it again.
     */
    boolean comeFromSelect = false;
    AlertDialog.Builder dlgAlert;

    Intent intx;
    Menu nav_Menu;

    /**
     * Id of the Veri record for the open file; 0 means no record. updateStat does nothing while it
     * is 0, addStat sets it to the new record's id, and onBackPressed asks for confirmation only
     * while it is 0 or less.
     */
    int curID = 0;
    String filetype = "";
    Uri dosyaUri = null;

    /**
     * Editor offset last reported by a DONE callback or restored from a record; updateStat stores
     * it as the reading position.
     */
    int current_pos;
    /**
     * Offset from which the next sentence is taken. get_Sentence moves it to the end of each
     * sentence it returns, so successive calls walk through the text.
     */
    int startPos = 0;
    /**
     * Zero-based PDF page whose text is, or will next be, in the editor. A value equal to maxPage
     * means every page has been read, and get_Sentence then loads nothing more.
     */
    int pagenumber = 0;
    /**
     * Page that getPdfPage last rendered; the GO_ callback re-renders only when the spoken page
     * differs from it.
     */
    int disppage = 0;
    /**
     * Page count of the open PDF, or 0 for a text file; most code uses "maxPage > 0" to tell PDF
     * reading from text reading.
     */
    int maxPage = 0;
    int size = 0;
    String title = "";

    ProgressDialog progressDialog;

    int currentVolume = 0;
    int currentNotifyVolume = 0;

    /**
     * Spinner position of the module selector: 0 reads text aloud, 1 listens and writes recognised
     * speech. The fab handler and onDestroy branch on it.
     */
    int modulTip = 0;

    AudioManager audioManager;

    private Vector<Sliste> flags = new Vector<Sliste>();
    private Vector<Sliste> voices = new Vector<Sliste>();
    SlisteA FlagsData, voiceData;

    boolean askLoad = true;

    Intent checkTTSIntent;
    int CHECK_CODE = 1;
    /**
     * True while a reading session runs. The GO_ callback speaks the next sentence only while it
     * is set, so konus_off stops the chain by clearing it.
     */
    boolean Devam = false;

    Handler mHandler = new Handler();

    private String metin = "";
    String lasttext = "";

    /**
     * Each flag is false right after its control is filled in code; the control's listener then
     * swallows one change and sets the flag, so only later changes reach konus.
     */
    boolean doFlag = false;
    boolean doVoice = false;
    boolean doSpeechRate = false;
    boolean doPages = false;

    PDDocument pdfdocument = null;
    PDFTextStripper pdfStripper;
    PdfRenderer renderer = null;
    ParcelFileDescriptor parcelFileDescriptor;

    /**
     * Permission request codes, passed by getPermission to requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    final int PERMISSION_RECORD = 20;
    final int PERMISSION_SAVEWAV = 21;
    final int PERMISSION_SAVEFILE = 22;

    String pendingUrl;

    DrawerLayout drawer;
    NavigationView navigationView;

    PowerManager.WakeLock wl;
    Button paste;
    Button reset;

    LinearLayout voicepanel;
    LinearLayout hizpanel;

    LinearLayout layout;

    SeekBar seslendirmeHizi;

    Spinner modul;
    Spinner flagx, voicex;

    FloatingActionButton fab;

    SearchView bsearch;

    EditText anaeditor;

    PhotoView photoView;

    SeekBar pages;

    TextView pagenum;
    LinearLayout ppanel;

    LinearLayout reklam;
    private AdView adView;

    private InterstitialAd interstitial;
    AdRequest adRequest;

    private ConsentInformation consentInformation;
    private ConsentForm consentForm;

    Animation a_blink;

    Konus konus;
    Cdinle cdinle;

    Bitmap firstImage;

    MenuItem recentsMenu;

    Meter meter;

    // -------------------------------------------------- On Create
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intx=getIntent();

        context = this;
        Genel.AppContext = this;
        Genel.Maintts = this;

        setContentView(R.layout.ana_ekran);

        Genel.getShared();


        // Code 0 asks for WAKE_LOCK; its result falls through the switch in
        // onRequestPermissionsResult, which has no case for 0.
        getPermission(0);

        new CheckBuy().run(this);

        // Must run before readFileASC calls PDDocument.load.
        PDFBoxResourceLoader.init(getApplicationContext());

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:ZenTTS");
        // Taken on every callback, it is let go by one release.
        wl.setReferenceCounted(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);

        Genel.konus = konus = new Konus(context, new Tlistener() {
            @Override
            public void callback(String message, float progress) {
                // The lock is taken on every message from Konus, including save progress, and
                // konus_off or Kapat releases it once.
                wl.acquire();

                if (message.startsWith("READY")) {

                    // The padding makes sure pars has indexes 1 to 3 however few fields arrive.
                    // For "READY|en-US" the split gives pars[2] = "" and pars[3] = "", and "0" +
                    // "" parses as speed 0; a real "50" becomes "050", still 50.
                    String tval = message + "||||| |";
                    String[] pars = tval.split("\\|");
                    String flag = pars[1];
                    String voice = pars[2];
                    int speed = Integer.parseInt("0" + pars[3]);

                    // Cleared before the adapters are replaced, so the selection events those
                    // replacements and SetList/SetListV cause are swallowed instead of calling
                    // setLang, setVoice or setSpeechRate.
                    doFlag = false;
                    doVoice = false;
                    doSpeechRate = false;
                    //get Flags
                    flags = konus.getAvailableLanguages();
                    FlagsData = new SlisteA(context, R.layout.single_spinner, R.layout.single_spinner, flags);
                    flagx.setAdapter(FlagsData);
                    // Selects the language the message named; voices are then listed for that same
                    // flag, and SetListV selects the named voice among them.
                    SetList(flag);

                    //get Voices
                    voices = konus.getVoices(flag);
                    voiceData = new SlisteA(context, R.layout.single_spinner, R.layout.single_spinner, voices);
                    voicex.setAdapter(voiceData);
                    SetListV(voice);

                    seslendirmeHizi.setProgress(speed);

                } else if (message.startsWith("DONE")) {

                    //DONE_sid_pos

                    String tval = message + "_0_0_0_0";
                    // Padding gives pars at least three entries: "DONE_3_120" becomes
                    // "DONE_3_120_0_0_0_0", so pars[1] is "3" and pars[2] is "120", and "0" +
                    // "120" parses as 120.
                    String[] pars = tval.split("_");

                    int cid = Integer.parseInt("0"+pars[1]);
                    int pos = Integer.parseInt("0"+pars[2]);

                    current_pos = pos;
                    startPos = pos;

                    // Reading ends only when the finished sentence reaches the last character of
                    // the editor text during a running session, and only for a text file or when
                    // pagenumber has reached maxPage; earlier pages keep going through the GO_
                    // branch.
                    if(pos >= anaeditor.getText().toString().length()-1 && Devam) {
                        if(pagenumber >= maxPage || (maxPage==0)) {
                            pagenumber++;
                            anaeditor.setSelection(0);
                            konus_off();
                        }
                    }


                } else if (message.startsWith("GO_")) {

                    // GO_ carries the sentence start, its end and its page. For "GO_10_42_3", sid
                    // is 10, pos is 42 and apage is 3; missing fields become 0 through the
                    // padding.
                    String tval = message + "_0_0_0_0";
                    String[] pars = tval.split("_");

                    int sid = Integer.parseInt("0"+pars[1]);
                    int pos = Integer.parseInt("0"+pars[2]);
                    int apage = Integer.parseInt("0"+pars[3]);

                    int nextPos = 0;
                    if (maxPage > 0) {
                        // Re-renders only when the spoken page is not the one shown, so
                        // consecutive sentences on one page do not redraw it.
                        if (apage != disppage) getPdfPage(apage);
                        pagenum.setText(pagenumber + "/" + maxPage);

                        // At the end of a page's text, the editor is cleared and nextPos stays 0.
                        // get_Sentence then sees an empty editor and loads the next page's text;
                        // after the last page pagenumber is maxPage, so nothing is loaded and the
                        // DONE of the last sentence stops reading.
                        if(pos >= anaeditor.getText().toString().length()-1 && Devam && pagenumber < maxPage) {
                            pagenumber++;
                            anaeditor.setText("");
                            anaeditor.setSelection(0);
                        } else {
                            nextPos = pos;
                        }

                    } else {
                        // For text, the spoken sentence is shown as the selection from sid to pos,
                        // and the next sentence starts at pos.
                        selectText(sid, pos);
                        nextPos = pos;
                    }

                    // A null or empty sentence ends the chain here, since no further speak call
                    // means no further GO_ message.
                    curPos w = get_Sentence(nextPos);
                    if (w != null && w.text.length() > 0) {
                        if(Devam) konus.speak(w);
                    }

                } else if (message.equalsIgnoreCase("SAVEOK")) {
                    sesSaveOK();

                } else if (message.startsWith("SAVEFALSE|")) {
                    sesSaveFALSE(message.substring("SAVEFALSE|".length()));

                }else if (message.equalsIgnoreCase("UPDATE")) {
                    // progress is the save progress in percent. The dialog is updated on the
                    // UI thread because callbacks may arrive on another thread.
                    final int percent = (int) progress;
                    // Posted to the UI thread for the same reason as the progress update: these
                    // callbacks can come from another thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.setMessage(Genel.getString(R.string.wait) + " %" + percent);
                        }
                    });
                }
            }
        });

        // Every listening message is handled on the UI thread because it touches the fab, the
        // meter and the editor.
        cdinle = new Cdinle(context, new Tlistener() {
            @Override
            public void callback(String message, float value) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        // "STOP" with a value of 2 ends listening. An empty message carries only
                        // the input level, and anything else is recognised text with value as
                        // its interim or final marker.
                        if (message.equals("STOP") && value == 2) {
                            if (modulTip == 1) fab.setImageResource(R.drawable.mic3);
                            setFabOnOff(false);
                            fab.clearAnimation();
                        } else if (message.length() == 0) {
                            meter.setDbm(value);
                        } else {
                            writeit(message, value);
                        }
                    }
                });
            }
        });

        pagenum = findViewById(R.id.pagenum);
        ImageView pagePrev = findViewById(R.id.pageprev);
        ImageView pageNext = findViewById(R.id.pagenext);
        ppanel = findViewById(R.id.ppanel);

        pagePrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // doPages is false while the page changes, then the editor is cleared so the next
                // get_Sentence loads the new page's text.
                doPages = false;
                konus_off();
                pagenumber--;
                startPos = 0;
                // Clamped at 0; pagenumber and the rendered page stay in step, and startPos 0
                // makes reading begin at the page's first sentence.
                if (pagenumber < 0) pagenumber = 0;
                getPdfPage(pagenumber);
                pagenum.setText(pagenumber + "/" + maxPage);
                anaeditor.setText("");
                doPages = true;
            }
        });

        pageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPages = false;
                konus_off();
                startPos = 0;
                pagenumber++;
                // With maxPage 10, pagenumber 9 becomes 10 and stays 10; getPdfPage still shows
                // page 9, while pagenumber 10 marks the document as read through.
                if (pagenumber > maxPage - 1) pagenumber = maxPage;
                getPdfPage(pagenumber);
                pagenum.setText(pagenumber + "/" + maxPage);
                anaeditor.setText("");
                doPages = true;
            }
        });

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Module 0 toggles reading aloud. In module 1, getPermission returns false while
                // it asks for RECORD_AUDIO, and onRequestPermissionsResult calls cdinle_on if the
                // user grants it.
                if (modulTip == 0) {
                    if (Devam) {
                        konus_off();
                    } else {
                        konus_on();
                    }
                } else {
                    if (cdinle.running) {
                        cdinle_off();
                    } else if (getPermission(PERMISSION_RECORD)) {
                        cdinle_on();
                    }
                }
            }
        });

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        nav_Menu = navigationView.getMenu();
        recentsMenu = nav_Menu.findItem(R.id.recents);

        modul = navigationView.getHeaderView(0).findViewById(R.id.modul);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.modul, R.layout.spin_text);
        adapter.setDropDownViewResource(R.layout.spin_text);
        modul.setAdapter(adapter);

        modul.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {

                // With a file open the bar keeps the file's title; otherwise it shows the selected
                // module's name.
                if (dosyaUri == null) {
                    //actiobar tempty yap modul name yaz
                    getSupportActionBar().setTitle(parentView.getItemAtPosition(position).toString());
                }
                modulTip = position;
                showReklam();
                // Listening stops speech and saves the reading position first; a PDF is cleared
                // because recognised text is written into the editor, which PDF reading fills page
                // by page.
                if (position == 1) {

                    konus.stop();
                    updateStat();
                    goster(2);
                    if (filetype.equals("pdf")) sifirla();
                    fab.setImageResource(R.drawable.mic3);
                    setFabOnOff(false);

                } else {
                    // Back in module 0, any running recognition stops and the reading view
                    // returns.
                    if (cdinle.running) cdinle.stop();
                    goster(0);
                    fab.setImageResource(R.drawable.ic_launcher);
                    setFabOnOff(false);
                    fab.clearAnimation();
                }
                drawer.closeDrawers();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });


        flagx = navigationView.getHeaderView(0).findViewById(R.id.langs);
        flagx.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The first selection event after doFlag is cleared comes from code and is
                // skipped. A user choice rebuilds the voice list for that language and applies it
                // through SetLanguage.
                if (!doFlag) {
                    doFlag = true;
                    return;
                }
                if (FlagsData == null) return;
                if (flags == null) return;
                if (flags.size() < 1) return;

                Sliste sl = FlagsData.getItem(position);
                voices = konus.getVoices(sl.mId);
                voiceData = new SlisteA(context, R.layout.single_spinner, R.layout.single_spinner, voices);
                voicex.setAdapter(voiceData);

                SetLanguage(sl.mId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        voicex = navigationView.getHeaderView(0).findViewById(R.id.voice);
        voicex.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Same guard as the language spinner; later selections pass the chosen voice id
                // straight to konus.setVoice.
                if (!doVoice) {
                    doVoice = true;
                    return;
                }
                if (voiceData == null) return;
                if (voices == null) return;
                if (voices.size() < 1) return;

                Sliste sl = voiceData.getItem(position);
                konus.setVoice(sl.mId);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        pages = findViewById(R.id.pages);
        pages.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made by setMax and setProgress in code happen while doPages is false and
                // are ignored; a user drag stops reading and moves to the chosen zero-based page.
                if(!doPages) return;
                konus_off();
                startPos = 0;
                pagenumber = progress;
                pagenum.setText(pagenumber + "/" + maxPage);
                getPdfPage(pagenumber);
                anaeditor.setText("");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        voicepanel = navigationView.getHeaderView(0).findViewById(R.id.voicepanel);
        hizpanel = navigationView.getHeaderView(0).findViewById(R.id.hizpanel);

        seslendirmeHizi = navigationView.getHeaderView(0).findViewById(R.id.hiz);

        seslendirmeHizi.setOnTouchListener(new SeekBar.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // The event is still forwarded to the seek bar so it keeps dragging; returning
                // true stops further handling of the touch.
                v.onTouchEvent(event);
                return true;
            }
        });

        seslendirmeHizi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The first change after a READY message comes from setProgress(speed) and is
                // skipped; when the speed was already shown, that change is the user's own.
                if (!doSpeechRate) {
                    doSpeechRate = true;
                    if (!fromUser) return;
                }
                konus.setSpeechRate(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        bsearch = findViewById(R.id.action_search);
        bsearch.setQueryHint(context.getResources().getString(R.string.searchHint));
        bsearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String newText) {

                // Each '.' and newline becomes '#' one for one, so the string keeps the editor's
                // length and an index found in it is also an editor offset; a query that itself
                // contains '.' or a newline therefore never matches.
                String x = anaeditor.getText().toString().replace(".", "#").replace("\n", "#");

                int n = x.indexOf(newText);

                if (n > -1) {

                    bsearch.setQuery("", false);
                    bsearch.setIconified(true);

                    bsearch.clearFocus();

                    int p1 = n;
                    int p2 = p1 + newText.length();

                    anaeditor.requestFocus();
                    // Selects the first match from its start to start plus the query length, after
                    // the search view has been collapsed.
                    anaeditor.setSelection(p1, p2);

                } else {

                    Toast.makeText(context, context.getResources().getString(R.string.notfind), Toast.LENGTH_LONG).show();

                }

                // Returning false lets the search view run its default submit handling as well.
                return false;
            }

            public boolean onQueryTextChange(String x) {
                return false;
            }
        });
        //--- Admob

        if (!Genel.mPremium) {

            // --- admob

            reklam = (LinearLayout) findViewById(R.id.reklam);

            // Ads run only for non-premium users; the banner is requested at once and the
            // interstitial is preloaded by loadInter for showReklam.
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The banner is added to the layout only after an ad loads, so an empty slot
                    // takes no space. A refreshed banner is already in place.
                    if (adView.getParent() == null) reklam.addView(adView);
                }
            });

            loadInter();

        } else {

            // In the premium branch the buy item is hidden and a consent information update is
            // requested; a form is loaded only when one is available.
            navigationView.getMenu().findItem(R.id.buynow).setVisible(false);

            // Set tag for under age of consent. false means users are not under age
            // of consent.

            ConsentRequestParameters paramss = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            consentInformation.requestConsentInfoUpdate(
                    this,
                    paramss,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            // The consent information state was updated.
                            // You are now ready to check if a form is available.
                            if (consentInformation.isConsentFormAvailable()) {
                                loadForm();
                            }
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {
                            // Handle the error.
                        }
                    });

        }

        //---- Admob

        anaeditor = findViewById(R.id.metin);
        photoView =  findViewById(R.id.renderedImageView);

        // Up to three times zoom; the fling listener below turns pages.
        photoView.setMaximumScale(3.0f);
        photoView.setOnSingleFlingListener(new OnSingleFlingListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // The editor is cleared on every fling, even the ignored ones, so the next
                // get_Sentence reloads the text of the current page.
                anaeditor.setText("");

                // Mostly vertical flings are ignored. With velocityX -1000 and velocityY 900, 900
                // is above 1000 / 1.2 ≈ 833, so no page turns.
                if (Math.abs(velocityY) > Math.abs(velocityX) / 1.2) {
                    return true;
                }
                // A leftward fling (negative velocityX) turns forward, a rightward one back, each
                // with the same clamping as the page buttons.
                if (velocityX < 0) {
                    doPages = false;
                    konus_off();
                    startPos = 0;
                    pagenumber++;
                    if (pagenumber > maxPage - 1) pagenumber = maxPage;
                    pagenum.setText(pagenumber + "/" + maxPage);

                    getPdfPage(pagenumber);
                    doPages = true;
                } else {
                    doPages = false;
                    konus_off();
                    startPos = 0;
                    pagenumber--;
                    if (pagenumber < 0) pagenumber = 0;
                    pagenum.setText(pagenumber + "/" + maxPage);
                    getPdfPage(pagenumber);
                    doPages = true;
                }
                return true;
            }
        });

        meter = findViewById(R.id.meter);

        paste = findViewById(R.id.paste);
        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yapistir();
            }
        });
        reset = findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupOption(view);
            }
        });

        checkTTSIntent = new Intent();
        checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);

        layout = findViewById(R.id.sonuc_lay);

        anaeditor.requestFocus();
        anaeditor.setSelection(0);

        // Text passed as the "Metin" extra goes to PutText, and comeFromSelect stops onResume from
        // replacing it with saved text.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            PutText(extras.getString("Metin"));
            comeFromSelect = true;
        }
        // Shown during a WAV save; UPDATE messages change its percentage text, and sesSaveOK or
        // sesSaveFALSE dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(Genel.getString(R.string.wait));

        a_blink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink2);
    }

    /**
     * Loads the consent form and shows it only while the status is REQUIRED. Dismissing it calls
     * loadForm again, so the form keeps coming back until the status changes; load failures are
     * left unhandled.
     */
    public void loadForm() {
        // Loads a consent form. Must be called on the main thread.
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentFormx) {

                        consentForm = consentFormx;

                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentFormx.show(
                                    ttsMain.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            // Handle dismissal by reloading form.
                                            consentInformation.getConsentStatus();
                                            loadForm();
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Handle the error.
                    }
                }
        );
    }
    //----------------------------------------------------------- Not Menu işlemleri

    // ----------------------------------------------------------------- Activity.

    void Kapat() {
        // Releases the wake lock only if held, since releasing an unheld lock throws.
        if( wl != null && wl.isHeld() ) wl.release();
        finish();
    }

    void PutText(String st) {

        askLoad = false;

        if (st != null && (st.toLowerCase().startsWith("http://") || st.toLowerCase().startsWith("https://"))) {

            getHtml w = new getHtml();
            w.Sorgula(anaeditor, st);

        } else {
            anaeditor.setText(st);
        }
    }

    void cdinle_on() {
        // Recognition is started only when Genel.isOnline reports a connection; otherwise a toast
        // is shown and nothing changes.
        if (!Genel.isOnline()) {
            Toast.makeText(context, context.getResources().getString(R.string.no_int), Toast.LENGTH_LONG).show();
            return;
        }
        cdinle.start();
        fab.setImageResource(R.drawable.pause);
        setFabOnOff(true);
        fab.startAnimation(a_blink);
    }

    void cdinle_off() {
        if (cdinle.running) cdinle.stop();
        fab.setImageResource(R.drawable.mic3);
        setFabOnOff(false);
        fab.clearAnimation();
    }

    void konus_off() {
        // The position is saved before Devam is cleared and speech stopped, so the record keeps
        // the last place reported by DONE.
        updateStat();
        Devam = false;
        konus.stop();
        if(wl != null && wl.isHeld()) wl.release();
        fab.setImageResource(R.drawable.ic_launcher);
        setFabOnOff(false);
    }

    void konus_on() {
        // Reading needs audio focus; if another app keeps it, a toast is shown and nothing starts.
        if (!konusabilirmi()) {
            Toast.makeText(context, context.getResources().getString(R.string.busy), Toast.LENGTH_LONG).show();
            return;
        }
        Devam = true;
        // For text, reading starts at the selection end. If that is at or past the last character
        // it restarts at 0: with 100 characters, a caret at 99 restarts at 0. For a PDF, startPos
        // stays as set by page changes or the loaded record.
        if(maxPage == 0) {
            int tl = anaeditor.getText().toString().length();
            startPos = anaeditor.getSelectionEnd();
            if (startPos >= tl - 1) {
                startPos = 0;
                anaeditor.setSelection(0);
            }
        }
        wl.acquire();
        fab.setImageResource(R.drawable.pause);
        setFabOnOff(true);
        // The first sentence is spoken directly; every later one comes from the GO_ callback.
        // get_Sentence can return null here, and that value goes to speak as it is.
        konus.speak(get_Sentence(startPos));
    }
    //----------------------------------------------------------- Permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each code resumes the action that asked: recording starts listening, PERMISSION_SAVEWAV
        // opens the WAV save picker and PERMISSION_SAVEFILE the text save picker; a denial shows a
        // toast.
        switch (requestCode) {
            case PERMISSION_RECORD:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cdinle_on();
                } else {
                    Toast.makeText(context, Genel.getString(R.string.nopermitmic), Toast.LENGTH_LONG).show();
                }
                return;
            case PERMISSION_SAVEWAV:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SaveSes();
                } else {
                    Toast.makeText(context, Genel.getString(R.string.nopermitsave), Toast.LENGTH_LONG).show();
                }
                return;
            case PERMISSION_SAVEFILE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SaveDosya();
                } else {
                    Toast.makeText(context, Genel.getString(R.string.nopermitsave), Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        // onResume comes right after this, and must not replace what the result put in the editor.
        comeFromSelect = true;

        // Code 1 opens the speech engine's install-data screen when an activity resolves for it,
        // otherwise it shows a toast.
        if (requestCode == CHECK_CODE) {
            PackageManager pm = getPackageManager();
            Intent installTTSIntent = new Intent();
            installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            ResolveInfo ri = pm.resolveActivity(installTTSIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri == null) {
                Toast.makeText(this, Genel.getString(R.string.NoIntent), Toast.LENGTH_SHORT).show();
            } else {
                startActivity(installTTSIntent);
            }
        }

        if (requestCode == 2) {    // METIN Dosyası
            dosyaUri = data.getData();
            // The persistable grant lets the same uri be reopened later from its Veri record after
            // a restart.
            getContentResolver().takePersistableUriPermission(dosyaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            readFile(dosyaUri,0);

        } else if (requestCode == 3) {    // Kaydet dosyası

            dosyaUri = data.getData();
            getContentResolver().takePersistableUriPermission(dosyaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Code 3 is the text save picker; writeFile writes the editor into the chosen
            // document.
            final Uri uri = data.getData();

            try {
                writeFile(uri);
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 4) {    //  Tanıma

            if (data != null) {

                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the first recognition result is used, followed by a newline, and it is
                // appended to the end of the editor text.
                String only1 = results.get(0) + "\n";

                anaeditor.append(only1);
            }
        } else if (requestCode == 5) {    //  ayarlar


        } else if (requestCode == 6) {    //  Geçmiş

            if (data != null) {
                int id = data.getIntExtra("id",0);
                try {
                    // Code 6 returns a record id from the recents screen; readFile then takes the
                    // uri and settings from that record instead of a uri.
                    readFile(null,id);
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }


        } else if (requestCode == 7) {    // Kaydet dosyası Wav
            final Uri uri = data.getData();
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            progressDialog.show();
            // Code 7 is the WAV save picker: the whole editor text is passed to konus.saveToWav,
            // and the progress dialog stays up until SAVEOK or SAVEFALSE.
            konus.saveToWav(anaeditor.getText().toString(),uri);

        }
    }

    /**
     * Returns the sentence at the given position of the editor text,
     * loading the current PDF page text first when needed.
     */

    curPos get_Sentence(int startCP) {

        // Example with "Hi. How are you?" (16 characters): startCP 0 gives endPos 4 and startPos
        // 0, so "Hi. " is returned and the field startPos becomes 4; startCP 6 gives endPos 16 and
        // startPos 4, returning the whole sentence "How are you?".
        String metin = anaeditor.getText().toString();
        int metinlen = metin.length();
        curPos w = new curPos();

        // When the editor is empty or used up and a PDF still has unread pages, the page's text is
        // loaded and reading starts at 0. getPdfText may skip empty pages and advance pagenumber.
        if(startCP >= metinlen || metinlen == 0) {
            if (maxPage > 0 && pagenumber < maxPage) {
                metin = getPdfText(pagenumber);
                anaeditor.setText(metin);
                startCP=0;
            }
        }

        metinlen=metin.length();
        BreakIterator bi = BreakIterator.getSentenceInstance();
        bi.setText(metin);
        // An offset equal to the length passes this check, but following() then gives DONE (-1),
        // so the check below returns null.
        if(startCP > metinlen || metinlen == 0) return null;

        w.endPos = bi.following(startCP);
        w.startPos = bi.previous();
        w.page = pagenumber;
        startPos = w.endPos;

        if (w.endPos <= -1 || w.startPos <= -1 || w.endPos <= w.startPos || w.endPos > metinlen)
            return null;
        else {
            w.text = metin.substring(w.startPos, w.endPos);
            // Genel.toLower lower-cases the sentence in the speech locale only for speaking; the
            // editor text is unchanged.
            if(Genel.toLower) w.text = w.text.toLowerCase(konus.getCurrentLocale());
            return w;
        }
    }

    void selectText(int s,int e) {

        int ln=anaeditor.getText().toString().length();

        // The selection is applied only when 0 < e, s < e and e fits the text; any other pair,
        // such as s 10 and e 5, moves the caret to 0.
        if(e>0 && e>s && s<e && e <= ln) {
            anaeditor.setSelection(s , e );
        } else {
            anaeditor.setSelection(0);
        }
    }

    void SetList(String flag) {

        if (flag == null) return;
        if (flag.length() == 0) return;

        try {

            boolean val = false;
            // Ids in the list use '_', so a message flag "en-US" is matched as "en_US". When
            // nothing matches, the current selection stays.
            String Llang = flag.replace("-", "_");

            int i;
            for (i = 0; i < FlagsData.getCount(); i++) {
                Sliste c = FlagsData.getItem(i);
                if (c.mId.equals(Llang)) {
                    val = true;
                    break;
                }
            }
            if (!val) return;
            // After the loop, i is the index of the match.
            flagx.setSelection(i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void SetListV(String voice) {

        if (voice == null) return;
        if (voice.length() == 0) return;

        try {
            boolean val = false;

            int i;
            // Voice ids are compared exactly; without a match the selection is left as it is.
            for (i = 0; i < voiceData.getCount(); i++) {
                Sliste c = voiceData.getItem(i);
                if (c.mId.equals(voice)) {
                    val = true;
                    break;
                }
            }
            if (!val) return;
            voicex.setSelection(i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void SetLanguage(String llang) {
        konus.setLang(llang);
        if (cdinle != null) cdinle.setLang(llang);
        // A running recognition is stopped and started again so the new language takes effect at
        // once.
        if (cdinle != null && modulTip == 1 && cdinle.running) {
            cdinle.stop();
            cdinle.start();
        }
    }
    // On Pause Resume Stop Destroy

    @Override
    public void onResume() {
        super.onResume();

        // Restores the editor text saved by onPause, unless an activity result or the start extras
        // have just filled it.
        if(!comeFromSelect)
            anaeditor.setText(Genel.readFromFile(context));

        comeFromSelect = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The editor text is saved on every pause and restored by the next onResume.
        Genel.writeToFile(anaeditor.getText().toString(),context);

    }

    @Override
    public void onDestroy() {

        // The reading position is stored only in reading mode; then both speech objects are shut
        // down before the activity goes.
        if (modulTip == 0) updateStat();
        if (cdinle != null) cdinle.stop();
        if (konus != null) konus.finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Leaving asks for confirmation only when the editor has text that belongs to no record
        // (curID 0 or less).
        if (curID <= 0 && anaeditor.getText().length() != 0) {
            new AlertDialog.Builder(this)
                    .setMessage(Genel.getString(R.string.askexit))
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ttsMain.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    //----------------------------------------------------- File İşleri
    void SaveDosya() {
        Intent saveintent = new Intent();
        saveintent.setType("text/html");
        saveintent.setAction(Intent.ACTION_CREATE_DOCUMENT);
        saveintent.addCategory(Intent.CATEGORY_OPENABLE);
        saveintent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Request code 3 routes the picked document to writeFile in onActivityResult.
        startActivityForResult(Intent.createChooser(saveintent, "Save File"), 3);
    }

    void SaveSes() {
        Intent saveintent = new Intent();
        saveintent.setType("audio/wav");
        saveintent.setAction(Intent.ACTION_CREATE_DOCUMENT);
        saveintent.addCategory(Intent.CATEGORY_OPENABLE);
        saveintent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        saveintent.putExtra(Intent.EXTRA_TITLE, "zentts.wav");
        // Request code 7 routes the picked document to konus.saveToWav.
        startActivityForResult(Intent.createChooser(saveintent, "Save File"), 7);
    }

    void GetDosya() {
        // Any type is allowed by setType, but EXTRA_MIME_TYPES narrows the picker to PDF and plain
        // text; request code 2 leads to readFile.
        String[] mimeTypes = {"application/pdf", "text/plain"};

        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(Intent.createChooser(intent, "Select File"), 2);
    }

    private void writeFile(Uri fil) {

        // A PDF is never rewritten; saving it only stores the reading state when it has a record.
        if (filetype.equals("pdf")) {
            if (curID > 0) updateStat();
            return;
        }

        // todo eğer isimi farklı ise ne yapalım.

        try {
            // -------------------------------- TXT - HTML
            // "wt": since Android 10 "w" alone leaves the old end of a longer file in place.
            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(fil, "wt");
            FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
            // The editor text is written with the platform default charset through getBytes().
            fileOutputStream.write((anaeditor.getText().toString().getBytes()));
            fileOutputStream.close();
            pfd.close();
            Toast.makeText(this, Genel.getString(R.string.saveok), Toast.LENGTH_SHORT).show();

            SetDosya(fil);
            // uri2filename fills the title and size fields that addStat stores below.
            String fileName=uri2filename(dosyaUri);
            ContentResolver cr = context.getContentResolver();
            filetype = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(fil));

            // An existing record is updated; otherwise a new one is added, which also sets curID.
            if (curID > 0) {
                updateStat();
            } else {
                addStat(fil, "TEXT", title,"",size,filetype);
            }

        } catch (Exception e) {
            Toast.makeText(this, Genel.getString(R.string.notsaved) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
            // After a failed write, the open uri and the title are cleared.
            SetDosya(null);
        }
    }

    void SetDosya(Uri f) {
        try {
            if (f != null) {

                dosyaUri = f;

                String fileName = f.getLastPathSegment();

                if (fileName.contains(":")) {

                    String tval = fileName + ": ";
                    String[] pars = tval.split(":");
                    fileName = pars[1];

                }
                // The bar shows the name from uri2filename, the provider's display name for
                // content uris.
                fileName=uri2filename(dosyaUri);
                getSupportActionBar().setTitle(fileName);

            } else {
                // A null uri means no open file: dosyaUri is cleared and the title emptied.
                dosyaUri = null;
                getSupportActionBar().setTitle("");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readFile(Uri fil, int id) {

        detay det;

        // All reading state is reset first, so a failed load leaves an empty editor rather than
        // mixed state from the previous file.
        sifirla();

        Veri veri=new Veri(context);

        // A recents id looks the record up directly; otherwise the uri string is the key.
        if(id > 0) {
            det=veri.getRec(id);
        } else {
            det=veri.getRec(fil.toString());
        }

        if(det == null) {

            ContentResolver cr = context.getContentResolver();
            // A file without a record gets its type from the provider's MIME type; an unknown type
            // becomes "" and is read as text.
            filetype = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(fil));
            if ( filetype == null) filetype = "";

            SetDosya(fil);

        } else {

            // A known record restores page, position, type and uri, and konus.setTTS restores
            // engine, language, voice and speed.
            curID = det.id;
            maxPage = det.maxpage;
            pagenumber = det.page;
            current_pos = startPos = det.start;
            filetype = det.type;
            fil = Uri.parse(det.file);
            dosyaUri = fil;

            konus.setTTS(det.engine, det.lang, det.voice, det.speed);

            // The title is "title - autor" when both exist, either alone when only one does, and
            // the file name when both are empty.
            String barbaslik = det.title;
            if (det.autor.length() > 0) {
                if(barbaslik.length() > 0) barbaslik += " - ";
                barbaslik += det.autor;
            }

            if (barbaslik.length() > 0)
                getSupportActionBar().setTitle(barbaslik);
            else
                SetDosya(fil);
        }
        veri.close();

        if (filetype.equals("pdf")) {

            anaeditor.setText("");
            // pdf Load
            loadPdf(fil);

            // A file without a record starts at page 0; a known one at its stored page.
            if (curID == 0)
                getPdfPage(0);
            else
                getPdfPage(pagenumber);
            pagenum.setText(pagenumber + "/" + maxPage);

        } else {
            // text file
            goster(0);

            try {
                // "0" + size lets an empty size parse as 0. Files over 20,000,000 bytes are
                // refused and the state is reset.
                String filesize="0"+ dosyaDet.getSize(context,fil);

                int ilk = Integer.parseInt(filesize);

                if(ilk > 20000000) {
                    Toast.makeText(context, context.getResources().getString(R.string.tooBig), Toast.LENGTH_SHORT).show();
                    sifirla();
                    return;
                }

                InputStream is = context.getContentResolver().openInputStream(fil);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String metin = "";
                String line = null;

                while ((line = reader.readLine()) != null) {
                    // Lines starting with "@ZenTTS" are split but not added to the text; all other
                    // lines are kept with a newline each.
                    if (line.startsWith("@ZenTTS")) {

                        String tval = line + "|||||||||||||||||||| |";
                        String[] pars = tval.split("\\|");

                        if (pars.length < 5) {
                            pars = (line + "###########"+" #").split("#");
                        }

                    } else {
                        metin += line + "\n";
                    }
                }
                is.close();

                anaeditor.setText(metin);
                // The caret goes to the stored position so reading resumes there; for a file
                // without a record, sifirla has set startPos to 0.
                anaeditor.setSelection(startPos);

            } catch (Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle view item clicks here.
        try {

            int id = item.getItemId();

            switch (id) {
                case R.id.open:
                    GetDosya();
                    break;
                case R.id.yeni:
                    // New text resets record, pages and file and keeps the current module's view.
                    curID = 0;
                    pagenumber = 0;
                    maxPage = 0;
                    if (modulTip == 0) {
                        konus_off();
                        goster(0);
                    } else {
                        goster(2);
                        cdinle_off();
                    }
                    metin = "";
                    SetDosya(null);
                    anaeditor.setText("");
                    anaeditor.setSelection(0);

                    break;
                case R.id.recents:
                    Intent o = new Intent(this, recents.class);
                    startActivityForResult(o, 6);
                    break;
                case R.id.buynow:
                    Intent intent = new Intent(getApplicationContext(), BuyNow.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.sets:
                    Intent y = new Intent(this, sets.class);
                    startActivityForResult(y, 5);
                    break;
                case R.id.save:
                    // Saving writes over the open uri when the check passes; otherwise the save
                    // picker asks for a location.
                    if (dosyaUri != null && id > 0) {
                        writeFile(dosyaUri);
                    } else {
                        SaveDosya();
                    }
                    break;
                case R.id.saveas:
                    SaveDosya();
                    break;
                case R.id.rateit:
                    try {
                        // The store app link is tried first; without an app to handle it, the web
                        // page is opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
                    }
                    break;
            }

            drawer.closeDrawer(GravityCompat.START);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;

    }

    // ---------------------- Menu
    private void showPopupOption(View v) {
        try {
            PopupMenu popup = new PopupMenu(this, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.sag_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.paste:
                            yapistir();
                            break;
                        case R.id.reset:
                            // Moves the reading start back to the top of the editor.
                            startPos = 0;
                            anaeditor.setSelection(startPos);
                            break;
                        case R.id.saveses:
                            SaveSes();
                            break;
                    }
                    return true;
                }
            });

            // MenuPopupHelper is used so the popup can show item icons and open at the end side of
            // the button.
            MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popup.getMenu(), v);
            menuHelper.setForceShowIcon(true);

            menuHelper.setGravity(Gravity.END);
            menuHelper.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean getPermission(int gid) {

        String[] izinler={};

        // Code 0 asks for WAKE_LOCK, PERMISSION_RECORD for RECORD_AUDIO, and any other code for
        // both storage permissions.
        if(gid == 0) {
            izinler= new String[] {Manifest.permission.WAKE_LOCK};
        } else if(gid == PERMISSION_RECORD) {
            izinler= new String[] {Manifest.permission.RECORD_AUDIO};
        } else {
            izinler = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        }

        // Returns true only when every permission is already granted. Otherwise it requests them
        // with gid as the request code and returns false, and the caller's action continues in
        // onRequestPermissionsResult.
        if (!Genel.hasPermissions(this, izinler)) {
            ActivityCompat.requestPermissions(this, izinler, gid);
            return false;
        } else {
            return true;
        }
    }

    void yapistir() {
        // Pasting is refused for PDFs, where the editor holds page text.
        if (filetype.equalsIgnoreCase("pdf")) return;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasText()) {
            String yapistirc = clipboard.getText().toString();
            // The clipboard replaces the whole editor text, and reading starts again at 0.
            anaeditor.setText(yapistirc);
            anaeditor.setSelection(0);
        } else {
            Toast.makeText(paste.getContext(), Genel.getString(R.string.NoPaste), Toast.LENGTH_SHORT).show();
        }
    }

    void setFabOnOff(boolean onOff){
        try {
            if (onOff) {
                // The colour resource is read as a string and parsed; a failure is printed and
                // leaves the tint unchanged.
                fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Genel.getString(R.color.btn_on))));
            } else {
                fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Genel.getString(R.color.btn_off))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // -----------------------------------------------  Speak
    void writeit(String txt, float sirasi) {

        try {

            // The recognised text goes in at the current selection: s1 is the text before it and
            // s2 the text after it.
            String vtxt = anaeditor.getText().toString();
            int start = anaeditor.getSelectionStart();
            int end = anaeditor.getSelectionEnd();

            String s1 = vtxt.substring(0, start);
            String s2 = vtxt.substring(end);

            // Spoken words from Genel (point, comma, question, paragraph) become punctuation,
            // matched as case-insensitive regex; "»" marks a paragraph break until it is converted
            // below.
            txt = txt.replaceAll("(?i)" + Genel.point, ".");
            txt = txt.replaceAll("(?i)" + Genel.comma, ",");
            txt = txt.replaceAll("(?i)" + Genel.question, "?");
            txt = txt.replaceAll("(?i)" + Genel.paragraf, "»");

            // sirasi 0 is an interim result: it is quoted and replaces the previous interim text
            // lasttext in s1. With s1 "Start" and interim "hel", s1 becomes "Start\"hel\"".
            if (sirasi == 0f) {
                txt = "\"" + txt + "\"";
                if (lasttext.length() > 0)
                    s1 = s1.replace(lasttext, txt);
                else
                    s1 += txt;

                lasttext = txt;
            } else {
                // A final result replaces the last interim text. With Genel.autoDot, text over 3
                // characters containing a space gets a capital and a period: "hello world" becomes
                // "Hello world.", and with the space added "Start\"hel\"" turns into "Start Hello
                // world.".
                if (txt.endsWith("»")) {
                    txt = txt.replace("»", "");
                    if (Genel.autoDot && txt.length() > 3 && txt.contains(" "))
                        txt = txt.substring(0, 1).toUpperCase() + txt.substring(1) + ".";
                    txt += "»";
                } else {
                    if (Genel.autoDot && txt.length() > 3 && txt.contains(" "))
                        txt = txt.substring(0, 1).toUpperCase() + txt.substring(1) + ".";

                    // A leading space is added only when the text before it has more than one
                    // character.
                    if (s1.length() > 1) txt = " " + txt;
                }

                if (lasttext.length() > 0)
                    s1 = s1.replace(lasttext, txt);
                else
                    s1 += txt;

                // Cleared so the next interim result is appended rather than replacing this final
                // text.
                lasttext = "";
            }

            // The editor's own <, > and & are escaped so that fromHtml keeps them as text.
            String tvtxt = (s1 + s2).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

            // Newlines become <br> so fromHtml keeps the line breaks.
            tvtxt = tvtxt.replace("\n", "<br>");

            // The interim text is shown bold, and on a final result the paragraph marker becomes a
            // line break.
            if (sirasi == 0f) tvtxt = tvtxt.replace(txt, "<b>" + txt + "</b>");
            if (sirasi == 1f) tvtxt = tvtxt.replace("»", "<br>");

            Spanned result = Html.fromHtml(tvtxt);

            anaeditor.setText(result);
            // The caret goes to the end so the next result is added after all text.
            anaeditor.setSelection(result.length());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void loadInter() {

        InterstitialAd.load(ttsMain.this, "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAdx) {
                        // Keeps the loaded ad for showReklam; a failure leaves the field null so
                        // nothing is shown.
                        interstitial = interstitialAdx;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitial = null;
                    }
                });
    }

    void showReklam() {

        if(firstLoad) {
            firstLoad = false;
            return;
        }

        if(Genel.mPremium) return;

        // A counter stored in shared settings runs 1, 2, 0 across calls and launches; an ad shows
        // only when it wraps to 0, so at most every third call. Stored 2 becomes 0 and shows,
        // stored 0 becomes 1 and does not.
        int reklam = Genel.getSKey("reklam", 0);
        reklam = (reklam + 1) % 3;
        Genel.saveShared("reklam", reklam);

        if (reklam != 0) return;

        if (interstitial != null) {
            interstitial.show(ttsMain.this);
            // A shown interstitial is used once, so the next one is loaded right away.
            loadInter();
        }

    }

    void getPdfPage(int pnum) {

        // The page is clamped to 0 .. maxPage - 1: with 10 pages, 10 shows page 9 and -1 shows
        // page 0.
        if (pnum > maxPage - 1)
            pnum = maxPage - 1;
        else if(pnum < 0)
            pnum=0;
        disppage = pnum;

        // The seek bar is moved with doPages false so its listener does not take this as a user
        // page change.
        doPages = false;
        pages.setProgress(disppage);
        doPages = true;

        // The bitmap has the view's current size, so photoView must already be laid out with a
        // non-zero size; with no transform the page is scaled to fill the bitmap.
        int width = photoView.getWidth();
        int height = photoView.getHeight();

        PdfRenderer.Page page = renderer.openPage(pnum);

        // say we render for showing on the screen
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        page.render(mBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();

        photoView.setImageBitmap(mBitmap);
    }

    private String getPdfText(int current) {

        String parsedText = "";

        // PDFTextStripper pages are 1-based, hence current + 1. Empty pages are skipped: starting
        // at 3 with pages 3 and 4 blank, page 5 is read and pagenumber becomes 5.
        while(parsedText.length() == 0 && current < maxPage) {
            try {
                pdfStripper.setStartPage(current+1);
                pdfStripper.setEndPage(current+1);
                parsedText = pdfStripper.getText(pdfdocument);
            } catch (IOException ex) {
                Toast.makeText(context, "PDF open error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            // Pages whose cleaned text is empty are skipped by advancing current up to maxPage,
            // and pagenumber is set to the page actually read.
            parsedText = parseText(parsedText);
            // More than one character is needed: a blank page can clean to "\n", which is not
            // enough and moves on to the next page.
            if(parsedText.length() > 1) break;
            current++;
        }

        // If every remaining page is empty, pagenumber ends at maxPage and "" is returned, which
        // ends reading.
        pagenumber=current;

        return parsedText;
    }

    private void loadmsg(String msg) {
        new Thread() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }
        }.start();
    }

    void loadPdf(Uri fil) {
        try {

            // The previous renderer is closed before the new file is opened; the new descriptor
            // stays in parcelFileDescriptor while the renderer uses it.
            if (renderer != null) renderer.close();

            parcelFileDescriptor =
                    getContentResolver().openFileDescriptor(fil, "r");
            renderer = new PdfRenderer(parcelFileDescriptor);
            maxPage = renderer.getPageCount();

            doPages = false;
            // The seek bar runs from 0 to the last zero-based page, changed with doPages false.
            pages.setMax(maxPage - 1);
            doPages = true;

            // Text extraction runs in the background; the view switches to page images at once.
            new readFileASC().execute((Void) null);
            goster(1);

        } catch (Exception ex) {
            Toast.makeText(context, "PDF open error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the open PDF with PDFBox off the main thread, then hands the document and stripper to
     * the activity fields used by getPdfText.
     */
    public class readFileASC extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog;
        private PDFTextStripper mpdfStripper;
        private PDDocument mpdfdocument;
        private String parsedText;
        private Uri mUri;
        private int pagenumberx;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, Genel.getString(R.string.loading), Genel.getString(R.string.wait), true);

            mpdfdocument = pdfdocument;
            mpdfStripper = pdfStripper;
            // The uri and page are captured on the UI thread before the background work starts.
            mUri = dosyaUri;
            pagenumberx = pagenumber;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // The page text is extracted only to check that the file yields text; any failure
                // is ignored and leaves parsedText null.
                mpdfdocument = PDDocument.load(getContentResolver().openInputStream(mUri));
                mpdfStripper = new PDFTextStripper();
                mpdfStripper.setStartPage(pagenumberx+1);
                mpdfStripper.setEndPage(pagenumberx+1);
                parsedText = mpdfStripper.getText(mpdfdocument);
                parsedText = parseText(parsedText);
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Published on the UI thread, so getPdfText uses these only after the task has
            // finished.
            pdfStripper = mpdfStripper;
            pdfdocument = mpdfdocument;
            // With text, the caret goes to the restored position; without it, the editor is
            // cleared and a toast says there is nothing to read.
            if (parsedText != null) {
                try {
                    anaeditor.setSelection(startPos);
                } catch (Exception ignored) {
                }
            } else {
                anaeditor.setText("");
                Toast.makeText(paste.getContext(), Genel.getString(R.string.noreadingtext), Toast.LENGTH_SHORT).show();
            }

            dialog.dismiss();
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
     * Extracts one page's text with the activity's shared document and stripper; the page number
     * is passed to the stripper unchanged, so it is 1-based.
     */
    public class readPdfTextASC extends AsyncTask<Integer, Void, Void> {


        private PDFTextStripper mpdfStripper;
        private PDDocument mpdfdocument;
        private String ptext="";
        private int pnum=0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mpdfdocument = pdfdocument;
            mpdfStripper = pdfStripper;
        }

        @Override
        protected Void doInBackground(Integer... params) {

            try {
                pnum=params[0];
                mpdfStripper.setStartPage(pnum);
                mpdfStripper.setEndPage(pnum);
                ptext = mpdfStripper.getText(mpdfdocument);
            } catch (Exception ignored) {}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The cleaned text stays in ptext.
            ptext = parseText(ptext);

        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        // Loss of audio focus is negative (AUDIOFOCUS_LOSS, LOSS_TRANSIENT and
        // LOSS_TRANSIENT_CAN_DUCK), so any loss stops reading that is in progress.
        if (focusChange < 0) {
            if (modulTip == 0 && konus.isSpeaking()) {
                konus_off();
            }
        }
    }

    void updateStat() {

        // Only files with a record and an open uri are updated.
        if(curID==0 || dosyaUri == null) return;

        Veri updatestat = new Veri(context);
        // Stores the time, the current speech engine, language, voice and rate, and the page and
        // position reached.
        updatestat.UpdateRec(curID,getDateTime(),konus.getCurrentEngine(),konus.getCurrentLang(),konus.getCurrentVoice(),konus.getSpeechRate(),pagenumber,current_pos);
        updatestat.close();
    }

    void sifirla() {
        // Resets the file, page and position state and clears the editor and title; readFile and
        // the listening module start from here.
        curID = 0;
        pagenumber = 0;
        maxPage = 0;
        current_pos = startPos = 0;
        filetype = "";
        anaeditor.setText("");
        anaeditor.setSelection(0);
        dosyaUri = null;
        getSupportActionBar().setTitle("");
    }

    private String uri2filename(Uri uri) {

        String fileName = "";
        // A file uri gives its last path segment. A content uri queries the provider for display
        // name and size, which also sets the title and size fields read by addStat.
        String scheme = uri.getScheme();
        if (scheme.equals("file")) {
            fileName = uri.getLastPathSegment();
        } else if (scheme.equals("content")) {
            String[] proj = { OpenableColumns.DISPLAY_NAME,OpenableColumns.SIZE };
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(proj[0]);
                int columnIndex2 = cursor.getColumnIndex(proj[1]);
                fileName = cursor.getString(columnIndex);
                size = cursor.getInt(columnIndex2);
                title=fileName;
            }
            if (cursor != null) cursor.close();
        }

        return fileName;
    }

    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date();
        return dateFormat.format(date);
    }

    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        // Keeps the aspect ratio: a 1000 x 500 image with maxImageSize 200 gets ratio min(0.2,
        // 0.4) = 0.2 and becomes 200 x 100.
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

    void goster(int i) {

        // 0 shows the text reading view, 1 the PDF page view with page controls, and 2 the
        // listening view with the level meter and without speech settings.
        switch (i) {
            case 1://pdf
                anaeditor.setVisibility(View.INVISIBLE);
                photoView.setVisibility(View.VISIBLE);
                ppanel.setVisibility(View.VISIBLE);
                paste.setVisibility(View.GONE);
                bsearch.setVisibility(View.GONE);
                meter.setVisibility(View.GONE);
                hizpanel.setVisibility(View.VISIBLE);
                voicepanel.setVisibility(View.VISIBLE);
                recentsMenu.setVisible(true);
                break;
            case 2://speech
                anaeditor.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.INVISIBLE);
                ppanel.setVisibility(View.INVISIBLE);
                paste.setVisibility(View.VISIBLE);
                bsearch.setVisibility(View.VISIBLE);
                meter.setVisibility(View.VISIBLE);
                hizpanel.setVisibility(View.GONE);
                voicepanel.setVisibility(View.GONE);
                recentsMenu.setVisible(false);
                anaeditor.setHint(R.string.hint2);
                break;
            case 0:
                anaeditor.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.INVISIBLE);
                ppanel.setVisibility(View.INVISIBLE);
                paste.setVisibility(View.VISIBLE);
                bsearch.setVisibility(View.VISIBLE);
                meter.setVisibility(View.GONE);
                hizpanel.setVisibility(View.VISIBLE);
                voicepanel.setVisibility(View.VISIBLE);
                recentsMenu.setVisible(true);
                anaeditor.setHint(R.string.hint);
                break;
        }

    }

    void addStat(Uri path, String engine, String title, String autor, int size, String type) {
        Veri addstat = new Veri(context);
        // A uri that already has a record is not added again; a toast says so.
        detay d=addstat.getRec(path.toString());
        if(d!=null) {
            Toast.makeText(context, context.getResources().getString(R.string.fileexist), Toast.LENGTH_LONG).show();
            addstat.close();
        } else {

            byte[] imag=null;
            int pages=0;
            PdfRenderer renderer2=null;
            ParcelFileDescriptor pfd=null;
            // A PDF's thumbnail is its first page, fitted inside 200 x 200. A 612 x 792 page gets
            // ratio min(0.327, 0.253) = 0.253 and a 154 x 200 bitmap; if the file cannot be
            // opened, nothing is added.
            if(type.equals("pdf") ) {
                try {
                    pfd = getContentResolver().openFileDescriptor(path, "r");
                    renderer2 = new PdfRenderer(pfd);
                    pages = renderer2.getPageCount();
                } catch (Exception ef) {
                    addstat.close();
                    return;
                }
                PdfRenderer.Page page2 = renderer2.openPage(0);

            int width = page2.getWidth();
            int height = page2.getHeight();
            final float box = 200;
            final float ratiox = Math.min(box / width, box / height);
            int newWidth = (int) (ratiox * width);
            int newHeight = (int) (ratiox * height);

            Bitmap bmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            page2.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page2.close();

            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, blob);
            imag= blob.toByteArray();
            renderer2.close();
            } else {
                // Text files get a picture drawn by getTxtPic from the title and author.
                Bitmap bmp=getTxtPic(title, autor);
                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, blob);
                imag= blob.toByteArray();
            }

            String currentEngine = Genel.konus.getCurrentEngine();
            String currentLang = Genel.konus.getCurrentLang();
            String currentVoice = Genel.konus.getCurrentVoice();
            int currentSpHiz = Genel.konus.getSpeechRate();

            // New records start at page 0 and position 0 with the current speech settings; curID
            // takes the new id so later updateStat calls update this record.
            curID = addstat.AddRec(getDateTime(), type, path.toString(), title, autor, currentEngine, currentLang, currentVoice, currentSpHiz, 0,0,pages,size, imag,engine);
            Toast.makeText(context, context.getResources().getString(R.string.saveok), Toast.LENGTH_LONG).show();

            addstat.close();
        }
    }

    Bitmap getTxtPic(String text,String autor) {

        // A mutable copy of the drawable is needed so the canvas can draw on it.
        Bitmap mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.txt5).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mbitmap);
        TextPaint paint = new TextPaint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(60);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);

        // Title and author, separated by a blank line, are centred and wrapped 90 pixels narrower
        // than the image, then drawn from 70, 50.
        StaticLayout mTextLayout = new StaticLayout(text + "\n\n" + autor, paint,
                canvas.getWidth()-90, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

        canvas.translate(70, 50);

        mTextLayout.draw(canvas);

        return mbitmap;
    }

    String parseText(String parsedText) {

        String yenioku = "";
        // Trims every line and rejoins them into reading text.
        String[] lines = parsedText.split("\n");
        String aline="";
        for(int i=0;i < lines.length;i++) {

            aline=lines[i].trim();

            // With Genel.nopagenum set, a last line of digits only, such as "12", is dropped as a
            // page number; an empty last line also counts as digits only.
            if( i == lines.length-1 && TextUtils.isDigitsOnly(aline.trim()) && Genel.nopagenum) continue;

            // Lines over 23 characters count as wrapped prose and are joined: a trailing hyphen or
            // soft hyphen is removed with no space ("exam-" + "ple" gives "example"), otherwise a
            // space is added. Shorter lines keep their newline.
            if(aline.length() > 23)
                if(aline.endsWith("-") || aline.endsWith("\u00AD"))
                    yenioku+=aline.substring(0,aline.length()-1);
                else
                    yenioku+=aline+" ";
            else
                yenioku+=aline+"\n";
        }
        return yenioku;
    }

    boolean konusabilirmi() {

        // Asks focus for the music stream with this activity as listener; only a granted request
        // allows reading.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    public void sesSaveOK() {

        // Posted to the UI thread because save results arrive through the Konus callback.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, Genel.getString(R.string.saveok), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });

    }

    public void sesSaveFALSE(String message) {

        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });

    }

    /**
     * True when Double.parseDouble accepts the string, so "12", "1e3" and "NaN" count as numeric;
     * null and unparseable text give false.
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        try {
            double d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
}
