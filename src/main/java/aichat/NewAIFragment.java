/*
 * Shows a fragment whose whole view is a single centred 22sp text label reading "AI Assistant".
 * The view is built in code, so no layout resource is inflated.
 */
package aichat;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class NewAIFragment extends Fragment {
    public NewAIFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The label needs the fragment's context, so onCreateView must run while the fragment is
        // attached.
        TextView title = new TextView(getContext());
        title.setText("AI Assistant");
        title.setTextSize(22);
        title.setGravity(Gravity.CENTER);
        return title;
    }
}
