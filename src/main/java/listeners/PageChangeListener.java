/*
 * Tracks the selected tab of the saved-files pager, so back handling acts on the list that is
 * shown.
 */
package listeners;

import androidx.viewpager.widget.ViewPager;

import com.video.tomp3.activity.MyCreationActivity;

/**
 * Keeps the screen's current tab in step with the pager; the select-all box starts unchecked on
 * every tab.
 */
public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final MyCreationActivity activity;

    public PageChangeListener(MyCreationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Read by the back callback to choose between the music list and the ringtone list.
        activity.currentTab = position;
        activity.selectAllCheckBox.setChecked(false);
    }

    /**
     * Scroll progress is ignored; only the settled page matters.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
