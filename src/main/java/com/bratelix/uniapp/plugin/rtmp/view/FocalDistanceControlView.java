/*
 * Inflates a focal-distance panel and forwards its button taps to a
 * DirectionControlView.ControlListener. Magnify and shrink send their codes through controlEvent,
 * while take-photo sends its code through controlClick. The three show methods choose which
 * buttons are visible and resize the panel container to match. Each button adds 104 pixels to a
 * one-button height of 124: one button gives 124, two give 228 and three give 332. The most recent
 * show call decides the layout.
 */
package com.bratelix.uniapp.plugin.rtmp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bratelix.uniapp.plugin.rtmp.R;

public class FocalDistanceControlView extends LinearLayout implements View.OnClickListener {

    public static final int ACTION_MAGNIFY = 5;
    public static final int ACTION_SHRINK = 6;
    /**
     * 10 is delivered through controlClick rather than controlEvent, so a listener reads it from a
     * different callback than the zoom codes.
     */
    public static final int ACTION_TAKE_PHOTO = 10;
    private Binding binding;
    private DirectionControlView.ControlListener controlListener;

    public FocalDistanceControlView(Context context) {
        this(context, null);
    }

    public FocalDistanceControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocalDistanceControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.focal_distance_control_layout, this, true);
        binding = new Binding(this);
        binding.btnMagnify.setOnClickListener(this);
        binding.btnShrink.setOnClickListener(this);
        binding.btnTakePhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps before a listener is set are dropped.
        if (controlListener == null) {
            return;
        }

        if (v.getId() == binding.btnMagnify.getId()) {
            controlListener.controlEvent(ACTION_MAGNIFY);
        } else if (v.getId() == binding.btnShrink.getId()) {
            controlListener.controlEvent(ACTION_SHRINK);
        } else if (v.getId() == binding.btnTakePhoto.getId()) {
            // This is the only button in either view routed to controlClick.
            controlListener.controlClick(ACTION_TAKE_PHOTO);
        }
    }

    public void showTakePhoto() {
        binding.btnTakePhoto.setVisibility(VISIBLE);
        binding.btnMagnify.setVisibility(GONE);
        binding.btnShrink.setVisibility(GONE);
        // These params were created when the layout was inflated into this view. setLayoutParams
        // is called again because it requests a new layout, which changing the height field alone
        // does not do.
        ViewGroup.LayoutParams layoutParams = binding.rlLayout.getLayoutParams();
        // Heights are raw pixels, not dp, so the panel's on-screen size varies with screen
        // density.
        layoutParams.height = 124;
        binding.rlLayout.setLayoutParams(layoutParams);
    }

    public void showScale() {
        binding.btnTakePhoto.setVisibility(GONE);
        binding.btnMagnify.setVisibility(VISIBLE);
        binding.btnShrink.setVisibility(VISIBLE);
        ViewGroup.LayoutParams layoutParams = binding.rlLayout.getLayoutParams();
        // 228 = 124 + 104 for the two zoom buttons.
        layoutParams.height = 228;
        binding.rlLayout.setLayoutParams(layoutParams);
    }

    public void showAllButton() {
        binding.btnTakePhoto.setVisibility(VISIBLE);
        binding.btnMagnify.setVisibility(VISIBLE);
        binding.btnShrink.setVisibility(VISIBLE);
        ViewGroup.LayoutParams layoutParams = binding.rlLayout.getLayoutParams();
        // 332 = 124 + 2 × 104 for all three buttons.
        layoutParams.height = 332;
        binding.rlLayout.setLayoutParams(layoutParams);
    }

    /**
     * Reuses DirectionControlView's listener type, so one implementation can serve both panels.
     */
    public void setControlListener(DirectionControlView.ControlListener controlListener) {
        this.controlListener = controlListener;
    }


    /**
     * rlLayout is the container whose height the show methods resize; the three buttons are
     * toggled between VISIBLE and GONE.
     */
    private static class Binding {
        public View btnMagnify;
        public View btnShrink;
        public View btnTakePhoto;
        public View rlLayout;

        public Binding(View rootView) {
            btnMagnify = rootView.findViewById(R.id.btn_magnify);
            btnShrink = rootView.findViewById(R.id.btn_shrink);
            btnTakePhoto = rootView.findViewById(R.id.btn_take_photo);
            rlLayout = rootView.findViewById(R.id.rl_layout);
        }
    }
}
