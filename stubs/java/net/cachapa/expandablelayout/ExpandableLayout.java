// Stand-in for ExpandableLayout (no registry serves it): a container that starts collapsed and
// toggles between collapsed (gone) and expanded, telling its listener each step.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {
    public interface State {
        int COLLAPSED = 0;
        int COLLAPSING = 1;
        int EXPANDING = 2;
        int EXPANDED = 3;
    }

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    private Interpolator interpolator;
    private OnExpansionUpdateListener listener;
    private int state = State.COLLAPSED;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return state == State.EXPANDED;
    }

    public void toggle() {
        toggle(true);
    }

    public void setExpanded(boolean expand, boolean animate) {
        if (expand != isExpanded()) toggle(animate);
    }

    /** Only an animated toggle passes through EXPANDING or COLLAPSING. */
    public void toggle(boolean animate) {
        boolean expand = !isExpanded();
        // A single fixed 0.5 step stands in for the library's animated run of fractions. The
        // listener therefore gets at most two calls per toggle, and the stored interpolator has no
        // effect.
        if (animate) update(expand ? State.EXPANDING : State.COLLAPSING, 0.5f);
        setVisibility(expand ? VISIBLE : GONE);
        update(expand ? State.EXPANDED : State.COLLAPSED, expand ? 1f : 0f);
    }

    private void update(int state, float fraction) {
        this.state = state;
        if (listener != null) listener.onExpansionUpdate(fraction, state);
    }
}
