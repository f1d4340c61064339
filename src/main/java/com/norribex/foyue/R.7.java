package com.norribex.foyue;

public final class R {

    public static final class style {
        public static final int AlertDialogStyle = 0x7f0e0019;
        public static final int AnimationPreview = 0x7f0e001b;
        public static final int MeditationDialogStyle=0x7f0e001a;//冥想弹框

public static final int LiveActivityStyle=0x7f0e0024;//直播风格
public static final int PleaseBuddhaDialogStyle=0x7f0e001e;//请佛动画
public static final int PleaseBuddhaDialogAnimation=0x7f0e001f;
        public static final int RCTheme = 0x7f0e0007;
        public static final int RCTheme_MessageTime = 0x7f0e0010;
        public static final int RCTheme_Message_RichContent_TextView = 0x7f0e0013;
        public static final int RCTheme_Message_TextView = 0x7f0e0011;
        public static final int RCTheme_Message_Username_TextView = 0x7f0e0012;
        public static final int RCTheme_Notification = 0x7f0e000f;
        public static final int RCTheme_TextView = 0x7f0e0008;
        public static final int RCTheme_TextView_Large = 0x7f0e000a;
        public static final int RCTheme_TextView_Large_Inverse = 0x7f0e000c;
        public static final int RCTheme_TextView_Medium = 0x7f0e000b;
        public static final int RCTheme_TextView_New = 0x7f0e000d;
        public static final int RCTheme_TextView_Small = 0x7f0e0009;
        public static final int RcDialog = 0x7f0e000e;
        public static final int ReadBookSetDialogStyle = 0x7f0e0022;//阅读经书弹框
        public static final int Theme_NoBlack_NoTitleBar =0x7f0e0021;//去掉标题栏
        public static final int Theme_Start = 0x7f0e0016;
public static final int TTNotificationTitle = 0x7f0e001c;//通知标题
public static final int TTNotificationText = 0x7f0e001d;
public static final int ActionSheetDialogStyle=0x7f0e0017;//Acitonsheet样式
public static final int ActionSheetDialogAnimation=0x7f0e0018;//ActinonSheet动画
 public static final int AppBaseTheme = 0x7f0e0014;

        /**
         * Application theme.
         */
        public static final int AppTheme = 0x7f0e0015;
        public static final int ThemeBeadsDialogStyle=0x7f0e0023;

        public static final int anim_popup_dir = 0x7f0e0020;
        public static final int horizontal_light_thin_divider = 0x7f0e0000;

        public static final int rc_ac_file_manager_image_style = 0x7f0e0003;

        public static final int rc_ac_file_manager_line = 0x7f0e0005;

        public static final int rc_ac_file_manager_style = 0x7f0e0004;

        public static final int rc_ac_file_manager_title = 0x7f0e0002;

        public static final int rc_pb_file_download_progress = 0x7f0e0006;

        public static final int vertical_light_thin_divider = 0x7f0e0001;

    }

    public static final class styleable {
        public static final int[] AsyncImageView = { 0x7f010000, 0x7f010001,
                0x7f010002, 0x7f010003, 0x7f010004 };
        public static final int AsyncImageView_RCCornerRadius = 1;

        public static final int AsyncImageView_RCMask = 2;

        public static final int AsyncImageView_RCDefDrawable = 4;

        public static final int AsyncImageView_RCMinShortSideSize = 0;
        
        public static final int AsyncImageView_RCShape = 3;
        
      //旋转
     		public static final int[] Circle = { 0x7f01001f, 0x7f010020,
     				0x7f010021, 0x7f010022 };

     		public static final int Circle_circleBackground = 0;
     		public static final int Circle_firstChildPosition = 1;

     		public static final int Circle_isRotating = 3;

     		public static final int Circle_rotateToCenter = 2;

     		public static final int[] CircleImageView = { 0x7f010030, 0x7f010031 };

     		public static final int CircleImageView_border_color = 1;

     		public static final int CircleImageView_border_width = 0;
     		//FAB
     		public static final int[] CircleMenu = { 0x7f010023, 0x7f010024,
     				0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028 };

     		public static final int CircleMenu_distance_between_menu_fab = 2;

     		public static final int CircleMenu_fab_radius = 0;

     		public static final int CircleMenu_menu_radius = 1;

     		public static final int CircleMenu_menu_texts = 5;

     		public static final int CircleMenu_three_text_size = 4;
     		
     		public static final int CircleMenu_two_text_size = 3;
     		public static final int[] GenericDraweeView = { 0x7f010006,
                    0x7f010007, 0x7f010008,
                    0x7f010009, 0x7f01000a,
                    0x7f01000b, 0x7f01000c,
                    0x7f01000d, 0x7f01000e,
                    0x7f01000f, 0x7f010010,
                    0x7f010011, 0x7f010012,
                    0x7f010013, 0x7f010014,
                    0x7f010015, 0x7f010016,
                    0x7f010017, 0x7f010018,
                    0x7f010019, 0x7f01001a,
                    0x7f01001b, 0x7f01001c };

    /**
     * @attr name com.facebook.fresco:actualImageScaleType
     */
    public static final int GenericDraweeView_actualImageScaleType = 10;

    /**
     * @attr name com.facebook.fresco:backgroundImage
     */
    public static final int GenericDraweeView_backgroundImage = 11;

    /**
     * @attr name com.facebook.fresco:fadeDuration
     */
    public static final int GenericDraweeView_fadeDuration = 0;

    /**
     * @attr name com.facebook.fresco:failureImage
     */
    public static final int GenericDraweeView_failureImage = 5;

    /**
     * @attr name com.facebook.fresco:failureImageScaleType
     */
    public static final int GenericDraweeView_failureImageScaleType = 6;

    /**
     * @attr name com.facebook.fresco:overlayImage
     */
    public static final int GenericDraweeView_overlayImage = 12;

    /**
     * @attr name com.facebook.fresco:placeholderImage
     */
    public static final int GenericDraweeView_placeholderImage = 1;

    /**
     * @attr name com.facebook.fresco:placeholderImageScaleType
     */
    public static final int GenericDraweeView_placeholderImageScaleType = 2;

    /**
     * @attr name com.facebook.fresco:pressedStateOverlayImage
     */
    public static final int GenericDraweeView_pressedStateOverlayImage = 13;

    /**
     * @attr name
     *       com.facebook.fresco:progressBarAutoRotateInterval
     */
    public static final int GenericDraweeView_progressBarAutoRotateInterval = 9;

    /**
     * @attr name com.facebook.fresco:progressBarImage
     */
    public static final int GenericDraweeView_progressBarImage = 7;

    /**
     * @attr name com.facebook.fresco:progressBarImageScaleType
     */
    public static final int GenericDraweeView_progressBarImageScaleType = 8;

    /**
     * @attr name com.facebook.fresco:retryImage
     */
    public static final int GenericDraweeView_retryImage = 3;

    /**
     * @attr name com.facebook.fresco:retryImageScaleType
     */
    public static final int GenericDraweeView_retryImageScaleType = 4;

    /**
     * @attr name com.facebook.fresco:roundAsCircle
     */
    public static final int GenericDraweeView_roundAsCircle = 14;

    /**
     * @attr name com.facebook.fresco:roundBottomLeft
     */
    public static final int GenericDraweeView_roundBottomLeft = 19;

    /**
     * @attr name com.facebook.fresco:roundBottomRight
     */
    public static final int GenericDraweeView_roundBottomRight = 18;

    /**
     * @attr name com.facebook.fresco:roundingBorderColor
     */
    public static final int GenericDraweeView_roundingBorderColor = 22;

    /**
     * @attr name com.facebook.fresco:roundingBorderWidth
     */
    public static final int GenericDraweeView_roundingBorderWidth = 21;

    /**
     * @attr name com.facebook.fresco:roundWithOverlayColor
     */
    public static final int GenericDraweeView_roundWithOverlayColor = 20;

    /**
     * @attr name com.facebook.fresco:roundedCornerRadius
     */
    public static final int GenericDraweeView_roundedCornerRadius = 15;

    /**
     * @attr name com.facebook.fresco:roundTopLeft
     */
    public static final int GenericDraweeView_roundTopLeft = 16;

    /**
     * @attr name com.facebook.fresco:roundTopRight
     */
    public static final int GenericDraweeView_roundTopRight = 17;
    
     		public static final int[] MoonMenu = { 0x7f01001d, 0x7f01001e };

     		public static final int MoonMenu_position = 0;

     		public static final int MoonMenu_radius = 1;
     		
     		public static final int[] MoreTextStyle = { 0x7f01002c,
     				0x7f01002d, 0x7f01002e, 0x7f01002f };

     		public static final int MoreTextStyle_maxLine = 2;

     		public static final int MoreTextStyle_text = 3;

     		public static final int MoreTextStyle_textColor = 1;

     		public static final int MoreTextStyle_textSize = 0;
     		
     		
     		public static final int[] RedTipTextView = { 0x7f010034};

     		public static final int RedTipTextView_redTipsVisibility = 0;
     		
     		//RoundImageView
     		public static final int[] RoundImageView = { 0x7f010032,
     			0x7f010033 };

     		public static final int RoundImageView_borderRadius = 0;

     		public static final int RoundImageView_type = 1;

     				public static final int RongExtension_RCStyle = 0;
    public static final int[] RongExtension = { 0x7f010005 };
    public static final int[] ShapeLayout = { 0x7f010029 };

        public static final int ShapeLayout_shape_src = 0;
        
     		public static final int[] TopInnerArrowLayout = { 0x7f01002a,
     				0x7f01002b };

 		public static final int TopInnerArrowLayout_arrowPosition = 1;
 		public static final int TopInnerArrowLayout_arrowSize = 0;
     		
    }
	
	 public static final class xml {
	 public static final int rc_file_path = 0x7f050000;
    }




}
