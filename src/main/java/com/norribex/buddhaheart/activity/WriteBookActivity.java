/*
 * Runs a copying session in which the user re-enters a book's text one character at a time, with
 * the text split into pages sized by the table view's line and column counts. onCreate loads the
 * book and gets the copied position from one of two places: online it asks the server for the last
 * position and today's totals, and offline it uses the position stored on the book. Both routes
 * end in initTableBookView, which computes the paging and registers the input and page-turn
 * listeners. Each chosen character advances hasWritePosition, updates the counters and may trigger
 * an automatic submission. Finishing the text, or leaving after a confirmation, commits the range
 * from startPosition to endPosition, to the server when online and otherwise to local storage or a
 * no-network reminder. Shared fields such as hasWritePosition, endPosition, isLastPosition and
 * userTaskID carry state between these steps, and the handler runs view work after asynchronous
 * replies.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.book.BookUtils;
import com.norribex.buddhaheart.broadcastreceiver.UpdateBookListBR;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.connection.PtxConn;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.db.TaskRecordDBHelper;
import com.norribex.buddhaheart.entiy.AutoCommit;
import com.norribex.buddhaheart.entiy.Book;
import com.norribex.buddhaheart.entiy.BookEntity;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.entiy.TaskRecord;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.ToastTools;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.LevelView;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.view.ShareDialog;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.buddhaheart.widget.TableBookView;
import com.norribex.buddhaheart.widget.TableInputView;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 书籍抄经页
 */
public class WriteBookActivity extends BaseActivity {

    /**
     * True while the session may still need a commit on leaving; exit shows the stop confirmation
     * only while it is set, and it is cleared after a successful non-final commit and in
     * onDestroy.
     */
    private boolean isWrite = true;
    private Context context;
    private DbHelper dbHelper;

    private TableBookView tbv;//抄经书籍视图
    private TextView tv_current_page_show;//大页数字显示
    private TextView tv_write_count_current, tv_write_count_today, tv_write_count_total;
    private TextView tv_current_page;//当前页码

    private TableInputView tableInputView;
    private BookEntity book;
    /**
     * One-based page index into bookContent, derived from hasWritePosition divided by
     * everyPageMaxCount.
     */
    private int currentPage = 1;
    private int totalPage = 1;
    private int lastPageCount = 0;
    private Animation currentPageAnimation;
    private FrameLayout fl_current_page;//大页数字显示
    private long currentWriteCount = 0;
    private long todayWriteCount = 0;
    private long totalWriteCount = 0;
    /**
     * Also the index in bookContent of the next character to copy; it ranges from 0 to
     * bookContent.length(), where the upper end means the whole text is copied.
     */
    private long hasWritePosition = 0;// 本轮已抄位置

    private String everyPageContent = "";
    /**
     * Characters per page, maxLine times hangMaxNum of the table view; it stays zero until
     * initTableBookView runs, and every page division depends on it.
     */
    private int everyPageMaxCount;
    private String bookContent;
    /**
     * Created with the activity, so runnables posted to it run on the activity's main thread;
     * onDestroy clears its queue and nulls it.
     */
    private Handler handler = new Handler();
    private LoadProgressDialog progressDialog;
    private LevelView levelView;
    private FrameLayout fl_share;
    /**
     * hasWritePosition at the start of this session, or 0 after a rewrite; it is the start of
     * every submitted range and automatic commits do not advance it, so each record spans from
     * here to the current position.
     */
    private long startPosition = 0;
    /**
     * Set to hasWritePosition just before each submission by onCommit or autoCommitRequest, and
     * read by getTaskRecord.
     */
    private long endPosition = 0;
    /**
     * Zero until a submission returns a positive result; that id is then sent with later records,
     * and a rewrite resets it to zero.
     */
    private long userTaskID = 0;
    private boolean isLastPosition;//是否最后一个位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_book);
        book = (BookEntity) getIntent().getSerializableExtra("book");
        // Without a book nothing else is set up, so the activity shows only its layout.
        if (book == null) {
            return;
        }
        initBaseData();
        initView();
        // Online, getLastWritePosition builds the page view once the server replies; offline, the
        // position stored on the book is used immediately.
        if (ConnUtils.isHasNet(context)) {
            ToastUtils.setLevelInfo(context, levelView);
            getLastWritePosition();
            // Fills todayWriteCount and totalWriteCount for task code 501; setWriteNum shows them
            // as fetched, while countWriteNum adds currentWriteCount on every later character.
            PtxConn.getUserTaskCurrentStatInfo(context, 501, new PtxConn.GetUserTaskListener() {

                @Override
                public void getUserTaskInfo(int currentQty, long totalQty) {
                    todayWriteCount = currentQty;
                    totalWriteCount = totalQty;
                    setWriteNum();
                }
            });
        } else {
            hasWritePosition = book.getHasWritePosition();
            initTableBookView();
            if (user != null) {
                levelView.setLevelView(user.getGrade(), user.getTotalIntegral());
            }
        }

    }

    private void initBaseData() {
        context = this;
        dbHelper = DbHelper.getInstance(context);
        bookContent = BookUtils.readBook(context, book.getBookPathWrite());
        // The first character of the file text is dropped whenever the text is longer than one
        // character, and all positions and page offsets count from the shortened text.
        if (bookContent != null && bookContent.length() > 1) {
            bookContent = bookContent.substring(1, bookContent.length());
        }
        if (dbHelper != null) {
            // Stamping optionTime marks the book as opened; the list-refresh broadcast goes out
            // only if the database row was updated.
            book.optionTime = System.currentTimeMillis();
            boolean isUpdate = dbHelper.updateBook(book, "optionTime");
            // The broadcast waits 1500 ms on the handler, so if the activity is destroyed first,
            // onDestroy removes it and it is never sent.
            if (isUpdate) {
                //刷新本地书籍列表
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
    }

    private void initView() {
        fl_share = (FrameLayout) findViewById(R.id.fl_share_write_book);
        levelView = (LevelView) findViewById(R.id.levelView_write_book);
        levelView.setViewShow(false);
        levelView.setBackGround();
        levelView.setRankName("抄经排行榜");
        TextView tv_write_book_title = (TextView) findViewById(R.id.tv_write_book_title);
        tv_write_count_current = (TextView) findViewById(R.id.tv_write_book_count_current);
        tv_write_count_today = (TextView) findViewById(R.id.tv_write_book_count_today);
        tv_write_count_total = (TextView) findViewById(R.id.tv_write_book_count_total);
        tbv = (TableBookView) findViewById(R.id.tbv);
        fl_current_page = (FrameLayout) findViewById(R.id.fl_current_page_write_book);

        tv_current_page_show = (TextView) findViewById(R.id.tv_current_page_write_book);
        tv_current_page = (TextView) findViewById(R.id.tv_current_page);
        tableInputView = (TableInputView) findViewById(R.id.tableInputView);
        int screenHeight = ScreenUtil.getScreenHeightPix(context);
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The page-number frame sits 32 percent of the screen height from the top, e.g. 640 pixels
        // on a 2000-pixel screen, centred horizontally.
        rlLP.topMargin = (int) (screenHeight * 0.32f);
        rlLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fl_current_page.setLayoutParams(rlLP);
        float screenDensity = ScreenUtil.getScreenDensity(context);
        // The size is scaled by density and set in pixels. Example: density 3
        // gives 135.
        float textSize = 45f * screenDensity;
        tv_current_page_show.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv_write_book_title.setText(book.getBookName());
        tv_write_count_current.setText("本次抄经：" + currentWriteCount + "字");
        tv_write_count_today.setText("今日抄经：" + todayWriteCount + "字");
        tv_write_count_total.setText("累计抄经：" + totalWriteCount + "字");
        // Loaded once and restarted on fl_current_page each time a page is shown.
        currentPageAnimation = AnimationUtils.loadAnimation(this, R.anim.current_page_gone_anim);
        levelView.setOnRankClickListener(new LevelView.OnRankClickListener() {

            @Override
            public void onToRankList() {
                Intent intent = new Intent(context, WriteBookRankActivity.class);
                // The rank screen receives a new Book carrying only the id and name of the current
                // book.
                Book bookto = new Book();
                bookto.setBookId(book.getBookId());
                bookto.setBookName(book.getBookName());
                intent.putExtra("book", bookto);
                startActivity(intent);
            }
        });
    }

    private void initTableBookView() {
        int maxLine = tbv.getMaxLine();
        int hangMaxNum = tbv.getHangMaxNum();
        // e.g. 10 lines of 12 cells gives 120 characters per page.
        everyPageMaxCount = maxLine * hangMaxNum;
        // Total pages is the text length divided by the page size, rounded up: 250 characters at
        // 100 per page leave a remainder of 50, so 3 pages, while 200 characters leave 0, so
        // exactly 2.
        int k = bookContent.length() % (everyPageMaxCount);
        lastPageCount = k;
        if (k != 0) {
            totalPage = (bookContent.length() / (everyPageMaxCount)) + 1;
        } else {
            totalPage = (bookContent.length() / (everyPageMaxCount));
        }
        // e.g. with 100 per page, position 150 lands on page 2 and position 99 on page 1.
        currentPage = (int) (hasWritePosition / everyPageMaxCount) + 1;
        // The resumed position becomes the start of the range this session will submit.
        startPosition = hasWritePosition;
        // A book already copied to the end shows the finished dialog at once, offering a rewrite
        // or leaving.
        if (hasWritePosition == bookContent.length()) {
            onPopWriteFinish(true);
        }
        // initFirstPage is posted rather than called, so it runs after the current work on the
        // main thread completes.
        handler.post(new Runnable() {

            @Override
            public void run() {
                initFirstPage();
            }
        });

        tableInputView.setOnChooseCharacters(new TableInputView.OnChooseCharacters() {

            @Override
            public void onChoose(String characters) {
                // The page-relative cell of the character just entered picks the branch: at the
                // page's last cell the book either ends or the page turns, before it the next
                // cell's character is offered, and anything else is treated as the end of the
                // book.
                int currentInputPosition = tbv.getCurrentInputPosition();
                String pageContent = tbv.getBookContent();
                int totalCount = tbv.getTotalCount();// 本页字符总数
                boolean isTurnPage = true;
                if (currentInputPosition == totalCount - 1) {// 当前输入位置为本页最后一个字符
                    // Index length minus one is the final character, so copying it moves the
                    // position to the length and commits the finished book instead of turning the
                    // page.
                    if (hasWritePosition == bookContent.length() - 1) {
                        hasWritePosition++;
                        isTurnPage = false;
                        onCommit(false);
                    } else if (hasWritePosition < bookContent.length() - 1) {
                        // More text follows, so the position advances and the table view may turn
                        // the page; the next page's first character is set by getNextPageContent.
                        hasWritePosition++;
                        isTurnPage = true;
                    } else {
                        // A position already past the last index is clamped to the length and
                        // committed, and the same happens when the cell lies beyond the page.
                        hasWritePosition = bookContent.length();
                        isTurnPage = false;
                        onCommit(false);
                    }
                } else if (currentInputPosition < totalCount - 1) {
                    // The next expected character is the one after the current cell on this page,
                    // e.g. after cell 4 it is page character 5.
                    tableInputView.setCharacters(pageContent.substring(currentInputPosition + 1, currentInputPosition + 2));
                    hasWritePosition++;
                    isTurnPage = true;
                } else {
                    hasWritePosition = bookContent.length();
                    isTurnPage = false;
                    onCommit(false);
                }
                // Counting runs after the position has moved, so an automatic commit triggered
                // here already includes this character in endPosition.
                countWriteNum();
                // The table view gets the entered character, its cell and whether a page turn is
                // allowed.
                tbv.upateData(characters, currentInputPosition, isTurnPage);
            }
        });
        tbv.setOnPageListener(new TableBookView.OnPageListener() {

            @Override
            public void onNextPage() {
                // Invoked by the table view when it moves to a new page.
                getNextPageContent();
            }
        });

    }

    /**
     * 获取上次抄经位置
     */
    private void getLastWritePosition() {
        if (!isFinishing()) {
            progressDialog = new LoadProgressDialog(context);
            // Asks for this book's stored position under task code 501; the progress dialog is
            // dismissed when the reply arrives.
            ConnectionSend conn = ConnectionCreater.createBookLastPosition(book.getBookId(), 501);
            ToastUtils.startThread(context, conn, progressDialog);
            conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

                @Override
                public void onReturnJson(JSONObject jsonObject) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    try {
                        int result = jsonObject.getInt("result");
                        if (result == 0) {
                            long endPostion = jsonObject.getLong("endPostion");
                            // A server position past the end of the text is pulled back to the
                            // last character, e.g. 300 on a 250-character text becomes 249,
                            // leaving one character to copy.
                            if (endPostion > bookContent.length()) {
                                hasWritePosition = bookContent.length() - 1;
                            } else {
                                hasWritePosition = endPostion;// 本轮已抄位置
                            }
                            // Both the start and the copied position are saved to the book row
                            // before the view is built.
                            book.setWriteStartPosition(hasWritePosition);
                            book.setHasWritePosition(hasWritePosition);
                            dbHelper.updateBook(book, "writeStartPosition", "hasWritePosition");
                            // Posted to the handler so that the view setup runs on the main
                            // thread.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    initTableBookView();
                                }
                            });
                        } else {
                            // With -1 the method returns without building the page view.
                            if (result == -1) {
                                return;
                            } else if (result == -99) {
                                // -99 restarts the book from position 0 and saves that before
                                // building the view.
                                hasWritePosition = 0;
                                book.setWriteStartPosition(hasWritePosition);
                                book.setHasWritePosition(hasWritePosition);
                                dbHelper.updateBook(book, "writeStartPosition", "hasWritePosition");
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        initTableBookView();
                                    }
                                });
                            }

                        }
                    } catch (Exception e) {
                        System.out.println("获取最后一次读经位置：" + e.getMessage());
                    }
                }
            });
        }

    }

    private void countWriteNum() {
        currentWriteCount++;
        // The share button appears once at least one character has been copied in this session.
        if (currentWriteCount > 0) {
            fl_share.setVisibility(View.VISIBLE);
        }
        // Automatic submission fires whenever today's count plus this session's count is a
        // multiple of AutoCommit.every_commit_write_book_count; with a step of 100 and 95 copied
        // earlier today, it fires on the fifth character of this session. Visitors get a
        // registration dialog instead.
        long allNum = todayWriteCount + currentWriteCount;
        if (allNum % AutoCommit.every_commit_write_book_count == 0) {
            if (MyUtils.isVisitorLogin(context)) {
                new VisitorRegistorDialog(context);
            } else {
                autoCommitRequest();
            }
        }
        tv_write_count_current.setText("本次抄经：" + currentWriteCount + "字");
        // The today and total labels add this session's count to the server figures.
        tv_write_count_today.setText("今日抄经：" + (todayWriteCount + currentWriteCount) + "字");
        tv_write_count_total.setText("累计抄经：" + (totalWriteCount + currentWriteCount) + "字");
    }

    private void setWriteNum() {
        // Shows the server figures as fetched, without adding the session count.
        tv_write_count_current.setText("本次抄经：" + currentWriteCount + "字");
        tv_write_count_today.setText("今日抄经：" + (todayWriteCount) + "字");
        tv_write_count_total.setText("累计抄经：" + (totalWriteCount) + "字");
    }

    /**
     * 提示抄经结束
     * */
    private void onPopWriteFinish(boolean isJustEnter) {
        if (!isFinishing()) {
            NormalDialog normalDialog = new NormalDialog(context);
            normalDialog.setCancelable(false);
            normalDialog.setCancelTouchOut(false);
            String message = "恭喜你，已经抄完这本书啦";
            // isJustEnter selects the wording for a book found already finished on entry, as
            // opposed to one finished just now.
            if (isJustEnter) {
                message = "这本书已经抄完啦";
            } else {
                message = "恭喜你，已经抄完这本书啦";
            }
            normalDialog.setTitleText(message);
            normalDialog.setCancelText("离开");
            normalDialog.setSureText("重抄");
            normalDialog.setOnCallBack(new OnNormalCallBack() {

                @Override
                public void onSure() {
                    // Rewriting zeroes the positions and the task id, returns to page 1 and saves,
                    // so the next submission starts a new range at the first character; page size
                    // and total pages keep their earlier values.
                    startPosition = 0;
                    hasWritePosition = 0;
                    currentPage = 1;
                    userTaskID = 0;
                    book.setWriteStartPosition(startPosition);
                    book.setHasWritePosition(hasWritePosition);
                    dbHelper.updateBook(book, "writeStartPosition", "hasWritePosition");
                    initFirstPage();
                }

                @Override
                public void onCancel() {
                    // Leaving closes the activity.
                    finish();
                }
            });
        }

    }

    private void initFirstPage() {
        if (currentPage <= totalPage) {// 未到最后一页
            // Slices run from page boundary to page boundary, and the last page ends at the text
            // length, so it can be shorter.
            int startPosition = (currentPage - 1) * (everyPageMaxCount);
            int endPosition = 0;
            if (currentPage != totalPage) {
                endPosition = currentPage * (everyPageMaxCount);
            } else {
                endPosition = bookContent.length();
            }
            everyPageContent = bookContent.substring(startPosition, endPosition);
            // e.g. with 100 per page and position 150, page 2 covers 100 to 200, its first 50
            // characters show as written and page character 50 is offered next.
            int currentHasWrite = (int) (hasWritePosition % (everyPageMaxCount));
            tbv.setView(context, everyPageContent, everyPageContent.substring(0, currentHasWrite));

            if (hasWritePosition < bookContent.length()) {
                tableInputView.setCharacters(everyPageContent.substring(currentHasWrite, currentHasWrite + 1));
            } else {
                // At the end of the text there is no next character, so the last one is offered:
                // for 250 characters, page 3 covers 200 to 250 and page character 49 is shown.
                tableInputView.setCharacters(everyPageContent.substring(currentHasWrite - 1, currentHasWrite));
            }
            fl_current_page.startAnimation(currentPageAnimation);
            tv_current_page_show.setText("" + currentPage);
            tv_current_page.setText(currentPage + "/" + totalPage);
        }

    }

    private void getNextPageContent() {
        // The page is recomputed from hasWritePosition plus one, which gives page 2 at 100 per
        // page whether the position is 99 or 100 when this runs.
        currentPage = (int) ((hasWritePosition + 1) / everyPageMaxCount) + 1;
        if (currentPage <= totalPage) {// 未到最后一页
            int endPosition = 0;
            if (currentPage != totalPage) {
                endPosition = currentPage * (everyPageMaxCount);
            } else {
                endPosition = bookContent.length();
            }
            int startPosition = (currentPage - 1) * (everyPageMaxCount);
            everyPageContent = bookContent.substring(startPosition, endPosition);
            // A new page starts with no written prefix, and its first character is offered.
            tbv.setView(context, everyPageContent, null);

            tableInputView.setCharacters(everyPageContent.substring(0, 1));
            fl_current_page.startAnimation(currentPageAnimation);
            tv_current_page_show.setText("" + currentPage);
            tv_current_page.setText(currentPage + "/" + totalPage);
        }

    }

    public void onBack(View v) {
        // The layout's back control and the hardware back key both lead through exit.
        exit();
    }

    public void onShare(View v) {
        String title = "抄经传智慧，功德难思议！";
        String titleContent = "我愿将诚心抄经的功德回向给...";
        String imageUrl = "http://img1.share.example/share/chaojing.jpg";
        ShareParam sp = new ShareParam(title, titleContent, imageUrl);
        sp.setTaskCode("501");
        ShareDialog shareDialog = new ShareDialog(context);
        shareDialog.setShareType("诚心抄经");
        shareDialog.setShareParam(sp);
        // Confirming the share hides the share button; the change is posted to the frame so it
        // runs on the main thread.
        shareDialog.setOnCallBack(new ShareDialog.OnCallBack() {

            @Override
            public void onSure() {
                fl_share.post(new Runnable() {

                    @Override
                    public void run() {
                        fl_share.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void exit() {
        // Visitors leave at once without any submission.
        if (MyUtils.isVisitorLogin(context)) {
            finish();
        } else {
            if (isWrite) {
                // Only a session with copied characters asks for confirmation; confirming commits
                // with isExit true, and cancelling keeps the user on the page.
                if (currentWriteCount > 0) {
                    NormalDialog normalDialog = new NormalDialog(context);
                    String title = "您本次已经抄经" + currentWriteCount + "字啦，确定停止抄经吗？";
                    normalDialog.setTitleText(title);
                    normalDialog.setOnCallBack(new OnNormalCallBack() {

                        @Override
                        public void onSure() {
                            onCommit(true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }

    }

    /**
     * 提交抄经任务请求
     * */
    private void onCommit(boolean isExit) {
        // Captures the range end and stores the positions on the book before deciding where the
        // record goes.
        endPosition = hasWritePosition;
        book.setHasWritePosition(hasWritePosition);
        book.setWriteStartPosition(startPosition);
        isLastPosition = false;
        // isLastPosition records whether the whole text is copied; later replies use it to choose
        // between the finished dialog and closing.
        if (hasWritePosition == bookContent.length()) {
            isLastPosition = true;
        } else {
            isLastPosition = false;
        }
        // Visitors submit nothing and go straight to the finished dialog.
        if (MyUtils.isVisitorLogin(context)) {
            onPopWriteFinish(false);
        } else if (ConnUtils.isHasNet(context)) {
            commitRequest();
        } else {
            // Offline, a request to leave hands the record to the no-network reminder, while a
            // finished book shows the dialog and stores the record in the local task table.
            TaskRecord taskRecord = getTaskRecord();
            if (isExit) {
                ToastUtils.noNetRemind(context, taskRecord);
            } else {
                onPopWriteFinish(false);
                TaskRecordDBHelper taskDbHelper = TaskRecordDBHelper.getInstance_2(context);
                taskDbHelper.saveWriteTaskRecordEntiy(taskRecord);
            }

        }
        // The positions are written to the local book row on every path, right after any request
        // starts and without waiting for its reply.
        dbHelper.updateBook(book, "writeStartPosition", "hasWritePosition");
    }

    /**
     * 自动提交
     */
    private void autoCommitRequest() {
        // Unlike onCommit, this leaves the book's stored positions unchanged and sends nothing
        // when offline.
        endPosition = hasWritePosition;
        isLastPosition = false;
        if (hasWritePosition == bookContent.length()) {
            isLastPosition = true;
        } else {
            isLastPosition = false;
        }
        if (ConnUtils.isHasNet(context)) {
            TaskRecord taskRecord = getTaskRecord();
            ConnectionSend conn = ConnectionCreater.createTaskRecord(context, taskRecord);
            ToastUtils.startThread(context, conn);
            conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

                @Override
                public void onReturnJson(JSONObject jsonObject) {
                    try {

                        long result = jsonObject.getLong("result");
                        // A positive result is the task id, which later records of this session
                        // carry.
                        if (result > 0) {
                            userTaskID = result;
                            int prayMoney = jsonObject.getInt("prayMoney");
                            int integral = jsonObject.getInt("integral");
                            int adwardIntegral = jsonObject.getInt("adwardIntegral");
                            // A negative prayMoney is shown as a gain of its absolute value, e.g.
                            // -5 shows 5.
                            if (prayMoney < 0) {
                                String message = "获得" + (-prayMoney) + "祈福币";
                                ToastUtils.handle(context, handler, message);
                            }
                            ToastTools.toast(context, handler, integral);
                            ToastTools.toastAdwardIntegral(context, handler, adwardIntegral);
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtils.setLevelInfo(context, levelView);
                                }
                            });
                            // While the book is unfinished, level info handling runs; at the end,
                            // the finished dialog is shown instead.
                            if (!isLastPosition) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        ToastUtils.dealLevelInfo(context, handler);
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        onPopWriteFinish(false);
                                    }
                                });

                            }

                        } else {
                            // -1 and -4 are ignored here; -9 asks the user to log in again.
                            if (result == -1) {
                            } else if (result == -4) {
                            }
                            else if (result == -9) {
                                GotoUtils.popReLogin(context, handler);
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("提交抄经字数请求接口:" + e.getMessage());
                    }
                }
            });
        }

    }

    /**
     * 提交抄经任务请求
     */
    private void commitRequest() {
        // An empty range closes the activity without a request, e.g. when start and end are both
        // 150.
        if (endPosition - startPosition == 0) {
            finish();
            return;
        }
        if (!isFinishing()) {
            progressDialog = new LoadProgressDialog(context);
            TaskRecord taskRecord = getTaskRecord();
            String targetUrl = ConnectionCreater.getTaskRecordUrl(context, taskRecord);
            // The record is sent as a GET to the URL built from it, and the progress dialog is
            // dismissed in both callbacks.
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(targetUrl, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    try {

                        long result = jsonObject.getLong("result");
                        if (result > 0) {
                            userTaskID = result;
                            int prayMoney = jsonObject.getInt("prayMoney");
                            if (prayMoney < 0) {
                                String message = "获得" + (-prayMoney) + "祈福币";
                                ToastUtils.handle(context, handler, message);
                            } else {
                                String message = "提交成功";
                                ToastUtils.handle(context, handler, message);
                            }
                            // A finished book shows the dialog offering a rewrite; otherwise
                            // isWrite is cleared and the activity closes.
                            if (isLastPosition) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        onPopWriteFinish(false);
                                    }
                                });

                            } else {
                                isWrite = false;
                                finish();
                            }

                        } else {
                            // -1 shows a failure message, -4 shows the server's desc text, and -9
                            // asks for a new login.
                            if (result == -1) {
                                String message = "提交失败";
                                ToastUtils.handle(context, handler, message);
                            } else if (result == -4) {
                                String desc = jsonObject.getString("desc");
                                ToastUtils.handle(context, handler, desc);
                            } else if (result == -9) {
                                GotoUtils.popReLogin(context, handler);
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("提交抄经字数请求接口:" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // onDestroy clears context, so a failure reported after destruction is dropped
                    // here.
                    if (context == null) {
                        return;
                    }
                    TaskRecord failedRecord = getTaskRecord();
                    // After a failure, a finished book keeps its record locally and shows the
                    // dialog, and otherwise the record goes to the no-network reminder.
                    if (isLastPosition) {
                        onPopWriteFinish(false);
                        TaskRecordDBHelper taskDbHelper = TaskRecordDBHelper.getInstance_2(context);
                        taskDbHelper.saveWriteTaskRecordEntiy(failedRecord);
                    } else {
                        ToastUtils.noNetRemind(context, failedRecord);
                    }
                }
            });

        }

    }

    private TaskRecord getTaskRecord() {
        // Builds the record from the current user, userTaskID (0 before the first successful
        // submission) and the range startPosition to endPosition, so callers must set endPosition
        // first.
        TaskRecord taskRecord = new TaskRecord();
        taskRecord.norribexID = user.getNorribexID();
        taskRecord.userTaskID = userTaskID + "";
        taskRecord.taskCode = "501";
        taskRecord.sceneType = 2;
        taskRecord.smallType = "D";
        taskRecord.buddhistTempleID = "0";
        /** 书籍ID */
        taskRecord.bookID = book.getBookId();
        taskRecord.beginPostion = startPosition;
        taskRecord.endPostion = endPosition;
        return taskRecord;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that leaving always passes through exit and its confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing isWrite and the handler queue keeps pending posts, such as the delayed list
        // broadcast or dialogs from late replies, from running after destruction.
        isWrite = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (context != null) {
            context = null;
        }
    }
}
