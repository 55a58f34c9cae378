package com.solnetia.ledcenter3.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;

import java.util.Locale;

/**
 * Content of the send-progress dialog: the screen's name, one CBProgressBar and an OK button.
 * The bar is kept under the screen's node id, the index the send code reports progress with.
 */
public class AlertProgress {
    private final SparseArray<CBProgressBar> progresses = new SparseArray<>();
    private Button okBtn;

    public AlertProgress(Context context) {
    }

    /**
     * Builds a new dialog view for the screen. Bars of earlier views are dropped, so only the
     * bar of the view returned last receives progress.
     */
    public View showAlertView(Context context, ScreenNode screenNode) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_progress, null, false);
        TextView name = view.findViewById(R.id.tv_screenName_alertProgress);
        name.setText(String.format(Locale.getDefault(), "%s[%d]", screenNode.getScreenName(), screenNode.getNodeId()));
        CBProgressBar progressBar = view.findViewById(R.id.cb_progress_alertProgress);
        progresses.clear();
        progresses.put((int) screenNode.getNodeId(), progressBar);
        okBtn = view.findViewById(R.id.btn_ok_alertProgress);
        return view;
    }

    /**
     * Sets the click listener of the OK button of the view built last by showAlertView.
     */
    public void setOkBtn(View.OnClickListener listener) {
        okBtn.setOnClickListener(listener);
    }

    public SparseArray<CBProgressBar> getProgresss() {
        return progresses;
    }
}
