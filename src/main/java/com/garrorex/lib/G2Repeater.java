/*
 * LinearLayout that builds one child per adapter item when setAdapter runs, with no view recycling
 * and no watching of later adapter changes, so refreshing means calling setAdapter again. When
 * clickable, each child gets an optional background and a click handler that reports its index
 * through OnItemClickListener.
 */
package com.garrorex.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

public class G2Repeater extends LinearLayout {
    private Context context;
    private G2Repeater thisControl;
    private OnItemClickListener onItemClickListener;
    private ListAdapter adapter;

    public interface OnItemClickListener
    {
        void onItemClick(G2Repeater parent, View view, int position, long id);
    }

    /**
     * Read only inside setAdapter, so setClickable and setClickBackground must come before it to
     * affect the children.
     */
    public boolean clickable=false;
    public int backgroundResource=0;

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.onItemClickListener=listener;
    }


    public G2Repeater(Context context) {
        super(context, null);
        init(context,null);
    }

    public G2Repeater(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context,attrs);
    }

    public G2Repeater(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context,attrs);
    }

    public G2Repeater(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setWillNotDraw(false);
        this.context=context;
        this.thisControl=this;
        // Copies the clickable state the super constructor set, e.g. from android:clickable in
        // XML.
        this.clickable=this.isClickable();
    }

    public void setAdapter(ListAdapter adapter){
        this.adapter= adapter;
        View view;

        // Old children go first, so a null adapter leaves the layout empty.
        this.removeAllViews();
        if (adapter!=null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                view =adapter.getView(i,null, this);
                // The tag holds the item index read back in onClick, where it is passed as both
                // position and id.
                view.setTag(i);

                if (clickable) {
                    // Applied only to item views that have no background of their own.
                    if (view.getBackground()==null && this.backgroundResource!=0) {
                        view.setBackground(this.getResources().getDrawable(this.backgroundResource));
                    }

                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                int position=(int) v.getTag();
                                onItemClickListener.onItemClick(thisControl, v, position, position);
                            }
                        }
                    }); }

                // Add view to screen
                this.addView(view);
            }
        }
    }

    public  ListAdapter getAdapter() {return adapter; }

    @Override
    public void setClickable(boolean clickable)
    {
        super.setClickable(clickable);
        this.clickable=clickable;
    }


    /**
     * Moves focus to the child at position; the parent must be a ScrollView or the cast throws,
     * and positions at or past the child count are ignored.
     */
    public void scrollTo(int position)
    {
        ScrollView sView;
        sView = (ScrollView) this.getParent();
        if (position < this.getChildCount())
        {
            View c= this.getChildAt(position);
            c.requestFocus();
        }

    }


    public void setClickBackground(int resId)
    {
        this.backgroundResource=resId;
    }

}
