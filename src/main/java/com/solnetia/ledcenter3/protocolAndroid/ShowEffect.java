package com.solnetia.ledcenter3.protocolAndroid;

/**
 * Transition effects. The protocol value is getEffect(), which here equals ordinal(): 0 to 67 in
 * declaration order.
 */
public enum ShowEffect {
	 Random(0),//随机
	 Instant(1),//立即显示
	 Open_left(2),//拉开(水平向外)
	 Open_right(3),//拉开(水平向内)
	 Open_horizontal(4),//拉开(水平向两侧)
	 Open_vertical(5),//拉开(垂直向两侧)
	 Shutter_vertical(6),//百叶窗（垂直）
	 Shift_left(7),//移动（水平向左）
	 Shift_right(8),//移动（水平向右）
	 Shift_up(9),//移动（垂直向上）
	 Shift_down(10),//移动（垂直向下）
	 Scroll_up(11),//滚动（垂直向上）
	 Scroll_left(12),//滚动（水平向左）
	 Scrollleft_continuously(13),//连续滚动（水平向左）
	 Scroll_right(14),//滚动(水平向右)
	 Scroll_right_continuously(15),//连续滚动(水平向右)
	 Blink(16),//闪烁
	 Shutter_horizontal(17),//百叶窗（水平）
	 Open_clockwise(18),//拉开（顺时针）
	 Open_anticlockwise(19),//拉开（逆时针）
	 Windmill_clockwise(20),//风车扇入（顺时针）
	 Windmill_anticlockwise(21),//风车扇入（逆时针）
	 Rectangle_out(22),//方形展开
	 Rectangle_in(23),//方形收缩
	 Corner_out(24),//平四角展开
	 Corner_in(25),//平四角收缩
	 Round_out(26),//圆形展开
	 Round_in(27),//圆形收缩
	 Open_top_left(28),//拉开（左上角出）
	 Open_top_right(29),//拉开(右上角出)
	 Open_bottom_left(30),//拉开(左下角出)
	 Open_bottom_right(31),//拉开(右下角出)
	 Open_slash(32),//拉开(右下斜出)
	 Open_backslash(33),//拉开(左下斜出)
	 Slide_top_left(34),//滑动(从左上角下滑)
	 Slide_top_right(35),//滑动(从右上角下滑)
	 Slide_bottom_left(36),//滑动(从左下角上滑)
	 Slide_bottom_right(37),//滑动(从右下角上滑)
	 Open_cross_in(38),//从四面向中心打开
	 Open_cross_out(39),//从中心向四面打开
	 Zebra_cross_horizontal(40),//斑马式打开(水平方向)
	 Zebra_cross_vertical(41),//斑马式打开(垂直方向)
	 Mosaic_large(42),//大马赛克
	 Mosaic_small(43),//小马赛克
	 Laser_line_upward(44),//激光向上移动
	 Laser_line_downward(45),//激光向下移动
	 Scrape_up(46),//刮橱向上
	 Drop_down(47),//雨落而下
	 Slide_left_right(48),//百叶窗(水平滑动)
	 Slide_top_bottom(49),//百叶窗(垂直滑动)
	 Slewing_out(50),//回旋展开
	 Slewing_in(51),//回旋收缩
	 Chessboard_horizontal(52),//棋盘式罗列(水平方向)
	 Chessboard_vertical(53),//棋盘式罗列(垂直方向)
	 Scroll_up_continuously(54),//连续滚动(纵向上)
	 Scroll_down_continuously(55),//连续滚动(纵向下)
	 Expand_from_top(56),//从左上角展开
	 Expand_from_bottom(57),//从左下角展开
	 Expand_vertical(58),//纵向展开
	 Blind_horizontal(59),//水平展开
	 Blind_vertical(60),//垂直展开
	 Snow_fall(61),//下雪飘来
	 Scroll_down(62),//向下滚动
	 Open_left_right(63),//向左右展开
	 Open_up_down(64),//向上下展开
	 Open_2_fan(65),//风车2扇
	 Slide_zebra_horizontal(66),//水平滑动百叶窗
	 Slide_zebra_vertical(67);//垂直滑动百叶窗
	
	private int effect;

	private ShowEffect(int effect) {
		this.effect = effect;
	}

	public int getEffect() {
		return effect;
	}

	/**
	 * An enum constant is a single shared instance, so this changes the value for every user of
	 * that constant.
	 */
	public void setEffect(int effect) {
		this.effect = effect;
	}
	
	
}
