/*
 * Settings row with a title and a spinner that stores the chosen entry's id as a string in the
 * default shared preferences; unlike pref_spin, it shows no summary. The constructor reads key,
 * defaultValue and title, builds entries for the "timeout" and "engine" keys, and loads the stored
 * id. onBindViewHolder selects the matching entry. On later selections it commits the new id,
 * calls Genel.getShared and notifies the Tlistener. loadData replaces the entries after binding.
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

public class pref_spin_nosum extends Preference
{
  Context context;
  /**
   * Adapter backing list. loadData can replace it with the caller's vector, which the callbacks
   * then index.
   */
  private Vector<Sliste> items = new Vector<>();
  SlisteA adapter;
  private Spinner spinner;
  String savedValue="";
  boolean firstLoad = true;
  /**
   * Position last handled by the selection listener; equal reports are ignored.
   */
  int oldPosition = -1;
  String title;
  String key;
  String summary;
  String defaultValue;
  Tlistener tlistener;

  public pref_spin_nosum(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  public pref_spin_nosum(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
	this.context = context;
	key = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "key");
	defaultValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
    title = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
    title = Genel.getString(title);

	  String sec = Genel.getString("sec");
	  String min = Genel.getString("min");
	  // Each id is a millisecond count matching its label, such as "300000" for 5 followed by the
	  // min word.
	  if(key.equals("timeout")){
		  items.add(new Sliste("5000","5 " + sec));
		  items.add(new Sliste("10000","10 " + sec));
		  items.add(new Sliste("15000","15 " + sec));
		  items.add(new Sliste("30000","30 " + sec));
		  items.add(new Sliste("60000","1 " + min));
		  items.add(new Sliste("300000","5 " + min));
	  }
	  if(key.equals("engine")) {
		  // A temporary TextToSpeech instance lists the engines installed on the device, and each
		  // name is used as both id and title.
		  TextToSpeech t = new TextToSpeech(context, null);
		  for (TextToSpeech.EngineInfo engineInfo : t.getEngines())
			  items.add(new Sliste(engineInfo.name, engineInfo.name));
		  t.shutdown();
	  }
	  adapter = new SlisteA(context, R.layout.drops,R.layout.dropsa,items);

   try{
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Genel.AppContext);
    // If the lookup throws, savedValue stays empty and no entry is preselected.
    savedValue = pref.getString(key, defaultValue);

   } catch(Exception ignored){}
	setLayoutResource(R.layout.pref_spin_nosum);
  }
  
  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
	TextView t = (TextView)holder.findViewById(R.id.title);
	t.setText(title);
	spinner = (Spinner)holder.findViewById(R.id.btypex);
	spinner.setAdapter(adapter);
	adapter.notifyDataSetChanged();

	int selectId = -1;
	int i=0;
	for(Sliste item:items){
	  if(item.mId.equalsIgnoreCase(savedValue))
		{selectId=i;break;}
	  i++;
	}
	if(selectId > -1){
	  try{
		spinner.setSelection(selectId);
	   }catch(Exception ignored){}
	}
	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (oldPosition == position) return;
			oldPosition = position;
			String item_id = items.get(position).mId;
			// On the first report after binding, only the "engine" key saves and calls back. After
			// that, every new position is committed synchronously and passed to callBack.
			if (items != null & ((firstLoad == false | key.equalsIgnoreCase("engine")) & items.size() > 0)) {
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
	  // Does nothing before the row is bound. With a null items2 the list ends up empty, since the
	  // old one is cleared first.
	  if(spinner ==null) return;
	  items.clear();
	  if(items2 != null){
		  items = items2;
	  }
	  adapter = new SlisteA(context, R.layout.drops,R.layout.dropsa,items);
	  spinner.setAdapter(adapter);
	  adapter.notifyDataSetChanged();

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
	  // Sends the entry id together with its position, so the third timeout entry sends "15000"
	  // and 2.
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
