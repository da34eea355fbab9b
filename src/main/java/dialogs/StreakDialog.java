/*
 * Builds a centred vertical dialog in code: the level image decoded from assets, the bold level
 * title, the streak count and a close button that dismisses it. The constructor only stores the
 * three values, and onCreate builds the view from them when the dialog is first shown. Padding
 * scales with screen density.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Streak milestone: the level title, the streak count, the level image from assets
 * (imageName, e.g. "3.png") and a close button.
 */
public class StreakDialog extends Dialog {
    private final String levelTitle;
    private final int streakCount;
    private final String imageName;

    /**
     * Only the title, count and image name are kept for onCreate.
     */
    public StreakDialog(Context context, Activity activity, String levelTitle, int streakCount, String imageName) {
        super(context);
        this.levelTitle = levelTitle;
        this.streakCount = streakCount;
        this.imageName = imageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 24dp to pixels; for example, density 3.0 gives 72 px.
        int pad = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(getContext());
        try {
            // A missing or unreadable asset is only logged and leaves the image empty, and the
            // rest of the dialog still shows.
            image.setImageBitmap(BitmapFactory.decodeStream(getContext().getAssets().open(imageName)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        layout.addView(image);
        TextView title = new TextView(getContext());
        title.setText(levelTitle);
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(title);
        TextView count = new TextView(getContext());
        // For example, a count of 5 gives "5 day streak"; the text is the same for any count,
        // including 1.
        count.setText(streakCount + " day streak");
        layout.addView(count);
        Button close = new Button(getContext());
        close.setText("Close");
        // Closes the dialog without reporting back to any caller.
        close.setOnClickListener(v -> dismiss());
        layout.addView(close);
        setContentView(layout);
    }
}
