/*
 * Runs on each alarm tick. It rearms the next exact alarm, reads the current user's reminder
 * settings, and compares the current hour and minute with each configured time. On a match it
 * posts the morning or evening lesson notification, or a Buddha-day or Guanyin fast-day notice
 * when CalendarUtil reports one for today. At the timed-stop minute it pauses a playing player and
 * broadcasts ptx.time.stop.music. Matching is on hour and minute only, so it depends on the alarm
 * firing once within each minute.
 */
package com.norribex.buddhaheart.calendar;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.norribex.buddhaheart.mediaplayer.MyMedioPlayer;
import com.norribex.buddhaheart.mediaplayer.ServiceManage;
import com.norribex.buddhaheart.temp.EveryDayLessonActivity;
import com.norribex.buddhaheart.utils.PushUtils;
import com.norribex.buddhaheart.utils.StringUtils;

import java.util.Calendar;

public class DateReceiver extends BroadcastReceiver {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onReceive(Context context, Intent intent) {
        // Rearming comes first, so an exception in the checks below still leaves the next tick
        // scheduled.
        AM.setExact(context);//初始化下次闹钟
        CalendarConfig config = new CalendarConfig(context);
        String morningLessonTime = config.getConfig("morningLessonTime", CalendarConfig.DEFAULT_MORNING_TIME);
        String eveningLessonTime = config.getConfig("eveningLessonTime", CalendarConfig.DEFAULT_EVEING_TIME);
        String fodayTime = config.getConfig("foDayTime", CalendarConfig.DEFAULT_FODAY_TIME);
        String zhaiDayTime =config.getConfig("zhaiDayTime",CalendarConfig.DEFAULT_ZHAIDAY_TIME);
        boolean isMorningLesson = config.getConfig("isMorningLesson");
        boolean isEveningLesson = config.getConfig("isEveningLesson");
        boolean isFoDay = config.getConfig("isFoDay");
        boolean isZhaiDay = config.getConfig("isZhaiDay");

        //获取当前时间
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);


        try {
            //早晚课闹钟判断
            if (isMorningLesson) {
                // Times are stored like "8：00" with a full-width colon; splitting gives
                // ["8","00"], parsed to 8 and 0. A value in another format throws into the catch
                // below, which also skips every later check in this tick.
                String[] morT = morningLessonTime.split("：");
                int morH = Integer.parseInt(morT[0]);
                int morM = Integer.parseInt(morT[1]);
                if (morH == hour && min == morM) {
                    PushUtils.lessonNotice(context,"早课","快来早课吧",EveryDayLessonActivity.class,0x10004);
                }
            }
            if (isEveningLesson) {
                String[] eveT = eveningLessonTime.split("：");
                int eveH = Integer.parseInt(eveT[0]);
                int eveM = Integer.parseInt(eveT[1]);
                if (eveH == hour && min == eveM) {
                    PushUtils.lessonNotice(context,"晚课","快来晚课吧",EveryDayLessonActivity.class,0x10005);

                }
            }
            // Built from the same Calendar instance, so the special-day lookups use the same
            // moment as the hour and minute comparisons.
            CalendarUtil calendarUtil = new CalendarUtil(c);

            //佛祖纪念日判断
            if (isFoDay) {
                String[] foT = fodayTime.split("：");
                int foH = Integer.parseInt(foT[0]);
                int foM = Integer.parseInt(foT[1]);
                if (hour == foH && min == foM) {
                    String foDayMS = calendarUtil.getFoCalendarMsg();
                    //如果佛祖日的对象不为空，说明今天正是佛祖日子
                    if (!StringUtils.isNull(foDayMS)) {
                        String msg = "今天是" + foDayMS;
                        PushUtils.specialDayNotice(context,"怀恩菩提心提醒您",msg,0x10006);
                    }
                }
            }

            //观音斋日判断
            if (isZhaiDay) {
                String[] zhT = zhaiDayTime.split("：");
                int zhH = Integer.parseInt(zhT[0]);
                int zhM = Integer.parseInt(zhT[1]);
                if (hour == zhH && min == zhM) {
                    String zhaiDayMS = calendarUtil.getGuanYinZhaiMsg();
                    //如果斋日信息不为空，说明今天正是观音斋日
                    if (!StringUtils.isNull(zhaiDayMS)) {
                        String msg = "今天是" + zhaiDayMS;
                        PushUtils.specialDayNotice(context,"怀恩菩提心提醒您",msg,0x10007);
                    }
                }
            }

            boolean isOpenTimingStop = config.getConfig("isOpenTimingStop");
            boolean isOpenEveryDay = config.getConfig("isOpenTimingStopEveryDay");
            String timeHM = config.getConfig("timingStopTimeHour", CalendarConfig.DEFAULT_STOP_TIME);
            ServiceManage serviceManage =  new ServiceManage(context);
            // The default "23:30" splits on ASCII ':' into stopH 23 and stopM 30. This parse runs
            // even when timed stop is off, so a malformed value still throws and ends the tick.
            String[] stop = timeHM.split(":");
            int stopH = Integer.parseInt(stop[0]);
            int stopM = Integer.parseInt(stop[1]);
            //定时停止播放相关判断
            if (isOpenTimingStop) {
                // Every-day mode never clears the flag, so the stop repeats daily at the same
                // minute.
                if (isOpenEveryDay) {
                    if(hour== stopH&&min==stopM){
                        MyMedioPlayer mp = MyMedioPlayer.getMusicPlayer();
                        if(mp!=null&&mp.isPlay()){
                            serviceManage.pause();
                        }
                        // The broadcast is sent whether or not anything was playing.
                        context.sendBroadcast(new Intent("ptx.time.stop.music"));
                    }
                } else {
                    String timeYMD = config.getConfig("timingStopTimeDay","");
                    // Month and day are not zero-padded: month 3 and day 5 give "<year>-3-5". The
                    // stored timingStopTimeDay must use the same form to match.
                    String YMD = year+"-"+month+"-"+day;
                    if(hour== stopH&&min==stopM&&YMD.equals(timeYMD)){
                        MyMedioPlayer mp = MyMedioPlayer.getMusicPlayer();
                        if(mp!=null&&mp.isPlay()){
                            serviceManage.pause();
                        }
                        // One-shot mode clears the flag, so later ticks skip the timed-stop check.
                        config.saveConfig("isOpenTimingStop",false);
                        context.sendBroadcast(new Intent("ptx.time.stop.music"));
                    }
                }
            }
        } catch (Exception e) {
            // A failure only logs; the remaining checks of this tick are skipped and the next tick
            // runs normally.
            System.out.println("时间监听广播出错："+e.getMessage());
        }
    }
}
