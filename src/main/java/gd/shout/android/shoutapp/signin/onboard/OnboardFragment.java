/*
 * Runs the five-slide onboarding pager inside OnboardActivity. onCreateView wires the pager, the
 * indicator dots, the skip, join and login buttons and two background layers, then calls
 * ShoutLogin's autoLogin. As the user swipes, onPageScrolled cross-fades the clear background into
 * the blurred one across the first page, and onPageSelected moves the dot. On the last page it
 * also swaps the skip button for the join/login buttons. Join and login both open SignInActivity
 * with a "type" extra and finish this screen.
 */
package gd.shout.android.shoutapp.signin.onboard;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.signin.ShoutLogin;
import gd.shout.android.shoutapp.signin.SignInActivity;

import java.util.ArrayList;

public class OnboardFragment extends Fragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * This value must match the five indicator views and the five cases in getItem. Index
     * NUM_PAGES - 1 (4) is the page that shows the join/login buttons.
     */
    private static final int NUM_PAGES = 5;

    private ViewPager mViewPager;

    private Button mButtonSkip;

    private ImageView mBackgroundBlurred;
    private ImageView mBackgroundClear;

    private Button mButtonJoin;
    private Button mButtonLogin;
    private LinearLayout mLinearLayoutBottomButtons;

    /**
     * The dots are held in page order, so entry i marks page i.
     */
    private ArrayList<ImageView> mPageIndicators;

    public OnboardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboard, container, false);

        mPageIndicators = new ArrayList<ImageView>(NUM_PAGES);
        mPageIndicators.add((ImageView) view.findViewById(R.id.image_view_page_indicator_1));
        mPageIndicators.add((ImageView) view.findViewById(R.id.image_view_page_indicator_2));
        mPageIndicators.add((ImageView) view.findViewById(R.id.image_view_page_indicator_3));
        mPageIndicators.add((ImageView) view.findViewById(R.id.image_view_page_indicator_4));
        mPageIndicators.add((ImageView) view.findViewById(R.id.image_view_page_indicator_5));

        mButtonSkip = (Button) view.findViewById(R.id.button_skip);
        mButtonSkip.setOnClickListener(this);

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager_onboard);
        mViewPager.setAdapter(new OnboardPagerAdapter(getChildFragmentManager()));
        // A limit of 4 keeps all five slides alive. Their views are then not recreated when
        // paging, which would restart slide 1's bubble animation.
        mViewPager.setOffscreenPageLimit(NUM_PAGES - 1);
        mViewPager.addOnPageChangeListener(this);

        mButtonJoin = (Button) view.findViewById(R.id.button_join);
        mButtonJoin.setOnClickListener(this);

        mButtonLogin = (Button) view.findViewById(R.id.button_login);
        mButtonLogin.setOnClickListener(this);

        mLinearLayoutBottomButtons = (LinearLayout) view
                .findViewById(R.id.linear_layout_bottom_buttons);

        mBackgroundBlurred = (ImageView) view.findViewById(R.id.image_view_background_blurred);
        Picasso.with(getActivity()).load(R.drawable.onboard_background_blurred)
            .fit().into(mBackgroundBlurred);

        mBackgroundClear = (ImageView) view.findViewById(R.id.image_view_background_clear);
        Picasso.with(getActivity()).load(R.drawable.onboard_background_clear)
            .fit().into(mBackgroundClear);
        
        // onPageSelected does not fire for the starting page, so the first dot is set here by
        // hand.
        setPageIndicator(0);

        // This runs each time the fragment's view is created.
        ShoutLogin.getInstance().autoLogin(getActivity());

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_skip:
                // Jumping to the last page fires onPageSelected, which reveals the join/login
                // buttons.
                mViewPager.setCurrentItem(NUM_PAGES - 1);
                break;
            case R.id.button_join:
                Intent intentJoin = new Intent(getActivity(), SignInActivity.class);
                intentJoin.putExtra("type", "JOIN");
                startActivity(intentJoin);
                // Finishing the onboarding activity means that pressing back from SignInActivity
                // does not return here.
                getActivity().finish();
                break;
            case R.id.button_login:
                Intent intentSignIn = new Intent(getActivity(), SignInActivity.class);
                intentSignIn.putExtra("type", "LOGIN");
                startActivity(intentSignIn);
                getActivity().finish();
                break;
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when it has no fragment yet for a position. getCount
     * keeps positions within 0..4, so the null default is never returned.
     */
    private class OnboardPagerAdapter extends FragmentPagerAdapter {

        public OnboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new OnboardSlide1Fragment();
                    break;
                case 1:
                    fragment = new OnboardSlide2Fragment();
                    break;
                case 2:
                    fragment = new OnboardSlide3Fragment();
                    break;
                case 3:
                    fragment = new OnboardSlide4Fragment();
                    break;
                case 4:
                    fragment = new OnboardSlide5Fragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // position is the page on the left of the swipe, and positionOffset runs from 0 to 1
        // toward the next page. For example, at offset 0.25 the clear layer has alpha 0.75 and the
        // blurred layer 0.25. Swiping back from page 1 also reports position 0, so the fade
        // reverses.
        if (position == 0) {
            mBackgroundClear.setAlpha(1.0f - positionOffset);
            mBackgroundBlurred.setAlpha(positionOffset);
        } else {
            // Past the first page the blurred background alone stays fully visible.
            mBackgroundClear.setAlpha(0.0f);
            mBackgroundBlurred.setAlpha(1.0f);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setPageIndicator(position);
        // Only the last page (4) shows join/login and hides skip. Every other page does the
        // opposite.
        if (position == NUM_PAGES - 1) {
            mLinearLayoutBottomButtons.setVisibility(View.VISIBLE);
            mButtonSkip.setVisibility(View.INVISIBLE);
        } else {
            mLinearLayoutBottomButtons.setVisibility(View.INVISIBLE);
            mButtonSkip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The two drawables are looked up on each call. The loop assumes mPageIndicators holds
     * NUM_PAGES views.
     */
    private void setPageIndicator(int position) {
        Drawable off = getResources().getDrawable(R.drawable.onboard_page_indicator);
        Drawable on = getResources().getDrawable(R.drawable.onboard_page_indicator_checked);
        for (int i = 0; i < NUM_PAGES; i++) {
            if (i == position) {
                mPageIndicators.get(i).setImageDrawable(on);
            } else {
                mPageIndicators.get(i).setImageDrawable(off);
            }
        }
    }
}
