/*
 * Hosts the settings screen: onCreate stores itself in static fields, reads the type extra and
 * places a preference fragment built from R.xml.gsets in the content area. The static nested
 * fragment reaches the activity only through these static fields, using context to start the
 * punctuation screen and engine to hold the engine preference. onDestroy clears the statics and
 * then calls Genel.getShared().
 */
package paket.zentts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import paket.zentts.liste.pref_spin_nosum;

public class sets extends AppCompatActivity {


	/**
	 * Static so the static fragment can assign and use it; cleared in onDestroy.
	 */
	static pref_spin_nosum engine ;

	static Context context;
	static sets setx;
    static String appPackageName;
	static int type =0 ;


	@Override
    protected void onCreate(Bundle savedInstanceState) {

		setx=this;
		context=this;

        super.onCreate(savedInstanceState);



        appPackageName =this.getPackageName();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		type =this.getIntent().getIntExtra("type", 0);

		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MainPreferenceFragment()).commit();

		// Set up front, so the caller receives RESULT_OK when this screen closes.
		setResult(RESULT_OK);
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}



  @Override
    public void onResume() {

        super.onResume();


    }


	    public void onDestroy() {
	        super.onDestroy();
	        setx = null;
	        context = null;
	        engine = null;

            Genel.getShared();

        }





	public static class MainPreferenceFragment extends PreferenceFragmentCompat {

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

			setPreferencesFromResource(R.xml.gsets, rootKey);

            final Preference punctuation = findPreference("punctuation");
            punctuation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent i = new Intent(context, noktalama.class);
                    context.startActivity(i);

                    return true;
                }
            });

            engine =  findPreference("engine");
            // Switches the speech engine only when the chosen name differs, ignoring case, from
            // the current one.
            engine.setListener(new Tlistener() {
                @Override
                public void callback(String engineName, float num) {

                    if (!Genel.konus.getCurrentEngine().equalsIgnoreCase(engineName))
                        Genel.konus.SetEngine(engineName);
                }

            });



        }
	}



}
