/*
 * Settings row with a title and a seek bar whose position is read from the default shared
 * preferences and reported on change. The constructor reads key, defaultValue and title from the
 * XML attributes and loads the stored int. onBindViewHolder shows that value and installs a
 * listener. The listener stores each new progress through Genel.saveShared and passes it to the
 * Tlistener via callBack.
 */
package paket.zentts.liste;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import paket.zentts.Genel;
import paket.zentts.R;
import paket.zentts.Tlistener;

public class pref_seekbar_nosum extends Preference
{
  Context context;
  private SeekBar seekBar;
  int savedValue = 0;
  boolean firstLoad = true;
  int oldProgress = -1;
  String title;
  String key;
  int defaultValue;
  Tlistener tlistener;

  public pref_seekbar_nosum(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  public pref_seekbar_nosum(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
	this.context = context;
	key = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "key");
	String defValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
    // android:defaultValue must be a numeric string. A missing or non-numeric value makes parseInt
    // throw, and construction fails.
    defaultValue = Integer.parseInt(defValue);
 
    title = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
    title = Genel.getString(title);
	  
	setLayoutResource(R.layout.pref_seekbar_nosum);
	// Any failure while reading the stored value is swallowed, which leaves savedValue at 0 rather
	// than at defaultValue.
	try{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Genel.AppContext);
		savedValue = pref.getInt(key, defaultValue);
			
	} catch(Exception ignored){}
  }
  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
	TextView t = (TextView)holder.findViewById(R.id.title);
	t.setText(title);

	seekBar = (SeekBar)holder.findViewById(R.id.btypex);
	try{
		seekBar.setProgress(savedValue);
	}catch(Exception ignored){}
	seekBar.setOnSeekBarChangeListener(
		new  SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { 
			// Repeated reports of the same progress are dropped, so storing and calling back
			// happen once per distinct value.
			if(oldProgress == progress) return;
			oldProgress = progress;
			savedValue = progress;
			Genel.saveShared("speechrate", progress);
			callBack(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    });
  }
  void callBack(int progress)
  {
	  if(tlistener == null) return;
	  // Integer division by 100 passes whole hundreds only, so progress 250 sends 2 and progress
	  // 99 sends 0.
	  tlistener.callback("SPEED",progress / 100);
  }
  public void setListener(Tlistener l){
	  if(l == null) return;
	  tlistener = l;
  }
  
  
}
