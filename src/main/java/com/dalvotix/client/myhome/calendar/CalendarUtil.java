/*
 * Calendar arithmetic for month grids: a leap-year test, month lengths and the weekday column of a
 * month's first day, with months numbered 1 to 12.
 */
package com.dalvotix.client.myhome.calendar;

import java.util.Calendar;

public class CalendarUtil {
    private int daysInMonth = 0;
    private int firstWeekday = 0;

    /**
     * Gregorian rule: a year divisible by 400, or by 4 but not by 100; e.g. 2000 is true, 1900 is
     * false, 2024 is true.
     */
    public boolean isLeapYear(int year){
        if (year % 100 == 0 && year % 400 == 0)
            return true;
        else if (year % 100 != 0 && year % 4 == 0)
            return true;
        else
            return false;
    }

    public int getDaysInMonth(boolean isleapyear, int month){
        switch (month){
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysInMonth = 31;
                break;

            case 4:
            case 6:
            case 9:
            case 11:
                daysInMonth = 30;
                break;

            case 2:
                if (isleapyear)
                    daysInMonth = 29;
                else
                    daysInMonth = 28;
                break;

        }
        // A month outside 1..12 matches no case and returns whatever the field held from the
        // previous call, which is 0 on a new instance.
        return daysInMonth;
    }

    public int getFirstWeekday(int year, int month){
        Calendar cal = Calendar.getInstance();

        cal.set(year, month - 1,1);//Java月份从0开始算
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the result is 0..6 with Sunday
        // as 0; e.g. year 2024, month 1 gives Monday, 1.
        firstWeekday = cal.get(Calendar.DAY_OF_WEEK) - 1;//星期天是一周中的第一天

        return firstWeekday;
    }
}
