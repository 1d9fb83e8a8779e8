/*
 * Array adapter that shows Sliste entries in a spinner. It inflates one layout for the closed view
 * and another for the dropdown rows. Both views put the entry title into the R.id.title text, hide
 * that text when the title is empty, and scale it from mSize.
 */
package paket.zentts.liste;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import paket.zentts.R;

public class SlisteA extends ArrayAdapter<Sliste>
{
  /**
   * Layout resource ids are kept so that getView and getDropDownView can each inflate their own
   * row layout.
   */
  int V_drop;
  int V_normal;Context c;
  public SlisteA(Context context, int dropdownResId,int adapterId,
			  Vector<Sliste> objects)
  { 
    super(context, dropdownResId,adapterId,objects);
    V_drop=dropdownResId;
    V_normal=adapterId;
	c=context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    final Sliste item = getItem(position);
    if (convertView == null) 
	{
	  convertView = LayoutInflater.from(c).inflate(V_normal, null);
    }
	TextView tvText = convertView.findViewById(R.id.title);
	if(tvText != null){
		if(item.mTitle.isEmpty() == false){
			tvText.setVisibility(View.VISIBLE);
			tvText.setText(item.mTitle);
			// A positive mSize sets the size to mSize*5+10, so 2 gives 20. Zero leaves the
			// layout's size in place.
			if(item.mSize > 0) tvText.setTextSize(item.mSize * 5 +10);
		} else {
			tvText.setVisibility(View.GONE);
		}
	}
	return convertView;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent)
  {
    final Sliste item = getItem(position);
    if (convertView == null) 
	{
	  convertView = LayoutInflater.from(c).inflate(V_drop, null);
    }

	TextView tvText = convertView.findViewById(R.id.title);
	if(tvText != null){
		if(item.mTitle.isEmpty() == false){
			tvText.setVisibility(View.VISIBLE);
			tvText.setText(item.mTitle);
			if(item.mSize > 0) tvText.setTextSize(item.mSize * 5 +10);
		} else {
			tvText.setVisibility(View.GONE);
		}
	}

    return convertView;
  }
}
