// Stand-in for ConvenientBanner (not served by any registry): a banner that pages through the
// pages setPages builds, with a row of page dots, and turns the page on its own between
// startTurning and stopTurning. Inflatable from XML.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {

    public enum PageIndicatorAlign {
        ALIGN_PARENT_RIGHT
    }

    public enum Transformer {
        DefaultTransformer
    }

    private final ViewPager pager;
    private final LinearLayout indicator;
    private int[] dots;
    private long turningMs;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (count > 0) {
                // After the last page this jumps back to the first, and a swipe stops at either
                // end, while ConvenientBanner by default loops its pages with no edge.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            }
            postDelayed(this, turningMs);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(indicator, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots();
            }
        });
    }

    public ConvenientBanner setPages(CBViewHolderCreator<? extends CBPageAdapter.Holder<T>> creator, List<T> datas) {
        pager.setAdapter(new CBPageAdapter<>(creator, datas));
        showDots();
        return this;
    }

    /** dots[0] marks the other pages, dots[1] the current one. */
    public ConvenientBanner setPageIndicator(int[] dots) {
        this.dots = dots;
        showDots();
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        lp.removeRule(CENTER_HORIZONTAL);
        lp.addRule(ALIGN_PARENT_RIGHT);
        indicator.setLayoutParams(lp);
        return this;
    }

    /** DefaultTransformer keeps the pager's own sliding, so nothing changes. */
    public ConvenientBanner setPageTransformer(Transformer transformer) {
        return this;
    }

    public void startTurning(long ms) {
        removeCallbacks(turn);
        turningMs = ms;
        postDelayed(turn, ms);
    }

    public void stopTurning() {
        removeCallbacks(turn);
    }

    private void showDots() {
        indicator.removeAllViews();
        if (dots == null || pager.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(dots[i == pager.getCurrentItem() ? 1 : 0]);
            dot.setPadding(4, 4, 4, 4);
            indicator.addView(dot);
        }
    }
}
