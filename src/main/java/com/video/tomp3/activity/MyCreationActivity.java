/*
 * Shows the user's saved output on two swipeable tabs, Music and Ringtone, each a fragment inside
 * a ViewPager, with a back button and a select-all checkbox above them. onCreate reads the
 * starting tab from the static HomeActivity.requestCode, links the TabLayout to the pager and
 * installs PageAdapter. PageAdapter records the live fragments in musicList and ringtoneList
 * whether they are newly built or restored. selectAll reads those fields together with currentTab
 * to decide which list to fill or clear. returnHome resets the tab and hands control back to
 * HomeActivity.
 */
package com.video.tomp3.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.video.tomp3.R;

import androidx.activity.EdgeToEdge;

import com.video.tomp3.tabbar.MP3Fragment;
import com.video.tomp3.tabbar.RingtoneFragment;

import listeners.BackClickListener;
import listeners.MyCreationBackPressedCallback;
import listeners.PageChangeListener;

import utils.ActivityThemeHelper;

public class MyCreationActivity extends AppCompatActivity {

    /**
     * Position 0 is the Music page. selectAll and PageAdapter treat any other position as the
     * Ringtone page.
     */
    public static final int DEFAULT_TAB = 0;
    /**
     * Static helper that takes the activity explicitly. It resets the tab so the next visit opens
     * on Music, starts HomeActivity, plays the slide animation and closes this screen.
     */
    public static void returnHome(MyCreationActivity myCreationActivity){
        myCreationActivity.currentTab = DEFAULT_TAB;
        Intent intent = new Intent(myCreationActivity, HomeActivity.class);
        // With CLEAR_TOP, a HomeActivity already in the task is reused and the activities above it
        // are closed, instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myCreationActivity.startActivity(intent);
        // Must follow startActivity so that the animation applies to this transition.
        myCreationActivity.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        myCreationActivity.finish();
    }
    public CheckBox selectAllCheckBox;
    public TabLayout tabLayout;
    public ImageView backButton;
    /**
     * Index equals page position, 0 Music and 1 Ringtone. getPageTitle indexes the array directly,
     * so it needs at least as many entries as getCount returns.
     */
    public final CharSequence[] tabTitles = new CharSequence[]{"Music", "Ringtone"};
    public int currentTab = 0;

    /**
     * Both fragment fields stay null until PageAdapter creates or restores the matching page.
     * selectAll relies on them being set.
     */
    public MP3Fragment musicList;
    public RingtoneFragment ringtoneList;
    public ViewPager viewPager;

    @Override
    public final void onCreate(Bundle bundle) {
        // EdgeToEdge.enable is called before super.onCreate and before the layout is inflated.
        EdgeToEdge.enable(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_creations);

        ActivityThemeHelper.apply(this);

        this.selectAllCheckBox = (CheckBox)this.findViewById(R.id.cb_selections);
        this.backButton = (ImageView)this.findViewById(R.id.ivBtnBack);
        this.tabLayout = (TabLayout)this.findViewById(R.id.sliding_tabs);
        this.viewPager = this.findViewById(R.id.viewpager);

        this.backButton.setOnClickListener(new BackClickListener(this, 0));

        this.getOnBackPressedDispatcher().addCallback(new MyCreationBackPressedCallback(this));

        // RingEditorActivity stores its save type here: 1 after a ringtone save and another value
        // after a music save. A ringtone save therefore opens this screen on the Ringtone tab.
        this.currentTab = HomeActivity.requestCode;

        this.tabLayout.setBackground(new ColorDrawable(this.getResources().getColor(R.color.app_color, this.getTheme())));
        // The tabs are built from the pager's adapter, so their labels come from
        // PageAdapter.getPageTitle.
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.viewPager.setAdapter(new PageAdapter(this.getSupportFragmentManager()));
        // Called after setAdapter so the position is valid. With currentTab 1 the Ringtone page
        // shows first.
        this.viewPager.setCurrentItem(this.currentTab);
        this.viewPager.addOnPageChangeListener(new PageChangeListener(this));
    }

    /**
     * Toggles selection on the visible tab. If the fragment reports that selection is available,
     * everything is selected and the box is checked; otherwise the selection is cleared and the
     * box is unchecked. The view argument is not read.
     */
    public void selectAll(View view){
        // A tab whose folder was empty has no adapter yet: nothing to select.
        Fragment page = this.currentTab == DEFAULT_TAB ? this.musicList : this.ringtoneList;
        // The RecyclerView id must match the fragment: rv_mp3 for Music and rv_ringtones for
        // Ringtone. The fragment must already have its view.
        RecyclerView list = page.getView().findViewById(this.currentTab == DEFAULT_TAB ? R.id.rv_mp3 : R.id.rv_ringtones);
        if (list.getAdapter() == null) {
            this.selectAllCheckBox.setChecked(false);
            return;
        }
        if (this.currentTab == DEFAULT_TAB)
        {
            if(this.musicList.isSelectionAvailable())
            {
                this.musicList.selectAll();
                this.selectAllCheckBox.setChecked(true);
            }
            else
            {
                this.musicList.clearAll();
                this.selectAllCheckBox.setChecked(false);
            }
        }
        else
        {
            if(this.ringtoneList.isSelectionAvailable())
            {
                this.ringtoneList.selectAll();
                this.selectAllCheckBox.setChecked(true);
            }
            else
            {
                this.ringtoneList.clearAll();
                this.selectAllCheckBox.setChecked(false);
            }
        }

    }

    /** Called by MP3Fragment after a bulk delete. */
    public void allMp3AreSelected(boolean selected) {
        // Only the checkbox state changes here; no fragment is selected or cleared.
        this.selectAllCheckBox.setChecked(selected);
    }

    /**
     * Fixed two-page adapter that also keeps the activity's musicList and ringtoneList pointing at
     * the fragments the pager actually shows.
     */
    public final class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int position) {
            if (position == DEFAULT_TAB) {
                // The assignment inside the return records the new fragment before the pager
                // receives it.
                return musicList = MP3Fragment.newInstance(position, MyCreationActivity.this);
            }
            return ringtoneList = RingtoneFragment.newInstance(position, MyCreationActivity.this);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // A page the system restores (e.g. after a rotation) comes back here without getItem.
            Object page = super.instantiateItem(container, position);
            if (position == DEFAULT_TAB) {
                // The casts rely on position 0 always holding an MP3Fragment and any other
                // position a RingtoneFragment, as getItem builds them.
                musicList = (MP3Fragment) page;
            } else {
                ringtoneList = (RingtoneFragment) page;
            }
            return page;
        }

        @Override
        public final int getItemPosition(Object object) {
            // On any data change every page is treated as gone and rebuilt rather than reused.
            return POSITION_NONE;
        }

        @Override
        public final int getCount() {
            // Two pages, matching the two entries of tabTitles.
            return 2;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return MyCreationActivity.this.tabTitles[position];
        }
    }

}
