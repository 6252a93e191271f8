/*
 * Stand-in for NewQuickAction's QuickAction (net.londatiga.android), which no registry serves.
 * Written from the app's calls: a popup list of ActionItems (a row or a column) shown under an
 * anchor view; a tap on an item closes it and reports the item's position and id.
 */
package net.londatiga.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class QuickAction {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final int orientation;
    private final ArrayList<ActionItem> items = new ArrayList<ActionItem>();
    private OnActionItemClickListener listener;
    private PopupWindow popup;

    public QuickAction(Context context) {
        this(context, VERTICAL);
    }

    public QuickAction(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    public void addActionItem(ActionItem item) {
        items.add(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the items under the anchor; with no anchor, at the top of the activity's window.
     */
    public void show(View anchor) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.DKGRAY);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);

        for (int i = 0; i < items.size(); i++) {
            final int pos = i;
            final ActionItem item = items.get(i);
            TextView row = new TextView(context);
            row.setTextColor(Color.WHITE);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setCompoundDrawablePadding(pad);
            row.setText(item.getTitle());
            if (item.getIcon() != null) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            }
            row.setClickable(true);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Unlike the library's QuickAction, which calls the listener first and then
                    // dismisses unless the item is sticky, this stub always dismisses before the
                    // listener runs.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(QuickAction.this, pos, item.getActionId());
                    }
                }
            });
            list.addView(row);
        }

        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // A null anchor shows the popup at the window's top right here, whereas the library's show
        // measures the anchor's screen location and needs one.
        if (anchor != null) {
            popup.showAsDropDown(anchor);
        }
        else if (context instanceof Activity) {
            popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, 0);
        }
    }

    private void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
