package cn.com.brisarex.utils;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * 长按显示toast
 *
 */
public class CheatSheet {

    /**
     * Estimated toast height in dp, scaled by display density at show time; at density 2.0 this
     * gives 96 px.
     */
    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

    /**
     * Sets up a cheat sheet (tool tip) for the given view. Uses the View's
     * content description as the text, or does nothing if it is null or empty.
     *
     * @see View#setOnLongClickListener(View.OnLongClickListener)
     * @see View#setContentDescription(CharSequence)
     * @param view
     *            the view to set up the cheat sheet for
     */
    public static void setup(View view) {
        // The content description is read on each long click, so later changes to it take effect
        // without calling setup again.
        view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
			public boolean onLongClick(View view) {
                CharSequence contentDescription = view.getContentDescription();
                return showCheatSheet(view, contentDescription);
            }
        });
    }

    /**
     * Sets up a cheat sheet (tool tip) for the given view, but uses the text
     * from the given resource instead of the content description.
     *
     * @see View#setOnLongClickListener(View.OnLongClickListener)
     * @param view
     *            the view to set up the cheat sheet for
     * @param textResId
     *            the resource ID for the text to display on long-click
     */
    public static void setup(View view, final int textResId) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The string is resolved on each long click, not when setup is called.
                    return showCheatSheet(view, view.getContext().getString(textResId));
                }
            });
    }

    /**
     * Sets up a cheat sheet (tool tip) for the given view, but uses the
     * specified text instead of the content description.
     *
     * @see View#setOnLongClickListener(View.OnLongClickListener)
     * @see View#setContentDescription(CharSequence)
     * @param view
     *            the view to set up the cheat sheet for
     * @param text
     *            the text to display on long-click
     */
    public static void setup(View view, final CharSequence text) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return showCheatSheet(view, text);
                }
            });
    }

    /**
     * Removes the cheat sheet (tool tip) for the given view.
     *
     * @see View#setOnLongClickListener(View.OnLongClickListener)
     * @see View#setContentDescription(CharSequence)
     * @param view
     *            the view to remove the cheat sheet for
     */
    public static void remove(View view) {
        // This clears any long-click listener on the view, not only one set by setup.
        view.setOnLongClickListener(null);
    }

    /**
     * Returns false for null or empty text so the long click is not consumed and other handling
     * can still run.
     */
    private static boolean showCheatSheet(View view, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        int[] screenPos = new int[2]; // origin is device display
        Rect displayFrame = new Rect(); // includes decorations (e.g. status
        // bar)
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        Context context = view.getContext();
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        // The x offset is measured from the screen centre because gravity is CENTER_HORIZONTAL.
        // For a view at x=100 with width 200 on a 1080 px screen, the centre is 200 and the offset
        // is 200 - 540 = -340.
        int viewCenterX = screenPos[0] + viewWidth / 2;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS * context
                .getResources().getDisplayMetrics().density);

        Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);

        // The view's top is within one toast height of the top of the screen, so there is no room
        // above it.
        boolean showBelow = screenPos[1] < estimatedToastHeight;
        if (showBelow) {
            // Show below
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2, screenPos[1]
                            - displayFrame.top + viewHeight);
        } else {
            // Show above
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2, screenPos[1]
                            - displayFrame.top - estimatedToastHeight);
        }

        cheatSheet.show();
        return true;
    }
}
