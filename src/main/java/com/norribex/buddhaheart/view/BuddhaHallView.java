/*
 * Builds a worship-hall screen with a looping animated backdrop, a framed Buddha image, rows of
 * offering images (fruit, flowers, lamps, censer, tea), wish and blessing buttons and a wish card.
 * Every constructor runs initView, which inflates the layout, sizes the frame from the screen
 * dimensions, starts the backdrop animation, wires clicks, fixes dp-based row positions and then
 * attaches the inflated tree. Callers then supply state through initData or the individual
 * setters. These load remote images with the shared ImageLoader or fall back to bundled drawables.
 * Taps go to three optional listener interfaces, and stopAnimal ends the backdrop animation.
 */
package com.norribex.buddhaheart.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.entiy.Flower;
import com.norribex.buddhaheart.entiy.Fruit;
import com.norribex.buddhaheart.entiy.JossStick;
import com.norribex.buddhaheart.entiy.Tea;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.AnimalUtils;
import com.norribex.ptx.view.AnimalImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class BuddhaHallView extends RelativeLayout {

	private Context context;
	private View view;
	private AnimalImageView iv_buddha_view;
	private ImageView iv_buddha_image, iv_fruit_left, iv_fruit_right,
			iv_flower_left, iv_flower_right, iv_lotus_lamp_left,
			iv_lotus_lamp_right, iv_burner, iv_tea_cup,iv_make_wish_card;
	private LinearLayout ll_first_bottom, ll_second_bottom,ll_make_wish_card;
	private RelativeLayout rl_third_bottom;
	/**
	 * Screen size in pixels, read once at construction. buddhaWidth is 90% of the width and also
	 * bounds the Buddha image in loadBuddhaImage.
	 */
	private int screenWidth, screenHeight, buddhaWidth;
	/**
	 * Animator returned by AnimalUtils.playAnima for the backdrop. stopAnimal sets it to null,
	 * which turns later stopAnimal calls into no-ops.
	 */
	private ObjectAnimator animator;
	private TextView tv_wish_something, tv_blessing;
	
	/**
	 * Shared ImageLoader singleton and the app-wide display options used for every remote image
	 * this view shows.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public BuddhaHallView(Context context) {
		super(context);
		initView(context);
	}

	public BuddhaHallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BuddhaHallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Runs from every constructor. The view lookups must come before setlistener and
	 * initViewLayoutParams, because both dereference the found views. addView comes last, so the
	 * tree is attached only after it is fully configured. The layout is inflated with a null
	 * parent, so its root's own XML layout attributes are not applied.
	 */
	@SuppressLint("InflateParams")
	private void initView(Context context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.buddha_hall_view,
				null);
		iv_buddha_view = (AnimalImageView) view
				.findViewById(R.id.iv_buddha_view_common);
		FrameLayout fl_worship_buddha = (FrameLayout) view
				.findViewById(R.id.fl_worship_buddha);
		ll_first_bottom = (LinearLayout) view
				.findViewById(R.id.ll_first_bottom);
		ll_second_bottom = (LinearLayout) view
				.findViewById(R.id.ll_second_bottom);
		rl_third_bottom = (RelativeLayout)view.findViewById(R.id.rl_third_bottom);
		ll_make_wish_card = (LinearLayout)view.findViewById(R.id.ll_make_wish_card);
		screenWidth = ScreenUtil.getScreenWidthPix(context);
		screenHeight = ScreenUtil.getScreenHeightPix(context);
		
		// The frame takes 90% of the screen width and 63% of the height, truncated to int. For
		// example, a 1080x1920 screen gives 972x1209.
		buddhaWidth = (int) (0.9 * screenWidth);
		int buddhaHeight = (int) (0.63 * screenHeight);
		// dip35 holds 35dp converted to pixels. It is used as the frame's top margin.
		int dip35=ScreenUtil.dip2px(context, 35);
		RelativeLayout.LayoutParams flLp = new RelativeLayout.LayoutParams(
				buddhaWidth, buddhaHeight);
		flLp.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
		flLp.topMargin=dip35;
		
		fl_worship_buddha.setLayoutParams(flLp);
		iv_buddha_image = (ImageView) view.findViewById(R.id.iv_buddha_image);
		iv_fruit_left = (ImageView) view.findViewById(R.id.iv_fruit_left);
		iv_fruit_right = (ImageView) view.findViewById(R.id.iv_fruit_right);
		iv_flower_left = (ImageView) view.findViewById(R.id.iv_flower_left);
		iv_flower_right = (ImageView) view.findViewById(R.id.iv_flower_right);
		iv_lotus_lamp_left = (ImageView) view
				.findViewById(R.id.iv_lotus_lamp_left);
		iv_lotus_lamp_right = (ImageView) view
				.findViewById(R.id.iv_lotus_lamp_right);
		iv_burner = (ImageView) view.findViewById(R.id.iv_burner);
		iv_tea_cup = (ImageView) view.findViewById(R.id.iv_tea_cup);
		iv_make_wish_card = (ImageView)view.findViewById(R.id.iv_make_wish_card);
		tv_wish_something = (TextView) view
				.findViewById(R.id.tv_wish_something_buddha_hall);
		tv_blessing = (TextView) view
				.findViewById(R.id.tv_blessing_buddha_hall);

		imageLoader=ImageLoader.getInstance();
		options=Constans.IMAGE_OPTION;
		
		// FIT_XY stretches the backdrop drawable to the view's bounds. The returned animator is
		// kept so that stopAnimal can stop it.
		iv_buddha_view.setImageResource(R.drawable.buddha_hall_common_bg_anima);
		iv_buddha_view.setScaleType(ImageView.ScaleType.FIT_XY);
		animator = AnimalUtils.playAnima(iv_buddha_view, 8, 1760);
		setlistener();
		initViewLayoutParams();
		addView(view);
	}
    //结束动画
	public void stopAnimal(){
		// Because of the null check, repeated calls do nothing. Nulling the field and clearing the
		// drawable leave the backdrop blank, and nothing in this class starts the animation again.
		if (animator!=null) {
			animator.end();
			animator.cancel();
			animator=null;
			iv_buddha_view.setImageDrawable(null);
		}
	}
    
	//设置监听
	private void setlistener() {
		
		// Each handler reads its listener field at click time, so listeners may be set after
		// construction, and taps do nothing until then. The left and right fruit, flower and lamp
		// images each fire the same callback, so the listener cannot tell which side was tapped.
		iv_fruit_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onOfferListener!=null) {
					onOfferListener.offerFruit();
				}
			}
		});
		
		iv_fruit_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onOfferListener!=null) {
					onOfferListener.offerFruit();
				}
			}
		});

		iv_flower_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onOfferListener!=null) {
					onOfferListener.offerFlower();
				}
			}
		});
		iv_flower_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onOfferListener!=null) {
					onOfferListener.offerFlower();
				}
			}
		});

		iv_lotus_lamp_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onOfferListener!=null) {
					onOfferListener.onLight();
				}
			}
		});
		iv_lotus_lamp_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onOfferListener!=null) {
					onOfferListener.onLight();
				}
			}
		});

		iv_burner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onOfferListener!=null) {
					onOfferListener.onBurn();
				}
			}
		});
		iv_tea_cup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onOfferListener!=null) {
					onOfferListener.offerTea();
				}
			}
		});
		
		// The wish and blessing texts and the wish-card image report to OnWishListener, while the
		// Buddha image reports to OnBuddhaListener.
		tv_wish_something.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onWishListener!=null) {
					onWishListener.onWish();
				}
			}
		});
		tv_blessing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onWishListener!=null) {
					onWishListener.onBlessing();
				}
			}
		});
		
		iv_buddha_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onBuddhaListener!=null) {
					onBuddhaListener.buddhaDetail();
				}
			}
		});
		iv_make_wish_card.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onWishListener!=null) {
					onWishListener.onWishCard();
				}
			}
		});
	}
	
	//根据屏幕设置宽高
	private void initViewLayoutParams() {
		// Three rows are pinned to the parent's bottom and stacked by bottom margin. The first row
		// sits 165dp up and the second 100dp up, both centred. The third row spans the full width,
		// flush with the bottom.
		int dip165=ScreenUtil.dip2px(context, 165);
		int dip100=ScreenUtil.dip2px(context, 100);
		RelativeLayout.LayoutParams Lp1=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    Lp1.addRule(ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		    Lp1.addRule(CENTER_HORIZONTAL,RelativeLayout.TRUE);
		    Lp1.setMargins(0, 0, 0, dip165);
		    ll_first_bottom.setLayoutParams(Lp1);
		RelativeLayout.LayoutParams Lp2=new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	            Lp2.addRule(ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
	            Lp2.addRule(CENTER_HORIZONTAL,RelativeLayout.TRUE);
	            Lp2.setMargins(0, 0, 0, dip100);
	            ll_second_bottom.setLayoutParams(Lp2);
	    RelativeLayout.LayoutParams Lp3=new RelativeLayout.LayoutParams(
	    			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	Lp3.addRule(ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
	    	rl_third_bottom.setLayoutParams(Lp3);
		
		int dip60=ScreenUtil.dip2px(context, 60);
		int dip125=ScreenUtil.dip2px(context, 125);
		// One LayoutParams instance is shared by both flower vases, and fruitLp likewise by both
		// dishes, so editing one view's params changes the other's too. The bottom margin of 6 is
		// in raw pixels, unlike the dp-converted sizes.
		LinearLayout.LayoutParams flowerLp=new LinearLayout.LayoutParams(dip60, dip125);
		flowerLp.bottomMargin=6;
		iv_flower_left.setLayoutParams(flowerLp);
		iv_flower_right.setLayoutParams(flowerLp);
		
		int dip81=ScreenUtil.dip2px(context, 81);
		int dip131=ScreenUtil.dip2px(context, 131);
		int dip22=ScreenUtil.dip2px(context, 22);
		LinearLayout.LayoutParams burnerLp=new LinearLayout.LayoutParams(dip81, dip131);
		// The censer is 81x131dp with a 22dp gap on each side.
		burnerLp.leftMargin=dip22;
		burnerLp.rightMargin=dip22;
		iv_burner.setLayoutParams(burnerLp);
		
		int dip85=ScreenUtil.dip2px(context, 85);
		int dip75=ScreenUtil.dip2px(context, 75);
		LinearLayout.LayoutParams fruitLp=new LinearLayout.LayoutParams(dip85, dip75);
		iv_fruit_left.setLayoutParams(fruitLp);
		iv_fruit_right.setLayoutParams(fruitLp);
		
		int dip153=ScreenUtil.dip2px(context, 153);
		// The wish card is centred and pinned 153dp above the bottom, so it lies between the first
		// and second rows.
		RelativeLayout.LayoutParams wishcardLp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		wishcardLp.setMargins(0, 0, 0, dip153);
		wishcardLp.addRule(ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		wishcardLp.addRule(CENTER_HORIZONTAL,RelativeLayout.TRUE);
		ll_make_wish_card.setLayoutParams(wishcardLp);
	}

	/** 
	 *设置佛像
	 */
	public void setBuddhaImage(Buddha buddha) {
		// The bitmap is fetched first only to learn its pixel size. loadBuddhaImage then sizes the
		// view and displays the same URL. On failure or cancellation the image view keeps what it
		// showed before; only a URL that Utils.isNullString reports empty sets the bundled
		// default.
		String buddhaBigImageUrl = buddha.getBuddhaBigImageUrl();
		if (!Utils.isNullString(buddha.getBuddhaBigImageUrl())) {
			imageLoader.loadImage(buddhaBigImageUrl, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					int buddhaImageWidth=loadedImage.getWidth();
					int buddhaImageHeight=loadedImage.getHeight();
					loadBuddhaImage(imageUri, buddhaImageWidth, buddhaImageHeight);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		} else {
			iv_buddha_image.setImageResource(R.drawable.buddha_image);
		}
	}
	//加载佛像图片
	private void loadBuddhaImage(String buddhaBigImageUrl,
			int buddhaImageWidth, int buddhaImageHeight) {
		// The bitmap's pixel sizes are converted as if they were dp. A portrait or square image
		// has its height capped at buddhaWidth, a landscape image its width, and the other side is
		// rescaled with integer math to keep the aspect ratio. Example, if dip2px doubles values
		// and buddhaWidth is 972: a 300x600 bitmap becomes 600x1200; 1200 exceeds 972, so the
		// height becomes 972 and the width 972*300/600 = 486.
		int totalWidth=buddhaWidth;
		int imageWidth = ScreenUtil.dip2px(context, buddhaImageWidth);
		int imageHeight = ScreenUtil.dip2px(context, buddhaImageHeight);
		int dip10=ScreenUtil.dip2px(context, 10);
		if (buddhaImageWidth <= buddhaImageHeight) {
			if (imageHeight>totalWidth) {
				imageHeight=totalWidth;
				imageWidth=imageHeight*buddhaImageWidth/buddhaImageHeight;
			}
		}else {
			if (imageWidth>totalWidth) {
				imageWidth=totalWidth;
				imageHeight=imageWidth*buddhaImageHeight/buddhaImageWidth;
			}
		}
		// The cast requires iv_buddha_image's parent in the layout to be a FrameLayout. The image
		// is anchored bottom-centre, 10dp above the frame's bottom edge.
		FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) iv_buddha_image.getLayoutParams();
		layoutparams.height=imageHeight;
		layoutparams.width=imageWidth;
		layoutparams.gravity=Gravity.CENTER|Gravity.BOTTOM;
		layoutparams.bottomMargin=dip10;
		iv_buddha_image.setLayoutParams(layoutparams);
		imageLoader.displayImage(buddhaBigImageUrl, iv_buddha_image, options);
	}

	//初始化供奉图片
	public void initData(Buddha buddha) {
		// Flower, fruit and joss stick are drawn only when present with a positive valid time.
		// Otherwise their setter is not called and the views keep their previous images, so an
		// expired offering is not cleared here.
		if (buddha.isHasBuddha()) {
			setBuddhaImage(buddha);
		}
		Flower flower = buddha.getFlower();
		if (flower != null) {
			long FlowerValidTime = flower.getOfferingValidTime();
			if (FlowerValidTime > 0) {
				setFlower(flower.getOfferingBigUrl());
			}
		}
		Fruit fruit = buddha.getFruit();
		if (fruit != null) {
			long FruitValidTime = fruit.getOfferingValidTime();
			if (FruitValidTime > 0) {
				setFruit(fruit.getOfferingBigUrl());
			}
		}
		JossStick jossStick = buddha.getJossStick();
		if (jossStick != null) {
			long JossStickValidTime = jossStick.getOfferingValidTime();
			if (JossStickValidTime > 0) {
				setBurnvase(jossStick.getOfferingBigUrl());
			}
		}
		// Tea is always set. The cup shows tea only when isHasTea is true and the valid time is
		// positive, and is empty in every other case.
		Tea tea = buddha.getTea();
		if (buddha.isHasTea()) {
			long TeaValidTime = tea.getOfferingValidTime();
			if (TeaValidTime > 0) {
				setTeaCup(true);
			} else {
				setTeaCup(false);
			}
		} else {
			setTeaCup(false);
		}
		// Same rule as setWishCardShow: a positive task id shows the card, and zero or a negative
		// id hides it.
		if (buddha.getUserTaskID()>0) {
			ll_make_wish_card.setVisibility(View.VISIBLE);
		}else {
			ll_make_wish_card.setVisibility(View.GONE);
		}
	}

	//设置鲜花
	public void setFlower(String flowerUrl) {
		// Both vases show the same URL. An empty URL resets them to the empty-vase drawable, which
		// is how callers can clear the flowers.
		if (!Utils.isNullString(flowerUrl)) {
			imageLoader.displayImage(flowerUrl, iv_flower_left, options);
			imageLoader.displayImage(flowerUrl, iv_flower_right, options);
		} else {
			iv_flower_left.setImageResource(R.drawable.empty_flower_vase);
			iv_flower_right.setImageResource(R.drawable.empty_flower_vase);
		}
	}

	//LED灯
	public void setLight() {

	}

	//设置香炉
	public void setBurnvase(String jossImageUrl) {
		// An empty URL puts back the empty-censer drawable.
		if (!Utils.isNullString(jossImageUrl)) {
			imageLoader.displayImage(jossImageUrl, iv_burner, options);
		} else {
			iv_burner.setImageResource(R.drawable.empty_censer);
		}
	}

	//设置果盘
	public void setFruit(String fruitUrl) {
		// Both dishes share one URL, and an empty URL restores the plain dish icon on both.
		if (!Utils.isNullString(fruitUrl)) {
			imageLoader.displayImage(fruitUrl, iv_fruit_left, options);
			imageLoader.displayImage(fruitUrl, iv_fruit_right, options);
		} else {
			iv_fruit_left.setImageResource(R.drawable.dish_icon);
			iv_fruit_right.setImageResource(R.drawable.dish_icon);
		}
	}
    //设置第一杯茶是否有水
	public void setTeaCup(boolean isTeaShow) {
		if (isTeaShow) {
			iv_tea_cup.setImageResource(R.drawable.cup_has_tea);
		} else {
			iv_tea_cup.setImageResource(R.drawable.cup_no_tea);
		}
	}
	//设置许愿卡的显示状态
	public void setWishCardShow(int userTaskID) {
		if (userTaskID>0) {
			ll_make_wish_card.setVisibility(View.VISIBLE);
		}else {
			ll_make_wish_card.setVisibility(View.GONE);
		}
	}
	/**
	 * 
	 * @Description: 供奉点击接口
	 */
	public interface OnOfferListener {
		public void offerFruit();
		public void offerFlower();
		public void onLight();
		public void onBurn();
		public void offerTea();
	}

	/**
	 * Null until setOnOfferListener is called; the click handlers check for that at click time.
	 */
	private OnOfferListener onOfferListener;

	public void setOnOfferListener(OnOfferListener onOfferListener) {
		this.onOfferListener = onOfferListener;
	}

	/**
	 * 
	 * @Description: 许愿点击接口
	 */
	public interface OnWishListener {
		public void onWish();
		public void onBlessing();
		public void onWishCard();
	}

	private OnWishListener onWishListener;

	public void setOnWishListener(OnWishListener onWishListener) {
		this.onWishListener = onWishListener;
	}
	
	/**
	 * @Description: 佛像点击接口
	 */
	public interface OnBuddhaListener{
		void buddhaDetail();
	}
	private OnBuddhaListener onBuddhaListener;
	public void setOnBuddhaListener(OnBuddhaListener onBuddhaListener) {
		this.onBuddhaListener = onBuddhaListener;
	}
}
