/*
 * Lists the LED screens stored in the local greenDAO database and lets the user add, edit, delete
 * and open them. It also runs UDP searches, either to mark known screens online or to find new
 * ones. Data flows from the database into screenNodes, which the ScreenExListAdapter shows;
 * adapter callbacks, header and button clicks, and EventBus ScreenNodeMessageEvents change that
 * list and the database together. Search replies arrive in backIPs and are passed to mHandler as
 * message codes, which update the list, stop the refresh spinner, open SearchScreenActivity or
 * show a toast. onCreateView must bind views and obtain daoSession and udpProtocol before
 * initListView runs, and onStart reloads everything each time the fragment starts.
 */
package com.solnetia.ledcenter3.interact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnetia.cpower8200.FontLib;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.greendao.dao.DaoSession;
import com.solnetia.ledcenter3.greendao.dao.ProgramNodeDao;
import com.solnetia.ledcenter3.interact.adapter.ProgramEntity;
import com.solnetia.ledcenter3.interact.adapter.ScreenExListAdapter;
import com.solnetia.ledcenter3.interact.event_entity.ScreenNodeMessageEvent;
import com.solnetia.ledcenter3.interact.listener.OnFragmentInteractionListener;
import com.solnetia.ledcenter3.protocol.UdpProtocol;
import com.solnetia.ledcenter3.protocolAndroid.LMServerConn;
import com.solnetia.ledcenter3.treeview.lib.SimpleItemDecoration;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.utils.PreferenceUtil;
import com.solnetia.ledcenter3.utils.SharedPreferencesUtil;
import com.solnetia.ledcenter3.utils.ToastUtils;
import com.solnetia.ledcenter3.view.HeaderView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * {@link Fragment} subclass.
 * Use the {@link ScreenFragmentEx#newInstance(String, String)} factory method to
 * create an instance of this fragment.
 */
public class ScreenFragmentEx extends Fragment implements View.OnClickListener ,
        ScreenExListAdapter.OnSwipeListener,UdpProtocol.OnUdpSearchListener,
        ScreenExListAdapter.OnScreenItemClickListener{
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";




	private OnFragmentInteractionListener mListener;

	@BindView(R.id.header_view)
	HeaderView headerView;

	@BindView(R.id.refreshLayout_screenEx)
	SwipeRefreshLayout refreshLayout;

	@BindView(R.id.recycler)
	RecyclerView listView;

	@BindView(R.id.add_screen_container1)
    LinearLayout addScreenContainer1;

	@BindView(R.id.add_screen_container2)
    LinearLayout addScreenContainer2;

	private ScreenExListAdapter mAdapter;

	/**
	 * Screens shown by the adapter, indexed by adapter positions; getDataFromLocal replaces this
	 * reference with a fresh query result, so any code that reloads it must hand the new list to
	 * mAdapter with setDatas.
	 */
	private List<ScreenNode> screenNodes = new ArrayList<>();
	/**
	 * Created anew in each onCreateView with this fragment as search listener, so search replies
	 * come back through backIPs.
	 */
	private UdpProtocol udpProtocol;
	/**
	 * Fetched again from the application after each daoSession.clear() in the reload paths.
	 */
	private DaoSession daoSession;
	/**
	 * Holds the most recent dialog from showLoadingDialog; mHandler messages 3 and 4 dismiss it
	 * when a search with the leading 2 reports back.
	 */
	private AlertDialog loadingDialog;

	private int result = 0;
	private List serverDatas = new ArrayList();

    private LMServerConn lmServerConn = new LMServerConn();

    /**
     * Moves search results onto the Looper of the thread that built the fragment, so backIPs
     * reaches the views only through here. Message 1 redraws the list after online states and IPs
     * changed and stops the spinner; 3 opens SearchScreenActivity with the found entries and
     * closes the loading dialog; 4 closes it and shows a nothing-found toast.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    mAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    break;
                case 2:
                    refreshLayout.setRefreshing(false);
                    break;
                case 3:
                    // The list arrives in msg.obj from backIPs type 2; each entry is a String
                    // array as delivered by the UDP search.
                    List<String[]> ipInfos = (List<String[]>)msg.obj;
                    Intent intent = new Intent();
                    // Cast to Serializable so the list can travel as an intent extra under the key
                    // backIPs.
                    intent.putExtra("backIPs", (Serializable) ipInfos);
                    intent.setClass(getActivity(),SearchScreenActivity.class);
                    startActivity(intent);
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                case 4:
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showToast(getContext(),getString(R.string.main_search_null_msg));
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which by default
            // does nothing.
            return false;
        }
    });

	public ScreenFragmentEx() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment ScreenFragmentEx.
	 */
	public static ScreenFragmentEx newInstance(String param1, String param2) {
		// Arguments go into a Bundle set on the fragment so they are restored if the system
		// recreates it through the empty constructor.
		ScreenFragmentEx fragment = new ScreenFragmentEx();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so onAddScreen receives screen events for
		// the fragment's whole lifetime, including while an activity started from here is in
		// front.
		EventBus.getDefault().register(this);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View view = inflater.inflate(R.layout.fragment_screen_fragment_ex, container, false);
		// Binding must come first: every @BindView field, including headerView and the views
		// setVisibleCube toggles, is null until this call.
		ButterKnife.bind(this,view);
		headerView.setListener(this);
		// daoSession and udpProtocol have to exist before initListView, because getDataFromLocal
		// queries the session.
		daoSession = MyApplication.getInstances().getDaoSession();
		udpProtocol = new UdpProtocol();
		udpProtocol.setSearchListener(this);

		initListView();
		// Chooses a start page. With no screens stored, the user is offered a search; with exactly
		// one, it opens at once. With several, the screen whose id matches the stored
		// screen_id_last opens; nothing opens if that value is 0 (the default when none was saved)
		// or matches no screen.
		if (screenNodes.isEmpty()){
		    showDialogToSearch();
        }else if (screenNodes.size() == 1){
            setStartPage(screenNodes.get(0));
        }else {
		    long id = PreferenceUtil.getLong(getContext(),"screen_id_last",0L);
		    if (id != 0L) {
                for (ScreenNode screenNode : screenNodes) {
                    if (id == screenNode.getNodeId()) {
                        setStartPage(screenNode);
                        break;
                    }
                }
            }
        }

		return view;
	}

	/**
	 * Asks whether to search the network for screens; the positive button starts a search with the
	 * stored user name and password and shows the loading dialog, which mHandler closes once
	 * backIPs reports the result.
	 */
	private void showDialogToSearch(){
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.msg_go_search)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).
                setPositiveButton(R.string.search_screen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getActivity());
                        String currentUserName = sharedPreferencesUtil.load(R.string.userName);
                        String currentUserPassword = sharedPreferencesUtil.load(R.string.userPassword);
                        // Every call with the leading 2 in this file is followed by
                        // showLoadingDialog, whose dialog is closed only by mHandler messages 3
                        // and 4, both sent for type 2 replies.
                        udpProtocol.searchScreen(2, currentUserName, currentUserPassword);
                        showLoadingDialog("Searching...");
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }

	/**
	 * Opens the page for one screen: loads the screen's programs, sets up the font library for the
	 * screen, and then picks the target activity.
	 */
	private void setStartPage(ScreenNode screenNode){
        Intent intent = new Intent();
        QueryBuilder qb = daoSession.queryBuilder(ProgramNode.class);
        // The where clause is built with a null placeholder and parameter 0 is then set to the
        // screen id, giving every program whose ScreenId equals this screen's id.
        List<ProgramNode> programNodeList = qb.where(ProgramNodeDao.Properties.ScreenId.eq(null)).build().setParameter(0, screenNode.getId()).list();
        // The font library is initialised from the screen's encoding byte and included fonts
        // before any of the target activities is started.
        FontLib.InitFontLibEx(MyApplication.FMD_DIR, (byte) screenNode.getFontLibraryEncode(), screenNode.getFontLibInclude());

        // With exactly one program the user goes straight to it: in UserMode 1 to the program list
        // with both program and screen, otherwise to the cross or multi editor by screen type.
        // With none or several programs, the program list opens with only the screen.
        if(programNodeList.size() == 1) {
            ProgramNode p = programNodeList.get(0);
            ProgramEntity p_temp = new ProgramEntity();
            p_temp.setIndex(p.getIndex());
            p_temp.setScreenId(screenNode.getId());
            p_temp.setProgramId(p.getId());
            p_temp.setProgramName(p.getProgramName());
            intent.putExtra("ProgramEntity", p_temp);
            if(MyApplication.UserMode == 1){
                intent.putExtra("ScreenNode",screenNode);
                intent.setClass(getContext(), ProgramListMultiActivity.class);
            }else if(screenNode.getType() == ScreenNode.ScreenType.Cross.getType()){
                intent.setClass(getContext(), EditProgramActivityCross.class);
            }else{
                intent.setClass(getContext(), EditProgramActivityMulti.class);
            }
        }else {
            intent.putExtra("ScreenNode", screenNode);
            intent.setClass(getActivity(), ProgramListMultiActivity.class);
        }

        // FROM is 1 on every path through this method.
        intent.putExtra("FROM",1);
        startActivity(intent);
    }

    /**
     * getDataFromLocal must run before the adapter is built, because it replaces screenNodes and
     * the adapter takes the list it is given.
     */
    private void initListView() {
		// 初始化数据
		getDataFromLocal();
        mAdapter = new ScreenExListAdapter(screenNodes);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.addItemDecoration(new SimpleItemDecoration(getContext(), 1));
        mAdapter.setClickListener(this);
        mAdapter.setOnSwipeListener(this);
        listView.setAdapter(mAdapter);

		// A pull with no screens only stops the spinner. Otherwise the list is reloaded from the
		// database and a status search is sent; its reply, message 1 in mHandler, stops the
		// spinner.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (screenNodes.isEmpty()){
					refreshLayout.setRefreshing(false);
					return;
				}
				// Clearing the session drops its cached entities, so the following query reads the
				// current rows rather than objects held in memory.
				daoSession.clear();
				daoSession = MyApplication.getInstances().getDaoSession();
				// The old list is emptied before being replaced, since the adapter still holds it
				// until setDatas gives it the new one.
				screenNodes.clear();
				getDataFromLocal();
				mAdapter.setDatas(screenNodes);

				if (screenNodes.isEmpty()) return;
				SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getActivity());
				String currentUserName = sharedPreferencesUtil.load(R.string.userName);
				String currentUserPassword = sharedPreferencesUtil.load(R.string.userPassword);
				udpProtocol.searchScreen(currentUserName, currentUserPassword);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	    // Reloads on every start, so rows written while another activity was in front appear in
	    // the list; mAdapter already exists because onCreateView runs before onStart.
	    getCurrentAndRefresh();
	}

	/**
	 * Replaces screenNodes with every ScreenNode row and switches between list and empty-state
	 * views; it needs bound views and a non-null daoSession.
	 */
	private void getDataFromLocal() {
		screenNodes = (List<ScreenNode>) daoSession.queryBuilder(ScreenNode.class).build().list();
        setVisibleCube();
	}

	/**
	 * The bottom card and both add buttons open AddScreensActivity; both search buttons start a
	 * network search with the stored credentials and show the loading dialog.
	 */
	@OnClick({ R.id.tv_addScreen1_screenEx,R.id.tv_searchScreen1_screenEx,
			R.id.tv_addScreen2_screenEx,R.id.tv_searchScreen2_screenEx,
			R.id.card_addBottom_screenEx})
	void onScreenButtonClick(View view) {
	    switch (view.getId()){
            case R.id.card_addBottom_screenEx:
            case R.id.tv_addScreen1_screenEx:
            case R.id.tv_addScreen2_screenEx:
                Intent intent = new Intent(getActivity(), AddScreensActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_searchScreen1_screenEx:
            case R.id.tv_searchScreen2_screenEx:
                SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getActivity());
                String currentUserName = sharedPreferencesUtil.load(R.string.userName);
                String currentUserPassword = sharedPreferencesUtil.load(R.string.userPassword);
                udpProtocol.searchScreen(2, currentUserName, currentUserPassword);
                showLoadingDialog("Searching...");
                break;
        }
	}

	/**
	 * Header buttons: the left one runs the same network search as the search buttons, the right
	 * one opens AppSettingActivity.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.btn_left_header:
				SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getActivity());
				String currentUserName = sharedPreferencesUtil.load(R.string.userName);
				String currentUserPassword = sharedPreferencesUtil.load(R.string.userPassword);
				udpProtocol.searchScreen(2, currentUserName, currentUserPassword);
				showLoadingDialog("Searching...");
				break;
			case R.id.btn_right_header:
				startActivity(new Intent(getActivity(), AppSettingActivity.class));
				break;
		}
	}

	/**
	 * Delivered on the main thread, so it may update the adapter and views directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddScreen(ScreenNodeMessageEvent event) {
		// code 1: a screen was added, code 2: a screen was modified
	    ScreenNode newNode = event.getScreenNode();

	    int code = event.getCode();

	    switch (code){
            case 1:
                addScreen(newNode);
                break;
            case 2:
                // Code 2 saves the edited screen and swaps it into the list at the position
                // indexOf finds. It then refreshes that row and sends a status search.
                daoSession.update(newNode);
                int index = screenNodes.indexOf(newNode);
                // set returns the replaced entry, whose old width and height decide below whether
                // the windows must be refitted.
                ScreenNode oldNode = screenNodes.set(index, newNode);
                mAdapter.notifyItemChanged(index);
                SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getActivity());
                String currentUserName = sharedPreferencesUtil.load(R.string.userName);
                String currentUserPassword = sharedPreferencesUtil.load(R.string.userPassword);
                udpProtocol.searchScreen(currentUserName, currentUserPassword);

                /**
                 * 对窗口进行调整
                 */
                try {
                    // Windows are refitted only when the screen size changed, and only for
                    // programs that have windows.
                    if (newNode.getScreenWidth() != oldNode.getScreenWidth() || newNode.getScreenHeight() != oldNode.getScreenHeight()) {
                        List<ProgramNode> p = newNode.getProgramNodes();
                        if (p != null && !p.isEmpty()) {
                            for (ProgramNode p1 : p) {
                                List<WindowNode> w = p1.getWindowNodes();
                                if (w != null && !w.isEmpty()) {
                                    // Type 2 screens use fixed layouts chosen by the program's
                                    // layout pattern. Pattern 1 is one full-screen window, 2 a
                                    // narrow-wide-narrow stack, 3 a tall centre column with left
                                    // and right cells, and 4 a plus of top, left, centre, right
                                    // and bottom. When the width divides by 3, each cell is a
                                    // third of each side; for example, 96x48 with pattern 2 gives
                                    // 32x16 at (32,0), 96x16 at (0,16) and 32x16 at (32,32).
                                    if (newNode.getType() == 2) {
                                        if (newNode.getScreenWidth() % 3 == 0) {
                                            switch (p1.getWindowLayoutPattern()) {
                                                case 1:
                                                    ajustWindowPositionAndSize(w.get(0), newNode.getScreenWidth(), newNode.getScreenHeight(), 0, 0);
                                                    break;
                                                case 2:
                                                    ajustWindowPositionAndSize(w.get(0), newNode.getScreenWidth() / 3, newNode.getScreenHeight() / 3, newNode.getScreenWidth() / 3, 0);
                                                    ajustWindowPositionAndSize(w.get(1), newNode.getScreenWidth(), newNode.getScreenHeight() / 3, 0, newNode.getScreenHeight() / 3);
                                                    ajustWindowPositionAndSize(w.get(2), newNode.getScreenWidth() / 3, newNode.getScreenHeight() / 3, newNode.getScreenWidth() / 3, newNode.getScreenHeight() * 2 / 3);
                                                    break;
                                                case 3:
                                                    ajustWindowPositionAndSize(w.get(0), newNode.getScreenWidth() / 3, newNode.getScreenHeight(), newNode.getScreenWidth() / 3, 0);
                                                    ajustWindowPositionAndSize(w.get(1), newNode.getScreenWidth() / 3, newNode.getScreenHeight() / 3, 0, newNode.getScreenHeight() / 3);
                                                    ajustWindowPositionAndSize(w.get(2), newNode.getScreenWidth() / 3, newNode.getScreenHeight() / 3, newNode.getScreenWidth() * 2 / 3, newNode.getScreenHeight() / 3);
                                                    break;
                                                case 4:
                                                    ajustWindowPositionAndSize(w.get(0), newNode.getScreenWidth() / 3, newNode.getScreenHeight() / 3, newNode.getScreenWidth() / 3, 0);
                                                    ajustWindowPositionAndSize(w.get(1), newNode.getScreenWidth() / 3, newNode.getScreenHeight() / 3, 0, newNode.getScreenHeight() / 3);
                                                    ajustWindowPositionAndSize(w.get(2), newNode.getScreenWidth() / 3, newNode.getScreenHeight() / 3, newNode.getScreenWidth() / 3, newNode.getScreenHeight() / 3);
                                                    ajustWindowPositionAndSize(w.get(3), newNode.getScreenWidth() / 3, newNode.getScreenHeight() / 3, newNode.getScreenWidth() * 2 / 3, newNode.getScreenHeight() / 3);
                                                    ajustWindowPositionAndSize(w.get(4), newNode.getScreenWidth() / 3, newNode.getScreenHeight() / 3, newNode.getScreenWidth() / 3, newNode.getScreenHeight() * 2 / 3);
                                                    break;
                                            }
                                        } else {
                                            // Otherwise the arms are a quarter of a side thick and
                                            // the centre spans half of each side; for example,
                                            // 64x32 with pattern 2 gives 32x8 at (16,0), 64x16 at
                                            // (0,8) and 32x8 at (16,24).
                                            switch (p1.getWindowLayoutPattern()) {
                                                case 1:
                                                    ajustWindowPositionAndSize(w.get(0), newNode.getScreenWidth(), newNode.getScreenHeight(), 0, 0);
                                                    break;
                                                case 2:
                                                    ajustWindowPositionAndSize(w.get(0), newNode.getScreenWidth() / 2, newNode.getScreenHeight() / 4, newNode.getScreenWidth() / 4, 0);
                                                    ajustWindowPositionAndSize(w.get(1), newNode.getScreenWidth(), newNode.getScreenHeight() / 2, 0, newNode.getScreenHeight() / 4);
                                                    ajustWindowPositionAndSize(w.get(2), newNode.getScreenWidth() / 2, newNode.getScreenHeight() / 4, newNode.getScreenWidth() / 4, newNode.getScreenHeight() * 3 / 4);
                                                    break;
                                                case 3:
                                                    ajustWindowPositionAndSize(w.get(0), newNode.getScreenWidth() / 2, newNode.getScreenHeight(), newNode.getScreenWidth() / 4, 0);
                                                    ajustWindowPositionAndSize(w.get(1), newNode.getScreenWidth() / 4, newNode.getScreenHeight() / 2, 0, newNode.getScreenHeight() / 4);
                                                    ajustWindowPositionAndSize(w.get(2), newNode.getScreenWidth() / 4, newNode.getScreenHeight() / 2, newNode.getScreenWidth() * 3 / 4, newNode.getScreenHeight() / 4);
                                                    break;
                                                case 4:
                                                    ajustWindowPositionAndSize(w.get(0), newNode.getScreenWidth() / 2, newNode.getScreenHeight() / 4, newNode.getScreenWidth() / 4, 0);
                                                    ajustWindowPositionAndSize(w.get(1), newNode.getScreenWidth() / 4, newNode.getScreenHeight() / 2, 0, newNode.getScreenHeight() / 4);
                                                    ajustWindowPositionAndSize(w.get(2), newNode.getScreenWidth() / 2, newNode.getScreenHeight() / 2, newNode.getScreenWidth() / 4, newNode.getScreenHeight() / 4);
                                                    ajustWindowPositionAndSize(w.get(3), newNode.getScreenWidth() / 4, newNode.getScreenHeight() / 2, newNode.getScreenWidth() * 3 / 4, newNode.getScreenHeight() / 4);
                                                    ajustWindowPositionAndSize(w.get(4), newNode.getScreenWidth() / 2, newNode.getScreenHeight() / 4, newNode.getScreenWidth() / 4, newNode.getScreenHeight() * 3 / 4);
                                                    break;
                                            }
                                        }
                                    } else {
                                        // windows that no longer fit the screen are stretched over the full side
                                        for (WindowNode window : w) {
                                            // Height and width are checked separately. For
                                            // example, if the height shrinks to 32, a window at
                                            // startY 16 with height 32 ends at 48, so it becomes
                                            // height 32 at startY 0, while its X values stay
                                            // unchanged if they still fit.
                                            if (window.getWinHeight() + window.getStartY() > newNode.getScreenHeight()) {
                                                window.setWinHeight(newNode.getScreenHeight());
                                                window.setStartY(0);
                                            }
                                            if (window.getWinWidth() + window.getStartX() > newNode.getScreenWidth()) {
                                                window.setWinWidth(newNode.getScreenWidth());
                                                window.setStartX(0);
                                            }
                                            // Every window of the program is saved, whether it
                                            // changed or not.
                                            daoSession.update(window);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a program with fewer windows than its pattern
                    // indexes, ends the refit here; windows already updated stay saved.
                    e.printStackTrace();
                }
                break;
        }
	}

    /**
     * Does the same reload as a pull to refresh, but also turns the spinner on; mHandler message 1
     * turns it off when backIPs reports the status search. With no screens it stops after the
     * reload and sends no search.
     */
    private void getCurrentAndRefresh(){
        daoSession.clear();
        daoSession = MyApplication.getInstances().getDaoSession();
        screenNodes.clear();
        getDataFromLocal();
        mAdapter.setDatas(screenNodes);

        if (screenNodes.isEmpty()) return;
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getActivity());
        String currentUserName = sharedPreferencesUtil.load(R.string.userName);
        String currentUserPassword = sharedPreferencesUtil.load(R.string.userPassword);
        udpProtocol.searchScreen(currentUserName, currentUserPassword);
        refreshLayout.setRefreshing(true);
    }

    /**
     * Sets a window's size and top-left corner and saves it to the database at once.
     */
    private void ajustWindowPositionAndSize(WindowNode wn,int windowWidth,int windowHeight,int startX,int startY){
        wn.setWinHeight(windowHeight);
        wn.setWinWidth(windowWidth);
        wn.setStartX(startX);
        wn.setStartY(startY);
        daoSession.update(wn);
    }

    /**
     * A screen without an id has not been stored yet. It is inserted, which gives it its id, and
     * receives a default program holding one full-screen window with one colourful-text item. A
     * screen that already has an id is only added to the list.
     */
    private void addScreen(ScreenNode screenNode){
        if(screenNode.getId() == null) {
            daoSession.insert(screenNode);
            ItemNode itemNode = new ItemNode();
            itemNode.setItemName(getResources().getString(R.string.attach_colorful_text));
            itemNode.setTxtContent("<p><mySpan style=\"font-size:18px;color:#FF0000;type-face:1;\">Welcome</mySpan></p>");
            itemNode.setTxtSize(16);
            itemNode.setVAlign((short) 1);
            itemNode.setHAlign((short) 1);
            itemNode.setColorFont((short) 1);
            itemNode.setItemType(ItemNode.ItemType.ColorfulTxt);

            ProgramNode programNode = new ProgramNode(getResources().getString(R.string.program));
            WindowNode windowNode = new WindowNode(getResources().getString(R.string.attach_window));

            programNode.setIndex(0);
            // Cross screens start with layout pattern 1, which the refit in onAddScreen treats as
            // one window filling the screen.
            if (screenNode.getType() == ScreenNode.ScreenType.Cross.getType()){
                programNode.setWindowLayoutPattern(1);
            }
            windowNode.setWinWidth(screenNode.getScreenWidth());
            windowNode.setWinHeight(screenNode.getScreenHeight());
            windowNode.setEndX(screenNode.getScreenWidth());
            windowNode.setEndY(screenNode.getScreenHeight());

            // Parents are inserted before children because each child's foreign key is read from
            // its parent after the parent's insert assigned the id.
            programNode.setScreenId(screenNode.getId());
            daoSession.insert(programNode);

            windowNode.setProgramId(programNode.getId());
            daoSession.insert(windowNode);

            itemNode.setWindowId(windowNode.getId());
            daoSession.insert(itemNode);
        }

        // The new entry is the last item, so only that position is announced to the adapter; a
        // status search then follows for the whole list.
        screenNodes.add(screenNode);
        setVisibleCube();
        mAdapter.notifyItemInserted(screenNodes.size() - 1);
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getActivity());
        String currentUserName = sharedPreferencesUtil.load(R.string.userName);
        String currentUserPassword = sharedPreferencesUtil.load(R.string.userPassword);
        udpProtocol.searchScreen(currentUserName, currentUserPassword);
    }

    /**
     * Receives UDP search replies. For type 1, each entry is matched by MAC to a known screen,
     * which is marked online and has a changed IP saved; message 1 then refreshes the list even
     * when nothing replied. For type 2, a non-empty list goes to message 3 and an empty or null
     * one to message 4.
     */
    @Override
    public void backIPs(List<String[]> mac_ips, int type) {
        if (type == 1){
            String ip, mac;
            if (mac_ips != null && !mac_ips.isEmpty()) {
                for (String[] mac_ip : mac_ips) {
                    // In NetworkMode 1 an entry is [ip, mac]; otherwise only the MAC sits at index
                    // 0 and ip is the empty string, which is compared and stored like any other
                    // IP.
                    if (MyApplication.NetworkMode == 1){
                        ip = mac_ip[0];
                        mac = mac_ip[1];
                    }else {
                        ip = "";
                        mac = mac_ip[0];
                    }
                    for (ScreenNode screenNode : screenNodes) {
                        // Only the first screen with the same MAC is updated; an unchanged IP
                        // skips the database write.
                        if (mac == null || !mac.equals(screenNode.getMacAddress())) continue;
                        screenNode.setOnline(true);
                        if (ip == null || ip.equals(screenNode.getIpAddress())) break;
                        screenNode.setIpAddress(ip);
                        daoSession.update(screenNode);
                        break;
                    }
                }
            }

            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }else if (type == 2){
            if (mac_ips != null && !mac_ips.isEmpty()) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = mac_ips;
                mHandler.sendMessage(msg);
            }else {
                mHandler.obtainMessage(4).sendToTarget();
            }
        }
    }

	/**
	 * The host activity must implement OnFragmentInteractionListener; any other host makes
	 * attachment fail with a RuntimeException.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The row position indexes screenNodes, which the adapter displays, so the screen put in the
	 * intent is the row tapped.
	 */
	@Override
	public void onEditClick(int position) {
		Intent intent = new Intent();
		intent.putExtra("ScreenNode", screenNodes.get(position));
		intent.setClass(getActivity(), CommonScreenParamActivity.class);
		startActivity(intent);
	}

	@Override
	public void onDeleteClick(int position) {
		showDialog(position);
	}

    /**
     * Opens the tapped screen through the same routing used for the start page.
     */
    @Override
    public void onScreenItemClick(int position) {
        setStartPage(screenNodes.get(position));
    }

    /**
     * Asks for confirmation, then removes the screen at position from the list and deletes it with
     * all its programs, windows and items, children before parents.
     */
    private void showDialog(final int position){
		new AlertDialog.Builder(getContext())
				.setMessage(R.string.msg_delete_screen)
				.setNegativeButton(R.string.negative_button_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				}).
				setPositiveButton(R.string.positive_button_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The list entry is removed first, so the adapter no longer counts it when
						// notified below.
						ScreenNode screenNode = screenNodes.remove(position);
						List<ProgramNode> programNodes = screenNode.getProgramNodes();
						for (ProgramNode programNode:programNodes){
							List<WindowNode> windowNodes = programNode.getWindowNodes();
							for (WindowNode windowNode:windowNodes){
								List<ItemNode> itemNodes = windowNode.getItemNodes();
								for (ItemNode itemNode:itemNodes){
									daoSession.delete(itemNode);
								}
								daoSession.delete(windowNode);
							}
							daoSession.delete(programNode);
						}
						daoSession.delete(screenNode);
						mAdapter.notifyItemRemoved(position);
						// Rebinding the rows after the removed one keeps their positions in step
						// with screenNodes; for example, if four rows become three after removing
						// position 1, the range covers 2 rows starting at 1.
						mAdapter.notifyItemRangeChanged(position,mAdapter.getItemCount() - position);
                        // Switches to the empty-state views once the last screen is gone.
                        setVisibleCube();
					}
				}).create().show();
	}

    /**
     * With no screens, the list is hidden and the first add container is shown; otherwise the list
     * and the second container are shown. INVISIBLE keeps the hidden views' space in the layout.
     */
    private void setVisibleCube(){
        if (screenNodes == null || screenNodes.isEmpty()){
            refreshLayout.setVisibility(View.INVISIBLE);
            addScreenContainer1.setVisibility(View.VISIBLE);
            addScreenContainer2.setVisibility(View.INVISIBLE);
        }else {
            refreshLayout.setVisibility(View.VISIBLE);
            addScreenContainer1.setVisibility(View.INVISIBLE);
            addScreenContainer2.setVisibility(View.VISIBLE);
        }
    }

    private void testFontLib(){
        FontLib.InitFontLib(MyApplication.FMD_DIR);
        String txt = "我";
        int[] cc = getStrCode(txt, 1,16);
        int id = cc[0];
        int color_type = 2;
        int fw = FontLib.GetFontWidth(id,(byte)color_type);
        Log.e("testFont","width = " + fw);

        byte[] matrix = FontLib.getFontMatrix(id,(byte)2);
        if (matrix != null){
            int matrixLength = matrix.length;
            for (int i = 0;i<matrixLength;i++){
                Log.e("testFont","matrix = " + matrix[i] + "    matrixLength->" + matrixLength);
            }
        }
    }

	// GBK code of the text and the resulting width
	private int[] getStrCode(String str, int iFontWidth, int iFontHeight){
		int id = 0;
		int fwidthTmp = iFontWidth;
		int[] ret = new int[2];
		try{
			byte[] bytes = String.valueOf(str).getBytes("gbk");
			if (bytes.length == 1){
				ret[0] = (int)bytes[0];
				// One-byte text counts as half a glyph: with iFontWidth 1 and iFontHeight 16 the
				// width is 1 + 8 = 9, while a two-byte character gives 1 + 16 = 17.
				ret[1] = fwidthTmp + iFontHeight / 2;
			}else {
				id = (bytes[1] & 0xff) | (bytes[0] << 8);
				fwidthTmp = fwidthTmp + iFontHeight;
				ret[0] = id;
				ret[1] = fwidthTmp;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The dialog cannot be closed by touch or back, so it stays until mHandler message 3 or 4
	 * dismisses it.
	 */
	private void showLoadingDialog(String message){
        loadingDialog = new AlertDialog.Builder(getContext(),R.style.AlertDialogCustom)
                .setView(R.layout.loading)
                .setMessage(message)
                .create();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * 刷新全部屏幕状态
     */
    private void refreshScreensState(){

    }

}
