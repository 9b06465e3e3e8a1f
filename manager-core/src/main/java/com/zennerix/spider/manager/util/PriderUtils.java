/*
 * Builds a serial number from the current time as yyyyMMddHHmmss followed by a random number from
 * 1000 to 9999.
 */
package com.zennerix.spider.manager.util;

import com.zennerix.spider.utils.DateUtils;

import java.util.Date;

public class PriderUtils {

    public static String getSerialNum() {
        String date = DateUtils.convertDateToString(new Date(), "yyyyMMddHHmmss");
        int randomNum = (int) ((Math.random() * 9 + 1) * 1000);
        return date + randomNum;
    }

}
