package com.dranolor.smas.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * The time of day now as the data files write it, HHmmssSSS, e.g. 14:05:09.120 is 140509120.
     */
    public static long getcurrentTime() throws ParseException {
        return Long.parseLong(new SimpleDateFormat("HHmmssSSS").format(new Date()));
    }

    /**
     * A HHmmssSSS time of day on today's date, as epoch milliseconds cut to the whole second.
     */
    public static long getWholeLongTimeWithSeconds(long time) throws ParseException {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return new SimpleDateFormat("yyyyMMddHHmmss").parse(today + String.format("%09d", time).substring(0, 6)).getTime();
    }
}
