/*
 * Turns durations into display strings in several layouts. The millisecond-based methods split the
 * value into days, hours, minutes, seconds and a remainder by removing each larger unit in turn,
 * then choose padding and separators for each field. secdsToDateFormat does the same from whole
 * seconds with division and modulo. All methods are static and share no state.
 */
package com.valvolia.opensdk.utils;

public class TimeformatUtils {

    /**
     * time is in milliseconds, and the last digit is tenths of a second (0-9). Example: 3723450
     * gives "01:02:03.4", and a "1D " prefix appears from 86400000.
     */
    public static String formatTime_ms(Long time){
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        // Each part is what remains after removing the larger units, divided by its own size. Long
        // times Integer is evaluated in long arithmetic.
        Long day = time / dd;
        Long hour = (time - day * dd) / hh;
        Long minute = (time - day * dd - hour * hh) / mi;
        Long second = (time - day * dd - hour * hh - minute * mi) / ss;
        Long tenths = (time - day * dd - hour * hh - minute * mi - second * ss) / 100;

        StringBuffer sb = new StringBuffer();
        if (day > 0) {
            sb.append(day + "D ");
        }

        if (hour > 9) {
            sb.append(hour + ":");
        } else {
            sb.append("0" + hour + ":");
        }
        if (minute>9){
            sb.append(minute + ":");
        }else{
            sb.append("0" + minute + ":");
        }
        if (second > 9) {
            sb.append(second + ".");
        } else {
            sb.append( "0" + second + ".");
        }

        // For non-negative input, tenths is 0-9. A negative time can give a negative remainder:
        // -150 gives tenths -1, which prints as "0".
        if (tenths > -1) {
            sb.append(tenths);
        } else {
            sb.append("0");
        }
        return sb.toString();
    }

    /**
     * Hours and minutes are unpadded and dropped when zero, but minutes are dropped only when
     * hours are also zero. For example, 3723450 gives "1h 2m 3.4s" and 45000 gives "45.0s".
     * 90000000 gives "1d1h 0m 0.0s", with no space after the day.
     */
    public static String formatTimeCenter(Long time){
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        Long day = time / dd;
        Long hour = (time - day * dd) / hh;
        Long minute = (time - day * dd - hour * hh) / mi;
        Long second = (time - day * dd - hour * hh - minute * mi) / ss;
        Long tenths = (time - day * dd - hour * hh - minute * mi - second * ss) / 100;

        StringBuffer sb = new StringBuffer();
        if (day > 0) {
            sb.append(day + "d");
        }

        if (hour == 0) {
            sb.append("");
        } else {
            sb.append(hour + "h ");
        }
        if (hour == 0 && minute == 0) {
            sb.append("");
        } else {
            sb.append(minute + "m ");
        }

        if (second > 9) {
            sb.append(second + ".");
        } else {
            sb.append(second + ".");
        }

        if (tenths > -1) {
            sb.append(tenths + "s");
        } else {
            sb.append("0s");
        }
        return sb.toString();
    }



    /**
     * 格式化：传入秒数返回字符串
     * @param time                              秒
     * @param audioLength           音频时长
     * @return                                  返回字符串
     */
    public static String secdsToDateFormat(int time , int audioLength) {
        long hour = time / 3600;
        long minute = (time % 3600) / 60;
        long second = time % 60;

        String shour; // 小时为小于10 的拼0处理
        String sminute;
        String ssecond;

        if (hour > 0) {
            if (hour < 10) {
                shour = "0" + hour;
            } else {
                shour = hour + "";
            }
        } else {
            shour = "00";
        }

        if (minute > 0) {
            if (minute < 10) {
                sminute = "0" + minute;
            } else {
                sminute = minute + "";
            }
        } else {
            sminute = "00";
        }

        if (second > 0) {
            if (second < 10) {
                ssecond = "0" + second;
            } else {
                ssecond = second + "";
            }
        } else {
            ssecond = "00";
        }

        if (audioLength >= 3600) {                    // 大于等于3600秒说明有小时
            return shour + ":" + sminute + ":" + ssecond;
        } else {
            return sminute + ":" + ssecond;
        }
    }


    /**
     * With showHs false, the value is split as milliseconds into a clock face without fractions:
     * 65000 gives "01: 05" and 5000 gives "00:05". With showHs true, it is first divided by 1000,
     * split the same way, and ended with a fraction: 2500000 gives "2.5", 500000 gives "0.50" and
     * 50000 gives "0.05".
     */
    public static String formatTimeRuler(Long time , boolean showHs) {
        Long timeSs = null;
        if(showHs){
            timeSs = time / 1000;
        }else{
            timeSs = time;
        }
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        Long day = timeSs / dd;
        Long hour = (timeSs - day * dd) / hh;
        Long minute = (timeSs - day * dd - hour * hh) / mi;
        Long second = (timeSs - day * dd - hour * hh - minute * mi) / ss;
        Long millis = (timeSs - day * dd - hour * hh - minute * mi - second * ss);

        StringBuffer sb = new StringBuffer();
        if (day > 0) {
            sb.append(day + "天");
        }
        if (hour > 9) {
            sb.append(hour + ": ");
        } else if (hour == 0) {
            sb.append("");
        } else {
            sb.append("0" + hour + ": ");
        }
        if(!showHs){
            if (hour == 0 && minute==0){
                sb.append("00:");
            }else if (minute>9){
                sb.append(minute + ": ");
            }else{
                sb.append("0" + minute + ": ");
            }
            if (second > 9) {
                sb.append(second);
            } else {
                sb.append("0" + second);
            }
        }else{
            if (hour == 0 && minute==0){
                sb.append("");
            }else {
                sb.append(minute + ": ");
            }
            if (second > 9) {
                sb.append(second + ".");
            } else {
                sb.append(second + ".");
            }
        }



        if(showHs){
            // When hours, minutes and seconds are all zero, the remainder is shown in hundredths
            // padded to two digits (500 gives "50", 50 gives "05"). Otherwise only its first digit
            // is shown.
            if (hour == 0 && minute == 0 && second == 0 && timeSs <1000) {
                if(millis > -1) {
                    if(millis == 0){
                        sb.append("0");
                    }else if(millis < 100){
                        sb.append("0" + millis/10);
                    }else {
                        sb.append(millis/10);
                    }
                }else{
                    sb.append("0");
                }
            }else{
                if(millis > -1) {
                    sb.append(millis/100);
                }else{
                    sb.append("0");
                }
            }
        }
        return sb.toString();
    }


}
