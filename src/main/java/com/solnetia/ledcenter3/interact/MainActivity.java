/*
 * Shows three tab pages in one container and switches between them by hiding and showing fragments
 * instead of replacing them. onCreate first looks up fragments that the FragmentManager already
 * holds under their tags, and creates only the missing ones, so the list always points at the
 * attached instances. Only the first page is added at start. The other two are added on their
 * first tab click. currentIndex records which list entry is visible, and setSelect and setUnselect
 * keep the tab labels' colour and selected state in step with it.
 */
package com.solnetia.ledcenter3.interact;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.solnetia.ledcenter3.AppStatusManager;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.interact.listener.OnFragmentInteractionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends CheckPermissionsActivity implements OnFragmentInteractionListener{
    /**
     * Index into fragments of the visible page. It starts at 0, which matches onCreate showing the
     * first page and selecting the screen tab.
     */
    private int currentIndex;
    /**
     * Order is fixed: 0 is the screen page, 1 the control page and 2 the settings page. onTabClick
     * and currentIndex both rely on this order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    FragmentManager fragmentManager;
    @BindView(R.id.tv_screen)
    TextView screen;
    @BindView(R.id.tv_controll)
    TextView controll;
    @BindView(R.id.tv_setting)
    TextView setting;
    @BindView(R.id.frag_container)
    FrameLayout fragContainer;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListenerIpml mLocationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStatusManager.getInstance().setAppStatus(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the FragmentManager already holds fragments under these
        // tags. Reusing them instead of creating new instances avoids attaching a second copy to
        // the container.
        Fragment screenFragment = fragmentManager.findFragmentByTag("ScreenFragmentEx");
        Fragment controllFragment = fragmentManager.findFragmentByTag("ControllFragment");
        Fragment settingFragment = fragmentManager.findFragmentByTag("SettingFragment");
        fragments.add(screenFragment != null ? screenFragment : ScreenFragmentEx.newInstance(null,null));
        fragments.add(controllFragment != null ? controllFragment : ControllFragment.newInstance(null,null));
        fragments.add(settingFragment != null ? settingFragment : SettingFragment.newInstance(null,null));

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only the first page is attached here. The control and settings pages are attached lazily
        // in onTabClick, guarded by the same tags.
        if (screenFragment == null) {
            transaction.add(R.id.frag_container, fragments.get(0), "ScreenFragmentEx");
        } else {
            transaction.show(screenFragment);
        }
        // Restored pages are hidden so that only the first page is visible, consistent with
        // currentIndex starting at 0.
        if (controllFragment != null) transaction.hide(controllFragment);
        if (settingFragment != null) transaction.hide(settingFragment);
        transaction.commit();
        setSelect(screen);
    }

    @OnClick({R.id.tv_screen ,R.id.tv_controll ,R.id.tv_setting})
    void onTabClick(View view) {
        int tab = -1;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (view.getId()){
            case R.id.tv_screen:
                tab = 0;
                setSelect(screen);
                fragmentTransaction.hide(fragments.get(currentIndex));
                fragmentTransaction.show(fragments.get(tab));
                fragmentTransaction.commit();
                break;
            case R.id.tv_controll:
                tab = 1;
                setSelect(controll);
                fragmentTransaction.hide(fragments.get(currentIndex));
                // The tag lookup prevents adding a fragment that was restored or added by an
                // earlier click. The fragment is shown either way.
                if (fragmentManager.findFragmentByTag("ControllFragment") == null) {
                    fragmentTransaction.add(R.id.frag_container , fragments.get(tab) , "ControllFragment");
                }
                fragmentTransaction.show(fragments.get(tab));
                fragmentTransaction.commit();
                break;
            case R.id.tv_setting:
                tab = 2;
                setSelect(setting);
                fragmentTransaction.hide(fragments.get(currentIndex));
                if (fragmentManager.findFragmentByTag("SettingFragment") == null) {
                    fragmentTransaction.add(R.id.frag_container , fragments.get(tab) , "SettingFragment");
                }
                fragmentTransaction.show(fragments.get(tab));
                fragmentTransaction.commit();
                break;
            default:
                ;
        }
        // Clicking the tab already shown stops here, so its label keeps the selected look that
        // setSelect just applied. For example, going from tab 1 to tab 2 hides fragments[1], adds
        // and shows fragments[2], unselects the control label and sets currentIndex to 2.
        if (tab == currentIndex) return;
        switch (currentIndex) {
            case 0:
                setUnselect(screen);
                break;
            case 1:
                setUnselect(controll);
                break;
            case 2:
                setUnselect(setting);
                break;
            default:
                ;
        }

        currentIndex = tab;
    }

    /**
     * Marks a tab label as active with the dark main colour and the selected state. setUnselect
     * reverses both.
     */
    private void setSelect(TextView tv) {
        tv.setTextColor(this.getResources().getColor(R.color.main_color_dark));
        tv.setSelected(true);
    }

    private void setUnselect(TextView tv) {
        tv.setTextColor(this.getResources().getColor(R.color.text_content_color));
        tv.setSelected(false);
    }

    private void initPermission () {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    1001);
        }
    }

    @Override
    public void onFragmentInteraction(Fragment launchFragment, Object object) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class AMapLocationListenerIpml implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Logs every location update at error level using the location's toString.
            Log.e("AMapLocation" ,"-------" + amapLocation.toString());
        }
    }
}
