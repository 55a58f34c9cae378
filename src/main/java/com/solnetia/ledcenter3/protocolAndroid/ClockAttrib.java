/*
 * Carries a clock's display choices as plain int fields, each with a getter and a setter and
 * nothing more. No method reads one field to set another, and no setter checks its value, so
 * whatever a caller stores is read back unchanged.
 */
package com.solnetia.ledcenter3.protocolAndroid;

/**
 * Display attributes of a clock item (ProgramCreator.addClock). The date and time fields are
 * flags, 1 to show that part and 0 to hide it. The defaults match a new ItemNode.
 */
public class ClockAttrib {

    /**
     * The seven date and time flags start at 1, as do the two fields after them, so a new clock
     * shows every part.
     */
    private int year = 1;
    private int month = 1;
    private int day = 1;
    private int week = 1;
    private int hour = 1;
    private int min = 1;
    private int sec = 1;
    /**
     * 分隔
     */
    private int branch = 1;
    /**
     * 24 小时
     */
    private int tweentyFour = 1;
    /**
     * This field and all the fields after it start at 0, unlike the nine above.
     */
    private int twoDigitYear = 0;
    /**
     * 指针角度
     */
    private int timeDegree = 0;
    /**
     * 指针
     */
    private int timeHand = 0;
    /**
     * 显示格式
     */
    private int timePattern = 0;
    private int transEnable = 0;

    public int getYear() {
        return year;
    }

    /**
     * The value is stored as given, so a flag set to 2 or -1 is kept as is. The same holds for
     * every setter here.
     */
    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public int getBranch() {
        return branch;
    }

    public void setBranch(int branch) {
        this.branch = branch;
    }

    /**
     * The getter and setter carry the field's spelling, so any code reading this option uses
     * getTweentyFour.
     */
    public int getTweentyFour() {
        return tweentyFour;
    }

    public void setTweentyFour(int tweentyFour) {
        this.tweentyFour = tweentyFour;
    }

    public int getTwoDigitYear() {
        return twoDigitYear;
    }

    public void setTwoDigitYear(int twoDigitYear) {
        this.twoDigitYear = twoDigitYear;
    }

    public int getTimeDegree() {
        return timeDegree;
    }

    public void setTimeDegree(int timeDegree) {
        this.timeDegree = timeDegree;
    }

    public int getTimeHand() {
        return timeHand;
    }

    public void setTimeHand(int timeHand) {
        this.timeHand = timeHand;
    }

    public int getTimePattern() {
        return timePattern;
    }

    public void setTimePattern(int timePattern) {
        this.timePattern = timePattern;
    }

    public int getTransEnable() {
        return transEnable;
    }

    /**
     * Until this is called, getTransEnable returns the default of 0.
     */
    public void setTransEnable(int transEnable) {
        this.transEnable = transEnable;
    }
}
