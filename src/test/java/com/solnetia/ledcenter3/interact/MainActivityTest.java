package com.solnetia.ledcenter3.interact;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

/** Jobs 1 and 2: the start and the three main tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startWithEmptyDatabaseOffersSearch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
