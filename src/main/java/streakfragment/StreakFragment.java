/*
 * Builds its view in code: a centred 22 sp TextView showing the streak count read from the app's
 * private preferences when the view is created. The text is not refreshed while the fragment is
 * shown.
 */
package streakfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Shows the current streak, pref "VideoStreakCount" (the count MainActivity's streak dialog reads).
 */
public class StreakFragment extends Fragment {
    /**
     * The public no-argument constructor lets the fragment manager recreate the fragment.
     */
    public StreakFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getContext());
        // Defaults to 0 when no count is stored, which shows "Streak: 0 days".
        int count = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE).getInt("VideoStreakCount", 0);
        text.setText("Streak: " + count + " days");
        text.setTextSize(22);
        text.setGravity(Gravity.CENTER);
        return text;
    }
}
