/*
 * Shows the files named in the "list" intent extra, one per page in a ViewPager2, each page an
 * EditingPreviewFragment, and also loads an adaptive banner ad. Swiping is turned off, so pages
 * change only through the next and previous arrows. CURRENT holds the 1-based page number shown in
 * the counter and TOTAL holds the page count. After each click, the arrows' enabled state and
 * colour are set again from the pager's current item. The current page's video is paused before
 * each page change and on back. Back either stays here when AppRater.app_launched returns true or
 * opens MyCreationActivity.
 */
package com.video.tomp3.view.indisplayview;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.video.tomp3.R;
import com.video.tomp3.activity.MyCreationActivity;
import com.video.tomp3.tabbar.EditingPreviewFragment;
import com.video.tomp3.util.AppRater;

import java.util.ArrayList;

public class MultipleRingtoneViewerActivity extends FragmentActivity {

    /**
     * Replaced in onCreate by the "list" extra; init reads its size, so the extra must be present.
     */
    ArrayList<String> arl_path = new ArrayList<>();
    ArrayList<Fragment> arl_editableFragment = new ArrayList<>();
    ViewPager2 vp_ringtoneeditor;
    ImageView iv_next, iv_previous;
    TextView tv_current, tv_total;

    /**
     * TOTAL is the page count; CURRENT is the 1-based page number shown in tv_current, starting at
     * 1.
     */
    int TOTAL = 0, CURRENT = 0;
    private AdView adView;
    private FrameLayout adContainerView;

    /**
     * Posted from onCreate so the container has been laid out and has a width; removing old views
     * leaves only the new AdView inside it.
     */
    private void loadBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_preview));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
                // when the ad appears.
                findViewById(R.id.tv_navads).setVisibility(View.INVISIBLE);
            }
        });
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // A width of 0 means the container is not measured yet, so the full screen width is used
        // instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp, as the adaptive size call expects: 1080 px at density 2.625 gives
        // 411 dp.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_ringtone_viewer);
        adContainerView = findViewById(R.id.ad_view_container);
        adContainerView.post(this::loadBanner);
        arl_path = getIntent().getStringArrayListExtra("list");

        init();
        setupViewPager();
        clickListner();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void init() {
        vp_ringtoneeditor = findViewById(R.id.vp_ringtoneeditor);
        iv_previous = findViewById(R.id.iv_previous);
        iv_next = findViewById(R.id.iv_next);
        tv_current = findViewById(R.id.tv_current);
        tv_total = findViewById(R.id.tv_total);
        // Both page arrows start from page 1: previous is always off, and next is on only when
        // there is more than one page.
        tv_total.setText(String.valueOf(arl_path.size()));
        TOTAL = arl_path.size();
        iv_previous.setEnabled(false);
        if (TOTAL == 1) {
            iv_previous.setEnabled(false);
            iv_next.setEnabled(false);
            iv_previous.setColorFilter(getResources().getColor(R.color.lightgray1));
            iv_next.setColorFilter(getResources().getColor(R.color.lightgray1));

        } else {
            iv_previous.setEnabled(false);
            iv_next.setEnabled(true);
            iv_previous.setColorFilter(getResources().getColor(R.color.lightgray1));
            iv_next.setColorFilter(getResources().getColor(R.color.textcolor_slice));
        }
    }

    private void clickListner() {
        iv_next.setOnClickListener(v -> {
            // Moves only while CURRENT < TOTAL; with TOTAL 3 and CURRENT 1, the pager goes to
            // index 1 and the counter shows 2.
            if (CURRENT < TOTAL) {
                pauseVideo();
                vp_ringtoneeditor.setCurrentItem(vp_ringtoneeditor.getCurrentItem() + 1);
                CURRENT++;
                tv_current.setText(String.valueOf(CURRENT));
            }
            // Index 0 is the first page and TOTAL - 1 the last; any other index enables both
            // arrows.
            if (vp_ringtoneeditor.getCurrentItem() == 0) {
                iv_previous.setEnabled(false);
                iv_next.setEnabled(true);
                iv_previous.setColorFilter(getResources().getColor(R.color.lightgray1));
                iv_next.setColorFilter(getResources().getColor(R.color.textcolor_slice));
            } else if (vp_ringtoneeditor.getCurrentItem() == TOTAL - 1) {
                iv_previous.setEnabled(true);
                iv_next.setEnabled(false);
                iv_previous.setColorFilter(getResources().getColor(R.color.textcolor_slice));
                iv_next.setColorFilter(getResources().getColor(R.color.lightgray1));
            } else {
                iv_previous.setEnabled(true);
                iv_next.setEnabled(true);
                iv_previous.setColorFilter(getResources().getColor(R.color.textcolor_slice));
                iv_next.setColorFilter(getResources().getColor(R.color.textcolor_slice));
            }

        });
        iv_previous.setOnClickListener(v -> {

            // With CURRENT at 1 the counter stays 1; from 2 the pager goes back one page and the
            // counter drops to 1.
            if (CURRENT >= 1) {
                pauseVideo();

                vp_ringtoneeditor.setCurrentItem(vp_ringtoneeditor.getCurrentItem() - 1);
                if (CURRENT == 1) {
                    tv_current.setText(String.valueOf(CURRENT));
                } else {
                    CURRENT--;
                    tv_current.setText(String.valueOf(CURRENT));
                }
            }
            // The same three cases as in the next handler, read from the pager index after the
            // move.
            if (vp_ringtoneeditor.getCurrentItem() == 0) {
                iv_previous.setEnabled(false);
                iv_next.setEnabled(true);
                iv_previous.setColorFilter(getResources().getColor(R.color.lightgray1));
                iv_next.setColorFilter(getResources().getColor(R.color.textcolor_slice));
            } else if (vp_ringtoneeditor.getCurrentItem() == TOTAL - 1) {
                iv_previous.setEnabled(true);
                iv_next.setEnabled(false);
                iv_previous.setColorFilter(getResources().getColor(R.color.black));
                iv_next.setColorFilter(getResources().getColor(R.color.textcolor_slice));
            } else {
                iv_previous.setEnabled(true);
                iv_next.setEnabled(true);
                iv_previous.setColorFilter(getResources().getColor(R.color.textcolor_slice));
                iv_next.setColorFilter(getResources().getColor(R.color.textcolor_slice));
            }

        });
    }

    /**
     * Looks up the fragment of the current page by the tag the pager adds it under, "f" + page
     * index. Any failure, such as a missing page, shows a toast instead of propagating.
     */
    private void pauseVideo() {
        // The cast and method call throw when no fragment has that tag, which ends up in the catch
        // below.
        try {
            ((EditingPreviewFragment) getSupportFragmentManager().findFragmentByTag("f" + vp_ringtoneeditor.getCurrentItem())).pauseVideo();
        } catch (Exception e) {
            Toast.makeText(MultipleRingtoneViewerActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a recreation the pager is back on its page only now: the counter and the
        // arrows follow it.
        CURRENT = vp_ringtoneeditor.getCurrentItem() + 1;
        tv_current.setText(String.valueOf(CURRENT));
        iv_previous.setEnabled(CURRENT > 1);
        iv_next.setEnabled(CURRENT < TOTAL);
        iv_previous.setColorFilter(getResources().getColor(CURRENT > 1 ? R.color.textcolor_slice : R.color.lightgray1));
        iv_next.setColorFilter(getResources().getColor(CURRENT < TOTAL ? R.color.textcolor_slice : R.color.lightgray1));
    }

    /**
     * Swiping is off so that only the arrow handlers move pages, which keeps CURRENT in step with
     * the pager. The offscreen limit of 15 keeps up to 15 pages on each side attached, so their
     * fragments can still be found by tag.
     */
    private void setupViewPager() {
        vp_ringtoneeditor.setAdapter(new viewPagerAdapter(MultipleRingtoneViewerActivity.this));
        vp_ringtoneeditor.setUserInputEnabled(false);
        vp_ringtoneeditor.setOffscreenPageLimit(15);
        // On a fresh start the pager is at index 0, so CURRENT becomes 1.
        CURRENT = vp_ringtoneeditor.getCurrentItem() + 1;
    }

    public void Back(View view) {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Playback is paused first, whichever way the screen is left.
        pauseVideo();
        // When app_launched returns true the activity stays open; otherwise it opens
        // MyCreationActivity and finishes itself.
        if (AppRater.app_launched(this, R.layout.dialog_rateus, R.id.tv_never, R.id.tv_later, R.id.tv_ratenow)) {
        } else {
            startActivity(new Intent(this, MyCreationActivity.class));
            finish();
        }
    }

    class viewPagerAdapter extends FragmentStateAdapter {

        public viewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each page gets the path at its own position, and every fragment built is also
            // appended to arl_editableFragment.
            Fragment fragment = new EditingPreviewFragment(arl_path.get(position));
            arl_editableFragment.add(fragment);
            return fragment;
        }

        @Override
        public int getItemCount() {
            // One page per path, so the page count matches TOTAL.
            return arl_path.size();
        }
    }
}
