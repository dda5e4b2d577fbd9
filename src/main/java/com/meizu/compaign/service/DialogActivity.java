/*
 * Shows an optional message dialog over an immersive window with a translucent status bar, then
 * launches a URI as an activity, service or broadcast chosen by type. With no message, the URI is
 * acted on at once and the activity finishes. With a message, OK acts on it and any dismissal
 * finishes the activity. Leaving the foreground also finishes it, so it is not left behind in the
 * back stack.
 */
package com.meizu.compaign.service;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.meizu.compaign.service.utils.IntentConverter;

import java.lang.reflect.Field;

public class DialogActivity extends Activity {
    /**
     * CompaignService fills these extra keys when it builds the intent.
     */
    public static final String URL_KEY="url";
    public static final String MESSAGE_KEY="message";
    public static final String TYPE_KEY="type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setFullWindow(this, true);
        ActionBar actionBar=getActionBar();
        if(actionBar!=null)actionBar.hide();
        final String url=getIntent().getStringExtra(URL_KEY);
        String message=getIntent().getStringExtra(MESSAGE_KEY);
        final int type=getIntent().getIntExtra(TYPE_KEY,0);
        // With no message, no dialog is built and the URI is handled at once.
        if(TextUtils.isEmpty(message)){
            action(type,url);
            finish();
        }else{
            AlertDialog.Builder builder=new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    action(type,url);
                }
            });
            // The cancel button appears only when there is a URL. Without one, OK does nothing,
            // because action returns early on an empty URL.
            if(!TextUtils.isEmpty(url)){
                builder.setNegativeButton(android.R.string.cancel,null);
            }
            AlertDialog alertDialog=builder.create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            // If show throws, the activity finishes so no empty window stays up.
            try {
                alertDialog.show();
            }catch (Exception e){
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    /**
     * Type 4 starts a service and type 5 sends a broadcast. Any other value starts an activity. If
     * no activity resolves, the URL string is retried as a package name and that package's launch
     * intent is used. If that intent is null, startActivity throws, and the catch logs the error.
     */
    public void action(int type,String url){
        if(TextUtils.isEmpty(url))return;
        try {
            Intent intent = IntentConverter.parseUri(url);
            switch (type) {
                default:
                    ComponentName cn = intent.resolveActivity(getPackageManager());
                    if (cn == null) {
                        intent = getPackageManager().getLaunchIntentForPackage(url);
                    }
                    startActivity(intent);
                    break;
                case 4:
                    startService(intent);
                    break;
                case 5:
                    sendBroadcast(intent);
                    break;
            }
        }catch (Exception e){Log.e("DialogReceiver",e.toString());}
    }

    /**
     * Sets or clears the flag bit directly in the window attributes through reflection: OR-ing it
     * in when isFull, masking it out otherwise. Any reflection failure, such as a missing field,
     * is only printed.
     */
    public static void setFullWindow(Activity activity,boolean isFull){
        try {
            Field field=null;
            int value=0;
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
                // Flyme-specific translucent status bar flag in meizuFlags
                value=64;
                field=activity.getWindow().getAttributes().getClass().getDeclaredField("meizuFlags");
            }else {
                field=activity.getWindow().getAttributes().getClass().getDeclaredField("flags");
                value=WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            field.setAccessible(true);
            int oldFlag = field.getInt(activity.getWindow().getAttributes());
            if (isFull) {
                oldFlag |= value;
            }else{
                oldFlag &= ~value;
            }
            field.setInt(activity.getWindow().getAttributes(), oldFlag);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
