/*
 * Settings row that shows a title and a button, and reports each press to a registered Tlistener.
 * The title comes from the android:title attribute, passed through Genel.getString in the
 * constructor. onBindViewHolder writes the title into the row and hooks up the button, whose click
 * runs callBack.
 */
package paket.zentts.liste;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import paket.zentts.Genel;
import paket.zentts.R;
import paket.zentts.Tlistener;

public class pref_button extends Preference
{
  Context context;
  private Button button;
  boolean firstLoad = true;
  String title;
  String key;
  Tlistener tlistener;

  public pref_button(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  public pref_button(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
	this.context = context;
	key = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "key");
 	title = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
    title = Genel.getString(title);
	  
	setLayoutResource(R.layout.pref_button);
  }
  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
	TextView t = (TextView)holder.findViewById(R.id.title);
	t.setText(title);
   
	// The click listener is attached on every bind, so a freshly inflated row also reports clicks.
	button = (Button)holder.findViewById(R.id.btypex);
	button.setOnClickListener(
		  new View.OnClickListener() {
           @Override
           public void onClick(View v) {
				callBack();
            }
        });
  
  }
  //interface uygulama
  void callBack()
  {
	  if(tlistener == null) return;
	  tlistener.callback("PRESSED",0);
  }
  public void setListener(Tlistener l){
	  // A null argument is ignored, so a listener that has been set is never cleared.
	  if(l == null) return;
	  tlistener = l;
  }
  
}
