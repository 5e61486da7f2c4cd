/*
 * Keeps the child view pinned to the bottom edge of its CoordinatorLayout and gives the scrolling
 * sibling bottom padding equal to the child's height. layoutDependsOn ties the child to any
 * ViewPager2 or NestedScrollView sibling. onDependentViewChanged places the child, pads that
 * sibling and records both views once the parent is laid out. onLayoutChild reapplies the padding
 * from those records.
 */
package com.welsaro.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager2.widget.ViewPager2;

public class FixedBottomViewBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Both are null until onDependentViewChanged runs after the parent is laid out.
     */
    public View scrollingView;
    public View bottomView;

    public FixedBottomViewBehavior() {
    }

    public FixedBottomViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof ViewPager2 || dependency instanceof NestedScrollView;
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Does nothing until the parent is laid out, because its height and the child's height are
        // not settled before that.
        if (ViewCompat.isLaidOut(parent)) {
            // For example, with a parent height of 1920 and a child height of 150, the child's top
            // goes to 1770.
            child.setY(parent.getHeight() - child.getHeight());
            // Bottom padding equal to the child's height keeps the last content clear of the
            // pinned child.
            dependency.setPadding(dependency.getPaddingLeft(), dependency.getPaddingTop(), dependency.getPaddingRight(), child.getHeight());

            if (dependency instanceof ViewPager2 || dependency instanceof NestedScrollView) {
                scrollingView = dependency;
                bottomView = child;
            }
        }

        return false;
    }

    @Override
    public final boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // Only the recorded child re-pads the recorded scrolling view.
        if (ViewCompat.isLaidOut(parent) && scrollingView != null && bottomView == child) {
            scrollingView.setPadding(scrollingView.getPaddingLeft(), scrollingView.getPaddingTop(), scrollingView.getPaddingRight(), child.getHeight());
        }

        // Returning false leaves the child's normal layout to CoordinatorLayout.
        return false;
    }
}
