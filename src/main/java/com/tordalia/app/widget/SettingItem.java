/*
 * Compound row view that inflates setting_item and fills its title from the itemTitle XML
 * attribute; setTitleText can change the title later.
 */
package com.tordalia.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordalia.findta.R;

public class SettingItem extends LinearLayout{
    public SettingItem(Context context,AttributeSet attrs) {
        super(context,attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.setting_item,null,false);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view,params);
        titleText = (TextView) findViewById(R.id.title);
        
        // Reads the attributes declared in the SettingItemView styleable from this view's XML tag;
        // the array is recycled once the title is read and must not be used after that.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        // With no itemTitle set, the title is empty.
        String title = (String) arr.getText(R.styleable.SettingItemView_itemTitle);
        titleText.setText(title);
        //回收  
        arr.recycle();
    }
    
    private TextView titleText;
    public void setTitleText(String str){
        titleText.setText(str);
    }
    
}
