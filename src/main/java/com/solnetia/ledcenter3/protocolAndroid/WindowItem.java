/*
 * Holds the display settings shared by window items: speed, stay time, text-size code and color
 * code, with defaults 1, 3, 2 and 1. The getters and setters are plain, with no range checks.
 */
package com.solnetia.ledcenter3.protocolAndroid;

abstract class WindowItem{
		protected int speed = 1;
		protected int stayTime = 3;
		protected int textSizeCode = 2;
		protected int colorCode = 1;
		
		public int getSpeed() {
			return speed;
		}
		public void setSpeed(int speed) {
			this.speed = speed;
		}
		public int getStayTime() {
			return stayTime;
		}
		public void setStayTime(int stayTime) {
			this.stayTime = stayTime;
		}
		public int getTextSizeCode() {
			return textSizeCode;
		}
		public void setTextSizeCode(int textSizeCode) {
			this.textSizeCode = textSizeCode;
		}
		public int getColorCode() {
			return colorCode;
		}
		public void setColorCode(int colorCode) {
			this.colorCode = colorCode;
		}
	}
