/*
 * Shows the comment list for one item, pages it ten at a time, and posts new comments or replies.
 * The caller's extras choose the item, the comment type and an optional user to pre-address with
 * an "@name：" prefix. getComments and sendComment send requests on a shared Volley queue, and
 * requestCompleted or requestEndedWithError receive the answers by task name. The shared fields
 * isPullUp, pagenum and notContinue decide whether a page replaces or extends itemList. On back or
 * close, the number of comments sent this session goes back to the caller with result code
 * comCode.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.activity.BaseActivity;
import com.talbetra.common.RxBusManager;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyButton;
import com.talbetra.view.MyEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.CommentListAdapter;
import com.tordetra.bean.CommentBackDate;
import com.tordetra.bean.CommentData;
import com.tordetra.bean.CommentItem;
import com.tordetra.contents.TaskName;
import com.tordetra.intaface.ErrorClickIntaface;
import com.tordetra.view.CommentEvent;
import com.tordetra.view.ErrorLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class CommentPageActivity extends BaseActivity implements View.OnClickListener, ISupportVolley, CommentListAdapter.AtCallBack, ErrorClickIntaface{
     
	private ImageView goBack;
	
	private MyEditText commentEdit;
	
	private MyButton sendBtn;
	
	private PullToRefreshListView commList;
	
	private CommentListAdapter adapter;
	
	private CommentPageActivity mActivity;
	
	private ProgressDialog progess; 
	
	/**
	 * Static, so every instance of this activity shares one queue; it is created only once, from
	 * the application context.
	 */
	public static RequestQueue mRequestQueue;
	
    public final int comCode = 1000; 

    private ArrayList<CommentItem> itemList;
    
    private ErrorLoadLayout errorLoadLayout;
    
    private boolean isPullUp = false;
    
    /**
     * Set once a pull-up page returns fewer than 10 items or none, so no more pages are requested;
     * a fresh first-page load clears it.
     */
    private boolean notContinue = false;
    
	private int pagenum = 1;
	
	/**
	 * While non-empty, repName must still appear in the typed text for the comment to be sent as a
	 * reply to repId.
	 */
	private String repId = "";     //被回复者的ID

	private int commentNum = 0;  //评论数量
	
	private int type = 0;      //评论对象类型
	
	private int position;      //动态数组中的索引值
	
    private int itemId = 0;    //动态ID
    
    private String repName = "";   //被回复者的名称
    
    private String commRepName = "";    //默认被回复者的名称
    
    private String commRepId = "";      //默认被回复者id
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_page_activity);
		initView();
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		progess = SystemUtil.createLoadingDialog(this, "");
		progess.show();
		mActivity = this;
		  // The extras are optional, but when commRepId is present and commRepName is non-empty,
		  // commRepId must be numeric text, because Integer.parseInt throws otherwise.
		  Bundle data = getIntent().getExtras();
		  if(data != null){
			  commRepName = data.getString("commRepName");
			  type = data.getInt("type");
			  commRepId = data.getString("commRepId");
			  position = data.getInt("position");
			  itemId = data.getInt("itemId");
		  }
		  if(commRepName != null && !"".equals(commRepName)){
			  if(commRepId != null && !"".equals(commRepId)){
				  int uID = Integer.parseInt(commRepId);
				  if(uID != session.getUserId()){   //点击的是自己的评论的"回复"按钮时不预填
					        //默认回复一个用户评论
				    		commentEdit.setText("@"+commRepName + "："); 
					    	// Moves the cursor to the end of the prefilled "@name：" text so the
					    	// user types after it.
					    	CharSequence text = commentEdit.getText();  
					        if (text instanceof Spannable) {  
					            Spannable spanText = (Spannable) text;  
					            Selection.setSelection(spanText, text.length());  
					        } 
					    	repName = "@"+commRepName + "：";
					    	repId = commRepId;
				  }
			  }
		  }
		  
		  commentEdit.requestFocus();
		  if(SystemUtil.isNetworkConnected(this)) {
			  errorLoadLayout.isLoadBg();
			  getComments(itemId, pagenum,type);
		  } else {
			  progess.cancel();
			  errorLoadLayout.isNoNet();
		  }
	}
	
	private void initView(){
		errorLoadLayout = (ErrorLoadLayout)findViewById(R.id.error_layout);
		errorLoadLayout.setErrorCallBack(this);
		goBack = (ImageView)findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		commentEdit = (MyEditText)findViewById(R.id.comm_edit);
		commentEdit.setTypeface(textType);
		sendBtn = (MyButton)findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
		sendBtn.setTypeface(textType);
		adapter = new CommentListAdapter(this,this);
		commList = (PullToRefreshListView)findViewById(R.id.commet_list_view);
		commList.setFocusable(false);
		commList.getRefreshableView().setAdapter(adapter);  
		commList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {   
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pagenum = 1;
				isPullUp = false;
				getComments(itemId, pagenum,type);
			}
			
		});
		
		commList.setOnLastItemVisibleListener(lastItemVisibleListener);		
		itemList = new ArrayList<CommentItem>();
	
		// Clears the whole reply prefix in one go. Once a delete has left only "@Ann" of the
		// prefix "@Ann：", content plus "：" equals repName, so the text, repName and repId are
		// reset. Returning false lets the edit text handle the key as usual.
		commentEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				  if(keyCode == KeyEvent.KEYCODE_DEL){  
					   String content = commentEdit.getText().toString();
					   if (repName.equals(content+"：")) {
						   commentEdit.setText("");
						   repName = "";
						   repId = "";
					   }
				   }
				return false;
			}
		});
	}
	
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		
		@Override
		public void onLastItemVisible() {
			if(notContinue){
				return;
			}
			if(itemList.size() < 10){
				return;
			}
		    	isPullUp = true;
				pagenum = pagenum+1;
				getComments(itemId, pagenum,type);
			
		}
	};
	
	/**
	 * The map body is empty; type, item id, the page size of 10 and the page number all travel in
	 * the query string.
	 */
	private void getComments(int dataId,int page,int type){
		
		TreeMap<String, String> map = new TreeMap<String, String>();
		String url = "https://api.shop.example/comment_list.html"+"?type="+type +"&dataId="+dataId+"&limit=10&page="+page;
		VolleyRequest.JSONRequestPost(TaskName.COMMENT_LIST, mRequestQueue, url, ChangeUtil.Map2Json(map), this);
	}
    
	private void sendComment(String content,String replyId,int type,int dateId){
	   
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		map.put("content", content);
		String url = "https://api.shop.example/comment.html"+ "?op=add&userId=" + userId+"&replyId="+replyId+"&type="+type+"&dataId="+dateId;
		VolleyRequest.StringRequestPost(TaskName.SEND_COMMENT, mRequestQueue, url,ChangeUtil.Map2Json(map),this);
	}
	
	@Override
	public void requestStarted(String task_name) {
		
	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		if(TaskName.COMMENT_LIST.equals(task_name)) {
			String code,message;
			JSONObject json=JSON.parseObject(params.toString());
			code=json.getString("code");
			message=json.getString("message");
			// When the list request does not return "success", the server message is shown and
			// loading ends, with the list left unchanged.
			if(!"success".equals(code)){
				  	Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				  	progess.cancel();
				  	errorLoadLayout.setVisibility(View.GONE);
				  	commList.onRefreshComplete();
				  	return ;
			}
			String commStr=json.getString("model");
			CommentData commentData=JSON.parseObject(commStr,CommentData.class);
			// An empty page ends paging if it came from a pull-up. After a refresh or the first
			// load, it shows the no-content view instead.
			if(commentData.getComments().size() == 0) { 
				progess.cancel();
				commList.onRefreshComplete();
				if(isPullUp){
					notContinue = true;
				}else{
					errorLoadLayout.isNoContent();
				}
			}else { 
				errorLoadLayout.setVisibility(View.GONE);
				 ArrayList<CommentItem>   dateItems = new ArrayList<CommentItem>();
				 dateItems.addAll(commentData.getComments());
				 // A refresh or first load replaces the list, and a pull-up appends to it. A
				 // pull-up page of fewer than 10 items is taken as the last one.
				 if(!isPullUp){
					notContinue = false;
					itemList.clear();
					adapter.clear();
				    }else{
				    if(dateItems.size()<10 && null!=dateItems){
					     notContinue = true;
				    }
				 } 
				 if(null!=dateItems && dateItems.size()>0){
					 itemList.addAll(dateItems);
				 }
				 // The adapter is always rebuilt from the whole of itemList rather than fed only
				 // the new page.
				 adapter.clear();
				 adapter.addAll(itemList);
				 adapter.notifyDataSetChanged();
				 commList.onRefreshComplete();
			}
		}
		
		if(TaskName.SEND_COMMENT.equals(task_name)) {  //发送评论
			String code,message;
			JSONObject json=JSON.parseObject(params.toString());
			code=json.getString("code");
			message=json.getString("message");
			if(!"success".equals(code)){
				  	Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				  	return ;
			}
			String commStr=json.getString("model");
			CommentBackDate commentBackDate = JSON.parseObject(commStr,CommentBackDate.class);
			final CommentItem commItem = commentBackDate.getComment();
			//发送数据，通知更新动态的评论数量
			RxBusManager.getInstance().post(new CommentEvent(CommentEvent.UpdataType.COMMENT, itemId, commItem));
			if(commItem != null){
				errorLoadLayout.setVisibility(View.GONE);
				// Puts the new comment at the top of the list, ahead of the existing items.
				ArrayList<CommentItem>  lastList = new ArrayList<CommentItem>();
				lastList.add(commItem);
				for(int i = 0 ; i < itemList.size() ; i++){
					lastList.add(itemList.get(i));
				}
				itemList.clear();
				itemList.addAll(lastList);
				adapter.clear();
				adapter.addAll(itemList);
				adapter.notifyDataSetChanged();
				commList.onRefreshComplete();
				Toast.makeText(mActivity, "评论成功", Toast.LENGTH_SHORT).show();
				commentEdit.setText("");
				// commentNum counts only comments sent from this screen and is returned to the
				// caller as "comNum".
				commentNum = commentNum + 1;		
			}
		}
		if(progess != null){
			progess.cancel();
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		if(progess != null){
			progess.cancel();
		}
		if(TaskName.COMMENT_LIST.equals(task_name) && isPullUp){
			// Undoes the page increment made in onLastItemVisible, so the next scroll retries the
			// same page. For example, a failed request for page 3 sets pagenum back to 2.
			pagenum = pagenum - 1;
		}
		if(itemList.isEmpty()){
			errorLoadLayout.isNoContent();
		}
		commList.onRefreshComplete();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		 // Back hides the keyboard and returns the same result intent as the goBack button, then
		 // consumes the key.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 View view = getWindow().peekDecorView();
	         if (view != null) {
	           InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	           inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
	        }
			     Intent i = new Intent();
			     i.putExtra("comNum", commentNum);
			     i.putExtra("position", position); 
			     i.putExtra("itemId", itemId); 
			     i.putExtra("isLoad", false); 
			     setResult(comCode,i);
				 mActivity.finish();
				 return true;
		 }
		 return super.onKeyDown(keyCode, event);
    }

	@Override
    protected void onResume() {
        super.onResume();
        // Analytics run only for types 3 and 2; other types record nothing. onPause ends the same
        // page names.
        if(type == 3){
        	MobclickAgent.onPageStart("EvaCommentPage");
        	MobclickAgent.onEvent(this, "evaCommentStart");
        }else if(type == 2){
          	MobclickAgent.onPageStart("ThemeCommentPage");
        	MobclickAgent.onEvent(this, "startThemeCommentPage");
        }
     }
	 
	@Override
    protected void onPause() {
        super.onPause();
        if(type == 3){
        	MobclickAgent.onPageEnd("EvaCommentPage");
        }else if(type == 2){
          	MobclickAgent.onPageEnd("ThemeCommentPage");
        }
     }
	
	@Override
	public void onClick(View v) {
		 if(v == sendBtn){
			 if(session.isLogin()){   //登录了
				      String content = commentEdit.getText().toString().trim();
				      String comContent = content;
				      // Strips the "@name：" prefix before sending. With repName "@Ann：", "@Ann：hi"
				      // splits into "" and "hi", so "hi" is sent. "@Ann：" alone splits to nothing
				      // once trailing empties are dropped, giving "". Any other split count sends
				      // the whole text.
				      if(repName != null && !"".equals(repName)){
				   		    if(content.contains(repName)){
				   		    	String[] comm = content.split(Pattern.quote(repName));
				   		    	if(comm != null && comm.length == 2){
				   		    		comContent = comm[1];
				   		    	}else if(comm != null && comm.length == 0){
				   		    		comContent = "";
				   		    	}
				   		    }else{
				   		    	comContent = content;
				   		    	// The prefix is no longer in the text, so the comment is sent
				   		    	// without a reply target.
				   		    	repId = "";
				   		    }
				   	    }else{
				   	    	repId = "";
				   	    	comContent = content;
				   	    }
				      if(comContent == null || "".equals(comContent)){
				    	  Toast.makeText(mActivity, "您还没有写评论内容", Toast.LENGTH_SHORT).show();
				    	  return;
				      }else{
				    	  if(type == 3){
				    		  MobclickAgent.onEvent(this, "evaCommentSend");
				    	  }else if(type == 2){
				    		  MobclickAgent.onEvent(this, "sendThemeComment");   
				    	  }
				    	  sendComment(comContent, repId,type,itemId);
				      }
			 }else{   //未登录
				 jumpTo(LoginActivity.class);
			 }
			 // Runs whether or not the user is logged in.
			 View view = getWindow().peekDecorView();
	         if (view != null) {      //隐藏键盘
	           InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	           inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
	        }
		 }else if(v == goBack){
			    View view = getWindow().peekDecorView();
	            if (view != null) {
	              InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	              inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
	           }
			    Intent i = new Intent();
			    i.putExtra("comNum", commentNum); 
			    i.putExtra("position", position); 
			    i.putExtra("itemId", itemId); 
			    i.putExtra("isLoad", false); 
			    setResult(comCode,i);
				mActivity.finish();
		 }
	}

	@Override
	public void atWho(int position) {
			CommentItem item = itemList.get(position);
			int uID = item.getUserId();
			if(uID == session.getUserId()){   //如果点击的是自己的评论的"回复"按钮
		    		return;
		    }else{
		    	  String name = item.getUserName();
		    	  commentEdit.setText("@" + name + "："); 
		    	  CharSequence text = commentEdit.getText();  
			      if (text instanceof Spannable) {  
			          Spannable spanText = (Spannable) text;  
			          Selection.setSelection(spanText, text.length());  
			      }     
				  repName = "@" + name + "：";
				  repId = String.valueOf(item.getUserId());
		    }
	}

	@Override
	public void chanceAgain() {
	        	  progess.show();
		          if(SystemUtil.isNetworkConnected(this)) {
					  errorLoadLayout.isLoadBg();
					  getComments(itemId, pagenum, type);
				  } else {
					  progess.cancel();
					  errorLoadLayout.isNoNet();
				  }
	}
}
