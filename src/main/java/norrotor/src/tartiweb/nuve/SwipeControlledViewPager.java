package norrotor.src.tartiweb.nuve;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeControlledViewPager extends ViewPager {

    // Swiping between pages is disabled until enabled via setCanScroll
    private boolean canScroll = false;

    public SwipeControlledViewPager(@NonNull Context context) {
        super(context);
    }

    public SwipeControlledViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (canScroll)
            super.onTouchEvent(ev);

        return canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The pager takes a touch from the page only when it starts a swipe, so taps still reach
        // the page's own views.
        if (canScroll)
            return super.onInterceptTouchEvent(ev);

        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
