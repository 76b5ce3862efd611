/*
 * Inflates a five-button layout into this view and turns taps into integer codes for a listener.
 * Each constructor chains down to initView, which binds the buttons once and registers this view
 * as their click listener. onClick matches the tapped view's id against the bound buttons and
 * passes the matching code to controlEvent. Taps are dropped until setControlListener supplies a
 * listener.
 */
package com.bratelix.uniapp.plugin.rtmp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelix.uniapp.plugin.rtmp.R;

/**
 * Five-button pad. Arrows report DIRECTION_* codes and the confirm text reports BTN_SURE, all
 * through controlEvent.
 */
public class DirectionControlView extends LinearLayout implements View.OnClickListener {

    /**
     * Arrow codes 1 to 4 stay distinct from FocalDistanceControlView's 5, 6 and 10, so a listener
     * attached to both views can tell every action apart.
     */
    public static final int DIRECTION_UP = 1;
    public static final int DIRECTION_DOWN = 2;
    public static final int DIRECTION_LEFT = 3;
    public static final int DIRECTION_RIGHT = 4;

    /**
     * The confirm code goes through controlEvent like the arrows, not through controlClick.
     */
    public static final int BTN_SURE = 12;

    private Binding binding;
    private ControlListener controlListener;

    public DirectionControlView(Context context) {
        this(context, null);
    }

    public DirectionControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DirectionControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot is true, so the inflated buttons become children of this view; Binding
        // searches this view and must run after the inflate.
        LayoutInflater.from(context).inflate(R.layout.direction_control_layout, this, true);
        binding = new Binding(this);
        binding.ivUp.setOnClickListener(this);
        binding.ivLeft.setOnClickListener(this);
        binding.ivDown.setOnClickListener(this);
        binding.ivRight.setOnClickListener(this);
        binding.tvSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, a tap does nothing and is not queued, so a listener set later sees
        // only later taps.
        if (controlListener == null) {
            return;
        }
        // Buttons are matched by id, which relies on the five ids in the layout being different.
        if (view.getId() == binding.ivUp.getId()) {
            controlListener.controlEvent(DIRECTION_UP);
        } else if (view.getId() == binding.ivLeft.getId()) {
            controlListener.controlEvent(DIRECTION_LEFT);
        } else if (view.getId() == binding.ivDown.getId()) {
            controlListener.controlEvent(DIRECTION_DOWN);
        } else if (view.getId() == binding.ivRight.getId()) {
            controlListener.controlEvent(DIRECTION_RIGHT);
        } else if (view.getId() == binding.tvSure.getId()) {
            controlListener.controlEvent(BTN_SURE);
        }
    }


    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public interface ControlListener {
        void controlEvent(int direction);

        /**
         * Not called by this class; FocalDistanceControlView uses it for the take-photo button.
         */
        void controlClick(int what);
    }

    private static class Binding {
        public ImageButton ivUp;
        public ImageButton ivLeft;
        public ImageButton ivDown;
        public ImageButton ivRight;
        public TextView tvSure;

        public Binding(View rootView) {
            this.ivUp = rootView.findViewById(R.id.iv_up);
            this.ivLeft = rootView.findViewById(R.id.iv_left);
            this.ivDown = rootView.findViewById(R.id.iv_down);
            this.ivRight = rootView.findViewById(R.id.iv_right);
            this.tvSure = rootView.findViewById(R.id.tv_sure);
        }
    }
}
