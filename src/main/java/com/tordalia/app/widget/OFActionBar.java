/*
 * Inflates a fixed title-bar layout into a vertical LinearLayout and offers setters for the title
 * text, a left image button, and a right-hand slot. The right slot holds either a text button or
 * an image button. The constructor looks up all four child views once, and every later setter
 * works on those cached references. The right-side setters keep the slot exclusive: showing the
 * text button hides the image button and the other way round, so the last call made decides which
 * one is visible.
 */
package com.tordalia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordalia.findta.R;

public class OFActionBar extends LinearLayout implements View.OnClickListener {
    Context mContext;
    
    public OFActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's views directly to the bar, which is
        // why findViewById on this finds them just below.
        LayoutInflater.from(context).inflate(R.layout.actionbartitle, this);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        mLeftBtn = (ImageButton) findViewById(R.id.actionbar_left_btn);
        mRightIbtn = (ImageButton) findViewById(R.id.actionbar_right_ibtn);
        mTitle = (TextView) findViewById(R.id.actionbar_title);
        mRightBtn = (Button) findViewById(R.id.actionbar_rigth_btn);
        // The bar registers itself as the first listener, but its onClick does nothing, so these
        // buttons have no effect until setLeftBtn or a right-side setter with a listener installs
        // another one.
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }
    
    ImageButton mLeftBtn;
    Button mRightBtn;
    TextView mTitle;
    ImageButton mRightIbtn;
    
    /**
     * Shows the left button again even if setNoLeftBtn hid it earlier, sets its icon, and replaces
     * any listener with l.
     */
    public void setLeftBtn(int resid, OnClickListener l) {
        if (mLeftBtn != null) {
            mLeftBtn.setVisibility(View.VISIBLE);
            mLeftBtn.setImageResource(resid);
            mLeftBtn.setOnClickListener(l);
        }
    }
    
    /**
     * GONE rather than INVISIBLE, so the hidden button no longer takes up room in the bar.
     */
    public void setNoLeftBtn() {
        if (mLeftBtn != null) {
        	 mLeftBtn.setVisibility(View.GONE);
        }
    }
    
    public ImageButton getLeftBtn() {
        return mLeftBtn;
    }
    
    /**
     * Returns the image button of the right slot; getRightButton returns the text button of the
     * same slot.
     */
    public ImageButton getRightBtn() {
        return mRightIbtn;
        
    }
    
    public Button getRightButton(){
    	return mRightBtn;
    	
    }
    
    
    
    public void setRightBtn(int textid, OnClickListener l) {
        if (mRightBtn != null) {
            mRightBtn.setVisibility(View.VISIBLE);
            mRightIbtn.setVisibility(View.GONE);
            mRightBtn.setText(textid);
            mRightBtn.setOnClickListener(l);
        }
    }
    
    /**
     * Besides the color, this also forces the text button into view and hides the image button, so
     * calling it switches the slot to text mode even without new text.
     */
    public void setRightBtnColor(int color){
    	if(null != mRightBtn){
    		mRightBtn.setVisibility(View.VISIBLE);
            mRightIbtn.setVisibility(View.GONE);
            mRightBtn.setTextColor(color);
    	}
    }

    
    public void setRightImageBtn(OnClickListener l) {
        if (mRightIbtn != null) {
            mRightIbtn.setVisibility(View.VISIBLE);
            mRightBtn.setVisibility(View.GONE);
            mRightIbtn.setOnClickListener(l);
        }
    }
    
    /**
     * Same as the one-argument form, but also replaces the icon with resId.
     */
    public void setRightImageBtn(int resId,OnClickListener l) {
        if (mRightIbtn != null) {
            mRightIbtn.setVisibility(View.VISIBLE);
            mRightIbtn.setImageResource(resId);
            mRightBtn.setVisibility(View.GONE);
            mRightIbtn.setOnClickListener(l);
        }
    }
    
    public void setRightBtn(String text, OnClickListener l) {
        if (mRightBtn != null) {
            mRightBtn.setVisibility(View.VISIBLE);
            mRightIbtn.setVisibility(View.GONE);
            mRightBtn.setText(text);
            mRightBtn.setOnClickListener(l);
        }
    }
    
    /**
     * Changes only the label; whatever listener was set earlier stays in place.
     */
    public void setRightBtn(int textid) {
        if (mRightBtn != null) {
            mRightBtn.setVisibility(View.VISIBLE);
            mRightIbtn.setVisibility(View.GONE);
            mRightBtn.setText(textid);
        }
    }
    
    /**
     * The visibility switch happens at once, but the text is applied later from the button's
     * message queue, so it lands after anything already queued there; text is final so the
     * Runnable can capture it.
     */
    public void setRightBtn(final String text) {
        if (mRightBtn != null) {
        	mRightBtn.setVisibility(View.VISIBLE);
	        mRightIbtn.setVisibility(View.GONE);
            mRightBtn.post(new Runnable(){
				@Override
				public void run() {
					mRightBtn.setText(text);
				}
            });
        }
    }
    
    public void setTitles(int resId) {
        if (mTitle != null) {
            mTitle.setText(resId);
        }
    }
    
    public void setTitles(String str) {
        if (mTitle != null) {
            mTitle.setText(str);
        }
    }
    
    /**
     * Empty handler for the listener the constructor registers on both buttons.
     */
    @Override
    public void onClick(View v) {
        
        
    }
    
}
