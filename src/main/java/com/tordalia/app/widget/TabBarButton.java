/*
 * Radio button used as a tab: it shows a text label under an icon that switches between a normal
 * and a pressed image with its checked state, and it hides the standard radio circle.
 */
package com.tordalia.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.RadioButton;

import com.tordalia.findta.R;

public class TabBarButton extends RadioButton{
    public TabBarButton(Context context) {
        super(context);
        this.context = context;
    }
    
    public void setImageDrawables(String label, int iconIdnormal,int iconIdpress) {
        Resources resource = getResources();
        Drawable normalDrawable = resource.getDrawable(iconIdnormal);
        Drawable pressDrawable = resource.getDrawable(iconIdpress);
        // StateListDrawable uses the first state set that matches, so the focused entries come
        // first; both pairs map checked to the pressed image and unchecked to the normal one, so
        // focus does not change the icon.
        StateListDrawable drawables = new StateListDrawable();
        drawables.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_focused }, pressDrawable);// 获取的焦点可能是该button，或者其他控件，总之页面中的焦点，不是该button，则是-
        drawables.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_focused }, normalDrawable);
        drawables.addState(new int[] { android.R.attr.state_checked }, pressDrawable);
        drawables.addState(new int[] { -android.R.attr.state_checked }, normalDrawable);
        
        // A transparent button drawable removes the radio circle while the button keeps its
        // checked behavior.
        setButtonDrawable(android.R.color.transparent);
        // Putting the icon in the top slot draws it above the label.
        setCompoundDrawablesWithIntrinsicBounds(null, drawables, null, null);
        setGravity(Gravity.CENTER);
        int padleft = (int) getResources().getDimension(R.dimen.chat_tab_padleft);
        setPadding(padleft, 0, 0, 0);
        setText(label);
        setTextColor(Color.WHITE);
        // 12 scaled pixels, the default unit of setTextSize(float).
        setTextSize(TEXTSIZE);
        
    }
    
    private static int TEXTSIZE=12;
    Context context;
}
