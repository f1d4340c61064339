/*
 * Shows a downloaded book file page by page with a curling page widget, times how long the user
 * reads, and reports that reading time to a server as a task record with code 500. onCreate runs
 * initBaseData first, which loads the book from the intent, starts two one-second loops on the
 * main handler, loads or defaults the saved reading settings and registers battery and clock
 * receivers. initView then builds the pager and wires the settings panel. Every page turn follows
 * the same order: abortAnimation, setView on the current view, prePage or nextPage, then setView
 * on the next view and redraw. The loops, exit and both submit paths share currentReadTime,
 * todayReadTime, userTaskID, isReadBook and isHintMessage.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.buddhaheart.book.BookTextView;
import com.norribex.buddhaheart.book.PageWidget;
import com.norribex.buddhaheart.book.PagerFactory;
import com.norribex.buddhaheart.broadcastreceiver.UpdateBookListBR;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.connection.PtxConn;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.entiy.AutoCommit;
import com.norribex.buddhaheart.entiy.Book;
import com.norribex.buddhaheart.entiy.BookEntity;
import com.norribex.buddhaheart.entiy.ReadSetEntiy;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.entiy.TaskRecord;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.MyTimeUtils;
import com.norribex.buddhaheart.utils.ScreenLightUtils;
import com.norribex.buddhaheart.utils.ToastTools;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.LevelView;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.view.ShareDialog;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.GuideUtils;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.view.ReadBookSetView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.json.JSONObject;

/**  
*  
* 类说明 静心读经
*
*/ 
@SuppressLint({ "WrongCall", "SimpleDateFormat" })
public class ReadBookActivity extends BaseActivity implements View.OnTouchListener{
	private BatteryBroadcastReceiver batteryBR;// 电池信息
	private DataChangeReceiver dataChangeReceiver;//时间更新信息
	// Flipped by taps on the centre area; while true, touches on the pager and the volume keys no
	// longer turn pages.
	private boolean isShowSetView;
	private PagerFactory pagerFactory;
	private DbHelper dbHelper;
	private VisitorRegistorDialog visitorDialog;
	private BookEntity book; //传递过来的当前书籍
	// Keeps both one-second loops posting themselves again; cleared after a successful manual
	// submission and in onDestroy.
	private boolean isReadBook=true;
	private LoadProgressDialog loadProgressDialog;
	// True only between onResume and onPause; it gates the per-second counting and the reward
	// toasts from auto-submission.
	private boolean isHintMessage;
	private LoadProgressDialog progressDialog;

	private Handler handler=new Handler();
	// todayReadTime and totalReadTime come from the server in initView and stay 0 while offline;
	// currentReadTime counts the seconds of this session only.
	private long todayReadTime=0;//初始化读书时间
	private long totalReadTime=0;//初始化读书时间
	private long currentReadTime=0;//初始化读书时间
	// Stays 0 until a submission returns a positive result, which is then stored and sent with
	// every later task record.
	private long userTaskID=0;
	// Holds the session second last seen by the auto-commit loop, so the same second is not
	// checked twice.
	private long lastCheckedReadTime=0;//上次检查自动提交时的读书时间
	
	private Context context;
	private ReadBookSetView rst;
	private RelativeLayout rl_titlebar;
	
	private PageWidget mPager;
	private Bitmap mCurPageBitmap, mNextPageBitmap;
	private BookTextView mCurrentTextView;
	private BookTextView mNextTextView;
	
	// Brightness read before any custom value is applied; restored whenever the settings say to
	// follow the system.
	private int systemLightNess;//系统亮度
	private String mCharsetName = "UTF-8";
	private File novelFile;
	private int mainPageWidth;//书籍主文界面的宽度
	private int mainPageHeight;//书籍主文界面的高度
	private RelativeLayout rl_read_book_main;
	// Fixed key under which the reading settings row is loaded and saved, so every book shares one
	// settings row.
	private String readBookUniqueTag;
	private ReadSetEntiy readSet;
	private FrameLayout fl_share;
	private TextView tv_back_first_page;
	private LevelView levelView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initBaseData must run before initView, because initView reads book and readSet.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_book);
		initBaseData();
		initView();
	}
	
 
	
	/** 
	 *  
	 * 基础数据
	 * 
	 */
	private void initBaseData() {
		readBookUniqueTag="huaienputixin";
		
		context=this;
		dbHelper=DbHelper.getInstance(context);
		// May be null when the extra is missing; initView then skips the pager and every listener
		// that needs the book.
		book=(BookEntity) getIntent().getSerializableExtra("book");
		// Both loops post their first tick one second later on the main thread, after onCreate has
		// returned, so rst and fl_share are already set when a tick runs.
		countReadBookTime();
		autoCommitThread();
		systemLightNess=ScreenLightUtils.getScreenBrightness(context);
		
		//读取数据库中是否有设置
		readSet=dbHelper.getReadSetEntiy(readBookUniqueTag);
		// Without a saved row, the defaults are day mode 1, font position 2 and following system
		// brightness; they are saved only once a setting is changed.
		if (readSet==null) {
			readSet=new ReadSetEntiy();
			readSet.setUniqueTag(readBookUniqueTag);
			readSet.setMode(1);
			readSet.setFontPosition(2);
			readSet.setFollowSystem(true);
			readSet.setLightNess(systemLightNess);
		}

		
		// Stamps the book's optionTime with now; only when that database update succeeds is the
		// book broadcast under UpdateBookListBR.UPDATE_BOOK_LIST, 1.5 seconds later.
		if (dbHelper != null&&book!=null) {
			book.optionTime=System.currentTimeMillis();
			boolean isUpdate = dbHelper.updateBook(book,"optionTime");
			
			if (isUpdate) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(UpdateBookListBR.UPDATE_BOOK_LIST);
						intent.putExtra("book", book);
						context.sendBroadcast(intent);
					}
				}, 1500);
			}
		}
				
		//电池信息
		batteryBR = new BatteryBroadcastReceiver();
		// BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current level at
		// once and the pager shows it from the start.
		IntentFilter filter=new IntentFilter("android.intent.action.BATTERY_CHANGED");
		registerReceiver(batteryBR, filter);//注册广播
		
		//时间信息更新
		dataChangeReceiver=new DataChangeReceiver();
		// TIME_TICK arrives once a minute and only reaches receivers registered at runtime like
		// this one; DataChangeReceiver acts only on TIME_TICK.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.TIME_SET");
		intentFilter.addAction("android.intent.action.TIME_TICK");
		registerReceiver(dataChangeReceiver, intentFilter);
	}
	
	
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// From here the counter adds one second per tick again.
		isHintMessage=true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the counter and the reward toasts while the screen is not in front; the loops
		// themselves keep running.
		isHintMessage=false;
	}
	
	
	/** 
	 *  
	 * 初始化View 
	 */
	private void initView() {
		
		fl_share = (FrameLayout) findViewById(R.id.fl_share_readbook);
		
		levelView = (LevelView) findViewById(R.id.levelView_read_book);
		// The level badge starts hidden and is refreshed from the server or the cached user below.
		levelView.setViewShow(false);
		levelView.setBackGround();
		levelView.setRankName("读经排行榜");
		TextView tv_read_book_title=(TextView) findViewById(R.id.tv_read_book_title);
		rl_read_book_main = (RelativeLayout) findViewById(R.id.rl_read_book_main);
		rl_titlebar = (RelativeLayout) findViewById(R.id.rl_titlebar_read_book);
		rst = (ReadBookSetView) findViewById(R.id.rst);
		FrameLayout fl_center_set = (FrameLayout) findViewById(R.id.fl_center_set_read_book);
		tv_back_first_page = (TextView) findViewById(R.id.tv_back_first_page);
		
		// Everything below needs the book, so without one the screen keeps only its empty layout.
		if (book != null) {
			tv_read_book_title.setText(book.getBookName());
			
			initPagewidgit();
			
			// Online, today's and total reading time for task 500 are fetched; session time starts
			// at 0 and the counter loop overwrites these panel values every second. Offline, the
			// level comes from the cached user if there is one.
			if (ConnUtils.isHasNet(context)) {
				ToastUtils.setLevelInfo(context,levelView);
				loadProgressDialog=new LoadProgressDialog(context);
				PtxConn.getUserTaskCurrentStatInfo(context,500, new PtxConn.GetUserTaskListener() {
					@Override
					public void getUserTaskInfo(int currentQty, long totalQty) {
						if (loadProgressDialog!=null) {
							loadProgressDialog.dismiss();
						}
						todayReadTime=currentQty;
						totalReadTime=totalQty;
						rst.setReadBookTime(0, todayReadTime, totalReadTime);
					}
				});
				
			}else{
				if (user!=null) {
					levelView.setLevelView(user.getGrade(), user.getTotalIntegral());
				}
			}
			
			// The ranking and error-correction screens get a small Book holding only the id and
			// name of the open book.
			levelView.setOnRankClickListener(new LevelView.OnRankClickListener() {
				@Override
				public void onToRankList() {
					Intent intent=new Intent(context,ReadBookRankActivity.class);
					Book book=new Book();
					book.setBookId(ReadBookActivity.this.book.getBookId());
					book.setBookName(ReadBookActivity.this.book.getBookName());
					intent.putExtra("book", book);
					startActivity(intent);
				}
			});
			//设置监听事件
			fl_center_set.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// One tap shows the title bar and settings panel, the next hides them; the
					// same flag blocks page turns in onTouch and onKeyDown.
					isShowSetView=!isShowSetView;
					if (isShowSetView) {
						rl_titlebar.setVisibility(View.VISIBLE);
						rst.setVisibility(View.VISIBLE);
						rst.showReadTime();
					}else{
						rl_titlebar.setVisibility(View.GONE);
						rst.setVisibility(View.GONE);
					}
				}
			});
			
			//设置规则监听
			onSetView();
			
			//读经指南
			ImageView iv_hint = (ImageView) findViewById(R.id.iv_hint_option_read_book);
			View view = findViewById(R.id.rl_hint_option_read_book);
			GuideUtils.optionView(this, iv_hint, view, "hint_guide_read_book_option");
			
			// Mode 1 shows the level badge and mode 2 hides it; any other mode leaves whatever
			// setReadMode set.
			int mode = readSet.getMode();					
			if (mode==1) {
				levelView.setVisibility(View.VISIBLE);
			}else if (mode==2) {
				levelView.setVisibility(View.GONE);
			}
			
			//错别字勘误
			FrameLayout fl_error_recovery = (FrameLayout) findViewById(R.id.fl_error_recovery_readbook);
			fl_error_recovery.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,ErrorCorrectionActivity.class);
					Book book=new Book();
					book.setBookId(ReadBookActivity.this.book.getBookId());
					book.setBookName(ReadBookActivity.this.book.getBookName());
					intent.putExtra("book", book);
					startActivity(intent);
				}
			});
			
			//返回第一页
			tv_back_first_page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("返回第一页");
					// Resets to byte offset 0 and clears the cached lines so both views are laid
					// out again from the start of the file, not from the lines already held.
					mPager.abortAnimation();
					pagerFactory.setReadProgress(0);
					pagerFactory.getM_lines().clear();
					pagerFactory.setView(mCurrentTextView);
					pagerFactory.setView(mNextTextView);
					mPager.postInvalidate();
					tv_back_first_page.setVisibility(View.GONE);
				}
			});
			
			
		}
	}
	
	
	
	
	/** 
	 *  
	 * 初始化翻页控件 
	 */
	@SuppressLint({ "WrongCall", "SdCardPath", "ClickableViewAccessibility" })
	private void initPagewidgit() {
		// The page widget and both text views take the full screen size in pixels, e.g. 480 by
		// 800, so a page is laid out for the whole display.
		int screenWidth;
		int screenHeight;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			dm = getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;// 屏幕宽（像素，如：480px）
			screenHeight = dm.heightPixels;// 屏幕高（像素，如：800px）
			
			mainPageHeight = screenHeight;
			mainPageWidth = screenWidth;	
			
			mPager = new PageWidget(this, mainPageWidth, mainPageHeight); 
			rl_read_book_main.addView(mPager);
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mainPageWidth, mainPageHeight);
			
			//初始化书名
			String bookName =book.getBookName();
			
			//两个View用来切换翻页
			mCurrentTextView = new BookTextView(this,bookName);
			mNextTextView = new BookTextView(this,bookName);		
			mCurrentTextView.setLayoutParams(lp);
			mNextTextView.setLayoutParams(lp);		
			// Two views alternate: one holds the page on screen, the other the page being turned
			// to.
			mPager.setViews(mCurrentTextView, mNextTextView);
			
			// Sets the clock once here; after that DataChangeReceiver updates it each minute.
			long currentTimeMillis = System.currentTimeMillis();
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			//获取系统表示时间
			String currentTime = df.format(currentTimeMillis);
			if (mPager!=null) {
				mPager.setCurrentTime(currentTime);
			}
			
			pagerFactory=new PagerFactory(context,mainPageWidth,mainPageHeight);
			
			// A missing path makes this throw; the outer catch then shows the not-found toast and
			// the touch listener is never set.
			novelFile=new File(book.getBookPathRead());
			
			// Order matters: the file must be open before the saved offset is applied, and
			// setReadMode needs pagerFactory and mPager. Font size and brightness follow, then the
			// first page is drawn and the back-to-first-page button is shown or hidden.
			try {
				pagerFactory.openBookFile(novelFile, mCharsetName);//打开文件
				pagerFactory.setReadProgress(book.getHasReadPosition());//设置阅读的进度
				pagerFactory.setPageWidget(mPager);
				setReadMode(readSet.getMode());
				int fontPosition=readSet.getFontPosition();
				pagerFactory.setM_fontSize(fontPosition);
				
				boolean followSystem=readSet.isFollowSystem();
				if (followSystem) {
					ScreenLightUtils.setScreenBrightness(context, systemLightNess);
				}else{
					int lightNess=readSet.getLightNess();
					ScreenLightUtils.setScreenBrightness(context, lightNess);
				}
				pagerFactory.setView(mCurrentTextView);
				
				showBackFirstPage();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showShot(context, "该经书不存在！快去下载该经书");
			}
			mPager.setOnTouchListener(this);
		} catch (Exception e1) {
			e1.printStackTrace();
			ToastUtils.showShot(context, "该经书不存在！快去下载该经书");
		}
	}
	
	
	
	/** 
	 *返回键
	 *  
	 */
	public void onBack(View v) {
		exit();
	}
	
	
	
	// The back-to-first-page button shows only when the current page is neither the first nor the
	// last.
	private void showBackFirstPage() {
		if (pagerFactory.isNotFirstPageAndLastPage()) {
			tv_back_first_page.setVisibility(View.VISIBLE);
		}else{
			tv_back_first_page.setVisibility(View.GONE);
		}
	}
	
	
	
	
	/** 
	 *  
	 * 设置规则监听 
	 */
	private void onSetView() {
		float readProgress = getReadProgress();
		rst.setReadProgress(readProgress);
		rst.setData(readSet);
		//设置夜间和日间模式
		rst.setOnChangeMode(new ReadBookSetView.OnChangeMode() {
			@Override
			public void onChangeMode(int current_mode) {
				// Both views are redrawn so the new colours apply to the visible page and the next
				// one.
				setReadMode(current_mode);
				pagerFactory.setView(mCurrentTextView); 		
			 	pagerFactory.setView(mNextTextView);
			 	readSet.setMode(current_mode);
			 	dbHelper.saveReadSetEntiy(readSet,readBookUniqueTag);
			}
		});
		
		//设置字体大小功能
		rst.setOnSetFontSizeListener(new ReadBookSetView.OnSetFontSizeListener() {
			@Override
			public void onSetFontSize(int fontPosition) {
				// After a font change the same start offset is applied again and the line cache is
				// cleared, so the page is re-laid at the new size from where the reader was.
				pagerFactory.setM_fontSize(fontPosition);
				int readProgress = pagerFactory.getReadProgress();
				pagerFactory.setReadProgress(readProgress);
				pagerFactory.getM_lines().clear();
				pagerFactory.setView(mCurrentTextView); 		
			 	pagerFactory.setView(mNextTextView);
			 	showBackFirstPage();
			 	
			 	readSet.setFontPosition(fontPosition);
			 	dbHelper.saveReadSetEntiy(readSet,readBookUniqueTag);
			}
		});
		
		//设置亮度改变
		rst.setOnSetLightnessListener(new ReadBookSetView.OnSetLightnessListener() {
		  @Override
			public void onSetLightness(boolean isFollowSystem, int lightNessValue) {
			  readSet.setFollowSystem(isFollowSystem);
			  readSet.setLightNess(lightNessValue);
			  dbHelper.saveReadSetEntiy(readSet,readBookUniqueTag);
			}
		});
		
		//设置跳转监听以及翻页
		rst.setOnSetProgressListener(new ReadBookSetView.OnSetProgressListener() {
			@Override
			public void onSetProgress(int progress) {
				// Turns a slider percentage into a byte offset, e.g. a 200000-byte file at 25
				// gives 200000*25/100 = 50000. pageUpPagePosition then picks the page start used
				// for that offset, and the line cache is cleared before both views are redrawn.
				if (pagerFactory!=null&&mPager!=null	&& novelFile!=null&&novelFile!=null&&novelFile.length()!=0) {
					int readProgress = (int) (novelFile.length() * progress / 100f);
					int pageUpPagePosition = pagerFactory.pageUpPagePosition(readProgress);
					pagerFactory.setReadProgress(pageUpPagePosition);
					pagerFactory.getM_lines().clear();
					mPager.abortAnimation();
					pagerFactory.setView(mCurrentTextView);
					pagerFactory.setView(mNextTextView);
					
					showBackFirstPage();
					
					mPager.postInvalidate();
				}
			}
			
			@Override
			public void onPrePage() {
				if (mPager != null	&& pagerFactory != null) {
					mPager.abortAnimation();
					pagerFactory.setView(mCurrentTextView);
					try {
						pagerFactory.prePage();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (pagerFactory.isfirstPage()) {
						Toast.makeText(context, "已经是第一页啦", Toast.LENGTH_SHORT).show();
					}else{
						pagerFactory.setView(mNextTextView);
						showBackFirstPage();
						
						float readProgress = getReadProgress();
						rst.setReadProgress(readProgress);
						mPager.postInvalidate();
					}
				}
			}
			
			@Override
			public void onNextPage() {
				if (mPager != null	&& pagerFactory != null) {
					mPager.abortAnimation();
					pagerFactory.setView(mCurrentTextView);
					try {
						pagerFactory.nextPage();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (pagerFactory.islastPage()) {
						Toast.makeText(context, "已经是最后一页啦", Toast.LENGTH_SHORT).show();
					}else{
						pagerFactory.setView(mNextTextView);
						showBackFirstPage();
						mPager.postInvalidate();
						
						float readProgress = getReadProgress();
						rst.setReadProgress(readProgress);
					}
				}
			}
		});
	}
	
	
	// Share parameters carry task code 500; once the dialog reports success, the share button is
	// hidden.
	public void onShare(View v){
		String title="读经增智慧，功德最殊胜！";
		String titleContent="我愿将静心读经的功德回向给...";
		String imageUrl="http://img1.media-host.example/share/dujing.jpg";
		ShareParam sp=new ShareParam(title, titleContent, imageUrl);
		sp.setTaskCode("500");
		
		ShareDialog shareDialog=new ShareDialog(context);
		shareDialog.setShareType("静心读经");
		shareDialog.setShareParam(sp);
		shareDialog.setOnCallBack(new ShareDialog.OnCallBack() {
			@Override
			public void onSure() {
				// post runs the hide on the UI thread that owns fl_share.
				fl_share.post(new Runnable() {
					@Override
					public void run() {
						fl_share.setVisibility(View.GONE);
					}
				});
			}
		});
	}
	
	
	@SuppressLint({ "WrongCall", "ClickableViewAccessibility" })
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		// 设置面板打开时不处理翻页
		if (isShowSetView) {
			return ret;
		}
		if (v == mPager) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Sets the corner that dragToRight reads, so it must come before the direction
				// test.
				mPager.calculateCornerXY(event.getX(), event.getY());			
				pagerFactory.setView(mCurrentTextView);
				// 前一页
				if (mPager.dragToRight()) {			
					try {
						pagerFactory.prePage();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (pagerFactory.isfirstPage()) {
						Toast.makeText(this, "已经是第一页啦", Toast.LENGTH_SHORT).show();
						return false;
					}					
					mPager.abortAnimation();
					pagerFactory.setView(mNextTextView);
					if (rst != null) {
						float readProgress = getReadProgress();
						rst.setReadProgress(readProgress);
					}
					// Turning back always hides the back-to-first-page button, while turning
					// forward shows it only between the first and last pages.
					tv_back_first_page.setVisibility(View.GONE);
				} else {								
					try {
						pagerFactory.nextPage();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					if (pagerFactory.islastPage()) {
						Toast.makeText(this, "已经是最后一页啦", Toast.LENGTH_SHORT).show();
						return false;
					}

					mPager.abortAnimation();
					pagerFactory.setView(mNextTextView);
					if (rst != null) {
						float readProgress = getReadProgress();
						rst.setReadProgress(readProgress);
					}
					
					if (pagerFactory.isNotFirstPageAndLastPage()) {
						tv_back_first_page.setVisibility(View.VISIBLE);
					}else{
						tv_back_first_page.setVisibility(View.GONE);
					}
				}			
			}

			// 设置mPager触屏事务
			ret = mPager.doTouchEvent(event);
			return ret;
		}
		return false;
	}
	
	 
	
	//点击实体按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and both volume keys return true, so they are consumed; while the panel is open,
		// the volume keys go to the superclass and act as normal volume keys.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			
			if (isShowSetView) {
				return super.onKeyDown(keyCode, event);
			}
			if (mPager != null	&& pagerFactory != null) {
				mPager.abortAnimation();
				pagerFactory.setView(mCurrentTextView);
				try {
					pagerFactory.prePage();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				pagerFactory.setView(mNextTextView); 
				
				showBackFirstPage();

				mPager.postInvalidate();
				float readProgress = getReadProgress();
				rst.setReadProgress(readProgress);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (isShowSetView) {
				return super.onKeyDown(keyCode, event);
			}
			if (mPager != null	&& pagerFactory != null) {
				mPager.abortAnimation();
				pagerFactory.setView(mCurrentTextView);
				try {
					pagerFactory.nextPage();
				} catch (IOException e) {
					e.printStackTrace();
				}
				pagerFactory.setView(mNextTextView); 				
				showBackFirstPage();
				mPager.postInvalidate();
				
				float readProgress = getReadProgress();
				rst.setReadProgress(readProgress);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	
	
	// Visitors leave at once. A signed-in user with counted seconds is asked to confirm; on
	// confirm the read position is saved and the session seconds are submitted, and the screen
	// closes only when commitRequest gets a positive result. With no counted time, or after a
	// successful submission, it just finishes.
	private void exit() {
		if (MyUtils.isVisitorLogin(context)) {
			finish();
		}else{
			//如果读经中途退出，则提交时间
			if (isReadBook&&currentReadTime>0) {
				// The seconds are captured when the dialog is built, so ticks counted while it is
				// open are not sent.
				final long totalTime=currentReadTime;
				NormalDialog normalDialog=new NormalDialog(context);
				String title="您本次已经读经"+MyTimeUtils.showReadBookTime(totalTime)+"啦，确定停止读经吗？";
				normalDialog.setTitleText(title);
				normalDialog.setOnCallBack(new OnNormalCallBack() {
					public void onCancel() {}
					public void onSure() {
						//保存阅读的进度
						if (pagerFactory != null) {
							int hasReadPosition = pagerFactory.getReadProgress();
							book.setHasReadPosition(hasReadPosition);
							dbHelper.updateBook(book, "hasReadPosition");
						}
						
						// The record takes the same fields as autoCommitRequest; beginPostion
						// carries the session seconds, e.g. 125 after two minutes and five
						// seconds, and endPostion is 0.
						TaskRecord taskRecord=new TaskRecord();
						taskRecord.norribexID=user.getNorribexID();
						taskRecord.userTaskID=userTaskID+"";
						taskRecord.taskCode="500";
						taskRecord.sceneType=2;
						taskRecord.smallType="D";
						taskRecord.buddhistTempleID="0";
						taskRecord.bookID=book.getBookId();
						taskRecord.beginPostion=totalTime;
						taskRecord.endPostion=0;
						
						if (ConnUtils.isHasNet(context)) {
							commitRequest(taskRecord);
						}else{
							// Without a network the record goes to noNetRemind and the activity
							// stays open.
							ToastUtils.noNetRemind(context,taskRecord);
						}
					}
				});
			}else{
				finish();
			}
		}
	}
	
	
	
   /** 
 
	* 定点时间自动提交
	* 
	*/
	private void autoCommitRequest(long totalTime){
    	// Submits the session seconds passed in, not the day's total, on a thread started by
    	// ToastUtils.startThread; the reply arrives through the JSON listener.
    	TaskRecord taskRecord=new TaskRecord();
		taskRecord.norribexID=user.getNorribexID();
		taskRecord.userTaskID=userTaskID+"";
		taskRecord.taskCode="500";
		taskRecord.sceneType=2;
		taskRecord.smallType="D";
		taskRecord.buddhistTempleID="0";
		taskRecord.bookID=book.getBookId();
		taskRecord.beginPostion=totalTime;
		taskRecord.endPostion=0;
		
		//创建请求连接将任务记录提交给服务器
		if (ConnUtils.isHasNet(context)) {
			ConnectionSend conn = ConnectionCreater.createTaskRecord(context,taskRecord);
			ToastUtils.startThread(context, conn);
			
			conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
				
				@Override
				public void onReturnJson(JSONObject jsonObject) {
					try {
						long result = jsonObject.getLong("result");
						// A positive result is the task record id. A negative prayMoney means
						// coins were gained: -5 shows "获得5祈福币". Integral toasts appear only while
						// the screen is in front, while the level badge is refreshed either way. A
						// result of -9 asks the user to log in again.
						if (result > 0) {
							userTaskID=result;
							int prayMoney=jsonObject.getInt("prayMoney");
							int integral=jsonObject.getInt("integral");
							int adwardIntegral=jsonObject.getInt("adwardIntegral");							
							
							
							if (prayMoney<0) {
								String message="获得"+(-prayMoney)+"祈福币";
								ToastUtils.handle(context, handler,message);
							}
							
							if (isHintMessage) {
								ToastTools.toast(context, handler, integral);
								ToastTools.toastAdwardIntegral(context, handler, adwardIntegral);
								//进入等级
								handler.post(new Runnable() {
									@Override
									public void run() {
										ToastUtils.dealLevelInfo(context, handler);
									}
								});
							}
							
							handler.post(new Runnable() {									
								@Override
								public void run() {
									ToastUtils.setLevelInfo(context,levelView);
								}
							});
						}else if(result==-9){
							GotoUtils.popReLogin(context, handler);
						}
					} catch (Exception e) {
						System.out.println("提交读经时间请求接口:"+e.getMessage());
					}
				}
			});
		}
    }	
    
	
	
   /** 
	 *  
	 * 请求将读经时间提交给服务器
	 * 
	*/
    private void commitRequest(TaskRecord taskRecord){
		// Sends the record as a GET to the URL built from it; the progress dialog is dismissed on
		// both success and failure.
		progressDialog=new LoadProgressDialog(context);
		String targetUrl=ConnectionCreater.getTaskRecordUrl(context, taskRecord);
		AsyncHttpClient client=new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers,JSONObject jsonObject) {	
				
				progressDialog.dismiss();
				
					try {
						long result= jsonObject.getLong("result");
						// On a positive result the id is stored, a coin or success toast shows,
						// isReadBook is cleared so both loops stop, and the screen closes. -1 and
						// -4 show a failure message or the server's desc; any other result changes
						// nothing and the screen stays open.
						if (result>0) {
							userTaskID=result;
							int prayMoney=jsonObject.getInt("prayMoney");
							if (prayMoney<0) {
								String message="获得"+(-prayMoney)+"祈福币";
								ToastUtils.handle(context, handler, message);
							}else{
								String message="提交成功";
								ToastUtils.handle(context, handler, message);
							}
							isReadBook=false;
							finish();
						}else if (result==-1) {
							ToastUtils.handle(context, handler, "提交失败");
						}else if (result==-4) {
							String desc=jsonObject.getString("desc");
							ToastUtils.handle(context, handler, desc);
						}else if (result==-9) {
							GotoUtils.popReLogin(context, handler);
						}
					} catch (Exception e) {
						System.out.println("提交读经时间请求接口:"+e.getMessage());
					}
			}
			public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
				progressDialog.dismiss();
			}
		});
	}
	
	
	


	@Override
	protected void onDestroy() {	
		super.onDestroy();
		
		// Clearing isReadBook and removing all pending callbacks stops both one-second loops.
		isReadBook=false;
		
		if (handler!=null) {
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
		isHintMessage=false;
		
		if (mCurPageBitmap != null) {
			mCurPageBitmap.recycle();
			mCurPageBitmap = null;
			System.gc();
		}

		if (mNextPageBitmap != null) {
			mNextPageBitmap.recycle();
			mNextPageBitmap = null;
			System.gc();
		}
				
		// Both receivers were registered in initBaseData and are unregistered here.
		if (batteryBR!=null) {
			unregisterReceiver(batteryBR);
		}
		
		if (dataChangeReceiver!=null) {
			unregisterReceiver(dataChangeReceiver);
		}
		
	}
	
	
	/** 
	 *  
	 *计算手机读书时间
	 *
	 */
	private void countReadBookTime() {
		// One-second loop on the main handler. Each tick sends the panel the session, today plus
		// session and total plus session; e.g. today 600, total 9000 and session 30 show as 30,
		// 630 and 9030. The share button becomes visible once at least one second is counted.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isReadBook) {
					// Each tick adds one second to this session while isReadBook is true and the
					// activity is between onResume and onPause. Setting
					// isReadBook to false stops the chain, because the runnable is then not posted
					// again.
					if (isHintMessage) {
						currentReadTime++;
					}
					if (currentReadTime>0) {
						fl_share.setVisibility(View.VISIBLE);
					}
					long time=currentReadTime;
					rst.setReadBookTime(time, todayReadTime+time, totalReadTime+time);
					handler.postDelayed(this, 1000);
				}
			}
		}, 1000);
	}
	
	
	/** 
	 *  
	 *定时自动提交线程
	 *
	 */
	private void autoCommitThread() {
			// A second, independent one-second loop. Its ticks are not tied to the counter's, so
			// it can see the same currentReadTime twice or skip one value. At the start both
			// currentReadTime and lastCheckedReadTime are 0, so nothing is sent before the first
			// counted second, even when todayReadTime alone is a multiple. Until the server reply
			// arrives, todayReadTime is 0 and only session seconds make up the sum.
			handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isReadBook) {
					long totalTime=currentReadTime;
					boolean isNewTime=totalTime!=lastCheckedReadTime;
					lastCheckedReadTime=totalTime;
					// Auto-submission fires only when the day's total seconds (server figure plus
					// this session) land exactly on a multiple of
					// AutoCommit.every_commit_read_book_time. Each counted second is checked only
					// once, so each multiple is hit once. Visitors get a registration dialog,
					// created only once, and nothing is sent.
					if (isNewTime&&(todayReadTime+totalTime)%AutoCommit.every_commit_read_book_time==0) {
						if (MyUtils.isVisitorLogin(context)) {
							if (visitorDialog==null) {
								visitorDialog = new VisitorRegistorDialog(context);
							}
						}else{
							autoCommitRequest(totalTime);
						}
					}
					handler.postDelayed(this, 1000);
				}
			}
		}, 1000);
	}
	
	
	
	// Turns the battery extras into a percentage, e.g. level 45 on scale 50 gives 45*100/50 = 90,
	// and hands it to the pager.
	private class BatteryBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())){
				int level = intent.getIntExtra("level", 0);	
				int scale = intent.getIntExtra("scale", 100);	
				int progress = (int) (level * 100 * 1.0f / scale);
				if (mPager!=null) {
					mPager.setPowerProgress(progress);
				}
			}
		}
	}
	
	
	
	// Once a minute writes the time as HH:mm, e.g. 09:05, into the pager.
	@SuppressLint("SimpleDateFormat") private class DataChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("android.intent.action.TIME_TICK".equals(action)){
			 	long currentTimeMillis = System.currentTimeMillis();
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				//获取系统表示时间
				String currentTime = df.format(currentTimeMillis);
				if (mPager!=null) {
					mPager.setCurrentTime(currentTime);
				}
			}
		}
	}
	

	// Mode 1 sets the brown day text and the default background, and shows the level badge; mode 2
	// sets a near-black background with grey text and hides the badge. Any other value is only
	// passed to mPager. It needs pagerFactory, mPager, levelView and tv_back_first_page to be set.
	private void setReadMode(int current_mode) {
		if (current_mode==1) {
			tv_back_first_page.setTextColor(Color.parseColor("#764b11"));
			pagerFactory.setColorBg(false);
			pagerFactory.setTextAndBookNameColor(Color.parseColor("#764b11"),Color.parseColor("#999999"));
			levelView.setVisibility(View.VISIBLE);
		}else if (current_mode==2) {
			tv_back_first_page.setTextColor(Color.parseColor("#313942"));
		 	pagerFactory.setM_backColor(Color.parseColor("#0a0c0f"));
		 	pagerFactory.setTextAndBookNameColor(Color.parseColor("#4a4d4a"),Color.parseColor("#414041"));
		 	levelView.setVisibility(View.GONE);
		}
		
		mPager.setReadMode(current_mode);
	}
	
	
    // Percentage of the file read up to the end of the current page, e.g. progressEnd 50000 in a
    // 200000-byte file gives 25.0; with no file, no pager or an empty file it returns 0.
    private float getReadProgress() {
    	float readProgress = 0.0f;
    	if (novelFile!=null&&pagerFactory!=null) {
    		int progressEnd = pagerFactory.getProgressEnd();
    		long fileLength = novelFile.length();
    		if (fileLength!=0) {
    			readProgress = (1.0f * progressEnd) / fileLength * 100;
			}
    	}
    	return readProgress;
	}

	
	
}
