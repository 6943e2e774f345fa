/*
 * Bottom-anchored dialog holding a cyclic number wheel from 1 to size; pressing the sure button
 * passes the current ptz value to the listener. The constructor inflates the layout, wires the
 * buttons and the wheel listener, and sets the initial position. onCreate installs that view and
 * positions the window. Wheel positions are zero-based, so the constructor and setPtz subtract 1
 * from the 1-based value they receive.
 */
package com.ObbeVio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.SelvaRen.R;

public class PtzPickerDialog extends Dialog implements android.view.View.OnClickListener {
    public int height;
    int layout;
    public LayoutInflater layoutInflate;
    /**
     * Holds whatever newValue the wheel last passed to the change listener; it stays 0 until a
     * change arrives.
     */
    int ptz;

    public Context context;
    private final OnPTZSetListener mCallBack;
    public int width;
    private WheelView wv_ptz;

    public View view = null;

    public PtzPickerDialog(Context context, int themeResId, String Title, int initialPtz, OnPTZSetListener callBack, int size) {
        super(context, themeResId);
        this.context = context;
        this.mCallBack = callBack;

        this.view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ptz_choose_layout, null);

        this.wv_ptz = (WheelView) this.view.findViewById(R.id.ptz);
        wv_ptz.setAdapter(new NumericWheelAdapter(1, size));
        wv_ptz.setCyclic(true);
        // The text size is read here but applied to the wheel later, at the TEXT_SIZE assignment.
        int textSize = (int) context.getResources().getDimension(R.dimen.wheel_text_size1);
        setShowTitle(Title);
        Button sure = (Button) this.view.findViewById(R.id.btn_sure);
        Button cancel = (Button) this.view.findViewById(R.id.btn_cancel);

        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);

        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				PtzPickerDialog.this.ptz = newValue;
			}
		};
        wv_ptz.addChangingListener(wheelListener);

        wv_ptz.TEXT_SIZE = textSize;
        // The listener is registered before this call, so any change event the wheel raises here
        // already updates ptz.
        wv_ptz.setCurrentItem(initialPtz - 1);
    }

    public void setShowTitle(String title) {
        TextView tvTitle = (TextView) this.view.findViewById(R.id.title);
        tvTitle.setText(title);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.view != null) {
            setContentView(this.view);
            Window w = getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.x = 0;
            // With gravity BOTTOM, the large negative y offset keeps the window at the bottom
            // edge.
            lp.y = -1000;
            lp.gravity = Gravity.BOTTOM;
            onWindowAttributesChanged(lp);
            setCanceledOnTouchOutside(true);
        }
    }

    public void setPtz(int ptz) {
        this.wv_ptz.setCurrentItem(ptz - 1);
    }

    /**
     * Every click, cancel included, dismisses the dialog; only btn_sure reports a value first.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                onClick();
        }


        dismiss();
    }

    /**
     * No call is made when no listener was given.
     */
    public void onClick() {
        if (this.mCallBack != null) {
            this.mCallBack.onPtzSet(ptz);
        }
    }

    public interface OnPTZSetListener {
        abstract void onPtzSet(int ptz);
    }
}
