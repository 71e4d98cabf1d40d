package org.brinovio.master;

public final class R {
    public static final class anim {
        public static final int ep_anim_view_in=0x7f050014;
        public static final int ep_anim_view_out=0x7f050015;
    }
    public static final class attr {
        /** ToogleButton 边框大小
         */
        public static final int epBorderWidth=0x7f010111;
        /** Toggle button.
 当前是否开启
         */
        public static final int epIsDefaultOn=0x7f010117;
        /** ToggleButton 关闭时候的边框颜色
         */
        public static final int epOffBorderColor=0x7f010112;
        /** ToogleButton 关闭时候的颜色
         */
        public static final int epOffColor=0x7f010113;
        /** ToggleButton 开启时候的颜色
         */
        public static final int epOnColor=0x7f010114;
        /** ToggleButton 按钮的颜色
         */
        public static final int epSpotColor=0x7f010115;
        public static final int epAnimate=0x7f010116;
        public static final int layout_aspectRatio=0x7f010142;
        public static final int layout_heightPercent=0x7f01013a;
        public static final int layout_marginBottomPercent=0x7f01013f;
        public static final int layout_marginEndPercent=0x7f010141;
        public static final int layout_marginLeftPercent=0x7f01013c;
        public static final int layout_marginPercent=0x7f01013b;
        public static final int layout_marginRightPercent=0x7f01013e;
        public static final int layout_marginStartPercent=0x7f010140;
        public static final int layout_marginTopPercent=0x7f01013d;
        public static final int layout_widthPercent=0x7f010139;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200e8;
    }
    public static final class string {
        public static final int app_name=0x7f08001f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a000c;
        public static final int AppTheme=0x7f0a0041;
    }
    public static final class styleable {
        public static final int[] EPToggleButton={
            0x7f010111, 0x7f010112, 0x7f010113, 0x7f010114,
            0x7f010115, 0x7f010116, 0x7f010117
        };
        public static final int EPToggleButton_epAnimate=5;
        public static final int EPToggleButton_epBorderWidth=0;
        public static final int EPToggleButton_epIsDefaultOn=6;
        public static final int EPToggleButton_epOffBorderColor=1;
        public static final int EPToggleButton_epOffColor=2;
        public static final int EPToggleButton_epOnColor=3;
        public static final int EPToggleButton_epSpotColor=4;
        public static final int[] PercentLayout_Layout={
            0x7f010139, 0x7f01013a, 0x7f01013b, 0x7f01013c,
            0x7f01013d, 0x7f01013e, 0x7f01013f, 0x7f010140,
            0x7f010141, 0x7f010142
        };
        public static final int PercentLayout_Layout_layout_aspectRatio=9;
        public static final int PercentLayout_Layout_layout_heightPercent=1;
        public static final int PercentLayout_Layout_layout_marginBottomPercent=6;
        public static final int PercentLayout_Layout_layout_marginEndPercent=8;
        public static final int PercentLayout_Layout_layout_marginLeftPercent=3;
        public static final int PercentLayout_Layout_layout_marginPercent=2;
        public static final int PercentLayout_Layout_layout_marginRightPercent=5;
        public static final int PercentLayout_Layout_layout_marginStartPercent=7;
        public static final int PercentLayout_Layout_layout_marginTopPercent=4;
        public static final int PercentLayout_Layout_layout_widthPercent=0;
    }
}
