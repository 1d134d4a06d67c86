package com.dalvotix.client.myhome.calendar;

/**
 * 农历: the cyclical (干支) name and the zodiac animal of a year, for the sign-in calendar.
 */
public class LunarCalendar {
    private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};

    /** Code of the holiday of the shown day; 0 when there is none. */
    public int holidayCode = 0;

    /** For example 2024 gives "甲辰年". */
    public String getLunarText(int year) {
        return STEMS[mod(year - 4, 10)] + BRANCHES[mod(year - 4, 12)] + "年";
    }

    /** The zodiac animal of the year, for example 2024 gives "龙". */
    public String getExtraText(int year) {
        return ANIMALS[mod(year - 4, 12)];
    }

    private static int mod(int value, int n) {
        return ((value % n) + n) % n;
    }
}
