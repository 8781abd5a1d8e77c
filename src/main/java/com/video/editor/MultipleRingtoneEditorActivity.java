/*
 * Hosts a ViewPager2 of editor pages that the user cannot swipe and steps through them only with
 * next and previous buttons. onCreate binds the views, attaches the button listeners and then
 * configures the pager. CURRENT is a one-based page counter shown in tv_current, and TOTAL is the
 * upper bound the next button checks. Both listeners move the pager's own current item and CURRENT
 * together, so the counter and the shown page stay in step.
 */
package com.video.editor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.video.tomp3.R;

import java.util.ArrayList;

public class MultipleRingtoneEditorActivity extends FragmentActivity {

    ViewPager2 vp_videoeditor;
    ImageView iv_next,iv_previous;
    TextView tv_current,tv_total;
    ArrayList<Fragment> arl_editableFragment = new ArrayList<>();
    /**
     * CURRENT is the pager index plus one; TOTAL starts at 0 and is the limit the next button
     * compares CURRENT against.
     */
    int TOTAL = 0, CURRENT = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_ringtone_editor2);

        init();
        clickListner();
        setupViewPager();

    }

    private void setupViewPager() {


        // Swiping is turned off so the page only changes through the buttons, which are the only
        // places that update CURRENT.
        vp_videoeditor.setUserInputEnabled(false);
        // Keeps up to 15 pages on each side of the current one alive instead of destroying them
        // when they scroll out of view.
        vp_videoeditor.setOffscreenPageLimit(15);

        int pos = vp_videoeditor.getCurrentItem();
        // The pager starts at item 0, so CURRENT becomes 1.
        CURRENT = pos+1;
    }


    private void init() {

        vp_videoeditor = findViewById(R.id.vp_videoditor);

        iv_previous = findViewById(R.id.iv_previous);
        iv_next = findViewById(R.id.iv_next);

        tv_current = findViewById(R.id.tv_current);
        tv_total = findViewById(R.id.tv_total);

    }


    private void clickListner() {

        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While TOTAL is 0 this test fails and next does nothing; with TOTAL 3 and CURRENT
                // 2 the pager advances one item and CURRENT becomes 3.
                if (CURRENT < TOTAL)
                {
                    vp_videoeditor.setCurrentItem(vp_videoeditor.getCurrentItem() + 1);
                    CURRENT = CURRENT+1;
                    tv_current.setText(String.valueOf(CURRENT));
                }


            }
        });
        iv_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CURRENT >= 1)
                {
                    vp_videoeditor.setCurrentItem(vp_videoeditor.getCurrentItem() - 1);
                    // At CURRENT 1 the counter stays at 1 as its floor, while the pager call above
                    // is still made; from 3 it drops to 2.
                    if(CURRENT==1)
                    {
                        tv_current.setText(String.valueOf(CURRENT));
                    }else
                    {
                          CURRENT = CURRENT-1;
                            tv_current.setText(String.valueOf(CURRENT));
                    }
                }
            }
        });

    }

}
