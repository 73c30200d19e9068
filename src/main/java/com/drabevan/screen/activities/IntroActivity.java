/*
 * Shows the first-run walkthrough: a ViewPager of intro fragments, two pages below API 23 and
 * three from API 23, with a mock floating tool menu drawn above it whose look changes per page.
 * Tapping the menu or the overlay moves one page ahead. Past the last page it asks for the
 * required permissions. Once they are granted, or if they are already held, it marks the intro as
 * done and opens MainActivity. The page-change listener in setupPager holds all the menu state, so
 * the view fields must be looked up in onCreate before setupPager runs.
 */
package com.drabevan.screen.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drabevan.screen.R;
import com.drabevan.screen.fragments.NuePage1Fragment;
import com.drabevan.screen.fragments.NuePage2Fragment;
import com.drabevan.screen.fragments.NuePage3Fragment;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;
import com.zipoapps.permissions.MultiplePermissionsRequester;

import app.recording.PermissionUtils;
import app.recording.PanelSettings;
import app.recording.DimenUtils;
import app.ui.fragments.NextPageListener;

public class IntroActivity extends AppCompatActivity implements NextPageListener {

    /**
     * A denial does nothing, so the user stays on the last page and can tap again to retry. A
     * rationale dialog explains the need, and a permanent denial offers the settings screen. Only
     * a grant leads on to MainActivity.
     */
    private final MultiplePermissionsRequester permissionsRequester =
        new MultiplePermissionsRequester(this,PermissionUtils.getRequiredPermissions())
            .onGranted(this::onPermissionsGranted)
             .onDenied((requester, deniedPermissions) -> {
                // nothing to do
            })
            .onRationale((requester,permanentlyDeniedPermissions) -> requester.showRationale(R.string.permissions_needed,
                R.string.must_enable_permissions, R.string.ok))
            .onPermanentlyDenied((requester, deniedPermissions, grantedPermissions) -> requester.showOpenSettingsDialog(R.string.permissions_needed,
                R.string.must_enable_permissions, R.string.ok, R.string.later));

    private ViewPager viewPager;
    private WormDotsIndicator dotsIndicator;

    private View overlay;

    private View toolMenu;
    private View mainButton;
    private View pauseButton;
    private View pauseHelpText;
    private View recordButton;
    private View recordHelpText;
    private View showCameraButton;
    private View showCameraHelpText;
    private View settingsButton;
    private View settingsHelpText;

    /**
     * Marks the intro as done before launching, and finishes so that back does not return here.
     */
    private void startMainActivity() {
        PanelSettings.setIntroCompleted(true);
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void onPermissionsGranted(MultiplePermissionsRequester multiplePermissionsRequester) {
        startMainActivity();
    }


    private void onToolMenuClick(View view) {
        showNextPage();
    }

    private void onOverlayClick(View view) {
        showNextPage();
    }

    private void setupPager() {
        final IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        dotsIndicator.setViewPager(viewPager);
        // onPageSelected is not called for the first page shown, so page 0's starting look comes
        // from the layout itself. Each case sets every property it relies on, so swiping in either
        // direction gives the same result.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // Page 0 shows the menu collapsed: a small main button, shifted partly off
                        // screen, faded to 0.7, with every item and help text hidden.
                        toolMenu.setVisibility(View.VISIBLE);
                        DimenUtils.setSize(mainButton,
                            getResources().getDimensionPixelSize(R.dimen.overlay_menu_item_size));
                        toolMenu.setTranslationX(getResources().getDimensionPixelSize(R.dimen.overlay_items_padding_left_semi_hidden));
                        toolMenu.setAlpha(0.7F);
                        pauseButton.setVisibility(View.INVISIBLE);
                        pauseHelpText.setVisibility(View.INVISIBLE);
                        recordButton.setVisibility(View.INVISIBLE);
                        recordHelpText.setVisibility(View.INVISIBLE);
                        showCameraButton.setVisibility(View.INVISIBLE);
                        showCameraHelpText.setVisibility(View.INVISIBLE);
                        settingsButton.setVisibility(View.INVISIBLE);
                        settingsHelpText.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        toolMenu.setVisibility(View.VISIBLE);
                        DimenUtils.setSize(mainButton,
                            getResources().getDimensionPixelSize(R.dimen.overlay_menu_expanded_item_size));
                        toolMenu.setTranslationX(getResources().getDimensionPixelSize(R.dimen.overlay_items_padding_left_visible));
                        toolMenu.setAlpha(1.0F);
                        // The pause item is made visible only from API 24. Below that it stays
                        // hidden after page 0 has hidden it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            DimenUtils.show(pauseButton);
                            pauseHelpText.setVisibility(View.VISIBLE);
                        }
                        DimenUtils.show(recordButton);
                        recordHelpText.setVisibility(View.VISIBLE);
                        DimenUtils.show(showCameraButton);
                        showCameraHelpText.setVisibility(View.VISIBLE);
                        DimenUtils.show(settingsButton);
                        settingsHelpText.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        // The last page hides the mock menu entirely.
                        toolMenu.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        // A position outside 0 to 2 would mean the listener and the adapter
                        // disagree on the page count.
                        throw new IllegalStateException(String.format("There is no page %d.", position));
                }
            }
        });
        // Both the menu and the overlay advance through showNextPage, the same path the pages use
        // through NextPageListener.
        toolMenu.setOnClickListener(this::onToolMenuClick);
        overlay.setOnClickListener(this::onOverlayClick);
    }

    @Override
    public void showNextPage() {
        // lastPage is the index of the last page: 1 below API 23 (two pages) and 2 from
        // API 23 (three pages). It must match pageCount in IntroPagerAdapter.
        int lastPage = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            lastPage = 2;
        }
        // Example from API 23: on page 1 this moves to page 2, and on page 2 the permission check
        // runs instead.
        int currentPage = viewPager.getCurrentItem();
        if (currentPage < lastPage)
            viewPager.setCurrentItem(currentPage + 1, true);
        else {
            // If the permissions are already held, no request is made and MainActivity opens
            // directly.
            if (!PermissionUtils.hasRequiredPermissions(this)){
                permissionsRequester.request();
            } else startMainActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        overlay = findViewById(R.id.nueOverlay);
        viewPager = findViewById(R.id.nuePager);
        dotsIndicator = findViewById(R.id.nuePagerIndicator);
        toolMenu = findViewById(R.id.nueToolMenu);
        mainButton = findViewById(R.id.nueMainButton);
        pauseButton = findViewById(R.id.nuePauseButton);
        pauseHelpText = findViewById(R.id.nuePauseButtonHelpText);
        recordButton = findViewById(R.id.nueRecordButton);
        recordHelpText = findViewById(R.id.nueRecordButtonHelpText);
        showCameraButton = findViewById(R.id.nueShowCameraButton);
        showCameraHelpText =findViewById(R.id.nueShowCameraButtonHelpText);
        settingsButton = findViewById(R.id.nueSettingsButton);
        settingsHelpText = findViewById(R.id.nueSettingsButtonHelpText);

        // setupPager uses the views found above, so it has to run after the lookups.
        setupPager();
    }

    static class IntroPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The extra page exists only from API 23, where runtime permissions apply. It must stay in
         * step with lastPage in showNextPage.
         */
        private static final int pageCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M? 3 : 2;

        IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild its page fragments when a data change
            // is signalled, instead of keeping the old ones.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // These positions match the cases in the page-change listener: pages 0 and 1 always
            // exist, and page 2 only from API 23.
            switch (position) {
                case 0:
                    return NuePage1Fragment.newInstance();
                case 1:
                    return NuePage2Fragment.newInstance();
                case 2:
                    return NuePage3Fragment.newInstance();
                default:
                    throw new IllegalStateException(String.format("There is no page %d.",position));
            }
        }
    }
}
