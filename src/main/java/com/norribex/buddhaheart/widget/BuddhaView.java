/*
 * Builds the shrine screen: it inflates a layout, sizes the altar frame and offering rows from the
 * screen size, and routes taps on each offering, the wish text, the merit count and the statue to
 * one of three listener interfaces. initData reads a Buddha and decides between the worship prompt
 * and the statue with its level. It also decides which offering images to load, whether the cup
 * holds tea and whether the wish-card row shows. setBuddhaImage loads the statue bitmap first to
 * learn its size, then loadBuddhaImage fits it to the frame width before displaying it. The hall
 * background animation starts whenever the statue is shown and is kept in animator until
 * stopAnimal ends it.
 */
package com.norribex.buddhaheart.widget;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BuddhaRankActivity;
import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.entiy.Flower;
import com.norribex.buddhaheart.entiy.Fruit;
import com.norribex.buddhaheart.entiy.JossStick;
import com.norribex.buddhaheart.entiy.Tea;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.LevelImageUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.AnimalUtils;
import com.norribex.ptx.view.AnimalImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 佛像视图
 *
 */
public class BuddhaView extends RelativeLayout {

	/**
	 * Kept for dp-to-pixel conversion and for starting the rank screen from the level row.
	 */
	private Context context;
	private View view;
	private LinearLayout ll_worship_buddha;
	private LinearLayout ll_first_bottom, ll_second_bottom, ll_third_bottom;
	private LinearLayout ll_make_wish_card;
	// 供品
	private ImageView iv_buddha_image, iv_fruit_left, iv_fruit_right,
			iv_flower_left, iv_flower_right, iv_lotus_lamp_left,
			iv_lotus_lamp_right, iv_burner;

	private ImageView iv_tea_cup;

	// 申请结缘卡
	private ImageView iv_make_wish_card;
	private TextView tv_wish_something;

	// 活佛等级
	private TextView tv_temple_level;
	private ImageView iv_temple_level;
	// 功德数量
	private TextView tv_votive;

	/**
	 * Set by setBuddhaImage and null until then; while null, tapping the level row does nothing.
	 */
	private Buddha buddha;

	// 供奉佛事回调
	private OnOfferListener onOfferListener;
	// 许愿，申请结缘卡回调
	private OnWishListener onWishListener;
	// 供奉，礼拜佛像回调
	private OnBuddhaListener onBuddhaListener;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private int screenWidth, screenHeight;
	/**
	 * Ninety percent of the screen width; used both as the frame width and as the size cap for the
	 * statue image in loadBuddhaImage.
	 */
	private int buddhaWidth;
	private AnimalImageView iv_buddha_view;
	/**
	 * Holds the animation started by setWorshipBuddhaShow(false); stopAnimal ends it and sets this
	 * back to null.
	 */
	private ObjectAnimator animator;

	/**
	 * Every constructor stores the context and runs initView, so the child views exist however the
	 * view is created.
	 */
	public BuddhaView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public BuddhaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public BuddhaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	/**
	 * Inflates the layout, finds the child views, sizes the frame, then wires listeners and layout
	 * params; both helper calls read fields assigned here, so they must stay after the
	 * findViewById calls.
	 */
	@SuppressLint("InflateParams")
	private void initView(Context context) {
		// Inflated with no parent so it can be added to this layout by addView at the end of
		// initView.
		view = LayoutInflater.from(context).inflate(R.layout.buddha_view_new,
				null);
		iv_buddha_view = (AnimalImageView) view
				.findViewById(R.id.iv_buddha_view);
		FrameLayout fl_worship_buddha = (FrameLayout) view
				.findViewById(R.id.fl_worship_buddha);
		ll_worship_buddha = (LinearLayout) view
				.findViewById(R.id.ll_worship_buddha);
		ll_first_bottom = (LinearLayout) view
				.findViewById(R.id.ll_first_bottom);
		ll_second_bottom = (LinearLayout) view
				.findViewById(R.id.ll_second_bottom);
		ll_third_bottom = (LinearLayout) view
				.findViewById(R.id.ll_third_bottom);
		ll_make_wish_card = (LinearLayout) view
				.findViewById(R.id.ll_make_wish_card);

		screenWidth = ScreenUtil.getScreenWidthPix(context);
		screenHeight = ScreenUtil.getScreenHeightPix(context);
		// Example: on a 1080x1920 pixel screen the frame is 972x1209 pixels (1920 * 0.63 = 1209.6,
		// truncated), centred and 35dp from the top.
		buddhaWidth = (int) (screenWidth * 0.9);
		int buddhaHeight = (int) (screenHeight * 0.63);
		int dip35 = ScreenUtil.dip2px(context, 35);
		LayoutParams flLp = new LayoutParams(buddhaWidth, buddhaHeight);
		// RelativeLayout.TRUE turns the rule on.
		flLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		flLp.topMargin = dip35;
		fl_worship_buddha.setLayoutParams(flLp);

		// 佛像
		iv_buddha_image = (ImageView) view.findViewById(R.id.iv_buddha_image);
		// 果
		iv_fruit_left = (ImageView) view.findViewById(R.id.iv_fruit_left);
		iv_fruit_right = (ImageView) view.findViewById(R.id.iv_fruit_right);
		// 花
		iv_flower_left = (ImageView) view.findViewById(R.id.iv_flower_left);
		iv_flower_right = (ImageView) view.findViewById(R.id.iv_flower_right);
		// 灯
		iv_lotus_lamp_left = (ImageView) view
				.findViewById(R.id.iv_lotus_lamp_left);
		iv_lotus_lamp_right = (ImageView) view
				.findViewById(R.id.iv_lotus_lamp_right);
		// 炉香烛
		iv_burner = (ImageView) view.findViewById(R.id.iv_burner);
		// 茶
		iv_tea_cup = (ImageView) view.findViewById(R.id.iv_tea_cup);
		// 结缘卡
		iv_make_wish_card = (ImageView) view
				.findViewById(R.id.iv_make_wish_card);
		// 许愿
		tv_wish_something = (TextView) view
				.findViewById(R.id.tv_wish_something);

		// 功德
		tv_temple_level = (TextView) view.findViewById(R.id.tv_temple_level);
		iv_temple_level = (ImageView) view.findViewById(R.id.iv_temple_level);
		// 功德数量
		tv_votive = (TextView) view.findViewById(R.id.tv_votive);

		// 活佛等级布局
		LinearLayout ll_temple_level = (LinearLayout) view
				.findViewById(R.id.ll_temple_level);
		// Opens the rank screen with the current Buddha as the "buddha" extra; before initData or
		// setBuddhaImage has run, the tap is ignored.
		ll_temple_level.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (buddha != null) {
					Intent intent = new Intent(context,
							BuddhaRankActivity.class);
					intent.putExtra("buddha", buddha);
					context.startActivity(intent);
				}

			}
		});
		imageLoader = ImageLoader.getInstance();
		// One shared set of display options is used by every displayImage call in this view.
		options = Constans.IMAGE_OPTION;
		setlistener();
		initViewLayoutParams();
		// The inflated tree becomes this layout's only child, added after all its children are
		// configured.
		this.addView(view);
	}

	/**
	 * Each handler reads its listener field at tap time, so a listener set later still takes
	 * effect, and a tap with no listener set does nothing; a left and right pair call the same
	 * method.
	 */
	private void setlistener() {
		iv_fruit_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onOfferListener != null) {
					onOfferListener.offerFruit();
				}
			}
		});
		iv_fruit_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onOfferListener != null) {
					onOfferListener.offerFruit();
				}
			}
		});
		iv_flower_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onOfferListener != null) {
					onOfferListener.offerFlower();
				}
			}
		});
		iv_flower_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onOfferListener != null) {
					onOfferListener.offerFlower();
				}
			}
		});

		iv_lotus_lamp_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onOfferListener != null) {
					onOfferListener.onLight();
				}
			}
		});
		iv_lotus_lamp_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onOfferListener != null) {
					onOfferListener.onLight();
				}
			}
		});

		iv_burner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onOfferListener != null) {
					onOfferListener.onBurn();
				}
			}
		});
		iv_tea_cup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onOfferListener != null) {
					onOfferListener.offerTea();
				}
			}
		});

		// The wish text, the merit count and the wish-card image all report to OnWishListener,
		// each through its own method.
		tv_wish_something.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onWishListener != null) {
					onWishListener.onWish();
				}
			}
		});
		tv_votive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onWishListener != null) {
					onWishListener.onVotive();
				}

			}
		});

		// The worship prompt asks for a statue to be added, while a tap on the statue image asks
		// for its details.
		ll_worship_buddha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onBuddhaListener != null) {
					onBuddhaListener.addBuddha();
				}
			}
		});
		iv_buddha_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (onBuddhaListener != null) {
					onBuddhaListener.buddhaDetail();
				}
			}
		});
		iv_make_wish_card.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (onWishListener != null) {
					onWishListener.onWishCard();
				}
			}
		});
	}

	/**
	 * Stacks three offering rows, each bottom-aligned and centred, at 165, 100 and 50dp above the
	 * bottom, so the first row sits highest; the wish-card row is placed the same way at 153dp.
	 */
	private void initViewLayoutParams() {
		int dip165 = ScreenUtil.dip2px(context, 165);
		int dip100 = ScreenUtil.dip2px(context, 100);
		int dip50 = ScreenUtil.dip2px(context, 50);
		LayoutParams Lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		Lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		Lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		Lp1.setMargins(0, 0, 0, dip165);
		ll_first_bottom.setLayoutParams(Lp1);

		LayoutParams Lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		Lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		Lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		Lp2.setMargins(0, 0, 0, dip100);
		ll_second_bottom.setLayoutParams(Lp2);

		LayoutParams Lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		Lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		Lp3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		Lp3.setMargins(0, 0, 0, dip50);
		ll_third_bottom.setLayoutParams(Lp3);

		// 鲜花
		int dip60 = ScreenUtil.dip2px(context, 60);
		int dip125 = ScreenUtil.dip2px(context, 125);
		LinearLayout.LayoutParams FlowerLp = new LinearLayout.LayoutParams(
				dip60, dip125);
		// Six raw pixels, not converted from dp like the other sizes here.
		FlowerLp.bottomMargin = 6;
		// The same params object is shared by both flower images, so a change to it affects both.
		iv_flower_left.setLayoutParams(FlowerLp);
		iv_flower_right.setLayoutParams(FlowerLp);

		// 烛台
		int dip71 = ScreenUtil.dip2px(context, 71);
		int dip111 = ScreenUtil.dip2px(context, 111);
		int dip22 = ScreenUtil.dip2px(context, 22);
		LinearLayout.LayoutParams burnerLp = new LinearLayout.LayoutParams(
				dip71, dip111);
		burnerLp.leftMargin = dip22;
		burnerLp.rightMargin = dip22;
		iv_burner.setLayoutParams(burnerLp);

		// 水果
		int dip85 = ScreenUtil.dip2px(context, 85);
		int dip75 = ScreenUtil.dip2px(context, 75);
		LinearLayout.LayoutParams FruitLp = new LinearLayout.LayoutParams(
				dip85, dip75);
		// As with the flowers, both fruit images share one params object.
		iv_fruit_left.setLayoutParams(FruitLp);
		iv_fruit_right.setLayoutParams(FruitLp);

		// 结缘卡
		int dip153 = ScreenUtil.dip2px(context, 153);
		LayoutParams wishcardLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		wishcardLp.setMargins(0, 0, 0, dip153);
		wishcardLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		wishcardLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		ll_make_wish_card.setLayoutParams(wishcardLp);

	}

	/**
	 * set buddha show图片
	 * 
	 * @param buddha
	 */
	public void setBuddhaImage(Buddha buddha) {
		// Stored before any loading, so the level row works even if the image load fails.
		this.buddha = buddha;
		String buddhaBigImageUrl = buddha.getBuddhaBigImageUrl();
		// With a URL, the bitmap is fetched only to read its pixel size; loadBuddhaImage then
		// sizes the view and displays the URL. Without one, the bundled statue image is shown at
		// the layout's size. A failed or cancelled load leaves the image unchanged.
		if (!Utils.isNullString(buddha.getBuddhaBigImageUrl())) {
			imageLoader.loadImage(buddhaBigImageUrl, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					int width = loadedImage.getWidth();
					int height = loadedImage.getHeight();

					loadBuddhaImage(imageUri, width, height);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		} else {
			iv_buddha_image.setImageResource(R.drawable.buddha_image);
		}
		// Either way the worship prompt is hidden and the hall animation starts.
		setWorshipBuddhaShow(false);

	}

	/**
	 * Treats the bitmap's pixel size as dp, converts it, and caps the longer side at the frame
	 * width while keeping the aspect ratio. Example with a 972-pixel cap and density 3: a 400x800
	 * bitmap becomes 1200x2400, so the height is capped to 972 and the width is 972 * 400 / 800 =
	 * 486.
	 */
	private void loadBuddhaImage(String buddhaBigImageUrl,
			int buddhaImageWidth, int buddhaImageHeight) {
		int totalWidth = buddhaWidth;
		int imageWidth = ScreenUtil.dip2px(context, buddhaImageWidth);
		int imageHeight = ScreenUtil.dip2px(context, buddhaImageHeight);
		int dip10 = ScreenUtil.dip2px(context, 10);

		if (buddhaImageWidth <= buddhaImageHeight) {

			if (imageHeight > totalWidth) {
				imageHeight = totalWidth;
				imageWidth = (imageHeight * buddhaImageWidth)
						/ buddhaImageHeight;
			}
		} else {

			if (imageWidth > totalWidth) {
				imageWidth = totalWidth;
				imageHeight = (imageWidth * buddhaImageHeight) / buddhaImageWidth;
			}
		}
		// The cast requires the statue image's parent in the layout to be a FrameLayout.
		FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) iv_buddha_image
				.getLayoutParams();
		layoutparams.height = imageHeight;
		layoutparams.width = imageWidth;
		// The image sits centred at the bottom of the frame, 10dp above its edge.
		layoutparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		layoutparams.bottomMargin = dip10;
		iv_buddha_image.setLayoutParams(layoutparams);
		imageLoader.displayImage(buddhaBigImageUrl, iv_buddha_image, options);
	}

	/**
	 * Requires a non-null Buddha. Offerings are set only when present with a valid time above
	 * zero; otherwise their images are left as they were. When isHasTea is true, the Tea must be
	 * non-null.
	 */
	public void initData(Buddha buddha) {
		if (buddha.isHasBuddha() == true) {
			setBuddhaImage(buddha);// 设置佛像图片
			int templeIntegral = buddha.getTempleIntegral();
			LevelImageUtils.setTempleLevel(tv_temple_level, iv_temple_level,
					templeIntegral);

		} else {
			setWorshipBuddhaShow(true);
		}
		// 设置供品
		Flower flower = buddha.getFlower();
		if (flower != null && flower.getOfferingValidTime() > 0) {
			setFlower(flower.getOfferingBigUrl());
		}

		Fruit fruit = buddha.getFruit();
		if (fruit != null && fruit.getOfferingValidTime() > 0) {
			setFruit(fruit.getOfferingBigUrl());
		}

		JossStick jossStick = buddha.getJossStick();
		if (jossStick != null && jossStick.getOfferingValidTime() > 0) {
			setBurnvase(jossStick.getOfferingBigUrl());
		}
		Tea tea = buddha.getTea();
		if (buddha.isHasTea()) {
			if (tea.getOfferingValidTime() > 0) {
				setTeaCup(true);
			} else {
				setTeaCup(false);
			}
		} else {
			setTeaCup(false);
		}

		// The wish-card row needs both a positive task id and a statue, while setWishCardShow
		// checks only the id.
		if (buddha.getUserTaskID() > 0 && buddha.isHasBuddha()) {
			ll_make_wish_card.setVisibility(View.VISIBLE);
		} else {
			ll_make_wish_card.setVisibility(View.GONE);
		}
	}

	/**
	 * 礼拜佛像按钮是否显示
	 * 
	 * @param isShow
	 *            true显示，false不显示
	 */
	public void setWorshipBuddhaShow(boolean isShow) {
		// True shows the prompt over a static background; false hides it, swaps in the animated
		// hall image stretched to fit, and stores the animator that playAnima returns.
		if (isShow) {
			iv_buddha_view.setBackgroundResource(R.drawable.buddha_view_no_guang_bg);
			ll_worship_buddha.setVisibility(View.VISIBLE);
		} else {
			ll_worship_buddha.setVisibility(View.GONE);
			iv_buddha_view.setBackgroundDrawable(null);
			iv_buddha_view.setImageResource(R.drawable.buddha_hall_bg_anima);
			iv_buddha_view.setScaleType(ScaleType.FIT_XY);
			animator = AnimalUtils.playAnima(iv_buddha_view, 8, 110 * 16);
		}
	}

	/**
	 * Ends and then cancels the animation, drops the reference and clears the image; when no
	 * animator is held, the call does nothing.
	 */
	public void stopAnimal() {
		if (animator != null) {
			animator.end();
			animator.cancel();
			animator = null;
			iv_buddha_view.setImageDrawable(null);

		}
	}

	/**
	 * 设置佛前敬花的图片
	 * 
	 * @param flowerUrl
	 */
	public void setFlower(String flowerUrl) {
		// When Utils.isNullString reports the URL empty, both sides show the empty vase.
		if (!Utils.isNullString(flowerUrl)) {
			imageLoader.displayImage(flowerUrl, iv_flower_left, options);
			imageLoader.displayImage(flowerUrl, iv_flower_right, options);
		} else {
			iv_flower_left.setImageResource(R.drawable.empty_flower_vase);
			iv_flower_right.setImageResource(R.drawable.empty_flower_vase);
		}

	}

	/**
	 * 设置燃点灯
	 */
	public void setLight() {
	}

	/**
	 * 设置香烛
	 * 
	 * @param jossImageUrl
	 */
	public void setBurnvase(String jossImageUrl) {
		// An empty URL shows the empty censer.
		if (!Utils.isNullString(jossImageUrl)) {
			imageLoader.displayImage(jossImageUrl, iv_burner, options);
		} else {
			iv_burner.setImageResource(R.drawable.empty_censer);

		}
	}

	/**
	 * 设置水果
	 * 
	 * @param fruitUrl
	 */
	public void setFruit(String fruitUrl) {
		// An empty URL puts an empty dish on both sides.
		if (!Utils.isNullString(fruitUrl)) {
			imageLoader.displayImage(fruitUrl, iv_fruit_left, options);
			imageLoader.displayImage(fruitUrl, iv_fruit_right, options);
		} else {
			iv_fruit_left.setImageResource(R.drawable.dish_icon);
			iv_fruit_right.setImageResource(R.drawable.dish_icon);
		}
	}

	/**
	 * 是否显示茶
	 * 
	 */
	public void setTeaCup(boolean isTeaShow) {
		// Switches only the bundled cup image; no URL is loaded for tea.
		if (isTeaShow) {
			iv_tea_cup.setImageResource(R.drawable.cup_has_tea);
		} else {
			iv_tea_cup.setImageResource(R.drawable.cup_no_tea);
		}
	}

	/**
	 * 是否显示结缘卡按钮
	 * 
	 * @param userTaskID
	 *            大于0显示，否则不显示
	 */
	public void setWishCardShow(int userTaskID) {
		// Positive ids show the wish-card row; zero or negative ids hide it.
		if (userTaskID > 0) {
			ll_make_wish_card.setVisibility(View.VISIBLE);
		} else {
			ll_make_wish_card.setVisibility(View.GONE);
		}
	}

	/**
	 * 供奉器物事件回调
	 */
	public interface OnOfferListener {
		// 点亮莲花灯
		void onLight();

		// 燃起香炉
		void onBurn();

		// 供花
		void offerFlower();

		// 供果
		void offerFruit();

		// 供茶
		void offerTea();

	}

	/**
	 * The new listener is used from the next tap on, since handlers read the field when tapped.
	 */
	public void setOnOfferListener(OnOfferListener onOfferListener) {
		this.onOfferListener = onOfferListener;
	}

	/**
	 * 许愿，申请结缘卡回调
	 */
	public interface OnWishListener {
		// 许愿
		void onWish();

		// 申请结缘卡
		void onWishCard();

		/**
		 * Fired by a tap on the merit count.
		 */
		void onVotive();
	}

	public void setOnWishListener(OnWishListener onWishListener) {
		this.onWishListener = onWishListener;
	}

	/**
	 * 佛像(礼拜、详情)回调
	 */
	public interface OnBuddhaListener {
		// 供奉佛像(礼拜)
		void addBuddha();

		/**
		 * Fired by a tap on the statue image.
		 */
		void buddhaDetail();
	}

	public void setOnBuddhaListener(OnBuddhaListener onBuddhaListener) {
		this.onBuddhaListener = onBuddhaListener;
	}
}
