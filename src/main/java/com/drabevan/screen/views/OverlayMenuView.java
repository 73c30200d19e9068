/*
 * Runs a floating control panel in its own overlay window. Collapsed, it is a single main button
 * at the left or right screen edge; a tap expands it into record, pause, camera and settings
 * buttons that call the listener and collapse again, and a long press turns the window full screen
 * so the button can be dragged. Dropping it on the close target calls onCloseTargetHit, while
 * dropping it elsewhere may store a new height and side before the collapsed panel is restored.
 * The layout holds a normal and a mirrored opposite set of buttons, and applyPanelSide points the
 * generic fields at one set so the rest of the class works through them. Deferred steps share one
 * Handler, and each post cancels the earlier ones; destroy stops that handler, and the destroyed
 * flag makes the later callbacks do nothing.
 */
package com.drabevan.screen.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drabevan.screen.R;
import com.drabevan.screen.activities.MainActivity;

import app.recording.WindowParamsFactory;
import app.recording.PanelSettings;
import app.recording.DimenUtils;

@SuppressLint("ViewConstructor")
public class OverlayMenuView extends FrameLayout {

    /**
     * System long-press delay; holding the panel this long without lifting starts a drag.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    public enum CameraMode {
        OFF, ON, ON_2X
    }

    /**
     * The view keeps no recording state of its own: it reads recording, pause and camera mode from
     * the listener whenever it expands or lays out the window.
     */
    public interface OverlayMenuListener {

        void startRecording();

        void pauseRecording();

        void resumeRecording();

        void stopRecording();

        void setCameraMode(final CameraMode cameraMode);

        boolean isRecording();

        boolean isPaused();

        CameraMode getCameraMode();

        void onCloseTargetHit();
    }

    @BindView(R.id.buttons)
    View mButtons;
    @BindView(R.id.oppositeButtons)
    View mOppositeButtons;
    @BindView(R.id.mainButton)
    ImageView mMainButton;
    @BindView(R.id.oppositeMainButton)
    ImageView mOppositeMainButton;
    @BindView(R.id.mainButtonForClose)
    ImageView mMainButtonForClose;
    @BindView(R.id.closeButton)
    ImageView mCloseButton;
    @BindView(R.id.recordButton)
    View mRecordButton;
    @BindView(R.id.stopButton)
    View mStopButton;
    @BindView(R.id.pauseButton)
    View mPauseButton;
    @BindView(R.id.resumeButton)
    View mResumeButton;
    @BindView(R.id.showCameraButton)
    View mShowCameraButton;
    @BindView(R.id.showCamera2xButton)
    View mShowCamera2xButton;
    @BindView(R.id.hideCameraButton)
    View mHideCameraButton;
    @BindView(R.id.settingsButton)
    View mSettingsButton;
    @BindView(R.id.oppositeRecordButton)
    View mOppositeRecordButton;
    @BindView(R.id.oppositeStopButton)
    View mOppositeStopButton;
    @BindView(R.id.oppositePauseButton)
    View mOppositePauseButton;
    @BindView(R.id.oppositeResumeButton)
    View mOppositeResumeButton;
    @BindView(R.id.oppositeShowCameraButton)
    View mOppositeShowCameraButton;
    @BindView(R.id.oppositeShowCamera2xButton)
    View mOppositeShowCamera2xButton;
    @BindView(R.id.oppositeHideCameraButton)
    View mOppositeHideCameraButton;
    @BindView(R.id.oppositeSettingsButton)
    View mOppositeSettingsButton;

    /**
     * Chooses the window size in createLayoutParams: a single item, the expanded menu, or the full
     * screen while dragging.
     */
    public enum MenuState {
        COLLAPSED, EXPANDED, DRAGGING
    }

    private final OverlayMenuListener listener;
    private final SharedPreferences preferences;

    /**
     * Aliases set by applyPanelSide to either the normal or the opposite copies of the bound
     * views; all show, hide and layout code goes through these.
     */
    private View mainButton;
    private View recordButton;
    private View stopButton;
    private View pauseButton;
    private View resumeButton;
    private View showCameraButton;
    private View showCamera2xButton;
    private View hideCameraButton;
    private View settingsButton;
    private View container;

    private boolean expanded = false;
    private boolean destroyed;
    private boolean opposite;
    /**
     * Vertical centre of the panel as a fraction of display height, 0.5 unless a stored value
     * applies.
     */
    private float panelPosition;
    private boolean dragging;
    private boolean controlsEnabled;
    /**
     * Negated touch point inside the main button at drag start, so adding a later touch point
     * gives the preview's top-left corner.
     */
    private float offsetY;
    private float offsetX;
    private boolean locked;
    /**
     * Last state value used for the main-button animation in updateWindowLayout; a repeat of the
     * same value skips the animation restart.
     */
    private int layoutHash;

    /**
     * Shared by all deferred layout and visibility steps; each post first removes everything
     * pending, so only the latest step survives.
     */
    private final Handler handler = new Handler();

    public static OverlayMenuView create(final Context context, final OverlayMenuListener listener) {
        return new OverlayMenuView(context, listener);
    }

    public static WindowManager.LayoutParams defaultLayoutParams(final Context context) {
        return createLayoutParams(context, false, MenuState.COLLAPSED);
    }

    /**
     * Window size follows the state: fixed expanded dimensions, the whole screen while dragging so
     * the preview and close target can be drawn anywhere, or one item square otherwise. Gravity is
     * always top plus start or end, so a y value set later is a distance from the top and x is
     * measured from the chosen edge.
     */
    public static WindowManager.LayoutParams createLayoutParams(final Context context, final boolean opposite, MenuState state) {
        final WindowManager.LayoutParams layoutParams;
        switch (state) {
            case EXPANDED:
                layoutParams = WindowParamsFactory.create(context.getResources().getDimensionPixelSize(R.dimen.overlay_menu_expanded_width), context.getResources().getDimensionPixelSize(R.dimen.overlay_menu_expanded_height), true);
                break;

            case DRAGGING:
                layoutParams = WindowParamsFactory.create(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                break;
            default:
                final int size = context.getResources().getDimensionPixelSize(R.dimen.overlay_menu_item_size);
                layoutParams = WindowParamsFactory.create(size, size, true);
                break;
        }
        layoutParams.gravity = Gravity.TOP | (!opposite ? Gravity.START : Gravity.END);
        return layoutParams;
    }

    private OverlayMenuView(final Context context, final OverlayMenuListener listener) {
        super(context);
        this.listener = listener;
        // Preferences must be loaded and views bound before applyPanelSide, which reads both.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        inflate(context, R.layout.overlay_menu, this);
        ButterKnife.bind(this);

        applyPanelSide();

        setOnTouchListener(new OnTouchListener() {
            // True from a down event until the long-press timer fires or the gesture ends; a
            // release while it is still true counts as a tap.
            private boolean pending = false;
            private final Handler touchHandler = new Handler();

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, final MotionEvent event) {
                if (destroyed) {
                    return false;
                }
                final float eventX = event.getX();
                final float eventY = event.getY();

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        // A second down while the timer is pending does not restart it.
                        if (!pending) {
                            pending = true;
                            touchHandler.removeCallbacksAndMessages(null);
                            // A long press starts dragging the panel
                            touchHandler.postDelayed(() -> {
                                if (destroyed) {
                                    return;
                                }
                                if (!pending) {
                                    return;
                                }
                                pending = false;
                                // Converts the down point, not the latest move, into coordinates
                                // inside the main button: in the opposite layout the button sits
                                // at the right end, and it is centred vertically. Example: a view
                                // 300 px wide and 60 px high with 60 px items, opposite side, down
                                // at x 250, gives x 10 and a y offset of 0.
                                final int size = getResources().getDimensionPixelSize(R.dimen.overlay_menu_item_size);
                                final float offsetX = (opposite ? view.getMeasuredWidth() - size : 0);
                                final float offsetY = ((view.getMeasuredHeight() - size) / 2f);
                                onDragStart(eventX - offsetX, eventY - offsetY);
                            }, longPressTimeout);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // If the long press has not fired yet this is a tap; after it fired,
                        // pending is false and only the drag is finished.
                        if (pending) {
                            pending = false;
                            handleTapUp();
                        }
                        touchHandler.removeCallbacksAndMessages(null);
                        if (dragging) {
                            onDragEnd(eventX, eventY);
                        }
                        break;
                    }
                    // A cancelled gesture drops the timer and undoes a drag without saving any new
                    // position.
                    case MotionEvent.ACTION_CANCEL: {
                        pending = false;
                        touchHandler.removeCallbacksAndMessages(null);
                        if (dragging) {
                            onDragReset();
                        }
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (dragging) {
                            onDragMove(eventX, eventY);
                        }
                        break;
                    }
                }
                // Every event is consumed so the view keeps receiving the rest of the gesture.
                return true;
            }
        });
    }

    public void refreshMenu() {
        refreshButtonSize(true);
    }

    /**
     * Returns the main button to its collapsed size. Passing false lets a caller change the size
     * without an immediate window update, as beginDragging does before its own layout pass.
     */
    public void refreshButtonSize(boolean updateLayoutNow) {
        DimenUtils.setSize(mainButton, getResources().getDimensionPixelSize(R.dimen.overlay_menu_item_size));
        if (updateLayoutNow) {
            updateWindowLayout();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expandButtonSize() {
        DimenUtils.setSize(mainButton, getResources().getDimensionPixelSize(R.dimen.overlay_menu_expanded_item_size));

        updateWindowLayout();
    }

    /**
     * A configuration change such as rotation changes the display height that positions depend on.
     * A drag in progress is therefore abandoned, and otherwise the window is laid out again.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        if (dragging) {
            onDragReset();
        } else {
            updateWindowLayout();
        }
    }

    /**
     * Shows record or stop by recording state, shows pause or resume only when controls are
     * enabled, and shows the camera button for the next mode. Example: not recording and not
     * paused gives the record button plus a disabled pause button at alpha 0.5.
     */
    private void updateMenuButtons(final boolean recording, final boolean paused, final CameraMode cameraMode) {
        if (!recording) {
            showView(recordButton);
        } else {
            showView(stopButton);
        }
        if (controlsEnabled) {
            final float pausedAlpha = recording ? 1 : .5f;
            if (paused) {
                fadeView(resumeButton, pausedAlpha);
            } else {
                fadeView(pauseButton, pausedAlpha);
            }
            resumeButton.setEnabled(recording);
            pauseButton.setEnabled(recording);
        } else {
            resumeButton.setVisibility(INVISIBLE);
            pauseButton.setVisibility(INVISIBLE);
        }

        // Each mode shows the button for the next one: OFF offers the normal camera, ON offers 2x,
        // and ON_2X offers hiding it.
        switch (cameraMode) {
            case ON:
                showView(showCamera2xButton);
                break;
            case ON_2X:
                showView(hideCameraButton);
                break;
            case OFF:
            default:
                showView(showCameraButton);
                break;
        }

        showView(settingsButton);

        // Enlarges the main button and lays out the window again, which now uses expanded params
        // because expand set the flag before calling here.
        expandButtonSize();
    }

    private void hideView(final View view) {
        // Running animations are stopped first so they cannot keep changing a view once it is
        // GONE.
        view.animate().cancel();
        view.clearAnimation();
        view.setVisibility(GONE);
    }

    private void showView(final View view) {
        fadeView(view, 1);
    }

    private void fadeView(final View view, final float alpha) {
        DimenUtils.showWithAlpha(view, alpha);
    }

    /**
     * Each click handler is bound to both the normal and the opposite button id, so whichever set
     * is shown triggers it. Every handler calls the listener and then collapses the menu.
     */
    @OnClick({R.id.hideCameraButton, R.id.oppositeHideCameraButton})
    public void onHideCameraButtonClicked() {
        listener.setCameraMode(CameraMode.OFF);
        collapse();
    }

    @OnClick({R.id.pauseButton, R.id.oppositePauseButton})
    public void onPauseButtonClicked() {
        listener.pauseRecording();
        collapse();
    }

    @OnClick({R.id.recordButton, R.id.oppositeRecordButton})
    public void onRecordButtonClicked() {
        listener.startRecording();
        collapse();
    }

    @OnClick({R.id.resumeButton, R.id.oppositeResumeButton})
    public void onResumeButtonClicked() {
        listener.resumeRecording();
        collapse();
    }

    @OnClick({R.id.settingsButton, R.id.oppositeSettingsButton})
    public void onSettingsButtonClicked() {
        // Settings open from the view's own context; the panel collapses after the start request.
        getContext().startActivity(MainActivity.createSettingsIntent(getContext()));
        collapse();
    }

    @OnClick({R.id.showCamera2xButton, R.id.oppositeShowCamera2xButton})
    public void onShowCamera2xButtonClicked() {
        listener.setCameraMode(CameraMode.ON_2X);
        collapse();
    }

    @OnClick({R.id.showCameraButton, R.id.oppositeShowCameraButton})
    public void onShowCameraButtonClicked() {
        listener.setCameraMode(CameraMode.ON);
        collapse();
    }

    @OnClick({R.id.stopButton, R.id.oppositeStopButton})
    public void onStopButtonClicked() {
        listener.stopRecording();
        collapse();
    }

    private void handleTapUp() {
        toggleMenu();
    }

    private void toggleMenu() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        expanded = true;
        updateMenuButtons(listener.isRecording(), listener.isPaused(), listener.getCameraMode());
    }

    public void collapse() {
        collapseWithRefresh(true);
    }

    /**
     * Hides every action button of the current set and shrinks the main button. Passing false for
     * refresh skips the window update, so a caller such as beginDragging can apply its own layout.
     */
    public void collapseWithRefresh(boolean refresh) {
        expanded = false;

        hideView(recordButton);
        hideView(stopButton);
        hideView(resumeButton);
        hideView(pauseButton);

        hideView(showCameraButton);
        hideView(showCamera2xButton);
        hideView(hideCameraButton);

        hideView(settingsButton);

        refreshButtonSize(refresh);
    }

    /**
     * Stops only this handler's pending steps; the touch listener's timer checks destroyed itself.
     * The view stays attached to its window.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        destroyed = true;
    }

    /**
     * Disabling hides pause and resume as GONE at once; while disabled, updateMenuButtons keeps
     * them INVISIBLE.
     */
    public void setControlsEnabled(final boolean controlsEnabled) {
        this.controlsEnabled = controlsEnabled;
        if (!controlsEnabled) {
            resumeButton.setVisibility(GONE);
            pauseButton.setVisibility(GONE);
        }
    }

    /**
     * Starts drag mode: collapses without a window update, slides the button container off the
     * screen edge by the expanded width, records the start point and places the drag preview at
     * the panel's current height. The switch to the full-screen window and the showing of the
     * preview are then deferred through the handler.
     */
    private void beginDragging(final float startX, final float startY) {
        if (expanded) {
            collapseWithRefresh(false);
        }
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        dragging = true;
        final int translation = getResources().getDimensionPixelOffset(R.dimen.overlay_menu_expanded_width);
        // Negative translation pushes the normal set off the left edge; positive translation
        // pushes the opposite set off the right.
        container.setTranslationX((!opposite ? -1 : 1) * translation);
        offsetX = -startX;
        offsetY = -startY;

        // expanded is already false here, so the collapsed item height is used.
        final int yPosition = computeYPosition(panelPosition);

        mMainButtonForClose.setVisibility(View.INVISIBLE);
        mMainButtonForClose.setAlpha(1f);
        mMainButtonForClose.setTranslationX(0);
        // offsetY plus startY is zero, so the preview starts at yPosition, the top of the
        // collapsed panel's window.
        mMainButtonForClose.setTranslationY(offsetY + startY + yPosition);
        // Negative scale mirrors the preview image for the opposite side; updateDragPreview later
        // sets the bias to 0 for both sides.
        mMainButtonForClose.setScaleX(opposite ? -1 : 1);
        mMainButtonForClose.setScaleY(opposite ? -1 : 1);

        final ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mMainButtonForClose.getLayoutParams();
        lp.horizontalBias = !opposite ? 0f : 1f;
        mMainButtonForClose.setLayoutParams(lp);
        handler.removeCallbacksAndMessages(null);
        handler.post(this::scheduleShowMain);
    }

    /**
     * Clamps the panel's centre between half the expanded height and the display height minus half
     * the expanded height minus one item, then returns the top of the current menu. Example:
     * display 2000, expanded 600, item 100, position 0.5, collapsed gives a centre of 1000, which
     * lies within 300 to 1600, and a result of 950. A position of 0.05 gives a centre of 300 and a
     * result of 250.
     */
    private int computeYPosition(final float panelPosition) {
        final int displayHeight = DimenUtils.getScreenSize(getContext()).getHeight();

        final int expandedMenuHeight = getResources().getDimensionPixelSize(R.dimen.overlay_menu_expanded_height);
        final int collapsedMenuSize = getResources().getDimensionPixelSize(R.dimen.overlay_menu_item_size);
        final int menuHeight = getResources().getDimensionPixelSize(!isExpanded() ? R.dimen.overlay_menu_item_size : R.dimen.overlay_menu_expanded_height);
        // Keep the expanded menu fully on screen
        float newY = displayHeight - (expandedMenuHeight / 2F) - collapsedMenuSize;
        newY = Math.min(newY, Math.max(expandedMenuHeight / 2F, panelPosition * displayHeight));

        return Math.round(newY - menuHeight / 2f);
    }

    /**
     * Applies the full-screen drag window, then waits 200 ms before showing the preview and close
     * target.
     */
    private void scheduleShowMain() {
        if (destroyed) {
            return;
        }
        updateWindowLayout();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::showMainButtons, 200);
    }

    private void showMainButtons() {
        if (destroyed) {
            return;
        }
        setVisibility(View.VISIBLE);
        mMainButtonForClose.setVisibility(View.VISIBLE);
        mCloseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes every drag change on both button sets and the preview. collapse then lays out the
     * window again with collapsed params, because dragging is now false.
     */
    private void resetDrag() {
        dragging = false;
        mButtons.setTranslationX(0);
        mOppositeButtons.setTranslationX(0);
        mMainButtonForClose.setTranslationX(0);
        mMainButtonForClose.setTranslationY(0);
        mMainButtonForClose.setAlpha(1f);
        mMainButtonForClose.setVisibility(View.INVISIBLE);
        mCloseButton.setScaleX(1);
        mCloseButton.setScaleY(1);
        mCloseButton.setVisibility(View.GONE);
        collapse();
    }

    /**
     * Retry target posted by updateWindowLayout while the view has no parent; if the view is still
     * unattached, the retry posts itself again.
     */
    private void refreshLayoutIfAttached() {
        if (destroyed) {
            return;
        }
        updateWindowLayout();
    }

    private void showIfNotDestroyed() {
        if (destroyed) {
            return;
        }
        setVisibility(View.VISIBLE);
    }

    private void applyPanelSide() {
        // Stored position and side apply only when PanelSettings.isPro() is true; otherwise the
        // panel is centred at the start edge.
        panelPosition = PanelSettings.isPro() ? preferences.getFloat("control_panel_position", 0.5f) : 0.5f;
        opposite = PanelSettings.isPro() && preferences.getBoolean("control_panel_opposite", false);
        if (!opposite) {
            mButtons.setVisibility(View.VISIBLE);
            mOppositeButtons.setVisibility(View.GONE);

            container = mButtons;
            mainButton = mMainButton;
            recordButton = mRecordButton;
            stopButton = mStopButton;
            pauseButton = mPauseButton;
            resumeButton = mResumeButton;
            showCameraButton = mShowCameraButton;
            showCamera2xButton = mShowCamera2xButton;
            hideCameraButton = mHideCameraButton;
            settingsButton = mSettingsButton;
        } else {
            mButtons.setVisibility(View.GONE);
            mOppositeButtons.setVisibility(View.VISIBLE);

            container = mOppositeButtons;
            mainButton = mOppositeMainButton;
            recordButton = mOppositeRecordButton;
            stopButton = mOppositeStopButton;
            pauseButton = mOppositePauseButton;
            resumeButton = mOppositeResumeButton;
            showCameraButton = mOppositeShowCameraButton;
            showCamera2xButton = mOppositeShowCamera2xButton;
            hideCameraButton = mOppositeHideCameraButton;
            settingsButton = mOppositeSettingsButton;
        }
        // Resizes the main button and lays out the window for the chosen side.
        refreshMenu();
    }
    
    private void updateWindowLayout() {
        if (destroyed) {
            return;
        }

        // updateViewLayout needs an attached view, so an unattached one is hidden and the update
        // is retried on the next handler pass.
        if (getParent() == null) {
            setVisibility(View.INVISIBLE);
            handler.removeCallbacksAndMessages(null);
            handler.post(this::refreshLayoutIfAttached);
            return;
        }
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // While dragging, the window covers the screen, so it sits at y 0.
        int yPosition = !dragging ? computeYPosition(panelPosition) : 0;

        final boolean recording = listener.isRecording();
        float offsetAlpha = 1;
        int offset = 0;
        int windowX = 0;
        // When collapsed, the main button slides partly past the edge and fades, further and
        // fainter while recording (alpha 0.35 instead of 0.7). When expanded, the window moves in
        // by the visible padding. Dragging uses neither.
        if (!dragging) {
            if (!expanded) {
                offset = getResources().getDimensionPixelSize(!recording ? R.dimen.overlay_items_padding_left_semi_hidden : R.dimen.overlay_items_padding_left_hidden);
                offsetAlpha = !recording ? .7f : .35f;
            } else {
                windowX = getResources()
                        .getDimensionPixelSize(R.dimen.overlay_items_padding_left_visible);
            }
        }

        final WindowManager.LayoutParams windowLayoutParams = OverlayMenuView
                .createLayoutParams(getContext(), opposite, dragging ? MenuState.DRAGGING : (isExpanded() ? MenuState.EXPANDED : MenuState.COLLAPSED));
        windowLayoutParams.x = windowX;
        windowLayoutParams.y = yPosition;
        windowManager.updateViewLayout(this, windowLayoutParams);

        // Only restart the main button animation when the layout state has changed
        final int layoutHash = (opposite ? 1 : 0) + (dragging ? 2 : 0) + (locked ? 4 : 0) + (isExpanded() ? 8 : 0) + (recording ? 16 : 0)
                + (Math.round(panelPosition * 100) + 100) + (getMeasuredWidth() + 1000) + (getMeasuredHeight() + 10000);
        // The animation is left alone while dragging. The value also includes the panel position
        // and the measured size, so a moved or resized panel restarts the animation as well.
        if (!dragging && !locked) {
            if (this.layoutHash != layoutHash) {
                this.layoutHash = layoutHash;
                mainButton.animate().cancel();
                mainButton.setTranslationX(0);
                mainButton.setScaleX(!opposite ? 1 : -1);
                mainButton.setScaleY(!opposite ? 1 : -1);

                // The opposite button is mirrored at the right edge, so its slide goes the other
                // way.
                offset *= (!opposite ? 1 : -1);

                // With no slide, as when expanded, alpha is set directly. Otherwise the button
                // starts fully visible and, after one second, slides and fades over 400 ms.
                if (offset == 0) {
                    mainButton.setAlpha(offsetAlpha);
                } else {
                    mainButton.setAlpha(1);
                    mainButton.animate()
                            .setStartDelay(1000)
                            .setDuration(400)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .translationX(offset)
                            .alpha(offsetAlpha);
                }

                // Hidden for one handler pass and shown again by showIfNotDestroyed; this post
                // also cancels any other pending deferred step.
                setVisibility(View.INVISIBLE);
                handler.removeCallbacksAndMessages(null);
                handler.post(this::showIfNotDestroyed);
            }
        }
    }

    /**
     * Moves the preview with the finger once it is visible and tests it against the close target.
     * The preview's box is the item square at the touch point plus the start offset. The target is
     * an expanded-item square centred horizontally and placed three quarters of the way down the
     * free height. Example: a view 1080 by 2000 with 120 px items puts the target's top-left
     * corner at 480, 1410.
     */
    private void updateDragPreview(float touchX, float touchY) {
        if(mMainButtonForClose.getVisibility() != View.VISIBLE) {
            return;
        }
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        final int collapsedMenuSize = getResources().getDimensionPixelSize(R.dimen.overlay_menu_item_size);
        final int expandedMenuSize = getResources().getDimensionPixelSize(R.dimen.overlay_menu_expanded_item_size);

        RectF buttonRect = new RectF(offsetX + touchX, offsetY + touchY,
                offsetX + touchX + collapsedMenuSize, offsetY + touchY + collapsedMenuSize);
        float l = (viewWidth - expandedMenuSize) * .5f;
        float t = (viewHeight - expandedMenuSize) * .75f;
        RectF closeRect = new RectF(l, t, l + expandedMenuSize, t + expandedMenuSize);

        // intersect is true on any overlap, not only full containment, and it shrinks closeRect to
        // the overlap.
        boolean overCloseTarget = closeRect.intersect(buttonRect);

        mMainButtonForClose.setTranslationX(offsetX + touchX);
        mMainButtonForClose.setTranslationY(offsetY + touchY);
        mMainButtonForClose.setAlpha(!overCloseTarget ? 1f : 0.5f);

        final ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mMainButtonForClose.getLayoutParams();
        // Translation is now measured from the left, so the bias set for the opposite side in
        // beginDragging is reset to 0.
        lp.horizontalBias = 0f;
        mMainButtonForClose.setLayoutParams(lp);

        // The close target grows by half while the preview overlaps it.
        mCloseButton.setScaleX(overCloseTarget ? 1.5f : 1f);
        mCloseButton.setScaleY(overCloseTarget ? 1.5f : 1f);
    }

    private void onDragStart(final float startX, final float startY) {
        beginDragging(startX, startY);
    }

    private void onDragMove(final float dragX, final float dragY) {
        updateDragPreview(dragX, dragY);
    }

    private void onDragEnd(final float eventX, final float eventY) {
        finishDrag(eventX, eventY);
    }

    private void onDragReset() {
        resetDrag();
    }

    /**
     * Repeats the preview's hit test with the release point. A hit only calls the listener and
     * leaves the drag state as it is; a miss may store a new position and always resets the drag.
     */
    private void finishDrag(final float eventX, final float eventY) {
        final int viewWidth = getMeasuredWidth();
        final int viewHeight = getMeasuredHeight();
        final int collapsedMenuSize = getResources().getDimensionPixelSize(R.dimen.overlay_menu_item_size);
        final int expandedMenuSize = getResources().getDimensionPixelSize(R.dimen.overlay_menu_expanded_item_size);

        RectF buttonRect = new RectF(offsetX + eventX, offsetY + eventY,
                offsetX + eventX + collapsedMenuSize, offsetY + eventY + collapsedMenuSize);
        float l = (viewWidth - expandedMenuSize) * .5f;
        float t = (viewHeight - expandedMenuSize) * .75f;

        RectF closeRect = new RectF(l, t, l + expandedMenuSize, t + expandedMenuSize);

        final boolean overCloseTarget = closeRect.intersect(buttonRect);

        if (overCloseTarget) {
            listener.onCloseTargetHit();
        } else {
            if (PanelSettings.isPro() && preferences.getBoolean("moveable_control_panel", false)) {
                final int displayHeight = DimenUtils.getScreenSize(getContext()).getHeight();
                // Stores the preview's vertical centre as a fraction of the display height.
                // Example: eventY 900, offsetY -30, item 100 and display 2000 give (900 + 50 - 30)
                // / 2000 = 0.46.
                preferences.edit().putFloat("control_panel_position", ((eventY + (collapsedMenuSize / 2f + offsetY)) / displayHeight)).apply();
                // Releasing at or to the right of the view's midline moves the panel to the
                // opposite side.
                preferences.edit().putBoolean("control_panel_opposite", eventX >= (viewWidth / 2f))
                        .apply();
                // Reading the side again before the reset makes collapse act on the newly chosen
                // button set.
                applyPanelSide();
            }
            onDragReset();
        }
    }

}
