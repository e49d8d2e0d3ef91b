/*
 * Shows each PersonNoteData row as a grid of its notes, building a PersonNoteListItemAdapter on
 * each bind and acting as that adapter's GridCallBack. Delete and image clicks from any grid cell
 * are forwarded unchanged to the NoteCallBack given to the constructor.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.view.MyGridView;
import com.tordetra.bean.PersonNote;
import com.tordetra.bean.PersonNoteData;

import java.util.ArrayList;

public class PersonNoteListAdapter extends BaseListAdapter<PersonNoteData> implements PersonNoteListItemAdapter.GridCallBack {

	private Context mContext;
	private boolean isDraft=false;
	private NoteCallBack noteCallBack;
	
	public PersonNoteListAdapter(Context context, NoteCallBack noteBack) {
		super(context);
		this.mContext = context;
		this.noteCallBack=noteBack;
		setItemViewResource(R.layout.person_note_list_item);
	}

	@Override
	protected View createViewWithResource(int position, View convertView,
                                          ViewGroup parent, int resource) {

		View view = null;
		if (convertView == null) {
			view = getInflater().inflate(resource, parent, false);
		}else{
			view = convertView;
		}

		final PersonNoteData item = getItem(position);
		ArrayList<PersonNote> noteList=item.getNotes();
		MyGridView noteGrid = (MyGridView) view.findViewById(R.id.note_item_list);
		// A new inner adapter is made on each bind, so a recycled row's grid does not keep the
		// adapter of the row it showed before.
		PersonNoteListItemAdapter adapter =  new PersonNoteListItemAdapter(mContext,this);
		noteGrid.setAdapter(adapter);
		adapter.clear();
		adapter.addAll(noteList);
		adapter.notifyDataSetChanged();
	    return view;

	}

	@Override
	public void delBtn(PersonNote item) {
		// Both forwards call noteCallBack without a null check, so the constructor argument must
		// be non-null before the grid can be clicked.
		noteCallBack.delNoteBtn(item);
	}

	@Override
	public void ImageBtn(PersonNote item) {
		noteCallBack.ImageClick(item);
	}

	public interface NoteCallBack {
		public void delNoteBtn(PersonNote item);
		public void ImageClick(PersonNote item);
	}

	public void setIsDraft(boolean isDraftStyle){
		isDraft=isDraftStyle;
	}

}
