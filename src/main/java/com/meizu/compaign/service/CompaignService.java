/*
 * Schedules campaign notifications as an IntentService, handling each intent on one worker thread.
 * Work lives in EventRecord rows keyed by compaignId, each due at happenTime: type 3 fetches
 * notify data, type 1 shows a notification and type 2 hides it. A refresh runs due fetches, which
 * insert new show and hide rows, then acts on the newest due show or hide per campaign, then sets
 * an alarm for the earliest future row to restart the service. A partial wake lock spans onCreate
 * to onDestroy, and a binder reports whether a campaign has rows and switches debug logging.
 */
package com.meizu.compaign.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meizu.compaign.service.database.EventRecord;
import com.meizu.compaign.service.net.NetworkRequester;
import com.meizu.compaign.service.net.data.NotificationBean;
import com.meizu.compaign.service.net.data.NotifyInfoBean;
import com.meizu.compaign.service.net.data.UrlBean;
import com.meizu.compaign.service.utils.AppInfoUtils;
import com.meizu.compaign.service.utils.CompaignSdkVersionUtils;
import com.meizu.compaign.service.utils.LogUtils;
import com.meizu.compaign.service.utils.reflect.ReflectInstance;

import java.util.ArrayList;
import java.util.List;

public class CompaignService extends IntentService {
    private static final String TAG = "CompaignService";
    private static final Gson GSON=new Gson();
    /**
     * Values of the ACTION_KEY extra. A missing extra reads as 0, so a plain start intent, such as
     * those from BootReceiver or the alarm, triggers a refresh.
     */
    private static final int ACTION_REFRESH = 0;
    private static final int ACTION_NOTIFICATION_TOGGLE = 1;
    private PowerManager.WakeLock wakeLock = null;
    private NotificationManager notificationManager = null;

    public CompaignService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.initDebug(this);
        LogUtils.logToFile(TAG, "--------------服务启动了-----------");
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running while queued intents are processed. It is
        // released in onDestroy, which IntentService reaches once its queue is empty.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CompaignService.class.toString());
        wakeLock.acquire();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        wakeLock.release();
        super.onDestroy();
        LogUtils.logToFile(TAG, "--------------服务被干掉了---------");
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onHandleIntent(Intent intent) {
        int action = intent.getIntExtra("ACTION_KEY", 0);
        switch (action) {
            case ACTION_REFRESH:
                refreshAction();
                break;
            // Refresh runs right after the toggle, so a newly enabled campaign's update row, due
            // at time 0, is fetched in the same pass.
            case ACTION_NOTIFICATION_TOGGLE:
                long compaignId = intent.getLongExtra("COMPAIGN_ID_KEY", 0);
                boolean enabled = intent.getBooleanExtra("ENABLED_KEY", false);
                toggleAction(compaignId, enabled);
                refreshAction();
        }
    }

    /**
     * Enabling adds a type-3 row only if the campaign has none, so repeated enables do not stack
     * update rows. Disabling deletes every row of the campaign, of all types.
     */
    private void toggleAction(long compaignId, boolean enabled) {
        LogUtils.logToFile(TAG, "开关活动:" + compaignId+"-"+enabled);
        if (enabled) {
            //开启,插入一条定时更新事件
            String selection = "compaignId=" + compaignId + " AND type=3";
            EventRecord updateRecord = EventRecord.queryOne(this, selection, null, null);
            if (updateRecord == null) {
                updateRecord = new EventRecord();
                updateRecord.setCompaignId(compaignId);
                updateRecord.setType(3);
                // A happenTime of 0 is before any current time, so the next refresh treats this
                // update as already due.
                updateRecord.setHappenTime(0);
                updateRecord.insert(this);
            }
        } else {
            //关闭
            EventRecord.delete(this, "compaignId=" + compaignId, null);
        }

    }

    /**
     * The three steps must run in this order. Fetches in step one insert the show and hide rows
     * that step two may act on, and step three must see the rows left after both.
     */
    private void refreshAction() {
        LogUtils.logToFile(TAG, "启动检查流程");
        //第一步,获取全部到期 的更新消息,发起网络请求
        String selection = "happenTime<? AND type=?";
        String[] selectionArgs = new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(3)};
        String order = "happenTime DESC ";
        List<EventRecord> list = EventRecord.queryList(this, selection, selectionArgs, order);
        if (list != null) {
            for (EventRecord eventRecord : list) {
                handleUpdateEvent(eventRecord);
            }
        }
        //第二步,获取全部到期的通知 需要显示或者隐藏
        selection = "happenTime<? AND type<>?";
        selectionArgs = new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(3)};
        order = "happenTime DESC ";
        list = EventRecord.queryList(this, selection, selectionArgs, order);
        if (list != null) {
            // Rows arrive newest first, so only the latest due show or hide per campaign is acted
            // on, and its handling deletes the older ones. Example: campaign 7 has a show at 100
            // and a hide at 200, and now is 300. The hide is handled, and the show at 100 is
            // skipped and then deleted.
            List<Long> compaignList=new ArrayList<>();
            for(EventRecord eventRecord:list){
                long compaignId=eventRecord.getCompaignId();
                if(!compaignList.contains(compaignId)){
                    handleNotificationEvent(eventRecord);
                    compaignList.add(compaignId);
                }
            }
        }
        //添加一条定时消息用于重启检查服务
        selection = "happenTime>" + System.currentTimeMillis();
        order = "happenTime ASC ";
        EventRecord eventRecord = EventRecord.queryOne(this, selection, null, order);
        if (eventRecord != null) {
            LogUtils.logToFile(TAG,"预计重新启动服务"+eventRecord.getCompaignId()+"时间:"+LogUtils.getStringDate(eventRecord.getHappenTime()));
            Intent intent = new Intent(this, CompaignService.class);
            // The intent and request code are the same on every call, so the same PendingIntent is
            // produced and each new alarm replaces the one set before it.
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // From KitKat on, plain set may be deferred and batched, so setExact keeps the wake-up
            // on time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, eventRecord.getHappenTime(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, eventRecord.getHappenTime(), pendingIntent);
            }
        }
    }

    private void handleNotificationEvent(EventRecord eventRecord){
        NotifyInfoBean.NotifyPackageBean notifyPackageBean=null;
        UrlBean urlBean=null;
        try{
            // A null or unparsable info, or an unparsable url field, leaves a bean null or throws,
            // and the catch swallows it.
            notifyPackageBean=GSON.fromJson(eventRecord.getInfo(),NotifyInfoBean.NotifyPackageBean.class);
            urlBean=GSON.fromJson(notifyPackageBean.getUrl(),UrlBean.class);
        }catch (Exception e){e.printStackTrace();}
        // A row that cannot be parsed can never be shown, so it is cleared just like a handled
        // one.
        if(notifyPackageBean==null||urlBean==null){//无data数据了
            deleteNotificationEvents(eventRecord);
            return;
        }
        boolean support=true;
        //如果存在限定,依据限定进行判断
        String limitPackage = urlBean.getLimitPackageName();
        // With a limit package, both its campaign SDK version code and its app version code must
        // reach the limits. For example, limits of 3 and 100 against installed values of 3 and 99
        // give unsupported. With no limit package, support stays true.
        if (!TextUtils.isEmpty(limitPackage)) {
            int targetSdkVersion = CompaignSdkVersionUtils.getPackageSdkVersionCode(this, limitPackage);
            int targetPackageVersion = AppInfoUtils.getPackageVersionCode(this, limitPackage);
            support = targetSdkVersion >= urlBean.getLimitSdkVersion() && targetPackageVersion >= urlBean.getLimitPackageVersion();
        }
        String packageName=notifyPackageBean.getPackageName();
        long compaignId=eventRecord.getCompaignId();
        LogUtils.logToFile(TAG,"处理通知:"+compaignId+"="+packageName+(support? "支持":"不支持")+"="+(eventRecord.getType()==1? "显示":"隐藏")+"=info:"+eventRecord.getInfo());
        switch (eventRecord.getType()){
            case 1:
                if(support){
                    NotificationBean notificationBean=new NotificationBean();
                    notificationBean.setCompaignId(compaignId);
                    notificationBean.setTitle(notifyPackageBean.getTitle());
                    notificationBean.setSubTitle(notifyPackageBean.getSummary());
                    notificationBean.setIntentUri(urlBean.getUrl());
                    // A supported target gets a broadcast on its own action, packageName plus
                    // ".compaignsdk.receiver", carrying the NotificationBean as JSON.
                    // FLAG_INCLUDE_STOPPED_PACKAGES lets it reach apps in the stopped state.
                    Intent intent=new Intent(packageName+".compaignsdk.receiver");
                    intent.putExtra("message",GSON.toJson(notificationBean));
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    sendBroadcast(intent);
                }else{
                    //不支持,需要展示下载消息
                    String errorUrl=urlBean.getErrorUrl();
                    String errorMessage=urlBean.getErrorMessage();
                    // An unsupported target gets a local notification whose tap opens
                    // DialogActivity with the error URL, message and type. It is skipped when both
                    // the URL and the message are empty.
                    if(!TextUtils.isEmpty(errorUrl)||!TextUtils.isEmpty(errorMessage)){
                        Intent intent=new Intent(CompaignService.this,DialogActivity.class);
                        intent.putExtra(DialogActivity.URL_KEY,errorUrl);
                        intent.putExtra(DialogActivity.MESSAGE_KEY,errorMessage);
                        intent.putExtra(DialogActivity.TYPE_KEY,urlBean.getErrorType());
                        // compaignId cast to int serves as both the request code and the
                        // notification id, so the cancel in the hide branch matches it.
                        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent.
                        PendingIntent pendingIntent=PendingIntent.getActivity(CompaignService.this,(int) compaignId,intent,PendingIntent.FLAG_UPDATE_CURRENT);
                        Bitmap largeIcon=AppInfoUtils.getPackageIcon(this,packageName);
                        // Falls back to a bundled icon when the target package's icon can't be
                        // obtained.
                        if(largeIcon==null){
                            largeIcon=BitmapFactory.decodeResource(getResources(),R.drawable.ic_compaign_notification);
                        }
                        Notification.Builder builder = new Notification.Builder(CompaignService.this);
                        builder.setContentTitle(notifyPackageBean.getTitle())
                                .setContentText(notifyPackageBean.getSummary())
                                .setSmallIcon(R.drawable.ic_status_compaign).setAutoCancel(true)
                                .setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_ALL);
                        CompaignService.setInternalNotification(builder,largeIcon);
                        notificationManager.notify((int) compaignId, builder.build());
                    }
                }
                break;
            case 2:
                if(support) {
                    NotificationBean notificationBean=new NotificationBean();
                    notificationBean.setCompaignId(compaignId);
                    // show=false asks the target app to remove the campaign's notification.
                    notificationBean.setShow(false);
                    Intent intent=new Intent(packageName+".compaignsdk.receiver");
                    intent.putExtra("message",GSON.toJson(notificationBean));
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    sendBroadcast(intent);
                }else{
                    notificationManager.cancel((int)compaignId);
                }
                break;
        }
        // Runs after either branch, so this row and any older show or hide rows of the campaign
        // are not handled again.
        deleteNotificationEvents(eventRecord);
    }
    private void deleteNotificationEvents(EventRecord eventRecord){
        // Keeps type-3 update rows and any later show or hide rows, removing only those at or
        // before the handled row's time.
        String selection = "compaignId=? AND happenTime<=? AND type<>?";
        String[] selectionArgs = new String[]{String.valueOf(eventRecord.getCompaignId()), String.valueOf(eventRecord.getHappenTime()), String.valueOf(3)};
        EventRecord.delete(CompaignService.this, selection, selectionArgs);
    }
    /**
     * A null result leaves the update row in place, so it stays due and is tried again on the next
     * refresh.
     */
    private void handleUpdateEvent(EventRecord eventRecord){
        long compaignId=eventRecord.getCompaignId();
        LogUtils.logToFile(TAG, "开始更新活动:" + compaignId);
        //获取该活动的通知命令
        NotifyInfoBean notifyInfoBean = NetworkRequester.getNotifyList(eventRecord);
        if (notifyInfoBean != null) {
            if (!notifyInfoBean.isEnabled()) {
                LogUtils.logToFile(TAG, "更新关闭:" + compaignId);
                // A disabled response removes every row of the campaign, ending its schedule.
                EventRecord.delete(CompaignService.this, "compaignId=" + eventRecord.getCompaignId(), null);
            } else {
                //更新下次更新时间
                EventRecord updateRecord = new EventRecord();
                updateRecord.setCompaignId(compaignId);
                updateRecord.setType(3);
                // getUpdateTime is used as an epoch-millisecond time, like every other happenTime.
                updateRecord.setHappenTime(notifyInfoBean.getUpdateTime());
                updateRecord.insert(CompaignService.this);
                LogUtils.logToFile(TAG, "更新成功:" + compaignId+"==下次更新时间:"+ LogUtils.getStringDate(notifyInfoBean.getUpdateTime()));
                //创建对应的活动
                List<NotifyInfoBean.NotifyPackageBean> notifyList = notifyInfoBean.getNotifyList();
                if (notifyList != null) {
                    for (NotifyInfoBean.NotifyPackageBean notifyPackageBean : notifyList) {
                        long beginTime = notifyPackageBean.getBeginTime();
                        long endTime = notifyPackageBean.getEndTime();
                        // The show and hide rows share the same info JSON, so
                        // handleNotificationEvent can parse either one.
                        String info = GSON.toJson(notifyPackageBean);
                        EventRecord showRecord = new EventRecord();
                        showRecord.setCompaignId(compaignId);
                        showRecord.setType(1);
                        showRecord.setHappenTime(beginTime);
                        showRecord.setInfo(info);
                        showRecord.insert(CompaignService.this);
                        LogUtils.logToFile(TAG, "通知事件入库,唤起时间:"+LogUtils.getStringDate(beginTime)+"==info:"+info);

                        EventRecord dismissRecord = new EventRecord();
                        dismissRecord.setCompaignId(compaignId);
                        dismissRecord.setType(2);
                        dismissRecord.setHappenTime(endTime);
                        dismissRecord.setInfo(info);
                        dismissRecord.insert(CompaignService.this);
                        LogUtils.logToFile(TAG, "移除通知事件入库,唤起时间:"+LogUtils.getStringDate(endTime)+"==info:"+info);
                    }
                }
                //删除更新事件
                EventRecord.delete(CompaignService.this, BaseColumns._ID + "=" + eventRecord.getId(), null);
            }

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // isCompaignOpend is true when the campaign has a row of any type, meaning it is enabled
        // or has pending events. setDebug only forwards the flag to LogUtils.
        return new ICompaignService.Stub() {
            @Override
            public boolean isCompaignOpend(long id) throws RemoteException {
                EventRecord eventRecord = EventRecord.queryOne(CompaignService.this, "compaignId=" + id, null, null);
                LogUtils.logToFile(TAG, "检查活动" + id + "是否打开:" + (eventRecord != null));
                return eventRecord != null;
            }

            @Override
            public void setDebug(boolean isDebug) throws RemoteException {
                LogUtils.logToFile(TAG, "设置服务DEBUG状态为:" + isDebug);
                LogUtils.setDebug(CompaignService.this, isDebug);
            }
        };
    }

    /**
     * Reflection reads the builder's mFlymeNotificationBuilder field, then sets mInternalApp to 1
     * and mNotificationBitmapIcon to the icon. Any exception, such as a missing field, falls back
     * to the standard setLargeIcon.
     */
    public static void setInternalNotification(Notification.Builder builder, Bitmap icon){
        Object fbuilder = null;
        try {
            fbuilder = new ReflectInstance(builder).getValue("mFlymeNotificationBuilder");
            ReflectInstance reflect_fbuilder = new ReflectInstance(fbuilder);
            reflect_fbuilder.setValue("mInternalApp", 1);
            reflect_fbuilder.setValue("mNotificationBitmapIcon", icon);
        } catch (Exception e) {
            builder.setLargeIcon(icon);
        }
    }
}
