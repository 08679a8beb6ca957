/*
 * Renders each Arbo entry as a row of the file list and reuses row views. Directories get a folder
 * icon and hidden size and duration fields. Audio files get an extension icon, a description, a
 * byte size and a coloured duration line that follows the entry's state. Because rows are reused,
 * both branches set text and visibility explicitly so nothing carries over from a previous entry.
 */
package dje073.android.audiorecorder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dje073.android.audioservice.AudioConstant;

import java.util.List;

class ArboAdapter extends ArrayAdapter<Arbo>
{
	public ArboAdapter(Context context, int textViewResourceId, List<Arbo> objects) 
	{
		super(context, textViewResourceId, objects) ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView ;
		// An offered convertView is reused as is; a new row is inflated only when none is given.
		if ( view == null )
		{
			LayoutInflater vi = LayoutInflater.from(getContext()) ;
			view = vi.inflate(R.layout.itemlistviewfiles, null) ;
		}
		
		Arbo item = getItem(position) ;
		
		if ( item != null )
		{
			ImageView imgImg = (ImageView)view.findViewById(R.id.img) ;
			TextView tvName = (TextView)view.findViewById(R.id.name) ;
			TextView pathName = (TextView)view.findViewById(R.id.path) ;
			TextView descriptionName = (TextView)view.findViewById(R.id.description) ;
			TextView dureeName = (TextView)view.findViewById(R.id.duree) ;
			TextView sizeName = (TextView)view.findViewById(R.id.size) ;
			
			tvName.setText(item.getName());
			pathName.setText(item.getPath());
			
			if ( item.isDirectory() )
			{
				// The parent-directory row is matched against its localised label, ignoring case,
				// and gets the up-folder icon; other folders show open or closed by readability.
				if ( item.getName().equalsIgnoreCase(view.getContext().getString(R.string.parent_directory)) )
				{
					imgImg.setImageResource(R.drawable.folderup);
				}
				else
				{
					if ( item.canRead() )
					{
						imgImg.setImageResource(R.drawable.folder);
					}
					else
					{
						imgImg.setImageResource(R.drawable.folderclosed);
					}
				}
				descriptionName.setText("");
				sizeName.setText("");
				sizeName.setVisibility(View.GONE);
				dureeName.setText("");
				dureeName.setVisibility(View.GONE);
			}
			if ( item.isFile() )
			{
				if ( item.getName().endsWith(".wav") )
				{
					imgImg.setImageResource(R.drawable.filewav);
				}
				if ( item.getName().endsWith(".mp3") )
				{
					imgImg.setImageResource(R.drawable.filemp3);
				}
				if ( item.getName().endsWith(".ogg") )
				{
					imgImg.setImageResource(R.drawable.fileogg);
				}
				
				String durationfile ;
				// Each state shows position / total, except recording, whose total equals its
				// position.
				if ( item.isPlaying() )
				{
					durationfile = view.getContext().getString(R.string.play) + " : " + AudioConstant.formatMsToTextSec(item.getMsSizeDone()) + " / " + AudioConstant.formatMsToTextSec(item.getMsSize());
					dureeName.setTextColor(Color.GREEN);
				}
				else if ( item.isRecording() )
				{
					durationfile = view.getContext().getString(R.string.record) + " : " + AudioConstant.formatMsToTextSec(item.getMsSizeDone());
					dureeName.setTextColor(Color.RED);
				}
				else if ( item.isConverting() )
				{
					durationfile = view.getContext().getString(R.string.convert) + " : " + AudioConstant.formatMsToTextSec(item.getMsSizeDone()) + " / " + AudioConstant.formatMsToTextSec(item.getMsSize());
					dureeName.setTextColor(Color.CYAN);
				}
				else if ( item.isPaused() )
				{
					durationfile = view.getContext().getString(R.string.pause) + " : " + AudioConstant.formatMsToTextSec(item.getMsSizeDone());
					// The total is appended only when it exceeds the position. For example,
					// playback paused at 3000 ms of a 10000 ms file shows both values, while a
					// position equal to the total shows just one.
					if ( item.getMsSize() > item.getMsSizeDone() )
					{
						durationfile += " / " + AudioConstant.formatMsToTextSec(item.getMsSize());
					}
					dureeName.setTextColor(Color.YELLOW);
				}
				else
				{
					// An idle file shows its full duration in gray.
					durationfile = AudioConstant.formatMsToTextSec(item.getMsSize()) ;
					dureeName.setTextColor(Color.GRAY);
				}
				
				descriptionName.setText(item.getDescription());
				sizeName.setText(AudioConstant.formatByteToTextSize(item.getByteSize()));
				sizeName.setVisibility(View.VISIBLE);
				dureeName.setText(durationfile);
				dureeName.setVisibility(View.VISIBLE);
			}
		}
		
		return view ;
	}
}
