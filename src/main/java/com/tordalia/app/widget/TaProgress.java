/*
 * Shows a progress layout either as the content of a Dialog or inside a PopupWindow anchored to a
 * given view. Opening the dialog schedules a delayed handler message that dismisses it after
 * dissmissTime, and each new open cancels the earlier schedule. closeProgress cancels the dialog
 * and dismisses the popup, whichever of them exist. The right-text setters look up the label in
 * the inflated layout on each call.
 */
package com.tordalia.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tordalia.findta.R;

import java.lang.reflect.Field;

/**
 * 全屏的显示效果&componentbar显示的类容显示出来
 */
public class TaProgress extends LinearLayout {
    private TextView rightTextView;
    private Field field;
    private PopupWindow pop;
    private Dialog dialog;
    private Context _context;
    private LayoutInflater inflater;
    /**
     * 仅供自己处理的标示
     */
    private static String SELF_DISSMISS="SELF_DISSMISS";
    /**
     * 设置progressbar自动关闭的时间，
     * 默认20秒
     */
    private int dissmissTime=20*1000;
    /**
     * Runs on the looper of the thread that creates this view and forwards each message's obj to
     * receiveMessage.
     */
    private Handler handler=new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		TaProgress.this.receiveMessage(msg.obj);
    	};
    };
    /**
     * 业务的后继操作
     */
    public void receiveMessage(Object obj){
    	// Only the SELF_DISSMISS marker dismisses the dialog; any other payload is ignored.
    	if(obj.equals(SELF_DISSMISS)){
			if(dialog!=null) dialog.dismiss();
		}
    }
    
    public TaProgress(Context context) {
        super(context);
        _context = context;
        init();
    }
    
    public TaProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        init();
    }
    
    private void init() {
        // Inflating with this as root places the progress layout inside this view, which
        // openProgressDialog then uses as the dialog content.
        inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.uiprogressbar, this);
    }
    
    public void setRightTextView(String string, int textColor, int bgImg) {
        rightTextView = (TextView) findViewById(R.id.rightTextView);
        rightTextView.setText(string);
        rightTextView.setTextColor(textColor);
        // The background resource replaces whatever background the layout gave the label.
        rightTextView.setBackgroundResource(bgImg);
        
    }
    
            
    
    
    public void setRightTextView(String string, int textColor) {
         rightTextView = (TextView) findViewById(R.id.rightTextView);
         rightTextView.setText(string);
         rightTextView.setTextColor(textColor);
        }
    public void setRightTextView(String string) {
        rightTextView = (TextView) findViewById(R.id.rightTextView);
        rightTextView.setText(string);
        // The text color is set back to white on every call.
        rightTextView.setTextColor(Color.WHITE);
    }
    
    /**
     * 提供给ui层使用判断当前的progressbar是否显示
     */
    public boolean isShowing(){
    	// Returns false until openProgressDialog has created the dialog.
    	return dialog!=null?dialog.isShowing():false;
    }
    
    public void openProgressDialog() {
        try {
            // The dialog is created once and reused on later opens.
            if (dialog == null) {
                dialog = new Dialog(_context, R.style.MyDialog);
            }
            dialog.setContentView(TaProgress.this);
            dialog.show();
            // Each open replaces the pending auto-dismiss with one dissmissTime (20 000 ms) later.
            handler.removeCallbacksAndMessages(null);
            Message message = handler.obtainMessage();
            message.obj=SELF_DISSMISS;
            handler.sendMessageDelayed(message,dissmissTime);
        } catch (Exception e) {
            // Any exception from building or showing the dialog is only printed, so the caller is
            // not told the dialog failed to open.
            e.printStackTrace();
        }
    }
    
    public void closeProgress() {
        // The pending auto-dismiss message is left in the queue and later calls dismiss on the
        // already closed dialog.
        if (dialog != null) dialog.cancel();
        if (pop != null) pop.dismiss();
    }
    
    public void openProgressView(View view) {
        // The popup is created once and gets its own freshly inflated copy of the layout, apart
        // from this view, so text set through setRightTextView does not appear in it.
        if (pop == null) pop = new PopupWindow(inflater.inflate(R.layout.uiprogressbar, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pop.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
    
}
