/*
 * Renders each Param as a row with its image and title, greys out disabled entries and bolds the
 * selected one. Row views are reused, so each call resets the title text and colour from the item.
 */
package dje073.android.audiorecorder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class ParamAdapter extends ArrayAdapter<Param>
{
	public ParamAdapter(Context context, int textViewResourceId, List<Param> objects)
	{
		super(context, textViewResourceId, objects) ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView ;
		if ( view == null )
		{
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
			view = vi.inflate(R.layout.itemlistviewsettingspopup, null);
		}
		Param item = getItem(position) ;
		if ( item != null )
		{
			ImageView imgImg = (ImageView)view.findViewById(R.id.img) ;
			imgImg.setImageResource(item.Img_);
			TextView tvTitre = (TextView)view.findViewById(R.id.titre) ;
			tvTitre.setText(item.Titre_);
			// A clickable row view consumes its own clicks, so the list's item-click listener
			// fires for enabled rows but not for disabled ones.
			if ( item.bEnabled_ )
			{
				tvTitre.setTextColor(Color.BLACK) ;
				view.setClickable(false) ;
			}
			else
			{
				tvTitre.setTextColor(Color.GRAY) ;
				view.setClickable(true) ;
			}
			if ( item.bSelected_ )
			{
				SpannableString content ;
				
				// The bold span covers the whole title; the plain title set above means rows that
				// are not selected return to normal weight when reused.
				content = new SpannableString(tvTitre.getText()); 
				content.setSpan(new StyleSpan(Typeface.BOLD), 0, tvTitre.getText().length(), 0);
				tvTitre.setText(content);
			}
		}
		
		return view ;
	}
}
