package com.drabevan.screen.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import butterknife.ButterKnife;

import com.drabevan.screen.R;

import app.recording.WindowParamsFactory;

/**
 * Overlay window that counts down the seconds before a recording starts, one step a second. The
 * length is the "key_timer_seconds" setting; the skip button ends the countdown at once.
 */
@SuppressLint("ViewConstructor")
public class OverlayCountdownView extends FrameLayout {

    public interface CountdownListener {
        void onCountdownStarted();

        void onCountdownFinished();
    }

    // Assigned by OverlayCountdownView_ViewBinding, so they cannot be private.
    View mCountdownTimeContainer;
    TextView mCountdownTime;
    Button btnSkipCountdown;

    private final CountdownListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft;
    private boolean finished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                finish();
            } else {
                showSecondsLeft();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static OverlayCountdownView create(final Context context, final CountdownListener listener) {
        return new OverlayCountdownView(context, listener);
    }

    /**
     * A touchable, unfocused overlay in the middle of the screen, so the skip button can be tapped
     * while the app underneath keeps its input.
     */
    public static WindowManager.LayoutParams createLayoutParams() {
        final WindowManager.LayoutParams layoutParams = WindowParamsFactory.create(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    private OverlayCountdownView(final Context context, final CountdownListener listener) {
        super(context);
        this.listener = listener;

        inflate(context, R.layout.overlay_countdown, this);
        ButterKnife.bind(this);

        btnSkipCountdown.setOnClickListener(v -> finish());
    }

    /**
     * Shows the full length and reports the start. A stored length that is not a number throws,
     * and the caller then records without a countdown.
     */
    public void start() {
        secondsLeft = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("key_timer_seconds", "3"));
        finished = false;
        handler.removeCallbacks(tick);
        showSecondsLeft();
        listener.onCountdownStarted();
        if (secondsLeft <= 0) {
            finish();
        } else {
            handler.postDelayed(tick, 1000);
        }
    }

    private void showSecondsLeft() {
        mCountdownTime.setText(String.valueOf(secondsLeft));
    }

    /** Ends the countdown, by time or by skip; the listener hears of it only once. */
    private void finish() {
        handler.removeCallbacks(tick);
        if (finished) {
            return;
        }
        finished = true;
        listener.onCountdownFinished();
    }

    /** A countdown whose window is removed before its end stops ticking and reports nothing. */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
