/*
 * Shows the settings tab: three text entries each open one activity, and a WeatherFragment is
 * placed as a child in the weather frame. Clicks go through this fragment's single onClick.
 */
package com.solnetia.ledcenter3.interact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnetia.ledcenter3.R;

/**
 * The "setting" tab: entries to the app settings, the language choice and the login screen, with
 * the weather lookup (WeatherFragment) below them.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public SettingFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings are stored as arguments under ARG_PARAM1 and ARG_PARAM2.
     */
    public static SettingFragment newInstance(String param1, String param2) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // All three entries share this fragment as their listener, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.tv_appSetting_setting).setOnClickListener(this);
        view.findViewById(R.id.tv_language_setting).setOnClickListener(this);
        view.findViewById(R.id.tv_login_setting).setOnClickListener(this);
        // The child survives a re-creation of the view, so it is added only once.
        FragmentManager manager = getChildFragmentManager();
        if (manager.findFragmentById(R.id.fl_weather_setting) == null) {
            // The child weather fragment is created with both of its arguments null.
            manager.beginTransaction().add(R.id.fl_weather_setting, WeatherFragment.newInstance(null, null)).commit();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.tv_appSetting_setting:
                startActivity(new Intent(getActivity(), AppSettingActivity.class));
                break;
            case R.id.tv_language_setting:
                startActivity(new Intent(getActivity(), SetLanguageActivity.class));
                break;
            case R.id.tv_login_setting:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }
    }
}
