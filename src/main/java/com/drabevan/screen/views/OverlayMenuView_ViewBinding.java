/*
 * Wires the overlay_menu layout into an OverlayMenuView. The constructor looks up each required
 * view by id and stores it in the target's package-visible fields. For the sixteen buttons it also
 * installs a click listener that calls the matching handler on the target. unbind undoes this in
 * two passes: it first clears the twenty-two target fields, then detaches and drops the sixteen
 * stored button references. The constructor binds one target; unbind may follow at most once.
 */
package com.drabevan.screen.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevan.screen.R;

/**
 * Binds the overlay_menu views to OverlayMenuView's fields and both button sets to its click
 * handlers: a button and its opposite twin call the same handler. Each clickable view is also kept
 * here so that unbind can detach its listener.
 */
public class OverlayMenuView_ViewBinding implements Unbinder {
    /**
     * The bound view, or null after unbind; unbind uses that null to tell a second call from the
     * first. The click listeners never read this field, since they hold the constructor's final
     * target parameter instead.
     */
    private OverlayMenuView target;

    /**
     * Holds the same view as target.mRecordButton. unbind clears the target's fields before it
     * detaches listeners, so it needs this second reference to reach the button.
     */
    private View recordButtonView;

    private View stopButtonView;

    private View pauseButtonView;

    private View resumeButtonView;

    private View showCameraButtonView;

    private View showCamera2xButtonView;

    private View hideCameraButtonView;

    private View settingsButtonView;

    /**
     * The opposite-side twins are separate views with their own listeners, so each one is kept
     * here to have its listener removed in unbind.
     */
    private View oppositeRecordButtonView;

    private View oppositeStopButtonView;

    private View oppositePauseButtonView;

    private View oppositeResumeButtonView;

    private View oppositeShowCameraButtonView;

    private View oppositeShowCamera2xButtonView;

    private View oppositeHideCameraButtonView;

    private View oppositeSettingsButtonView;

    /**
     * target is final because every anonymous listener below captures it; source is the root
     * searched for every id.
     */
    public OverlayMenuView_ViewBinding(final OverlayMenuView target, View source) {
        this.target = target;

        // Scratch holder reused for each clickable view. Each view is written to the target field,
        // kept in this object's field and given its listener before the next lookup overwrites it.
        View view;
        // Throws if the layout lacks an id or the view has another type. The description string
        // names the field or handler in that error.
        target.mButtons = Utils.findRequiredView(source, R.id.buttons, "field 'mButtons'");
        // mButtons and mOppositeButtons stay plain View, so their lookups check no type; the next
        // four lookups also require an ImageView.
        target.mOppositeButtons = Utils.findRequiredView(source, R.id.oppositeButtons, "field 'mOppositeButtons'");
        // If a later lookup throws, the fields already set on the target stay set and the
        // listeners already installed stay active, and no binding object is returned that could
        // unbind them.
        target.mMainButton = Utils.findRequiredViewAsType(source, R.id.mainButton, "field 'mMainButton'", ImageView.class);
        target.mOppositeMainButton = Utils.findRequiredViewAsType(source, R.id.oppositeMainButton, "field 'mOppositeMainButton'", ImageView.class);
        target.mMainButtonForClose = Utils.findRequiredViewAsType(source, R.id.mainButtonForClose, "field 'mMainButtonForClose'", ImageView.class);
        target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.closeButton, "field 'mCloseButton'", ImageView.class);
        // The description names both the field and the handler because this one view serves both;
        // the same pattern repeats for all sixteen buttons.
        view = Utils.findRequiredView(source, R.id.recordButton, "field 'mRecordButton' and method 'onRecordButtonClicked'");
        target.mRecordButton = view;
        recordButtonView = view;
        // The debouncing listener drops a click that arrives before the previous one was handled,
        // so a double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Calls the handler on the target captured at construction, so it would still fire
                // after unbind if unbind did not remove the listener.
                target.onRecordButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.stopButton, "field 'mStopButton' and method 'onStopButtonClicked'");
        target.mStopButton = view;
        stopButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onStopButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.pauseButton, "field 'mPauseButton' and method 'onPauseButtonClicked'");
        target.mPauseButton = view;
        pauseButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPauseButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.resumeButton, "field 'mResumeButton' and method 'onResumeButtonClicked'");
        target.mResumeButton = view;
        resumeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onResumeButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.showCameraButton, "field 'mShowCameraButton' and method 'onShowCameraButtonClicked'");
        target.mShowCameraButton = view;
        showCameraButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowCameraButtonClicked();
            }
        });
        // The plain and 2x camera buttons are distinct views with distinct handlers, so the view
        // knows which one was tapped only by which handler runs.
        view = Utils.findRequiredView(source, R.id.showCamera2xButton, "field 'mShowCamera2xButton' and method 'onShowCamera2xButtonClicked'");
        target.mShowCamera2xButton = view;
        showCamera2xButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowCamera2xButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.hideCameraButton, "field 'mHideCameraButton' and method 'onHideCameraButtonClicked'");
        target.mHideCameraButton = view;
        hideCameraButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHideCameraButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.settingsButton, "field 'mSettingsButton' and method 'onSettingsButtonClicked'");
        target.mSettingsButton = view;
        settingsButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSettingsButtonClicked();
            }
        });
        // The opposite record button calls onRecordButtonClicked just as the main one does, and
        // the handler gets no argument, so OverlayMenuView cannot tell from the call which side
        // was tapped.
        view = Utils.findRequiredView(source, R.id.oppositeRecordButton, "field 'mOppositeRecordButton' and method 'onRecordButtonClicked'");
        target.mOppositeRecordButton = view;
        oppositeRecordButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRecordButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.oppositeStopButton, "field 'mOppositeStopButton' and method 'onStopButtonClicked'");
        target.mOppositeStopButton = view;
        oppositeStopButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onStopButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.oppositePauseButton, "field 'mOppositePauseButton' and method 'onPauseButtonClicked'");
        target.mOppositePauseButton = view;
        oppositePauseButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPauseButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.oppositeResumeButton, "field 'mOppositeResumeButton' and method 'onResumeButtonClicked'");
        target.mOppositeResumeButton = view;
        oppositeResumeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onResumeButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.oppositeShowCameraButton, "field 'mOppositeShowCameraButton' and method 'onShowCameraButtonClicked'");
        target.mOppositeShowCameraButton = view;
        oppositeShowCameraButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowCameraButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.oppositeShowCamera2xButton, "field 'mOppositeShowCamera2xButton' and method 'onShowCamera2xButtonClicked'");
        target.mOppositeShowCamera2xButton = view;
        oppositeShowCamera2xButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowCamera2xButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.oppositeHideCameraButton, "field 'mOppositeHideCameraButton' and method 'onHideCameraButtonClicked'");
        target.mOppositeHideCameraButton = view;
        oppositeHideCameraButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHideCameraButtonClicked();
            }
        });
        // This is the last lookup; once it returns, all sixteen listeners are installed and all
        // twenty-two target fields hold views.
        view = Utils.findRequiredView(source, R.id.oppositeSettingsButton, "field 'mOppositeSettingsButton' and method 'onSettingsButtonClicked'");
        target.mOppositeSettingsButton = view;
        oppositeSettingsButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSettingsButtonClicked();
            }
        });
    }

    /**
     * Drops only references and listeners; no view is removed from the hierarchy, so the buttons
     * stay on screen but stop responding.
     */
    @Override
    public void unbind() {
        // A second unbind throws, because the target is cleared before the fields.
        OverlayMenuView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before any field work, so a call that fails partway still counts
        // as unbound and a retry throws.
        this.target = null;

        // After this pass, any OverlayMenuView code that reads these fields sees null, so such
        // code must not run after unbind.
        target.mButtons = null;
        target.mOppositeButtons = null;
        target.mMainButton = null;
        target.mOppositeMainButton = null;
        target.mMainButtonForClose = null;
        target.mCloseButton = null;
        target.mRecordButton = null;
        target.mStopButton = null;
        target.mPauseButton = null;
        target.mResumeButton = null;
        target.mShowCameraButton = null;
        target.mShowCamera2xButton = null;
        target.mHideCameraButton = null;
        target.mSettingsButton = null;
        target.mOppositeRecordButton = null;
        target.mOppositeStopButton = null;
        target.mOppositePauseButton = null;
        target.mOppositeResumeButton = null;
        target.mOppositeShowCameraButton = null;
        target.mOppositeShowCamera2xButton = null;
        target.mOppositeHideCameraButton = null;
        target.mOppositeSettingsButton = null;

        // Removing the listeners stops the buttons from calling into the view after unbinding.
        recordButtonView.setOnClickListener(null);
        // Dropping the reference as well means this binding no longer keeps the button alive if
        // the binding outlives the view.
        recordButtonView = null;
        stopButtonView.setOnClickListener(null);
        stopButtonView = null;
        pauseButtonView.setOnClickListener(null);
        pauseButtonView = null;
        resumeButtonView.setOnClickListener(null);
        resumeButtonView = null;
        showCameraButtonView.setOnClickListener(null);
        showCameraButtonView = null;
        showCamera2xButtonView.setOnClickListener(null);
        showCamera2xButtonView = null;
        hideCameraButtonView.setOnClickListener(null);
        hideCameraButtonView = null;
        settingsButtonView.setOnClickListener(null);
        settingsButtonView = null;
        oppositeRecordButtonView.setOnClickListener(null);
        oppositeRecordButtonView = null;
        oppositeStopButtonView.setOnClickListener(null);
        oppositeStopButtonView = null;
        oppositePauseButtonView.setOnClickListener(null);
        oppositePauseButtonView = null;
        oppositeResumeButtonView.setOnClickListener(null);
        oppositeResumeButtonView = null;
        oppositeShowCameraButtonView.setOnClickListener(null);
        oppositeShowCameraButtonView = null;
        oppositeShowCamera2xButtonView.setOnClickListener(null);
        oppositeShowCamera2xButtonView = null;
        oppositeHideCameraButtonView.setOnClickListener(null);
        oppositeHideCameraButtonView = null;
        oppositeSettingsButtonView.setOnClickListener(null);
        // The binding now holds no views and no target. It offers no way to bind again, so a new
        // binding object is needed.
        oppositeSettingsButtonView = null;
    }
}
