/*
 * Computes the layout numbers for a month grid whose weeks start on Sunday: the leap-year test,
 * the days in a month, and the blank cells before the 1st. The result of isLeapYear fits the
 * February flag of getMonthDays.
 */
package com.dalvotix.client.myhome.calendar;

import java.util.Calendar;

public class CalendarHelper {
    private int monthDays = 0;
    private int weekOffset = 0;

    public boolean isLeapYear(int year) {
        // Century years are leap only when divisible by 400, so 2000 is and 1900 is not; other
        // years need divisibility by 4.
        if (year % 100 == 0 && year % 400 == 0) {
            return true;
        } else if (year % 100 != 0 && year % 4 == 0) {
            return true;
        }
        return false;
    }

    /**
     * The month is 1-based. A month outside 1 to 12 matches no case and returns whatever the field
     * last held, which is 0 on a new instance.
     */
    public int getMonthDays(boolean flag, int month) {
        switch (month) {
            case 1:
                monthDays = 31;
                break;
            case 3:
                monthDays = 31;
                break;
            case 5:
                monthDays = 31;
                break;
            case 7:
                monthDays = 31;
                break;
            case 8:
                monthDays = 31;
                break;
            case 10:
                monthDays = 31;
                break;
            case 12:
                monthDays = 31;
                break;
            case 2:
                if (flag)
                    monthDays = 29;
                else
                    monthDays = 28;
                break;
            case 4:
                monthDays = 30;
                break;
            case 6:
                monthDays = 30;
                break;
            case 9:
                monthDays = 30;
                break;
            case 11:
                monthDays = 30;
                break;
        }
        return monthDays;
    }

    public int getFirstWeekOffset(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1.
        calendar.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so a month starting on Saturday gives an
        // offset of 6.
        weekOffset = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return weekOffset;
    }
}
