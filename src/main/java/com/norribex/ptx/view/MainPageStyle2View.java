/*
 * Inflates a main-page layout into this LinearLayout and wires its tiles to start activities,
 * where three of them (Buddha hall, god hall, shanyuan) open only with a network connection and
 * otherwise show a toast. The host then pushes state in: setUser fills the avatar, level, light
 * count and points; setDragLayout links the avatar to a drawer; setIsVisitorLogin installs the
 * sign-in and record handlers; setSignedState and setHasMessage update indicators. The sign and
 * record rows do nothing until setIsVisitorLogin has been called. The isHasSignIn flag is shared
 * between setSignedState and the sign-in reward callbacks and decides whether a tap sends a reward
 * request.
 */
package com.norribex.ptx.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norribex.buddhaheart.activity.BookShelfActivity;
import com.norribex.buddhaheart.activity.GoodMusicAblutionActivity;
import com.norribex.buddhaheart.activity.NewMeditationActivity;
import com.norribex.buddhaheart.activity.PutiBeadsActivity;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.PtxConn;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.temp.EveryDayLessonActivity;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.LevelImageUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.DragLayout;
import com.norribex.buddhaheart.view.ShareDialog;
import com.norribex.foyue.R;
import com.norribex.heart.activity.bless.GodBuddhaActivity;
import com.norribex.heart.activity.havelucky.ShanYuanActivity;
import com.norribex.heart.activity.repairheart.WorshipBuddhaActivity;
import com.norribex.ptx.dialog.MeritListDialog;
import com.norribex.ptx.dialog.VisitorRegistorDialog;

public class MainPageStyle2View extends LinearLayout {

	/**
	 * Kept so the click listeners and dialogs created later can start activities and show toasts.
	 */
	private Context context;
	private DragLayout dragLayout;
	private SimpleDraweeView iv_icon;
	private TextView tv_nickname;
	private LightView lv;
	private TextView tv_level;
	private TextView tv_designation;
	private FrameLayout fl_icon;
	private ImageView iv_level;
	private TextView tv_total_integeral;
	private ImageView iv_has_message;
	private LinearLayout ll_sign;
	/**
	 * Local signed-in flag; while true, tapping the sign row sends no reward request.
	 */
	private boolean isHasSignIn;
	private LinearLayout ll_xiuxinglu;
	private RedTipTextView rtv_shanyuan;
	private TextView tv_sign_state;

	public MainPageStyle2View(Context context) {
		super(context);
		initView(context);
	}

	public MainPageStyle2View(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(final Context context) {
		this.context = context;
		// Inflated without a parent, so the root's layout_ attributes are dropped and addView
		// gives it this LinearLayout's default params.
		View view = LayoutInflater.from(context).inflate(
				R.layout.main_page_style2, null);
		addView(view);
		fl_icon = (FrameLayout) view.findViewById(R.id.fl_icon_style2);
		iv_icon = (SimpleDraweeView) view.findViewById(R.id.iv_icon_style2);
		iv_has_message = (ImageView) view
				.findViewById(R.id.iv_has_message_style2);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname_style2);
		lv = (LightView) view.findViewById(R.id.lightView_style2);
		tv_level = (TextView) view.findViewById(R.id.tv_level_style2);
		tv_designation = (TextView) view
				.findViewById(R.id.tv_designation_style2);
		iv_level = (ImageView) view.findViewById(R.id.iv_level_style2);
		tv_total_integeral = (TextView) view
				.findViewById(R.id.tv_total_integeral);
		ll_xiuxinglu = (LinearLayout) view.findViewById(R.id.ll_xiuxinglu);
		ll_sign = (LinearLayout) view.findViewById(R.id.ll_sign_style2);
		LinearLayout ll_everyday_lesson = (LinearLayout) view.findViewById(R.id.ll_everyday_lesson);
		tv_sign_state = (TextView) view.findViewById(R.id.tv_sign_state);
		RelativeLayout rl_futian = (RelativeLayout) view
				.findViewById(R.id.rl_futian);
		RelativeLayout rl_light = (RelativeLayout) view
				.findViewById(R.id.rl_light);
		RelativeLayout rl_nianzhu = (RelativeLayout) view
				.findViewById(R.id.rl_nianzhu);
		RelativeLayout rl_chanxiu = (RelativeLayout) view
				.findViewById(R.id.rl_chanxiu);
		RelativeLayout rl_tingyin = (RelativeLayout) view
				.findViewById(R.id.rl_tingyin);
		RelativeLayout rl_readbook = (RelativeLayout) view
				.findViewById(R.id.rl_readbook);
		FrameLayout fl_shanyuan = (FrameLayout) view
				.findViewById(R.id.fl_shanyuan_style2);
		rtv_shanyuan = (RedTipTextView) view.findViewById(R.id.rtv_shanyuan_style2);
		
		// Opens the drawer only after setDragLayout has supplied one; before that, tapping the
		// avatar does nothing.
		iv_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dragLayout != null) {
					dragLayout.open();
				}
			}
		});
		
		ll_everyday_lesson.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EveryDayLessonActivity.class);
				context.startActivity(intent);
			}
		});

		// Like rl_light and fl_shanyuan, checks ConnUtils.isHasNet first, while the lesson, beads,
		// meditation, music and book tiles open offline as well.
		rl_futian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ConnUtils.isHasNet(context)) {
					Intent intent = new Intent(context,
							WorshipBuddhaActivity.class);
					context.startActivity(intent);
				} else {
					ToastUtils.showShot(context, "网络断开，连接网络后点击进入我的佛堂！");
				}
			}
		});
		
		rl_light.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ConnUtils.isHasNet(context)) {
					Intent intent = new Intent(context,
							GodBuddhaActivity.class);
					context.startActivity(intent);
				} else {
					ToastUtils.showShot(context, "网络断开，连接网络后点击进入神佛殿！");
				}
			}
		});

		rl_nianzhu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PutiBeadsActivity.class);
				context.startActivity(intent);
			}
		});

		rl_chanxiu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewMeditationActivity.class);
				context.startActivity(intent);
			}
		});

		rl_tingyin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						GoodMusicAblutionActivity.class);
				context.startActivity(intent);
			}
		});

		rl_readbook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BookShelfActivity.class);
				context.startActivity(intent);
			}
		});

		fl_shanyuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ConnUtils.isHasNet(context)) {
					Intent intent = new Intent(context, ShanYuanActivity.class);
					context.startActivity(intent);
				} else {
					ToastUtils.showShot(context, "网络断开，连接网络后点击进入善缘！");
				}
			}
		});
	}

	/**
	 * Each call replaces the sign row's listener. With isVisitorLogin false it also sets the
	 * record row's listener, while a visitor's record row keeps whatever listener it already had,
	 * if any.
	 */
	public void setIsVisitorLogin(final boolean isVisitorLogin) {
		if (!isVisitorLogin) {
			ll_xiuxinglu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ConnUtils.isHasNet(context)) {
						// The merit list dialog gets a callback whose confirm path leads to
						// popShareDialog, and whose cancel does nothing.
						MeritListDialog meritListDialog = new MeritListDialog(
								context);
						meritListDialog.setOnCallBack(new OnNormalCallBack() {

							@Override
							public void onSure() {
								popShareDialog();
							}

							@Override
							public void onCancel() {

							}
						});
					} else {
						ToastUtils.showShotNoInet(context);
					}
				}
			});
		}
		ll_sign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isVisitorLogin) {
					new VisitorRegistorDialog(context);
				} else {
					// A reward request is made only while the local flag says not signed in; the
					// flag comes from setSignedState or from onSign and onHasSign below.
					if (!isHasSignIn) {
						// Results come back through OnSignListener, and either outcome marks the
						// view as signed and greys the label.
						PtxConn.getLoginReward(context, new PtxConn.OnSignListener() {

							@Override
							public void onSign(int currentPrayMoney, boolean isHasSignIn) {
								MainPageStyle2View.this.isHasSignIn = true;
								tv_sign_state.setText("已签到");
								tv_sign_state.setTextColor(Color.parseColor("#bbbbbb"));
							}

							@Override
							public void onHasSign() {
								tv_sign_state.setText("已签到");
								tv_sign_state.setTextColor(Color.parseColor("#bbbbbb"));
								isHasSignIn = true;
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Builds share parameters from an empty first argument, a fixed title and a fixed image
	 * address, tags them with a task code, and hands them to a new ShareDialog with a share type
	 * label.
	 */
	private void popShareDialog() {
		String titleContent = "我愿将诚心修行的功德回向给...";
		String imageUrl = "http://img10.example/cp/logo.png";
		ShareParam sp = new ShareParam("", titleContent, imageUrl);
		sp.setTaskCode("z01");
		ShareDialog shareDialog = new ShareDialog(context);
		shareDialog.setShareType("诚心修行");
		shareDialog.setShareParam(sp);
	}

	/**
	 * Stores the drawer used by the avatar tap. Passing null leaves the tap inert and registers no
	 * listener.
	 */
	public void setDragLayout(DragLayout dragLayout) {
		this.dragLayout = dragLayout;
		if (dragLayout != null) {
			dragLayout.setDragListener(new DragLayout.DragListener() {

				@Override
				public void onOpen() {
				}

				@Override
				public void onDrag(float percent) {
					// Fades the avatar frame as the drawer moves; for example, a drag percent of
					// 0.4 gives alpha 0.6, and 1 hides the frame fully.
					fl_icon.setAlpha(1 - percent);
				}

				@Override
				public void onClose() {
				}
			});
		}
	}

	/**
	 * Expects a non-null user. The avatar gets a circular crop with a 2.5-pixel border whose
	 * colour comes from the grade. The image is replaced only when StringUtils.isNull reports
	 * false for the head image, so otherwise the previous picture stays.
	 */
	public void setUser(User user) {
		int level = user.getGrade();
		String headImg = user.getHeadImg();
		GenericDraweeHierarchy hierarchy = iv_icon.getHierarchy();
		RoundingParams params = hierarchy.getRoundingParams();
		params.setBorder(CommomUtils.getLevelColor(level), 2.5f);
		params.setRoundAsCircle(true);
		hierarchy.setRoundingParams(params);
		if (!StringUtils.isNull(headImg)) {
			iv_icon.setImageURI(Uri.parse(headImg));
		}
		tv_nickname.setText(user.getNickName());
		int totalIntegral = user.getTotalIntegral();
		// Grades of 100 and above show a level image chosen from the total integral. Lower grades
		// show text, so grade 42 displays "Lv42".
		if (level >= 100f) {
			int levelImageView = LevelImageUtils.getLevelImageView(
					totalIntegral, 166758f);
			iv_level.setImageResource(levelImageView);
			iv_level.setVisibility(View.VISIBLE);
			tv_level.setVisibility(View.GONE);
		} else {
			iv_level.setVisibility(View.GONE);
			tv_level.setVisibility(View.VISIBLE);
			tv_level.setText("Lv" + level);
		}
		// The light view shows only for a positive count; zero or negative hides it.
		if (user.lightNum > 0) {
			lv.setLightNum(user.lightNum);
			lv.setVisibility(VISIBLE);
		} else {
			lv.setVisibility(GONE);
		}
		tv_designation.setText(user.getDesignation());
		// Concatenating with an empty string passes text, because setText with a bare int would
		// treat the number as a resource id.
		tv_total_integeral.setText("" + user.getTotalIntegral());
	}

	public void setHasMessage(boolean isHasMessage) {
		if (isHasMessage) {
			iv_has_message.setVisibility(View.VISIBLE);
		} else {
			iv_has_message.setVisibility(View.GONE);
		}
	}

	/**
	 * A true value passes 1 to setTipVisib and false passes 2.
	 */
	public void setShanyuanRed(boolean isHasMessage) {
		if (isHasMessage) {
			rtv_shanyuan.setTipVisib(1);
		} else {
			rtv_shanyuan.setTipVisib(2);
		}
	}
	
	/**
	 * Keeps the flag and the label in step: signed shows the grey signed text that the reward
	 * callbacks also use, and unsigned shows the darker sign prompt and allows the next tap to
	 * request the reward.
	 */
	public void setSignedState(boolean isHasSignIn) {
		this.isHasSignIn = isHasSignIn;
		if (isHasSignIn) {
			tv_sign_state.setText("已签到");
			tv_sign_state.setTextColor(Color.parseColor("#bbbbbb"));
		}else {
			tv_sign_state.setText("签到");
			tv_sign_state.setTextColor(Color.parseColor("#555555"));
		}
	}
}
