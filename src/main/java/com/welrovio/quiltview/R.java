package com.welrovio.quiltview;

public final class R {
	public static final class attr {
		public static final int alignmentMode=0x7f01000d;
		public static final int childPadding=0x7f010024;
		public static final int columnCount=0x7f01000b;
		public static final int columnOrderPreserved=0x7f01000f;
		public static final int layout_column=0x7f010012;
		public static final int layout_columnSpan=0x7f010013;
		public static final int layout_gravity=0x7f010014;
		public static final int layout_row=0x7f010010;
		public static final int layout_rowSpan=0x7f010011;
		public static final int orientation=0x7f010009;
		public static final int paddingBottom=0x7f010021;
		public static final int paddingLeft=0x7f010022;
		public static final int paddingRight=0x7f010023;
		public static final int paddingTop=0x7f010020;
		public static final int rowCount=0x7f01000a;
		public static final int rowOrderPreserved=0x7f01000e;
		public static final int scrollOrientation=0x7f01001f;
		public static final int useDefaultMargins=0x7f01000c;
	}
	public static final class dimen {
		public static final int default_gap=0x7f060004;
	}
	public static final class drawable {
		public static final int ic_launcher=0x7f020026;
	}
	public static final class id {
		public static final int FrameLayout1=0x7f0d0015;
		public static final int alignBounds=0x7f0d0002;
		public static final int alignMargins=0x7f0d0003;
		public static final int bottom=0x7f0d0004;
		public static final int center=0x7f0d0005;
		public static final int center_horizontal=0x7f0d0006;
		public static final int center_vertical=0x7f0d0007;
		public static final int clip_horizontal=0x7f0d0008;
		public static final int clip_vertical=0x7f0d0009;
		public static final int end=0x7f0d000a;
		public static final int fill=0x7f0d000b;
		public static final int fill_horizontal=0x7f0d000c;
		public static final int fill_vertical=0x7f0d000d;
		public static final int horizontal=0x7f0d0000;
		public static final int left=0x7f0d000e;
		public static final int menu_settings=0x7f0d0101;
		public static final int quilt=0x7f0d0016;
		public static final int right=0x7f0d000f;
		public static final int start=0x7f0d0010;
		public static final int top=0x7f0d0011;
		public static final int vertical=0x7f0d0001;
	}
	public static final class layout {
		public static final int activity_main=0x7f030000;
	}
	public static final class menu {
		public static final int activity_main=0x7f0c0000;
	}
	public static final class string {
		public static final int app_name=0x7f0a0002;
		public static final int hello_world=0x7f0a0009;
		public static final int menu_settings=0x7f0a000b;
		public static final int title_activity_main=0x7f0a0014;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f0b0000;
		public static final int AppTheme=0x7f0b0001;
	}
	public static final class styleable {
		public static final int[] GridLayout={
			0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
			0x7f01000d, 0x7f01000e, 0x7f01000f
		};
		public static final int GridLayout_alignmentMode=4;
		public static final int GridLayout_columnCount=2;
		public static final int GridLayout_columnOrderPreserved=6;
		public static final int GridLayout_orientation=0;
		public static final int GridLayout_rowCount=1;
		public static final int GridLayout_rowOrderPreserved=5;
		public static final int GridLayout_useDefaultMargins=3;
		public static final int[] GridLayout_Layout={
			0x010100f4, 0x010100f5, 0x010100f6, 0x010100f7,
			0x010100f8, 0x010100f9, 0x010100fa, 0x7f010010,
			0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014
		};
		public static final int GridLayout_Layout_android_layout_width=0;
		public static final int GridLayout_Layout_android_layout_height=1;
		public static final int GridLayout_Layout_android_layout_margin=2;
		public static final int GridLayout_Layout_android_layout_marginLeft=3;
		public static final int GridLayout_Layout_android_layout_marginTop=4;
		public static final int GridLayout_Layout_android_layout_marginRight=5;
		public static final int GridLayout_Layout_android_layout_marginBottom=6;
		public static final int GridLayout_Layout_layout_column=9;
		public static final int GridLayout_Layout_layout_columnSpan=10;
		public static final int GridLayout_Layout_layout_gravity=11;
		public static final int GridLayout_Layout_layout_row=7;
		public static final int GridLayout_Layout_layout_rowSpan=8;
		public static final int[] QuiltView={
			0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
			0x7f010023, 0x7f010024
		};
		public static final int QuiltView_childPadding=5;
		public static final int QuiltView_paddingBottom=2;
		public static final int QuiltView_paddingLeft=3;
		public static final int QuiltView_paddingRight=4;
		public static final int QuiltView_paddingTop=1;
		public static final int QuiltView_scrollOrientation=0;
	}
}
