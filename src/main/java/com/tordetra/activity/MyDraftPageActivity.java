/*
 * Lists the user's draft notes ten at a time in a pull-to-refresh list. It supports an edit mode
 * that shows delete buttons, deleting a draft, and opening a draft in the diary writer. Responses
 * reach requestCompleted keyed by task name. All loaded notes build up in personNotes, which is
 * wrapped in the single personNoteObj and given to the adapter as a one-element list after every
 * change. ErrorLoadLayout shows the loading, no-network and no-content states, and its retry
 * callback reloads the current page. On leaving, isSend is returned to the caller with result code
 * draftCom.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.activity.BaseActivity;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.PersonNoteListAdapter;
import com.tordetra.bean.PersonNote;
import com.tordetra.bean.PersonNoteData;
import com.tordetra.contents.TaskName;
import com.tordetra.intaface.ErrorClickIntaface;
import com.tordetra.view.ErrorLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Acts as the adapter's note callback, the network listener, and the error layout's retry handler.
 */
public class MyDraftPageActivity extends BaseActivity implements View.OnClickListener,
		PersonNoteListAdapter.NoteCallBack, ISupportVolley, ErrorClickIntaface {
 
	private MyDraftPageActivity mActivity;
	private PullToRefreshListView personFunListView;
	/**
	 * Created in onCreate and stopped in onDestroy.
	 */
	public static RequestQueue mRequestQueue;
	private PersonNoteListAdapter notesAdapter;
	private ArrayList<PersonNoteData> personNoteList;
	private PersonNoteData personNoteObj;
	private ArrayList<PersonNote> personNotes;
	private ProgressDialog progess;
	private ImageView goBack;
	private RelativeLayout editBtn;
	private ImageView editImage, editCancelImage;
	private MyTextView editTv;
	/**
	 * Whether the writer screen reported the draft as sent; it is passed back to the caller on
	 * exit.
	 */
	private boolean isSend;
	private int delId;
	private ErrorLoadLayout errorLoadLayout;
	/**
	 * Id of the draft last opened. onActivityResult uses it to drop that draft once it has been
	 * sent.
	 */
	private int draftId;

	/**
	 * pagenum is the last page requested. isPullUp marks a load-more request, and notContinue
	 * stops further paging once a short or empty page arrives.
	 */
	private boolean isPullUp = false;
	private boolean notContinue = false;
	private int pagenum = 1;

	/**
	 * Edit mode: when true, every note shows its delete control, including notes loaded later.
	 */
	private boolean isEdit = false;
	
	/**
	 * draftCom is used both as the result code set on exit and as the request code matched in
	 * onActivityResult.
	 */
	public final int draftCom = 4000;
	public final int editCode = 4000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_draft_page_activity);
		mActivity = this;
		mRequestQueue = Volley.newRequestQueue(mActivity);
		initView();
		progess = SystemUtil.createLoadingDialog(mActivity, "");
		progess.show();
		// Without a network no request is made; the no-network state is shown and the retry
		// callback can try again later.
		if (SystemUtil.isNetworkConnected(mActivity)) {
			errorLoadLayout.isLoadBg();
			getPushPersonNotes(pagenum);
		} else {
			progess.cancel();
			errorLoadLayout.isNoNet();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("MyDraftPageActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyDraftPageActivity");
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	private void initView() {
		personNoteList = new ArrayList<PersonNoteData>();
		personNoteObj = new PersonNoteData();
		personNotes = new ArrayList<PersonNote>();
		notesAdapter = new PersonNoteListAdapter(this, this);
		notesAdapter.setIsDraft(true);
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		editBtn = (RelativeLayout) findViewById(R.id.edit_view);
		editBtn.setOnClickListener(this);
		editCancelImage = (ImageView) findViewById(R.id.state_cancel_img);
		editImage = (ImageView) findViewById(R.id.state_edit_img);
		editTv = (MyTextView) findViewById(R.id.state_tv);
		errorLoadLayout = (ErrorLoadLayout) findViewById(R.id.error_layout);
		errorLoadLayout.setErrorCallBack(this);
		personFunListView = (PullToRefreshListView) findViewById(R.id.draft_fun_list_view);
		personFunListView.setFocusable(false);
		personFunListView.getRefreshableView().setAdapter(notesAdapter);

		personFunListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A refresh goes back to page 1 and empties all three lists, so the
						// response rebuilds everything from scratch.
						isPullUp = false;
						pagenum = 1;
						personNotes.clear();
						personNoteList.clear();
						notesAdapter.clear();
						getPushPersonNotes(pagenum);

					}
				});

		personFunListView.setOnLastItemVisibleListener(lastItemVisibleListener);

	}

	private void getPushPersonNotes(int page) {
		TreeMap<String, String> map = new TreeMap<String, String>();

		int userId = session.getUserId();

		// limit=10 matches the 10-item checks that detect the last page and allow load-more.
		VolleyRequest.JSONRequestPost(TaskName.MY_NOTES, mRequestQueue,
				"https://api.example/my_note_list.html" + "?limit=10&page=" + page
						+ "&userId=" + userId + "&status=" + 1,
				ChangeUtil.Map2Json(map), this);

	}

	private void delNote(int id) {
		TreeMap<String, String> map = new TreeMap<String, String>();

		int userId = session.getUserId();
		String token = session.getToken();
		// Every parameter travels in the query string; the JSON body is an empty map.
		VolleyRequest.JSONRequestPost(TaskName.DEL_NOTE, mRequestQueue,
				"https://api.example/note/delete_note.html" + "?userId=" + userId + "&id=" + id
						+ "&token=" + token + "&s=" + 1, ChangeUtil.Map2Json(map), this);
	}

	@Override
	public void delNoteBtn(PersonNote item) {
		int id = item.getId();
		delId = id;
		delNote(id);

	}

	@Override
	public void ImageClick(PersonNote item) {
		int id = item.getId();
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("diaryId", String.valueOf(id));
		MobclickAgent.onEvent(mActivity, "myDraftItemClick",map);
		Intent intent = new Intent(mActivity, WriteDiaryPageActivity.class);

		draftId = id;
		
		Bundle bundle = new Bundle();
		bundle.putInt("draftId", draftId);
		intent.putExtras(bundle);
		
		jumpTo(WriteDiaryPageActivity.class, bundle);
		// The draft list closes once the writer has been opened.
		finish();
	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		// 加载个人发文列表
		if (TaskName.MY_NOTES.equals(task_name)) {
			JSONObject response = JSON.parseObject(params.toString());
			String code = response.getString("code");
			String message = response.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				personFunListView.onRefreshComplete();
				errorLoadLayout.setVisibility(View.GONE);
				return;
			}
			String personString = response.getString("model");
			PersonNoteData personNoteData = JSON.parseObject(personString,
					PersonNoteData.class);
			List<PersonNote> listDate = personNoteData.getNotes();
			// A non-empty page shows the edit button and hides the error layout.
			if (listDate.size() > 0)// 判断是否有内容
			{
				editBtn.setVisibility(View.VISIBLE);
				errorLoadLayout.setVisibility(View.GONE);
				// A first-page load clears only the wrapper list and the adapter; personNotes is
				// emptied by the refresh listener before the request goes out.
				if (!isPullUp) {
					notContinue = false;
					personNoteList.clear();
					notesAdapter.clear();

				} else {
					// While paging, a short page marks the end. For example, page 3 returning 4
					// notes sets notContinue, so the last-item listener stops requesting.
					if (listDate != null && listDate.size() < 10) {
						notContinue = true;
					}
				}
				if (listDate != null && listDate.size() > 0) {
					personNotes.addAll(listDate);
				}

				// The adapter always receives one PersonNoteData holding every loaded note, so
				// each update rebuilds that wrapper and refills the adapter.
				personNoteObj.setNotes(personNotes);
				personNoteList.clear();
				personNoteList.add(personNoteObj);
				// Keeps newly loaded notes in step with edit mode by giving them delete controls
				// too.
				if (isEdit) {
					for (int i = 0; i < personNoteList.size(); i++) {
						PersonNoteData personData = personNoteList.get(i);
						ArrayList<PersonNote> notes = personData.getNotes();
						for (int j = 0; j < notes.size(); j++) {
							PersonNote perNote = notes.get(j);
							perNote.setShowDel(true);
						}
					}
				}
				notesAdapter.clear();
				notesAdapter.addAll(personNoteList);
				notesAdapter.notifyDataSetChanged();
				personFunListView.onRefreshComplete();
				progess.cancel();
			} else {
				// An empty page ends paging. The no-content state appears only if nothing is
				// loaded at all.
				if (isPullUp) {
					notContinue = true;
				}
				if (personNotes.size() == 0) {
					errorLoadLayout.isNoContent();
					editBtn.setVisibility(View.GONE);
				}
			}
			personFunListView.onRefreshComplete();
			progess.cancel();
		}
		
		// 删除发文
		if (TaskName.DEL_NOTE.equals(task_name)) {
			JSONObject response = JSON.parseObject(params.toString());
			String code = response.getString("code");
			String message = response.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			} else {
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("diaryId", String.valueOf(delId));
				MobclickAgent.onEvent(mActivity, "myDraftItemDel",map);
				
				Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
				// Walks backward so removing at index i does not skip the next element. All notes
				// with that id are removed.
				for (int i = personNotes.size() - 1; i >= 0; i--) {
					PersonNote note = personNotes.get(i);
					if (delId == note.getId()) {
						personNotes.remove(i);
					}
				}
				personNoteObj.setNotes(personNotes);
				personNoteList.clear();
				personNoteList.add(personNoteObj);
				notesAdapter.clear();
				notesAdapter.addAll(personNoteList);
				notesAdapter.notifyDataSetChanged();
				// After the last draft is deleted, edit mode is turned off and the button is reset
				// before the no-content state is shown.
				if (personNotes.size() == 0) {
					isEdit = false;
					editImage.setVisibility(View.VISIBLE);
					editCancelImage.setVisibility(View.INVISIBLE);
					editTv.setText("编辑");
					errorLoadLayout.isNoContent();
					editBtn.setVisibility(View.GONE);
				}

			}
		}

	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		if (TaskName.MY_NOTES.equals(task_name)) {
			progess.cancel();
			personFunListView.onRefreshComplete();
			// Undoes the increment from the load-more listener so the same page is requested
			// again. For example, a failed page 3 sets pagenum back to 2, and the next trigger
			// asks for 3 again.
			if (isPullUp) {
				pagenum--;
			}
			// The no-network state appears only when no notes are loaded; otherwise the existing
			// rows stay visible.
			if (personNotes.size() == 0) {
				errorLoadLayout.isNoNet();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The back arrow and the hardware back key both return isSend under draftCom before
		// closing.
		if(v == goBack)
		{
			Intent i = new Intent();
			i.putExtra("isSend", isSend);
			setResult(draftCom, i);
			mActivity.finish();
		} else if (v == editBtn) {
			// Toggles edit mode by setting showDel on every loaded note, then swapping the button
			// between its edit and cancel looks.
			if (!isEdit) {
				isEdit = true;
				MobclickAgent.onEvent(MyDraftPageActivity.this, "myDraftEditYes");
				for (int i = 0; i < personNotes.size(); i++) {
					PersonNote perNote = personNotes.get(i);
					perNote.setShowDel(true);
				}
				personNoteObj.setNotes(personNotes);
				personNoteList.clear();
				personNoteList.add(personNoteObj);
				notesAdapter.clear();
				notesAdapter.addAll(personNoteList);
				notesAdapter.notifyDataSetChanged();
				editImage.setVisibility(View.INVISIBLE);
				editCancelImage.setVisibility(View.VISIBLE);
				editTv.setText("取消");
			} else {
				MobclickAgent.onEvent(MyDraftPageActivity.this, "myDraftEditNo");
				isEdit = false;
				for (int i = 0; i < personNotes.size(); i++) {
					PersonNote perNote = personNotes.get(i);
					perNote.setShowDel(false);
				}
				personNoteObj.setNotes(personNotes);
				personNoteList.clear();
				personNoteList.add(personNoteObj);
				notesAdapter.clear();
				notesAdapter.addAll(personNoteList);
				notesAdapter.notifyDataSetChanged();
				editImage.setVisibility(View.VISIBLE);
				editCancelImage.setVisibility(View.INVISIBLE);
				editTv.setText("编辑");
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;
		// The back key is consumed here so the result is always set; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.putExtra("isSend", isSend);
			setResult(draftCom, i);
			mActivity.finish();
			result = true;
		}

		else
			result = super.onKeyDown(keyCode, event);
		
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		
		case draftCom:
			if (data != null) {
			   isSend = data.getBooleanExtra("isSend", false);
				// When the writer reports the draft as sent, that draft (matched by draftId) is
				// removed from the list.
				if (isSend) {
					for (int i = personNotes.size() - 1; i >= 0; i--) {
						PersonNote note = personNotes.get(i);
						if (draftId == note.getId()) {
							personNotes.remove(i);
						}
					}
					personNoteObj.setNotes(personNotes);
					personNoteList.clear();
					personNoteList.add(personNoteObj);
					notesAdapter.clear();
					notesAdapter.addAll(personNoteList);
					notesAdapter.notifyDataSetChanged();

				}
				}
			break;

		default:
			break;
		}
	}

	// 加载个人发文列表更多
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {

			if (!notContinue) {
				// Loads more only when at least one full page of 10 is loaded, so a short first
				// page never triggers a second request.
				if (personNotes.size() >= 10) {
					isPullUp = true;
					pagenum++;
					getPushPersonNotes(pagenum);
				}

			} else {
				return;
			}
		}
	};

	@Override
	public void chanceAgain() {
		progess.show();
		if (SystemUtil.isNetworkConnected(mActivity)) {
			errorLoadLayout.isLoadBg();// 显示加载图片
			getPushPersonNotes(pagenum);
		} else {
			progess.cancel();
			errorLoadLayout.isNoNet();
		}

	}

}
