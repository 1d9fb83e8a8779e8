/*
 * Settings row with a title, a summary and a spinner that stores the chosen entry's id as a string
 * in the default shared preferences. The constructor reads key, defaultValue, title and summary
 * from the XML attributes, fills the list for the "timeout" and "engine" keys, and loads the
 * stored id. onBindViewHolder shows the texts and selects the entry matching the stored id. On
 * later selections it commits the new id, calls Genel.getShared and notifies the Tlistener.
 * loadData lets a caller replace the entries once the row has been bound.
 */
package paket.zentts.liste;

import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import java.util.Comparator;
import java.util.Vector;

import paket.zentts.Genel;
import paket.zentts.R;
import paket.zentts.Tlistener;

public class pref_spin extends Preference
{
  Context context;
  /**
   * Backing list for the adapter; loadData may swap it for another vector.
   */
  private Vector<Sliste> items = new Vector<>();
  SlisteA adapter;
  private Spinner spinner;
  String savedValue="";
  boolean firstLoad = true;
  /**
   * Last position handled by the selection listener, so a repeated report for the same position is
   * ignored.
   */
  int oldPosition = -1;
  String title;
  String key;
  String summary;
  String defaultValue;
  Tlistener tlistener;

  public pref_spin(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  public pref_spin(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
	this.context = context;
	key = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "key");
	defaultValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
    title = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
    title = Genel.getString(title);
	summary = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "summary");
    summary = Genel.getString(summary);

	  String sec = Genel.getString("sec");
	  String min = Genel.getString("min");
	  // Ids are milliseconds, so "60000" is labelled as 1 followed by the min word.
	  if(key.equals("timeout")){
		  items.add(new Sliste("5000","5 " + sec));
		  items.add(new Sliste("10000","10 " + sec));
		  items.add(new Sliste("15000","15 " + sec));
		  items.add(new Sliste("30000","30 " + sec));
		  items.add(new Sliste("60000","1 " + min));
		  items.add(new Sliste("300000","5 " + min));
	  }
	  if(key.equals("engine")) {
		  // A short-lived TextToSpeech instance lists the engine names, and each name serves as
		  // both id and title. The instance is shut down straight after.
		  TextToSpeech t = new TextToSpeech(context, null);
		  for (TextToSpeech.EngineInfo engineInfo : t.getEngines())
			  items.add(new Sliste(engineInfo.name, engineInfo.name));
		  t.shutdown();
	  }
	  adapter = new SlisteA(context, R.layout.drops,R.layout.dropsa,items);

   try{
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Genel.AppContext);
    savedValue = pref.getString(key, defaultValue);
	
   } catch(Exception ignored){}
	setLayoutResource(R.layout.pref_spin);
  }
  
  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
	TextView t = (TextView)holder.findViewById(R.id.title);
	TextView t2 = (TextView)holder.findViewById(R.id.summary);
	t.setText(title);
	t2.setText(summary);
	spinner = (Spinner)holder.findViewById(R.id.btypex);

	spinner.setAdapter(adapter);
	adapter.notifyDataSetChanged();

	// Case-insensitive search for the stored id. With no match, the spinner keeps its default
	// selection.
	int selectId = -1;
	int i=0;
	for (Sliste item : items) {
		if (item.mId.equalsIgnoreCase(savedValue)) {
			selectId = i;
			break;
		}
		i++;
	}
	if (selectId > -1) {
		try {
			spinner.setSelection(selectId);
		} catch (Exception ignored) {
		}
	}

	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if(oldPosition == position) return;
			oldPosition = position;
			String item_id =  items.get(position).mId;
			// The first selection report after binding is not saved unless the key is "engine".
			// Later reports commit the id and notify the listener.
			if (items != null & ((firstLoad == false | key.equalsIgnoreCase("engine"))& items.size() > 0)) {
				try {
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Genel.AppContext);
					SharedPreferences.Editor prefEditor = pref.edit();

					prefEditor.putString(key, item_id);
					prefEditor.commit();
					Genel.getShared();

					callBack(position);
				} catch (Exception ignore) {
				}
			}
			savedValue = item_id;
			firstLoad = false;
		}

		@Override
		public void onNothingSelected(AdapterView<?> p) {
		}
	});
  }
  public void loadData(Vector<Sliste> items2,String defID){
	  // Before the first bind there is no spinner, so the call is ignored. A null items2 leaves
	  // the list empty, because the old list is cleared first.
	  if(spinner ==null) return;
	  items.clear();
	  if(items2 != null){
		  items = items2;
	  }
	  adapter = new SlisteA(context, R.layout.drops,R.layout.dropsa,items);
	  spinner.setAdapter(adapter);
	  adapter.notifyDataSetChanged();
      
	  // With a null defID, the spinner keeps whatever position the new adapter gives it.
	  if(defID == null) return;
	  int def=0;
	  int selectId = -1;
	 for(Sliste item:items){
	   if(item.mId.equalsIgnoreCase(defID)){selectId=def;break;}
	   def++;
	 }
	 if(selectId > -1){
	  try{
		spinner.setSelection(selectId);
		}catch(Exception ignored){}
	 }
  }
  void callBack(int i)
  {
	  if(tlistener == null) return;
	  String item_id =  items.get(i).mId;
	  tlistener.callback(item_id,i);
  }
  public void setListener(Tlistener l){
	  if(l == null) return;
	  tlistener = l;
  }
  public class CustomComparator implements Comparator<Sliste> {
   public int compare(Sliste c1, Sliste c2) {
    return c1.mTitle.compareTo(c2.mTitle);
  }

 }
}
