/*
 * Lets the user edit four punctuation settings held in static Genel fields: point, comma, question
 * and paragraf. onCreate copies the current values into the edit fields. The okey menu item writes
 * them back to Genel, saves them in the default SharedPreferences under the same four keys, and
 * then closes the screen. Leaving by the up arrow or back discards the edits.
 */
package paket.zentts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

public class noktalama extends AppCompatActivity {
    static Context context;
    EditText point,comma,question,paragraf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noktalama);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        point    = findViewById(R.id.point);
        comma    = findViewById(R.id.comma);
        question = findViewById(R.id.question);
        paragraf = findViewById(R.id.paragraf);
        point.setText(Genel.point);
        comma.setText(Genel.comma);
        question.setText(Genel.question);
        paragraf.setText(Genel.paragraf);
    }

    @Override
    public  boolean  onSupportNavigateUp() {
        // Up navigation behaves like back, so nothing is saved.
        onBackPressed();
        return true; }

    @Override
    public void onResume(){
        super.onResume();}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.punc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.okey) {
            Genel.point =    point.getText().toString();
            Genel.comma =    comma.getText().toString();
            Genel.question = question.getText().toString();
            Genel.paragraf = paragraf.getText().toString();
            // Preferences are opened through the application context held in Genel.AppContext, not
            // through this activity.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Genel.AppContext);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("point",Genel.point);
            editor.putString("comma",Genel.comma);
            editor.putString("question",Genel.question);
            editor.putString("paragraf",Genel.paragraf);
            // commit writes synchronously, so the values are stored before finish runs.
            editor.commit();
            finish();
            return true; }
        return super.onOptionsItemSelected(item);
    }

}
