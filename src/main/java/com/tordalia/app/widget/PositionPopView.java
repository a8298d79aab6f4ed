/*
 * Compound view that wraps the position_pop_view layout and lets callers set its two text fields,
 * a state label and a time.
 */
package com.tordalia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordalia.findta.R;

public class PositionPopView extends LinearLayout{
    private TextView title;
    private TextView time;
    public PositionPopView(Context context,AttributeSet attrs) {
        super(context,attrs);
        // Inflated without a parent and then added with MATCH_PARENT params, so the inner layout
        // fills this LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.position_pop_view,null,false);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view,params);
        title= (TextView) findViewById(R.id.state);
        time = (TextView) findViewById(R.id.time);
    }
    
    public void setTitle(String str) {
        // A null value is shown as a single space instead of being passed to setText; setTime does
        // the same.
        title.setText(null==str?" ":str);
    }
    
    public void setTime(String str) {
        time.setText(null==str?" ":str);
    }
}
