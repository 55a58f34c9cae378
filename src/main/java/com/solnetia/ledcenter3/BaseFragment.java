package com.solnetia.ledcenter3;

import android.support.v4.app.Fragment;

import com.solnetia.ledcenter3.interact.event_entity.BaseMsgEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the item editor fragments. While started (its views exist, also when hidden) it
 * receives every BaseMsgEvent posted on EventBus, on the main thread, and hands it to
 * handleEvent.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseMsgEvent(BaseMsgEvent event) {
        handleEvent(event);
    }

    /**
     * Code 1 asks the editor to switch its transparency on.
     */
    public abstract void handleEvent(BaseMsgEvent event);
}
