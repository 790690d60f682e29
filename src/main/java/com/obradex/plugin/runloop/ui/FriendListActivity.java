/*
 * Shows a pageable list of friend posts fetched over HTTP, with pull-to-refresh, load-more and an
 * inline comment input. onCreate runs initData, which starts the first request, before initView
 * and setViews. Responses arrive on a background thread and post messages to MyHandler, which on
 * the main thread ends the refresh indicators, appends a page or installs a new list. A row calls
 * refreshListView to open the input bar; a global layout listener then stores keyboard, screen and
 * input-bar heights, which ListViewScorllByEditControl reads back through the getters. Sending a
 * comment adds it to its row at once and posts it, taking it off again if that fails.
 */
package com.obradex.plugin.runloop.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obradex.plugin.runloop.Utils.OneKeyPassUtils;
import com.obradex.plugin.runloop.Utils.URLUtils;
import com.obradex.plugin.runloop.adapter.FriendListAdapter;
import com.obradex.plugin.runloop.control.ListViewScorllByEditControl;
import com.obradex.plugin.runloop.entity.FriendListContentComment;
import com.obradex.plugin.runloop.entity.FriendListContentEntity;
import com.obradex.plugin.runloop.entity.FriendListEntity;
import com.obradex.plugin.runloop.interf.FriendListComment;
import com.obradex.plugin.runloop.view.PullToRefreshView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class FriendListActivity extends BaseActivity implements FriendListComment{

	private static final String TAG = "FriendListActivity";
	private PullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Rows per request; pageNum starts at 1, and both go into the query string.
	 */
	private int pageSize = 5;
	private int pageNum = 1;
	/**
	 * True makes a successful response append to the list and false makes it replace the list; it
	 * also gates stepping pageNum back on failure.
	 */
	private boolean isLoadMore = false;
	
	private EditText editText;
	private RelativeLayout bottomRela;
	private TextView sendText;
	private RelativeLayout midRela;
	private FriendListAdapter friendListAdapter;
	/**
	 * Backing list of the adapter, set by setAdapt and extended by notifyData; it stays null until
	 * the first page arrives.
	 */
	private List<FriendListContentEntity> data;
	private FriendListEntity entity;
	private ListView friendListView;
	private ListViewScorllByEditControl listViewScorllByEditControl;
	//编辑评论区域的高度
	private int mEditTextBodyHeight;
	//屏幕高度
	private int mScreenHeight;
	/**
	 * Row last chosen through refreshListView; the send path uses it as its index into data.
	 */
	private int position ;
	
	/**
	 * Created along with the activity on the main thread, so its messages run there; the activity
	 * is reached only through a weak reference.
	 */
	private final MyHandler handler = new MyHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "FriendListActivity  ------->>>  onCreate");
		setContentView(EUExUtil.getResLayoutID("plugin_uexonekeypress_list"));
		
		// ADJUST_RESIZE makes the window shrink when the keyboard opens, which is what lets the
		// layout listener read the keyboard height from the visible frame.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initData();
		initView();
		setViews();
	}
	
	@Override
	protected void initData() {
		super.initData();
		Log.d(TAG, "FriendListActivity  ------->>>  initData");
		// Initialises the shared ImageLoader with default settings before the first page is
		// requested.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		loadDataFromInternet();
	}
	
	@Override
	protected void initView() {
		super.initView();
		Log.d(TAG, "FriendListActivity  ------->>>  initView");
		bottomRela = (RelativeLayout) findViewById(EUExUtil.getResIdID("plugin_uexonekeypass_bottomlayout"));
		editText = (EditText) findViewById(EUExUtil.getResIdID("plugin_uexonekeypass_bottomlayout_edittext"));
		sendText = (TextView) findViewById(EUExUtil.getResIdID("plugin_uexonekeypass_bottomlayout_button"));
		
		midRela = (RelativeLayout) findViewById(EUExUtil.getResIdID("plugin_uexonekeypass_mid_rela"));
		
		leftBtn.setBackgroundResource(EUExUtil.getResDrawableID("plugin_uexonekeypass_titlebar_back"));
		editBtn.setBackgroundResource(EUExUtil.getResDrawableID("plugin_uexonekeypass_titlebar_right"));
		
		friendListView = (ListView) findViewById(EUExUtil.getResIdID("plugin_uexonekeypass_my_listview"));
		
		mAbPullToRefreshView = (PullToRefreshView) findViewById(EUExUtil.getResIdID("plugin_uexonekeypass_mPullRefreshView"));
		
	}
	
 	@Override
	protected void setViews() {
		super.setViews();
 		mAbPullToRefreshView.setLoadMoreEnable(true);
 		mAbPullToRefreshView.setPullRefreshEnable(true);
 		// Pulling down waits 500 ms, then resets to page 1 in replace mode and reloads.
 		mAbPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
 			
 			@Override
 			public void onHeaderRefresh(PullToRefreshView view) {
 				new Handler().postDelayed(new Runnable() {
 					public void run() {
 						isLoadMore = false;
 						pageNum = 1;
 						loadDataFromInternet();
 					}
 				}, 500);
 			}
 		});
 		
 		mAbPullToRefreshView.setOnFooterLoadListener(new PullToRefreshView.OnFooterLoadListener() {
 			
 			@Override
 			public void onFooterLoad(PullToRefreshView view) {
 				new Handler().postDelayed(new Runnable() {
 					public void run() {
 						isLoadMore = true;
 						// pageNum is advanced before the request and stepped back if it fails.
 						pageNum++;
 						loadDataFromInternet();
 					}
 				}, 500);
 			}
 		});
 		
		sendText.setOnClickListener(this);
		
		// The control gets the list before any row can be measured, and it exists before the
		// layout listener below first fires.
		listViewScorllByEditControl = new ListViewScorllByEditControl(this, editText,
				bottomRela);
		listViewScorllByEditControl.setmListView(friendListView);
		setViewTreeObserver();
		
		// A touch on the list while the input bar is open closes the bar and hides the keyboard.
		// Returning true then consumes that touch, so it does not also scroll or click the list.
		// When the bar is already hidden, false lets the list handle the touch normally.
		friendListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				if(bottomRela.getVisibility()==View.VISIBLE){
					bottomRela.setVisibility(View.GONE);
					OneKeyPassUtils.hideSoftInput(FriendListActivity.this, bottomRela);
					flag = true;
				}
				return flag;
			}
		});
	}
	
 	private void loadDataFromInternet(){
 		// For example, page 2 with size 5 ends in ?pageSize=5&pageNum=2 after the base, list path
 		// and user id.
 		String url = URLUtils.BASE_URL+URLUtils.GET_LIST_URL+URLUtils.usrId+"?pageSize="+pageSize+"&pageNum="+pageNum;
 		Request request = new Request.Builder().url(url).build();
 		OkHttpClient client = OneKeyPassUtils.getOkHttpClient();
		// OkHttp runs these callbacks off the main thread, so they reach the UI only through
		// handler messages.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				// A failed load-more steps pageNum back so the next try asks for the same page;
				// the check keeps it from dropping below 1.
				if(isLoadMore && pageNum > 1){
					pageNum--;
				}
				handler.sendEmptyMessage(1);
			}
			@Override
			public void onResponse(Response response) throws IOException {
				// Message 1 ends the refresh indicators whatever the outcome, before the body is
				// parsed.
				handler.sendEmptyMessage(1);
				if(response.isSuccessful()){
					String result = response.body().string();
					Log.d(TAG, "FriendListActivity  ------->>>  json = " + result);
					// The parsed entity travels in the message: what 2 appends it and what 3
					// replaces the list. A null parse result sends nothing further.
					entity = OneKeyPassUtils.getGson().fromJson(result, FriendListEntity.class);
					if(entity != null){
						if(isLoadMore){
							Message msg = new Message();
							msg.obj = entity;
							msg.what = 2;
							handler.sendMessage(msg);
						}else {
							Message msg = new Message();
							msg.obj = entity;
							msg.what = 3;
							handler.sendMessage(msg);
						}
					}
				}else if(isLoadMore && pageNum > 1){
					pageNum--;
				}
			}
		});
 	}
 	
	/**
	 * Appends a page in place. It does nothing until setAdapt has created data and the adapter, or
	 * when the page has no data.
	 */
	public void notifyData(FriendListEntity entity){
 		if(data != null && entity != null && entity.getData() != null){
 			data.addAll(entity.getData());
 			friendListAdapter.notifyDataSetChanged();
 		}
 	}
 	
 	/**
 	 * Installs a fresh adapter over the entity's own list, so later appends change that list. A
 	 * null entity or null data leaves the current list as it is.
 	 */
 	public void setAdapt(FriendListEntity entity){
 		if(entity != null && entity.getData() != null){
 			data = entity.getData();
 			friendListAdapter = new FriendListAdapter(this, data, this);
			friendListView.setAdapter(friendListAdapter);
 		}
 	}
 	
	private void setViewTreeObserver() {
		// Keyboard height is the root view height minus the visible frame height; for example, a
		// root of 1920 with a frame from 75 to 1120 gives 1920 − 1045 = 875.
		ViewTreeObserver swipeRefreshLayoutVTO = midRela.getViewTreeObserver();
		swipeRefreshLayoutVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						midRela.getWindowVisibleDisplayFrame(r);
						int screenH = midRela.getRootView().getHeight();
						int keyH = screenH - (r.bottom - r.top);
						
						if (keyH == OneKeyPassUtils.mKeyBoardH) {// 说明没有变化
							// Layout passes with an unchanged height stop here, so scrolling
							// happens only when that height changes.
							return;
						}
						Log.d(TAG,"keyH = " + keyH+" &r.bottom="+r.bottom+" &top="+r.top);

						// The height goes into a static field that ListViewScorllByEditControl
						// reads, and the screen and input-bar heights are saved before it scrolls.
						OneKeyPassUtils.mKeyBoardH = keyH;
						mScreenHeight = screenH;// 应用屏幕的高度
						mEditTextBodyHeight = bottomRela.getHeight();

						if (listViewScorllByEditControl != null) {
							listViewScorllByEditControl.handleListViewScroll();
						}
					}
				});
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The title bar's right button or its container opens UploadActivity with request code
		// 100, which onActivityResult checks. The left button or its container closes this
		// activity.
		if(EUExUtil.getResIdID("plugin_uexonekeypass_titlebar_right") == v.getId() 
				|| EUExUtil.getResIdID("plugin_uexonekeypass_titlebar_right_linear") == v.getId()){
			Intent intent = new Intent(this, UploadActivity.class);
			startActivityForResult(intent, 100);
		}else if(EUExUtil.getResIdID("plugin_uexonekeypass_titlebar_left") == v.getId() 
				|| EUExUtil.getResIdID("plugin_uexonekeypass_titlebar_left_btn") == v.getId()){
			finish();
		}else if(EUExUtil.getResIdID("plugin_uexonekeypass_bottomlayout_button") == v.getId()){
			// Text that checkStringIsNull rejects only shows a toast; nothing is sent or added.
			if(OneKeyPassUtils.checkStringIsNull(editText.getText().toString())){
				Toast.makeText(this, "请填写评论内容", Toast.LENGTH_LONG).show();
			}else {
				if(bottomRela.getVisibility()==View.VISIBLE){
					bottomRela.setVisibility(View.GONE);
					OneKeyPassUtils.hideSoftInput(this, bottomRela);
				}
				final FriendListContentComment comment = new FriendListContentComment();
				comment.setCommentInfo(editText.getText().toString());
				comment.setDeptCode(URLUtils.deptCode);
				comment.setDeptName(URLUtils.deptName);
				comment.setTphone(URLUtils.tphone);
				comment.setUserId(URLUtils.usrId);
				comment.setUserName(URLUtils.userName);
				// The comment is shown locally before the server replies and is removed again if
				// posting fails. data must be loaded and position must be in range.
				final FriendListContentEntity commentTarget = data.get(position);
				if(data.get(position).getCommentList()==null){
					data.get(position).setCommentList(new ArrayList<FriendListContentComment>());
				}
				data.get(position).getCommentList().add(comment);
				friendListAdapter.notifyDataSetChanged();
				
				// The event id is the row's bsnId; it is set after the comment joins the list but
				// before the comment is serialised as the JSON body.
				comment.setEventId(data.get(position).getBsnId());
				RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), OneKeyPassUtils.getGson().toJson(comment));
				Request request = new Request.Builder()
				.url(URLUtils.BASE_URL+URLUtils.COMMENT_URL)
				.header("Content-Type", "application/json;charset=UTF-8")
				.post(body).build();
				OkHttpClient client = OneKeyPassUtils.getOkHttpClient();
				client.newCall(request).enqueue(new Callback() {
					// A comment that was not saved is taken off the list again.
					private final Runnable failed = new Runnable() {
						@Override
						public void run() {
							// Removal goes to the row object captured at send time, not to
							// data.get(position), so it is unaffected if position changes while
							// the request is pending.
							commentTarget.getCommentList().remove(comment);
							friendListAdapter.notifyDataSetChanged();
							Toast.makeText(FriendListActivity.this, "评论失败", Toast.LENGTH_LONG).show();
						}
					};

					@Override
					public void onFailure(Request request, IOException e) {
						runOnUiThread(failed);
					}

					@Override
					public void onResponse(Response response) throws IOException {
						// Both outcomes move to the main thread with runOnUiThread. The input text
						// is cleared only on success, so it stays for another try after a failure.
						if(response.isSuccessful()){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(FriendListActivity.this, "评论成功", Toast.LENGTH_LONG).show();
									editText.setText("");
								}
							});
						}else {
							runOnUiThread(failed);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Ends both indicators, whichever one started the load.
	 */
	private void onLoad() {
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
	}
	@Override
	public void refreshListView(int position , int itemHeight) {
		// Remembers the row for the send path and opens the input bar for it; the screen
		// coordinates are only logged.
		this.position = position;
		if (listViewScorllByEditControl != null) {
			listViewScorllByEditControl.editTextBodyVisible(position, 0,itemHeight);
			int pos[] = new int[2];
			bottomRela.getLocationOnScreen(pos);
			Log.d(TAG,"FriendListActivity------>>  pos x = " + pos[0]);
			Log.d(TAG,"FriendListActivity------>>  pos y = " + pos[1]);
		}
	
	}
	
	public int getEditTextBodyHeight() {
		return this.mEditTextBodyHeight;
	}

	public int getScreenHeight() {
		return this.mScreenHeight;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is the UploadActivity launch; result code 103 resets paging to page 1
		// in replace mode and asks the pull view for a header refresh.
		if(requestCode==100&&resultCode==103){
			isLoadMore = false;
			pageNum = 1;
			mAbPullToRefreshView.headerRefreshing();
		}
	}
	
	/**
	 * Holds the activity weakly, so a pending message does not keep a finished activity in memory.
	 */
	static class MyHandler extends Handler {
		WeakReference<FriendListActivity> mActivity;

		MyHandler(FriendListActivity activity) {
			mActivity = new WeakReference<FriendListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FriendListActivity theActivity = mActivity.get();
			super.handleMessage(msg);
			FriendListEntity entity;
			// Codes: 1 ends the refresh indicators, 2 appends a page, 3 replaces the list; any
			// other code is ignored.
			switch (msg.what) {
			case 1:
				theActivity.onLoad();
				break;
			case 2:
				entity = (FriendListEntity) msg.obj;
				theActivity.notifyData(entity);
				break;
			case 3:
				entity = (FriendListEntity) msg.obj;
				theActivity.setAdapt(entity);
				break;
			default:
				break;
			}
		}
	}
}
