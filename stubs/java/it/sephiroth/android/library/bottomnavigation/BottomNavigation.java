// Stand-in for it.sephiroth.android.library.bottomnavigation.BottomNavigation: the served 2.0.2 is
// built on the old support library and cannot run beside AndroidX. Here the bar is a horizontal
// LinearLayout whose child views are its menu items; a tap on an item selects it, a tap on the
// item already selected reselects it.
package it.sephiroth.android.library.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomNavigation extends LinearLayout {
    private OnMenuItemSelectionListener listener;
    private int selectedIndex = -1;

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMenuItemClickListener(OnMenuItemSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(this::onItemClick);
    }

    private void onItemClick(View item) {
        int index = indexOfChild(item);
        boolean reselect = index == selectedIndex;
        selectedIndex = index;
        if (listener == null) return;
        if (reselect) listener.onMenuItemReselect(item.getId(), index, true);
        else listener.onMenuItemSelect(item.getId(), index, true);
    }

    public interface OnMenuItemSelectionListener {
        void onMenuItemSelect(int itemId, int position, boolean fromUser);

        void onMenuItemReselect(int itemId, int position, boolean fromUser);
    }
}
