/*
 * Edits one LED-screen program whose windows form a cross layout, then saves it to the local
 * greenDAO database or sends it to the screen. onCreate loads the program and keeps each window
 * paired with the one item it shows in windowsData. It also sizes a PreviewScreen to a
 * whole-number zoom of the screen's pixel size. The item-type radio group, the layout radio group
 * and the tabs all rewrite that map and rebuild the edit, effect and settings fragments through
 * loadFragments. Replaced items and windows are only queued, so needSave compares the edited nodes
 * with fresh database rows and save applies the queued deletes before inserting or updating.
 * Sending builds files on a worker thread, then mHandler, fed by ProgramFile, the connection
 * listener and the upload listener, drives the loading dialog, the connection check, the upload
 * and the per-row progress display.
 */
package com.solnetia.ledcenter3.interact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.greendao.dao.DaoSession;
import com.solnetia.ledcenter3.greendao.dao.ItemNodeDao;
import com.solnetia.ledcenter3.greendao.dao.ProgramNodeDao;
import com.solnetia.ledcenter3.greendao.dao.WindowNodeDao;
import com.solnetia.ledcenter3.interact.adapter.ProgramEntity;
import com.solnetia.ledcenter3.interact.adapter.ProgramSelectMultiAdapter;
import com.solnetia.ledcenter3.interact.event_entity.ItemNodeMsgEvent;
import com.solnetia.ledcenter3.interact.event_entity.ProgramMsgEvent;
import com.solnetia.ledcenter3.interact.event_entity.ScreenNodeMessageEvent;
import com.solnetia.ledcenter3.interact.event_entity.WindowMsgEvent;
import com.solnetia.ledcenter3.interact.listener.OnAsyncTaskListener;
import com.solnetia.ledcenter3.interact.listener.OnFragmentInteractionListener;
import com.solnetia.ledcenter3.protocol.FileUploadProtocol;
import com.solnetia.ledcenter3.protocol.FileUpload_Net;
import com.solnetia.ledcenter3.protocol.NetWorkSendProtocol;
import com.solnetia.ledcenter3.protocol.ProgramFile;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.utils.BitmapUtil;
import com.solnetia.ledcenter3.utils.FileUtil;
import com.solnetia.ledcenter3.utils.PairSerial;
import com.solnetia.ledcenter3.utils.SharedPreferencesUtil;
import com.solnetia.ledcenter3.view.AlertProgress;
import com.solnetia.ledcenter3.view.HeaderView;
import com.solnetia.ledcenter3.view.KeyboardFrameLayout;
import com.solnetia.ledcenter3.view.MRadioGroup;
import com.solnetia.ledcenter3.view.PreviewScreen;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.Query;

/**
 * 编辑窗口分布为十字型的节目
 */

public class EditProgramActivityCross extends BaseActivity implements View.OnClickListener,
		TabLayout.OnTabSelectedListener, OnFragmentInteractionListener,
		RadioGroup.OnCheckedChangeListener, KeyboardFrameLayout.KeyboardLayoutListener {
/**
 * Handler message codes. WHAT_TCP_FINISH closes the loading dialog when the connection listener
 * reports that the socket broke, and WHAT_SEND_ERROR marks one upload row as failed.
 */
public static final int WHAT_TCP_FINISH = 0 ;
public static final int WHAT_SEND_ERROR = 30 ;
/**
 * Values stored as the program's window layout pattern. crossIds is indexed by pattern minus one,
 * so pattern 3 selects the third layout radio button.
 */
private static final int CROSS_PATTERN_1 = 0x01;
private static final int CROSS_PATTERN_2 = 0x02;
private static final int CROSS_PATTERN_3 = 0x03;
private static final int CROSS_PATTERN_4 = 0x04;

/**
 * Request code whose result onActivityResult treats as a picked image file.
 */
private static final int PHOTO_PICKED_WITH_DATA = 1001;
/**
 * Tag put on the item-type radio group when the code checks a button itself. onCheckedChanged sees
 * it, clears it and skips replacing the item once.
 */
public static final String NOT_PRESSED = "not pressed";
	HeaderView header;
	@BindView(R.id.tab_edit_programEditCross)
	TabLayout editTab;
	@BindView(R.id.fl_edit_programEditCross)
	FrameLayout editContainer;
	@BindView(R.id.rg_type_programEditCross)
	RadioGroup itemTypeGroup;
	@BindView(R.id.preview_programCross)
	PreviewScreen preview;

	private DaoSession daoSession;
	private ScreenNode screenNode;
	private ProgramNode programNode;
	/**
	 * Window id mapped to the window and the single item it currently shows. LongSparseArray keeps
	 * keys sorted, so valueAt(0) is the window with the smallest id. The preview and ProgramFile
	 * are both handed this same map.
	 */
	private LongSparseArray<Pair<WindowNode, ItemNode>> windowsData = new LongSparseArray<>();
	/**
	 * The window and item the fragments edit. They are set from a windowsData pair whenever a
	 * window, a layout or an item type is chosen.
	 */
	private WindowNode currentWindow;
	private ItemNode currentItem;

	/**
	 * Pending removals that save applies. windowsDeleted holds windows dropped by a layout change,
	 * keyed by id, together with their items; itemNodesDeleted holds stored items replaced by
	 * another type. needSave deletes never-saved windows from windowsDeleted straight away.
	 */
	private LongSparseArray<Pair<WindowNode, ItemNode>> windowsDeleted = new LongSparseArray<>();
	private List<ItemNode> itemNodesDeleted = new ArrayList<>();

	MRadioGroup crossPattern;
	/**
	 * Layout radio button ids in pattern order, so index 0 is pattern 1 (one full-screen window)
	 * and index 3 is pattern 4 (five windows).
	 */
	private int[] crossIds = new int[]{
			R.id.rb_cross_programEditCross_1, R.id.rb_cross_programEditCross_2,
			R.id.rb_cross_programEditCross_3, R.id.rb_cross_programEditCross_4};
	private boolean slideEnable;
	private boolean sidengfen;
	private Fragment setPlanet;
	private Fragment effectPlanet;
	private Fragment editPlanet;

	private FragmentManager manager;
	private AlertDialog sendDialog;
	private AlertProgress alert;
private FileUpload_Net fileUploadNet;
private FileUpload_Net.OnUploadListener uploadListenerNet;
	private FileUploadProtocol uploadProtocol;
	private FileUploadProtocol.OnUploadListener uploadListener;
	private NetWorkSendProtocol.OnTcpNetWorkListener tcpNetWorkListener;
	private int resultSendProgram = 0;
	private int resultLockCard = 0;

/**
 * 是否正在发送数据
 */
private boolean isSendingData ;
	/**
	 * Setup order matters here. The views are bound, the activity subscribes to the event bus, and
	 * the listeners are attached. Only then is the program loaded, the preview sized and the
	 * fragments built; the layout listener is registered last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_program_cross);
		ButterKnife.bind(this);
		//注册本类为事件总线上的观察者
		EventBus.getDefault().register(this);
		header.setListener(this);
		editTab.addOnTabSelectedListener(this);
		itemTypeGroup.setOnCheckedChangeListener(this);
		itemTypeGroup.setClickable(true);
		//初始化碎片管理器
		manager = getSupportFragmentManager();
		//初始化greenDao操作的核心代码
		daoSession = MyApplication.getInstances().getDaoSession();

		// initUploadListener must run before setUploadlistener, otherwise uploadListenerNet would
		// still be null when it is handed to the uploader.
		initUploadListener();
		fileUploadNet = new FileUpload_Net() ;
		fileUploadNet.setUploadlistener(uploadListenerNet);
		alert = new AlertProgress(this);
		sendDialog = new AlertDialog.Builder(this).create();
		loadingDialog = new AlertDialog.Builder(this).create();
		//根据传过来的值设置左上角按钮文本内容
		int which = getIntent().getIntExtra("FROM", 2);
		if (which == 1) {
			header.setLeftBtnText(getResources().getString(R.string.screen));
		} else {
			header.setLeftBtnText(getResources().getString(R.string.program_list));
		}
		ProgramEntity programEntity = (ProgramEntity) getIntent().getSerializableExtra("ProgramEntity");
		if (programEntity != null) {
			//从数据库加载相应的节目，判读此节目在数据库是否有记录
			programNode = daoSession.getProgramNodeDao().load(programEntity.getProgramId());
			if (programNode != null) {
				screenNode = daoSession.getScreenNodeDao().load(programEntity.getScreenId());
				List<WindowNode> windowNodes = programNode.getWindowNodes();
				//收集各窗口及其第一个项目，第一个有项目的窗口作为当前窗口
				if (windowNodes != null && !windowNodes.isEmpty()) {
					// Only windows with at least one item are added, each paired with its first
					// item. index stays -1 until the first such window is found; that window
					// becomes the current selection and its type is checked in the radio group.
					int index = -1;
					for (int i = 0; i < windowNodes.size(); i++) {
						WindowNode windowNode = windowNodes.get(i);
						List<ItemNode> itemNodes = windowNode.getItemNodes();
						if (itemNodes != null && !itemNodes.isEmpty()) {
							windowsData.append(windowNode.getId(), new Pair<>(windowNode, itemNodes.get(0)));
							if (index == -1) {
								currentItem = itemNodes.get(0);
								currentWindow = windowNodes.get(i);
								setItemTypeChecked();
								index = i;
							}
						}
					}
				}
				//预览图最大宽度为屏宽减去16dp，最大高度为屏高的四分之一
				int maxWidth = getResources().getDisplayMetrics().widthPixels - BitmapUtil.dp2px(this, 16);
				int maxHeight = getResources().getDisplayMetrics().heightPixels / 4;
				int minHeight = (int) (64 * MyApplication.density);
				// 预览光屏的缩放比例分别按最大宽度、最大高度与最小高度计算
				int scale = (int) getScale(maxWidth, screenNode.getScreenWidth());
				int scaleY = (int) getScale(maxHeight, screenNode.getScreenHeight());
				int scaleMin = (int) getScale(minHeight, screenNode.getScreenHeight());
				// Example with maxWidth 1000, maxHeight 480, minHeight 192 and a 128x32 screen:
				// getScale gives 7.5, 15 and 6, and the int casts make scale 7, scaleY 15 and
				// scaleMin 6. Both scale and scaleMin are at least 1, and 7 lies between 6 and 15,
				// so scale stays 7.
				if (scale >= 1f) {
					if (scaleMin < 1f) {
						scale = scale > scaleY ? scaleY : scale;
					} else {
						scale = scale > scaleMin ? scale > scaleY ? scaleY : scale : scaleMin;
					}
				} else {
					if (scaleMin < 1f)
						scaleMin = 1;
					if (scaleY > 4) {
						scale = 4;
					} else if (scaleY < 1) {
						scaleMin = scaleY;
						scale = scaleY;
					} else {
						scale = scaleY;
					}
					scale = scale * screenNode.getScreenWidth() <= maxWidth ? scale : scaleMin;
				}
				//设置预览图窗口
				preview.setPreviewScreenCross(screenNode.getFontLibraryEncode(), screenNode.getColorModel(),
						scale, programNode, windowsData, screenNode.getScreenWidth(), screenNode.getScreenHeight());
				preview.setBackgroundColor(Color.BLACK);

				preview.setKeyboardListener(this);   //给预览图设置软键盘出现或隐藏的监听

				//临时存储一下光屏的宽度
				int temPW = screenNode.getScreenWidth();
				{
					// For a program not yet linked to a screen, a colourful-text current item gets
					// horizontal alignment 1.
					if (null == programNode.getScreenId()
							&& currentItem.getItemType() == ItemNode.ItemType.ColorfulTxt)
						currentItem.setHAlign((short) 1);
				}
				// The preview is sized to the exact screen pixels times the whole-number scale and
				// anchored at the start edge. For example, 128x32 at scale 7 gives 896x224.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						temPW * scale, screenNode.getScreenHeight() * scale, Gravity.START);
				preview.setLayoutParams(params);
			}
			header.setTitle(programEntity.getProgramName());
			// The settings fragment is given the screen and the program together. loadFragments
			// then builds the edit and effect fragments for the current item.
			setPlanet = ProgramSettingFragment.newInstance(new PairSerial<>(screenNode, programNode));
			loadFragments();
		}
		// A stored pattern of 1 to 4 maps to index 0 to 3. This call comes before the listener
		// below is registered, so showing the stored layout does not rebuild the windows.
		crossPattern.check(crossIds[programNode.getWindowLayoutPattern() - 1]);
		//调整窗口分布
		crossPattern.setOnCheckedChangeListener(new MRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(View v, int checkId) {
				// Every current window is moved to windowsDeleted before the map is cleared, so
				// save can delete it later. The new windows come from addInitWindow, each with a
				// default text item.
				for (int i = 0; i < windowsData.size(); i++) {
					Pair<WindowNode, ItemNode> valueAt = windowsData.valueAt(i);
					windowsDeleted.append(valueAt.first.getId(), valueAt);
				}
				windowsData.clear();
				preview.resetPreviewScreen();
				// Only the width is tested for divisibility by 3. When it is not divisible, the
				// layouts use halves and quarters. For a 128x64 screen, pattern 2 gives a 64x16
				// top window at x 32, a full-width 128x32 middle window at y 16 and a 64x16 bottom
				// window at y 48.
				if (screenNode.getScreenWidth() % 3 != 0) {
					switch (checkId) {
						//单个全屏窗口
						case R.id.rb_cross_programEditCross_1:
							addInitWindow(screenNode.getScreenWidth(), screenNode.getScreenHeight(), 0, 0);
							programNode.setWindowLayoutPattern((short) CROSS_PATTERN_1);
							break;
						//上中下的比例为1:2:1
						case R.id.rb_cross_programEditCross_2:
							addInitWindow((screenNode.getScreenWidth()) / 2, (screenNode.getScreenHeight()) / 4, (screenNode.getScreenWidth()) / 4, 0);
							addInitWindow((screenNode.getScreenWidth()), (screenNode.getScreenHeight()) / 2, 0, (screenNode.getScreenHeight()) / 4);
							addInitWindow((screenNode.getScreenWidth()) / 2, (screenNode.getScreenHeight()) / 4, (screenNode.getScreenWidth()) / 4, (screenNode.getScreenHeight()) * 3 / 4);
							programNode.setWindowLayoutPattern((short) CROSS_PATTERN_2);
							break;
						//左中右比例为1:2:1；
						case R.id.rb_cross_programEditCross_3:
							// For a 128x64 screen this gives a 64x64 centre column at x 32 and two
							// 32x32 side windows at (0,16) and (96,16).
							addInitWindow((screenNode.getScreenWidth()) / 2, screenNode.getScreenHeight(), (screenNode.getScreenWidth()) / 4, 0);
							addInitWindow((screenNode.getScreenWidth()) / 4, (screenNode.getScreenHeight()) / 2, 0, (screenNode.getScreenHeight()) / 4);
							addInitWindow((screenNode.getScreenWidth()) / 4, (screenNode.getScreenHeight()) / 2, (screenNode.getScreenWidth()) * 3 / 4, (screenNode.getScreenHeight()) / 4);
							programNode.setWindowLayoutPattern((short) CROSS_PATTERN_3);
							break;
						//上、左、中、右、下五个窗口
						case R.id.rb_cross_programEditCross_4:
							// Pattern 4 combines the two cross patterns. Top and bottom arms are
							// width/2 by height/4, the two side arms are width/4 by height/2, and
							// the centre is width/2 by height/2 at (width/4, height/4).
							addInitWindow((screenNode.getScreenWidth()) / 2, (screenNode.getScreenHeight()) / 4, (screenNode.getScreenWidth()) / 4, 0);
							addInitWindow((screenNode.getScreenWidth()) / 4, (screenNode.getScreenHeight()) / 2, 0, (screenNode.getScreenHeight()) / 4);
							addInitWindow((screenNode.getScreenWidth()) / 2, (screenNode.getScreenHeight()) / 2, (screenNode.getScreenWidth()) / 4, (screenNode.getScreenHeight()) / 4);
							addInitWindow((screenNode.getScreenWidth()) / 4, (screenNode.getScreenHeight()) / 2, (screenNode.getScreenWidth()) * 3 / 4, (screenNode.getScreenHeight()) / 4);
							addInitWindow((screenNode.getScreenWidth()) / 2, (screenNode.getScreenHeight()) / 4, (screenNode.getScreenWidth()) / 4, (screenNode.getScreenHeight()) * 3 / 4);
							programNode.setWindowLayoutPattern((short) CROSS_PATTERN_4);
							break;
					}
				} else {
					// When the width divides by 3, the windows are cells of an equal 3x3 grid. For
					// a 96x48 screen the cells are 32x16; pattern 4 then puts one cell at (32,0),
					// three across y 16 and one at (32,32).
					switch (checkId) {
						//单个全屏窗口
						case R.id.rb_cross_programEditCross_1:
							addInitWindow(screenNode.getScreenWidth(), screenNode.getScreenHeight(), 0, 0);
							programNode.setWindowLayoutPattern((short) CROSS_PATTERN_1);
							break;
						//上中下比例为1:1:1
						case R.id.rb_cross_programEditCross_2:
							addInitWindow((screenNode.getScreenWidth()) / 3, (screenNode.getScreenHeight()) / 3, (screenNode.getScreenWidth()) / 3, 0);
							addInitWindow((screenNode.getScreenWidth()), (screenNode.getScreenHeight()) / 3, 0, (screenNode.getScreenHeight()) / 3);
							addInitWindow((screenNode.getScreenWidth()) / 3, (screenNode.getScreenHeight()) / 3, (screenNode.getScreenWidth()) / 3, (screenNode.getScreenHeight()) * 2 / 3);
							programNode.setWindowLayoutPattern((short) CROSS_PATTERN_2);
							break;
						//左中右比例为1:1:1
						case R.id.rb_cross_programEditCross_3:
							addInitWindow((screenNode.getScreenWidth()) / 3, screenNode.getScreenHeight(), (screenNode.getScreenWidth()) / 3, 0);
							addInitWindow((screenNode.getScreenWidth()) / 3, (screenNode.getScreenHeight()) / 3, 0, (screenNode.getScreenHeight()) / 3);
							addInitWindow((screenNode.getScreenWidth()) / 3, (screenNode.getScreenHeight()) / 3, (screenNode.getScreenWidth()) * 2 / 3, (screenNode.getScreenHeight()) / 3);
							programNode.setWindowLayoutPattern((short) CROSS_PATTERN_3);
							break;
						//上、左、中、右、下五个窗口
						case R.id.rb_cross_programEditCross_4:
							addInitWindow((screenNode.getScreenWidth()) / 3, (screenNode.getScreenHeight()) / 3, (screenNode.getScreenWidth()) / 3, 0);
							addInitWindow((screenNode.getScreenWidth()) / 3, (screenNode.getScreenHeight()) / 3, 0, (screenNode.getScreenHeight()) / 3);
							addInitWindow((screenNode.getScreenWidth()) / 3, (screenNode.getScreenHeight()) / 3, (screenNode.getScreenWidth()) / 3, (screenNode.getScreenHeight()) / 3);
							addInitWindow((screenNode.getScreenWidth()) / 3, (screenNode.getScreenHeight()) / 3, (screenNode.getScreenWidth()) * 2 / 3, (screenNode.getScreenHeight()) / 3);
							addInitWindow((screenNode.getScreenWidth()) / 3, (screenNode.getScreenHeight()) / 3, (screenNode.getScreenWidth()) / 3, (screenNode.getScreenHeight()) * 2 / 3);
							programNode.setWindowLayoutPattern((short) CROSS_PATTERN_4);
							break;
					}
				}
				// addWindows is told whether the edit tab is selected. The new window with the
				// smallest id then becomes current, and the fragments and the type radio follow
				// it.
				preview.addWindows(editTab.getSelectedTabPosition() == 0);
				Pair<WindowNode, ItemNode> valueAt = windowsData.valueAt(0);
				currentWindow = valueAt.first;
				currentItem = valueAt.second;
				loadFragments();
				setItemTypeChecked();
			}
		});
	}

	/**
	 * Maps the current item's type to its radio button. A Temp item with tempOrHumi 1 maps to the
	 * humidity button, and any type not listed keeps the text button. The tag is set only when the
	 * id differs: checking an already-checked button fires no change callback, so a tag left
	 * behind would swallow the user's next real press.
	 */
	private void setItemTypeChecked() {
		int checkId = R.id.rg_text_programEditCross;
		switch (currentItem.getItemType()) {
			case Text:
				checkId = R.id.rg_text_programEditCross;
				break;
			case ColorfulTxt:
				checkId = R.id.rg_colorful_programEditCross;
				break;
			case Temp:
				checkId = R.id.rg_temp_programEditCross;
				if (currentItem.getTempOrHumi() == 1) {
					checkId = R.id.rg_humi_programEditCross;
				}
				break;
			case Clock:
				checkId = R.id.rg_clock_programEditCross;
				break;
			case Picture:
				checkId = R.id.rg_pic_programEditCross;
				break;
		}
		if (checkId != itemTypeGroup.getCheckedRadioButtonId()) {
			itemTypeGroup.setTag(NOT_PRESSED);
			((RadioButton) findViewById(checkId)).setChecked(true);
		}
	}

	//接收总线事件
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void windowChange(WindowMsgEvent event) {
		// Code 2 selects a window. The window's id must be a key of windowsData, and its pair
		// becomes the current window and item.
		if (event.getCode() == 2) {
			WindowNode windowNode = event.getWindowNode();
			if (windowNode != null) {
				Pair<WindowNode, ItemNode> valueAt = windowsData.get(windowNode.getId());
				currentWindow = valueAt.first;
				currentItem = valueAt.second;
				loadFragments();
				setItemTypeChecked();
			}
		}
	}

	//切换窗口内容
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A check done by setItemTypeChecked is consumed here, so restoring the radio state never
		// replaces an item.
		String tag = (String) group.getTag();
		if (NOT_PRESSED.equals(tag)) {
			group.setTag("");
			return;
		}
		ItemNode oldItem = windowsData.get(currentWindow.getId()).second;
		if (oldItem.getWindowId() != null) {
			itemNodesDeleted.add(oldItem);
		}
		ItemNode itemNode = new ItemNode();
		switch (checkedId) {
			case R.id.rg_clock_programEditCross:
				//时钟
				itemNode.setItemType(ItemNode.ItemType.Clock);
				itemNode.setItemName(getResources().getString(R.string.attach_clock));
				break;
			case R.id.rg_colorful_programEditCross:
				//彩色文本
				itemNode.setItemName(getResources().getString(R.string.attach_colorful_text));
				itemNode.setTxtSize((short) 18);
				itemNode.setTxtContent("<p><mySpan style=\"font-size:18px;color:#FF0000;font-family:"
						+ getResources().getString(R.string.default_font_colorText) + ";type-face:1;\">" + getResources().getString(R.string.welcome) + "</mySpan></p>");
				itemNode.setItemType(ItemNode.ItemType.ColorfulTxt);
				itemNode.setColorFont((short) 1);
				//垂直居中
				itemNode.setVAlign((short) 1);
				break;
			case R.id.rg_humi_programEditCross:
				//湿度
				itemNode.setItemName(getResources().getString(R.string.humidity));
				// Humidity reuses the Temp type with tempOrHumi 1. setItemTypeChecked and
				// getCurrentEditPlanet read that flag back to tell humidity apart from
				// temperature.
				itemNode.setItemType(ItemNode.ItemType.Temp);
				itemNode.setTempOrHumi((short) 1);
				break;
			case R.id.rg_pic_programEditCross:
				//图片
				itemNode.setItemType(ItemNode.ItemType.Picture);
				itemNode.setItemName(getResources().getString(R.string.attach_picture));
				break;
			case R.id.rg_temp_programEditCross:
				//温度
				itemNode.setItemName(getResources().getString(R.string.tempertature));
				itemNode.setItemType(ItemNode.ItemType.Temp);
				break;
			case R.id.rg_text_programEditCross:
				//文本
				itemNode.setItemName(getResources().getString(R.string.attach_text));
				itemNode.setTxtContent("<p><mySpan style=\"font-size:16px;color:#FF0000;font-family:"
						+ getResources().getString(R.string.default_str_font_image) + "\">" + getResources().getString(R.string.welcome) + "</mySpan></p>");
				itemNode.setTxtSize((short) 16);
				itemNode.setItemType(ItemNode.ItemType.Text);
				break;
		}
		Pair<WindowNode, ItemNode> pair = new Pair<>(currentWindow, itemNode);
		windowsData.put(currentWindow.getId(), pair);
		currentItem = itemNode;
		preview.switchItem();
		loadFragments();
	}

	/**
	 * Rebuilds the fragments for the current window and item, according to the selected tab. Tab 0
	 * swaps the new edit fragment into the container under the tag "EditPlanet". Tab 1 puts a new
	 * effect fragment in the container. Tab 2 removes both and leaves the settings fragment
	 * showing; the rebuilt fragments are added later by onTabSelected, which adds any fragment
	 * whose tag it cannot find. Every call creates a new effect fragment bound to the current
	 * pair.
	 */
	private void loadFragments() {
		int pos = editTab.getSelectedTabPosition();
		switch (pos) {
			case 0:
				getCurrentEditPlanet();
				effectPlanet = EffectFragment.newInstance(new PairSerial<>(currentWindow, currentItem));
				//替换为当前项目的编辑布局
				if (editPlanet != null) {
					manager.beginTransaction().replace(R.id.fl_edit_programEditCross, editPlanet, "EditPlanet").commit();
				}
				//如果动态效果碎片已添加，将其替换
				if (effectPlanet.isAdded()) {
					manager.beginTransaction().replace(R.id.fl_edit_programEditCross, effectPlanet, EffectFragment.class.getSimpleName()).commit();
				}
				// Clock items also ask the preview for a delayed window reset after the fragment
				// swap.
				if (currentItem.getItemType() == ItemNode.ItemType.Clock) {
					preview.delayedResetWindow();
				}
				break;
			case 1:
				getCurrentEditPlanet();
				effectPlanet = EffectFragment.newInstance(new PairSerial<>(currentWindow, currentItem));
				//移除编辑碎片，替换为新的动态效果碎片
				if (editPlanet.isAdded()) {
					manager.beginTransaction().remove(editPlanet).commit();
				}
				manager.beginTransaction().replace(R.id.fl_edit_programEditCross, effectPlanet, EffectFragment.class.getSimpleName()).commit();
				break;
			case 2:
				//移除编辑碎片与动态效果碎片，再重新构造
				if (editPlanet.isAdded()) {
					manager.beginTransaction().remove(editPlanet).commit();
				}
				if (effectPlanet.isAdded()) {
					manager.beginTransaction().remove(effectPlanet).commit();
				}
				getCurrentEditPlanet();
				effectPlanet = EffectFragment.newInstance(new PairSerial<>(currentWindow, currentItem));
				break;
		}
	}

	/**
	 * Chooses the editor fragment from the current item's type. ColorfulTxt and DexColorfulTxt
	 * share one editor. A Picture item with extraMark 1 gets an empty BlankFragment. Types without
	 * a case leave editPlanet as it was.
	 */
	private void getCurrentEditPlanet() {
		switch (currentItem.getItemType()) {
			case Text:
				editPlanet = TextEditFragmentEx.newInstance(currentItem, screenNode);
				break;
			case ColorfulTxt:
			case DexColorfulTxt:
				editPlanet = ColorfulTextFragment.newInstance(currentItem, null);
				break;
			case Temp:
				if (currentItem.getTempOrHumi() == 1) {
					editPlanet = HumiFragment.newInstance(currentItem, screenNode);
				} else {
					editPlanet = TempFragment.newInstance(currentItem, screenNode);
				}
				break;
			case Picture:
				if (currentItem.getExtraMark() == 1) {
					editPlanet = BlankFragment.newInstance("", "");
				} else {
					editPlanet = PictureFragment.newInstance(currentItem, screenNode);
				}
				break;
			case Clock:
				editPlanet = ClockFragment.newInstance(currentItem, screenNode);
				break;
		}
	}

	/**
	 * The window is inserted at once so it gets the database id used as its map key. Its default
	 * text item is not stored yet. The window has no program id until save sets one, and needSave
	 * relies on this to spot never-saved windows. append is cheapest when ids rise and otherwise
	 * acts like put.
	 */
	private void addInitWindow(int width, int height, int startX, int startY) {
		WindowNode node = new WindowNode(getResources().getString(R.string.attach_window));
		node.setWinHeight(height);
		node.setWinWidth(width);
		node.setStartX(startX);
		node.setStartY(startY);
		daoSession.insert(node);

		ItemNode itemNode = new ItemNode();
		itemNode.setItemName(getResources().getString(R.string.attach_text));
		itemNode.setTxtContent("<p><mySpan style=\"font-size:16px;color:#FF0000;font-family:" + getResources().getString(R.string.default_str_font_image) + "\">"
				+ getResources().getString(R.string.welcome) + "</mySpan></p>");
		itemNode.setTxtSize((short) 16);
		itemNode.setItemType(ItemNode.ItemType.Text);
		Pair<WindowNode, ItemNode> pair = new Pair<>(node, itemNode);
		windowsData.append(node.getId(), pair);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//左上按钮点击事件
			case R.id.btn_left_header:
				// While text is being edited on the preview, the first press only closes the
				// editor and locks the controls; a second press goes back.
				if (preview.isShowEditView()) {
					//移除此编辑文本并锁定所有控件
					preview.removeEditText();
					return;
				}
				onBackPressed();
				break;
			case R.id.tv_title_header:
				//如果文本在编辑就移除
				if (preview.isShowEditView())
					preview.removeEditText();
				break;
			case R.id.btn_right_header:
				// needSave runs even when a save follows, because it also removes the text editor
				// and cleans up never-saved windows.
				if (needSave())
					save();
				finish();
				break;
		}
	}

	/**
	 * The program-list button saves when needed, opens the program list for the same screen and
	 * finishes this activity. The send button starts a send only when none is running; otherwise
	 * it shows the progress dialog again.
	 */
	void onBtnClick(View v) {
		switch (v.getId()) {
			case R.id.btn_programList_programEditCross:
				if (needSave())
					save();
				Intent intent = new Intent();
				intent.putExtra(ScreenNode.class.getSimpleName(), screenNode);
				intent.setClass(this, ProgramListMultiActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.container_programCross:
				//如果文本在编辑就移除
				if (preview.isShowEditView())
					preview.removeEditText();
				break;
			case R.id.btn_sendProgram_programEditCross:
			if(isSendingData){
				if(sendDialog!=null&&!sendDialog.isShowing()){
					//显示发送进度弹窗
					sendDialog.show();
				}
			}else{
				sendProgram();
			}
				break;
		}
	}

	/**
	 * The credentials are copied into fields because the server upload in mHandler reads them
	 * later. Files are built on a new thread, and a screen-bright wake lock is passed to
	 * ProgramFile. Its callbacks post to mHandler: on success with the task's what code and data,
	 * and on failure, after deleting this screen's output folder, with what plus one.
	 */
	private void sendProgram() {
		//获取共享参数
		SharedPreferencesUtil sp = new SharedPreferencesUtil(getApplicationContext());
		String userName = sp.load(R.string.userName);
		String userPassword = sp.load(R.string.userPassword);
		this.userName = userName;
		this.userPassword = userPassword;
		final ProgramFile programFile = new ProgramFile();
		programFile.setOnAsyncTaskListener(new OnAsyncTaskListener() {
			@Override
			public void onTaskComplete(Object data, int what) {
				mHandler.obtainMessage(what, data).sendToTarget();
			}

			@Override
			public void onTaskFailed(int what) {
				FileUtil.delete(new File(ProgramFile.LpbPath + (int) screenNode.getNodeId()));
				mHandler.obtainMessage(what + 1).sendToTarget();
			}
		});
		showLoadingDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyApp::MyWakeLockTag");
				programFile.createSendFiles(programNode, screenNode, windowsData, EditProgramActivityCross.this, 4, wl);
			}
		}).start();
	}

	//选项卡选中事件
	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// Each tab owns one fragment in the shared container. If the manager has no fragment with
		// that tag, it is added; otherwise it is shown. Together with onTabUnselected hiding the
		// previous one, switching tabs hides and shows fragments rather than recreating them. The
		// item-type radio group is visible only on tab 0.
		int pos = tab.getPosition();
		switch (pos) {
			case 0:
				//编辑碎片未添加则添加，否则显示
				if (manager.findFragmentByTag("EditPlanet") == null) {
					manager.beginTransaction().add(R.id.fl_edit_programEditCross, editPlanet, "EditPlanet").commit();
				} else {
					manager.beginTransaction().show(editPlanet).commit();
				}
				itemTypeGroup.setVisibility(View.VISIBLE);
				break;
			case 1:
				if (manager.findFragmentByTag(EffectFragment.class.getSimpleName()) == null) {
					//add新的动态效果碎片
					manager.beginTransaction().add(R.id.fl_edit_programEditCross, effectPlanet, EffectFragment.class.getSimpleName()).commit();
				} else {
					manager.beginTransaction().show(effectPlanet).commit();
				}
				itemTypeGroup.setVisibility(View.GONE);
				break;
			case 2:
				if (manager.findFragmentByTag(ProgramSettingFragment.class.getSimpleName()) == null) {
					//add节目设置碎片
					manager.beginTransaction().add(R.id.fl_edit_programEditCross, setPlanet, ProgramSettingFragment.class.getSimpleName()).commit();
				} else {
					manager.beginTransaction().show(setPlanet).commit();
				}
				itemTypeGroup.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Hides the leaving tab's fragment so that only the fragment onTabSelected shows stays visible
	 * in the container.
	 */
	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
		int pos = tab.getPosition();
		switch (pos) {
			case 0:
				manager.beginTransaction().hide(editPlanet).commit();
				break;
			case 1:
				manager.beginTransaction().hide(effectPlanet).commit();
				break;
			case 2:
				manager.beginTransaction().hide(setPlanet).commit();
				break;
		}
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	/**
	 * For a crop result, the cropped file's path becomes the current item's image, the preview
	 * redraws, and an ItemNodeMsgEvent with code 22 is posted on the bus. For a picked file, a GIF
	 * is scaled and used directly without cropping. Any other image goes to a free-style crop
	 * whose output lands in MyApplication.ImageDir, and its result comes back through the
	 * REQUEST_CROP branch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case UCrop.REQUEST_CROP:
				if (resultCode == RESULT_OK && data != null) {
					//获取图片本地路径
					String selectedImagePath = FileUtil.getPath(this, UCrop.getOutput(data));
					Log.e("onActivityResult", "selectedImagePath--------" + selectedImagePath);
					if (selectedImagePath != null) {
						currentItem.setImagePath(selectedImagePath);
						preview.refreshPreviewContent();
						EventBus.getDefault().post(new ItemNodeMsgEvent(22));
					}
				}
				break;
			case PHOTO_PICKED_WITH_DATA:
				if (data != null) {
					String selectedImagePath = FileUtil.getPath(this, data.getData());
					if (selectedImagePath != null && FileUtil.fileExist(selectedImagePath)) {
						if (selectedImagePath.endsWith(".gif")) {
							String newPath = BitmapUtil.scaleSelectImage(selectedImagePath);
							if (newPath != null) {
								currentItem.setImagePath(newPath);
								preview.refreshPreviewContent();
								EventBus.getDefault().post(new ItemNodeMsgEvent(22));
							}
						} else {
							File selectedImageFile = new File(selectedImagePath);
							//获取选中图片的名称
							String srcImagePath = selectedImageFile.getName();
							//如果原图文件名大于20位，裁剪从后20位字符
							if (srcImagePath.length() > 20) {
								int start = srcImagePath.length() - 20;
								srcImagePath = srcImagePath.substring(start);
							}
							//构造目标文件名
							File destinaImageFile = new File(MyApplication.ImageDir + srcImagePath);
							Uri destinationUri = Uri.fromFile(destinaImageFile);
							Uri sourceUri = FileUtil.getImageContentUri(this, selectedImageFile);
							UCrop uCrop = UCrop.of(sourceUri, destinationUri);
							UCrop.Options options = new UCrop.Options();
							options.setFreeStyleCropEnabled(true);
							uCrop.withOptions(options);
							uCrop.start(this);
						}


					}else  {
						Toast.makeText(this, R.string.file_not_exists,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//片段交互回调事件
	@Override
	public void onFragmentInteraction(Fragment fragment, Object msg) {
		if (fragment instanceof ProgramSettingFragment) {
			if (msg instanceof WindowMsgEvent) {
				WindowMsgEvent wd = (WindowMsgEvent) msg;
				preview.resetWindows();
			} else if (msg instanceof ProgramMsgEvent) {
				switch (((ProgramMsgEvent) msg).getCode()) {
					case 3:
						preview.setProgramBgSource();
						break;
					case 2:
						preview.setProgramBgSource();
						break;
					case 1:
						//更改左上标题
						header.setTitle(programNode.getProgramName());
						break;
					default:
						break;
				}
			} else if (msg instanceof ItemNodeMsgEvent) {
				ItemNodeMsgEvent imsg = (ItemNodeMsgEvent) msg;
				switch (imsg.getCode()) {
					case 4096:
						preview.refreshPreviewContent();
						break;
					default:
						break;
				}
			}
		} else if (fragment instanceof ClockFragment) {
			if (msg instanceof ItemNodeMsgEvent) {
				ItemNodeMsgEvent imsg = (ItemNodeMsgEvent) msg;
				switch (imsg.getCode()) {
					case 1:
						preview.setWindowTrans();
						break;
					// Code 4096 falls through into default, which only breaks, so the reset is the
					// only action.
					case 4096:
						preview.resetWindows();
					default:
						break;
				}
			}
		} else if (fragment instanceof TempFragment) {
			if (msg instanceof ItemNodeMsgEvent) {
				ItemNodeMsgEvent imsg = (ItemNodeMsgEvent) msg;
				switch (imsg.getCode()) {
					case 1:
						preview.setWindowTrans();
						break;
					case 4096:
						preview.resetWindows();
					default:
						break;
				}
			}
		} else if (fragment instanceof HumiFragment) {
			if (msg instanceof ItemNodeMsgEvent) {
				ItemNodeMsgEvent imsg = (ItemNodeMsgEvent) msg;
				switch (imsg.getCode()) {
					case 1:
						preview.setWindowTrans();
						break;
					case 4096:
						preview.resetWindows();
					default:
						break;
				}
			}
		} else if (fragment instanceof TextEditFragmentEx || fragment instanceof ColorfulTextFragment) {
			if (msg instanceof ItemNodeMsgEvent) {
				ItemNodeMsgEvent imsg = (ItemNodeMsgEvent) msg;
				switch (imsg.getCode()) {
					case 1:
						preview.setWindowTrans();
						break;
					case 9:
						preview.refreshPreviewContent(true);
						break;
					case 21:
						// The code 21 payload must be a Boolean; unboxing a null would throw.
						boolean isChangeSizeByWindow = (Boolean) imsg.getMsg();
						preview.changeFontSize(isChangeSizeByWindow);
						break;
					case 4096:
						preview.refreshPreviewContent();
						break;
					case 4://文本对齐方式
						preview.setTextAttr();
						break;
					case 5://文本展示方式
						preview.changeTxtShowMode();
						break;
					// In the text editors, any code without its own case is treated as a span
					// change and handed whole to setTextSpan.
					default://字体类型，大小，颜色。
						preview.setTextSpan(imsg);
						break;
				}
			}
		} else if (fragment instanceof PictureFragment) {
			if (msg instanceof ItemNodeMsgEvent) {
				ItemNodeMsgEvent imsg = (ItemNodeMsgEvent) msg;
				preview.refreshPreviewContent();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// needSave runs on every back press. If anything differs from the database, the user is
		// asked whether to save; otherwise the normal back behaviour runs.
		if (needSave())
			showDialog();
		else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The preview's views are dropped and the activity leaves the event bus, pairing the
		// register call in onCreate.
		if (preview != null) {
			preview.removeAllViews();
			preview = null;
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onKeyboardStateChanged(boolean openOrClose, int h) {
		if (openOrClose) {
			//收缩tabLayout与窗口属性选项卡
			if (preview.isShowEditView()) {
				editTab.setVisibility(View.GONE);
				itemTypeGroup.setVisibility(View.GONE);
				//如果是动态效果
				if (editTab.getSelectedTabPosition() == 1) {
					manager.beginTransaction().show(editPlanet).commit();
					manager.beginTransaction().hide(effectPlanet).commit();
				} else if (editTab.getSelectedTabPosition() == 2) {
					//如果是节目设置选项卡，则显示编辑碎片
					manager.beginTransaction().show(editPlanet).commit();
					manager.beginTransaction().hide(setPlanet).commit();
				}
			}
		} else {
			editTab.setVisibility(View.VISIBLE);
			itemTypeGroup.setVisibility(View.VISIBLE);
			preview.removeEditText();
			//如果是动态效果
			if (editTab.getSelectedTabPosition() == 1) {
				manager.beginTransaction().hide(editPlanet).commit();
				manager.beginTransaction().show(effectPlanet).commit();
			} else if (editTab.getSelectedTabPosition() == 2) {
				//如果是节目设置选项卡，则显示节目设置布局
				manager.beginTransaction().show(setPlanet).commit();
				manager.beginTransaction().hide(editPlanet).commit();
			}
		}
	}

	private void notifyMain() {
		// Code 3 is posted on the bus after every completed save so that subscribers can reload
		// this screen's data.
		ScreenNodeMessageEvent event = new ScreenNodeMessageEvent();
		event.setCode(3);
		EventBus.getDefault().post(event);
	}

	/**
	 * Writes the session to the database in a fixed order. First the program is linked to the
	 * screen or updated. Then replaced items are deleted, then removed windows and their stored
	 * items. Last, each kept window is linked to the program, and each item is inserted or
	 * updated. Windows already have rows (loaded, or inserted by addInitWindow), so they are only
	 * updated, while a new item gets its window id and is inserted. Nothing is written when there
	 * is no program or no window.
	 */
	private void save() {
		//保存到本地
		//判断节目是否为空，窗口是否为空
		if(programNode == null)
			return;
		if(windowsData.size() == 0)
			return;
		DaoSession daoSession1 = MyApplication.getInstances().getDaoSession();
		//获取程序相关的表
		WindowNodeDao windowNodeDao = daoSession1.getWindowNodeDao();
		ItemNodeDao itemNodeDao = daoSession1.getItemNodeDao();
		ProgramNodeDao programNodeDao = daoSession1.getProgramNodeDao();
		//节目未关联光屏则关联后更新，与数据库不同则更新
		if (programNode.getScreenId() == null) {
			programNode.setScreenId(screenNode.getId());
			programNodeDao.update(programNode);
		} else if (programNode.notSameAs(programNodeDao.load(programNode.getId()))) {
			programNodeDao.update(programNode);
		}
		//删除被替换的项目
		if (itemNodesDeleted.size() != 0) {
			for (int i = 0; i < itemNodesDeleted.size(); i++) {
				daoSession1.delete(itemNodesDeleted.get(i));
			}
		}
		//删除被移除的窗口及其项目
		if (windowsDeleted.size() != 0) {
			for (int i = 0; i < windowsDeleted.size(); i++) {
				Pair<WindowNode, ItemNode> pair = windowsDeleted.valueAt(i);
				// Only an item carrying a window id has been stored; one without it was never
				// inserted, so only the window row is deleted.
				if (pair.second.getWindowId() != null) {
					daoSession1.delete(pair.second);
				}
				daoSession1.delete(pair.first);
			}
		}
		for (int i = 0; i < windowsData.size(); i++) {
			Pair<WindowNode, ItemNode> pair = windowsData.valueAt(i);
			// A window with no program id was created by addInitWindow in this session. Linking it
			// here is what makes it part of the program.
			if (pair.first.getProgramId() == null) {
				pair.first.setProgramId(programNode.getId());
				windowNodeDao.update(pair.first);
			} else if (pair.first.notSameAs(windowNodeDao.load(pair.first.getId()))) {
				windowNodeDao.update(pair.first);
			}
			if (pair.second.getWindowId() == null) {
				//将文本项重新归属于数据库中的窗口实体
				pair.second.setWindowId(pair.first.getId());
				//保存当前节点，由数据库自动分配一个id值
				itemNodeDao.insert(pair.second);
			} else if (pair.second.getId() == null) {
				itemNodeDao.insert(pair.second);
			} else if (pair.second.notSameAs(itemNodeDao.load(pair.second.getId()))) {
				//更新文本项
				itemNodeDao.update(pair.second);
			}
		}
		//通知主界面更新
		notifyMain();
	}

	/**
	 * @return true表示需要保存
	 */
	private boolean needSave() {
		// This check has side effects: it removes the text editor, clears the session cache and
		// deletes never-saved windows queued in windowsDeleted. Clearing the session's identity
		// cache lets the later load() calls read stored rows instead of returning cached entity
		// objects.
		preview.removeEditText();
		//清空会话缓存
		daoSession.clear();
		//获取数据库对象
		DaoSession daoSession1 = MyApplication.getInstances().getDaoSession();
		//获取窗口及文本的数据库字典
		WindowNodeDao windowNodeDao = daoSession1.getWindowNodeDao();
		ItemNodeDao itemNodeDao = daoSession1.getItemNodeDao();
		ProgramNodeDao programNodeDao = daoSession1.getProgramNodeDao();
		//节目未关联光屏或与数据库不同则需要保存
		if (programNode.getScreenId() == null) {
			return true;
		} else if (programNode.notSameAs(programNodeDao.load(programNode.getId()))) {
			return true;
		}
		//有被替换的项目则需要保存
		if (itemNodesDeleted.size() != 0) {
			return true;
		}
		// Queued windows with no program id were never saved. They are deleted from the database
		// here and do not count as a change. Any queued window that was stored means a save is
		// needed.
		if (windowsDeleted.size() != 0) {
			boolean flag = false;
			for (int i = 0; i < windowsDeleted.size(); i++) {
				Pair<WindowNode, ItemNode> pair = windowsDeleted.valueAt(i);
				if (pair.first.getProgramId() == null) {
					daoSession1.delete(pair.first);
				} else {
					flag = true;
				}
			}
			if (flag) {
				return true;
			}
		}
		//遍历窗口数据，如果某一项未保存或者与数据库中的不一致，返回true
		for (int i = 0; i < windowsData.size(); i++) {
			Pair<WindowNode, ItemNode> pair = windowsData.valueAt(i);
			//判断窗口是否未归属节目或者与数据库中的对应实体不一致
			if (pair.first.getProgramId() == null ||
					pair.first.notSameAs(windowNodeDao.load(pair.first.getId()))) {
				return true;
			}
			//判断项目是否未保存或者与数据库中对应的实体不一致
			if (pair.second.getWindowId() == null
					|| pair.second.getId() == null
					|| pair.second.notSameAs(itemNodeDao.load(pair.second.getId()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Discarding finishes without writing anything. Confirming runs save and then finishes.
	 */
	private void showDialog() {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(R.string.msg_save_or_not)
				.setNegativeButton(R.string.negative_button_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setPositiveButton(R.string.positive_button_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				save();
				finish();
			}
		}).create().show();
	}

	/**
	 * 显示节目多选发送窗口
	 */
	private void showProgramSelectWindow(View v) {
		//显示节目选择窗口
		View view = LayoutInflater.from(this).inflate(R.layout.window_select_program, null, false);
		final PopupWindow popupWindow = new PopupWindow(view);
		popupWindow.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));
		popupWindow.setHeight((int) (getResources().getDisplayMetrics().heightPixels * 0.7));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, 0);
		ListView screenList = view.findViewById(R.id.list_selectPro);
		//配置节目数据列表
		final List<ProgramEntity> programs = getLocalData();
		ProgramSelectMultiAdapter adapter = new ProgramSelectMultiAdapter(programs);
		screenList.setAdapter(adapter);
		screenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("", "");
				CheckedTextView textView = (CheckedTextView) view;
				textView.toggle();
				programs.get(position).setSelected(textView.isChecked());
			}
		});
		Button allSelect = view.findViewById(R.id.btn_all_selectPro);
		allSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ProgramEntity entity : programs) {
					entity.setSelected(true);
				}
				adapter.notifyDataSetChanged();
			}
		});
		Button noneSelect = view.findViewById(R.id.btn_none_selectPro);
		noneSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ProgramEntity entity : programs) {
					entity.setSelected(false);
				}
				adapter.notifyDataSetChanged();
			}
		});
		Button cancelSelect = view.findViewById(R.id.btn_cancel_selectPro);
		cancelSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		Button okSelect = view.findViewById(R.id.btn_ok_selectPro);
		okSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each selected entity is loaded as a ProgramNode. An empty selection shows a
				// toast and keeps the popup open. Otherwise the popup closes and send files are
				// built for all the selected programs, with the same callbacks as sendProgram.
				List<ProgramNode> selectedPrograms = new ArrayList<>();
				for (ProgramEntity entity : programs) {
					if (entity.isSelected()) {
						selectedPrograms.add(daoSession.getProgramNodeDao()
								.load(entity.getProgramId()));
					}
				}
				if (selectedPrograms.isEmpty()) {
					Toast.makeText(EditProgramActivityCross.this,
							R.string.select_send_program, Toast.LENGTH_SHORT).show();
				} else {
					popupWindow.dismiss();
					final ProgramFile programFile = new ProgramFile();
					programFile.setOnAsyncTaskListener(new OnAsyncTaskListener() {
						@Override
						public void onTaskComplete(Object data, int what) {
							mHandler.obtainMessage(what, data).sendToTarget();
						}

						@Override
						public void onTaskFailed(int what) {
							FileUtil.delete(new File(ProgramFile.LpbPath + (int) screenNode.getNodeId()));
							mHandler.obtainMessage(what + 1).sendToTarget();
						}
					});
					showLoadingDialog();
					programFile.createSendFiles(selectedPrograms, screenNode, EditProgramActivityCross.this, 4);
				}
			}
		});
	}

	/**
	 * Builds two listeners that turn background callbacks into handler messages. A connection
	 * status becomes what 1, with the status in arg1 and the progress row in arg2; a broken socket
	 * becomes WHAT_TCP_FINISH. Upload progress becomes what 2 with a Progress and the row id. An
	 * upload status of 0 becomes 3, -1 becomes WHAT_SEND_ERROR and 17 becomes 17, each ending the
	 * sending state; any other status marks a send as running.
	 */
	private void initUploadListener() {
		tcpNetWorkListener = new NetWorkSendProtocol.OnTcpNetWorkListener() {
			@Override
			public void onTcpProcess(int length, int total, int id) {

			}

			@Override
			public void onStatus(int status, int index) {
				//连接状态与进度条序号
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = status;
				msg.arg2 = index;
				mHandler.sendMessage(msg);
			}

			@Override
			public void breakSocket(int code) {
				//服务器断开
				mHandler.sendEmptyMessage(WHAT_TCP_FINISH);
			}

			@Override
			public void onBackBytes(int[] value, int size) {
			}
		};
		uploadListenerNet = new FileUpload_Net.OnUploadListener() {
			@Override
			public void onProcess(int progress, int total, int id) {
				// The folder named by id under LpbPath is deleted when progress reaches total
				// minus one. For example, with total 10 it is deleted on progress 9.
				if (progress == total - 1) {
					//删除文件夹
					FileUtil.delete(new File(ProgramFile.LpbPath + id));
				}
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = id;
				msg.obj = new Progress(progress, total);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onStatus(int status, String message, int index) {
				//后台发送状态到本地
				if (status == 0) {
					Message msg = new Message();
					msg.what = 3;
					msg.arg1 = index;
					mHandler.sendMessage(msg);
					isSendingData = false ;
				} else if (status == -1) {
					Message msg = new Message();
					msg.what = WHAT_SEND_ERROR;
					msg.arg1 = index;
					mHandler.sendMessage(msg);
					isSendingData = false ;
				} else if (status == 17) {
					Message msg = new Message();
					msg.what = 17;
					msg.arg1 = index;
					mHandler.sendMessage(msg);
					isSendingData = false ;
				} else {
					isSendingData = true ;
				}
			}


		};
	}

	/**
	 * The content view is set after show(), because the dialog installs its own layout when first
	 * shown. The OK button only dismisses the dialog; the uploads are not cancelled.
	 */
	private void showProgressDialog() {
		View view = alert.showAlertView(this, screenNode);
		sendDialog.show();
		alert.setOkBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sendDialog != null) {
					sendDialog.dismiss();
				}
			}
		});
		sendDialog.setContentView(view);
	}

	/**
	 * 加载数据的弹窗
	 */
	private AlertDialog loadingDialog;

	/**
	 * A default ColorDrawable is fully transparent, so only the loading layout is visible. The
	 * dialog cannot be cancelled by the user and closes only when mHandler dismisses it.
	 */
	private void showLoadingDialog() {
		loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(R.layout.loading);
	}

	/**
	 * Builds the list for the selection popup from the programs stored for the current screen. It
	 * returns an empty list when there is no screen or no program.
	 */
	private List<ProgramEntity> getLocalData() {
		List<ProgramEntity> programEntities = new ArrayList<>();
		if (screenNode == null) {
			return programEntities;
		}
		daoSession.clear();
		DaoSession daoSession1 = MyApplication.getInstances().getDaoSession();
		// The query is built with a placeholder value, and parameter 0 is set to the screen id
		// before listing.
		Query<ProgramNode> query = daoSession1.queryBuilder(ProgramNode.class)
				.where(ProgramNodeDao.Properties.ScreenId.eq(null))
				.build();
		query.setParameter(0, screenNode.getId());
		final List<ProgramNode> programNodes = query.list(); //获取节目列表
		//判断是否有节目
		if (programNodes == null || programNodes.isEmpty()) {
			return programEntities;
		}
		ProgramEntity entity;
		for (ProgramNode node : programNodes) {
			entity = new ProgramEntity();
			//获取节目排序索引
			entity.setIndex(node.getIndex());
			entity.setScreenId(screenNode.getId());
			//节目唯一标识
			entity.setProgramId(node.getId());
			//节目名字
			entity.setProgramName(node.getProgramName());
			//正在编辑的节目默认选中
			if (node.getNodeId() == programNode.getNodeId()) {
				entity.setSelected(true);
				entity.setEditing(true);
			} else {
				entity.setSelected(false);
			}
			//初始化默认显示的节目图标
			List<WindowNode> windowNodes = node.getWindowNodes();
			if (windowNodes != null && !windowNodes.isEmpty()) {
				List<ItemNode> itemNodes = windowNodes.get(0).getItemNodes();
				if (itemNodes != null && !itemNodes.isEmpty()) {
					entity.setItemType(itemNodes.get(0).getItemTypeValue());
				}
			}
			programEntities.add(entity);
		}
		// The sort uses ProgramEntity's own ordering.
		Collections.sort(programEntities);
		return programEntities;
	}

	/**
	 * 根据所传的长度计算缩放比，小数部分四舍五入到0.5。
	 *
	 * @param maxLength  可用长度
	 * @param ScreenSize 光屏尺寸
	 * @return 缩放比
	 */
	private float getScale(int maxLength, int ScreenSize) {
		// Example: for maxLength 100 and ScreenSize 64, y is 1 and 100/64 + 0.5 is about 2.06,
		// which truncates to 2, so 1.5 is returned. For maxLength 90 the sum is about 1.91, which
		// truncates to 1, so 1 is returned. A ScreenSize of 0 throws ArithmeticException from the
		// integer division.
		int y = maxLength / ScreenSize;
		if ((int) ((float) maxLength / ScreenSize + 0.5f) > y) {
			return y + 0.5f;
		}
		return y;
	}

	/**
	 * @param mIp:后台IP。
	 * @param mMac:后台mac地址
	 * @param path:上传文件所在的路径。
	 */
	private void uploadMutilFile_Net(String path, String mMac, String mIp, int port, int tag, boolean isUDP, int capacity) {
		// The uploader receives the folder path plus bare file names. If the folder does not
		// exist, listFiles returns null and the loop throws; the caller in mHandler catches this
		// and marks the row as failed.
		List<String> params = new ArrayList<>();
		File dir = new File(path);
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			params.add(files[i].getName());
		}
		fileUploadNet.uploadMutilFileNet(path, params, mMac, mIp, port, tag, isUDP, capacity);
	}

	private String userName = "", userPassword = "";

	/**
	 * 服务器上传方式
	 *
	 * @param filepath 上传文件所在的路径
	 * @param newMac   mac地址
	 */
	private void uploadMutilFile_NetServer(final String userName, String userPassword, String filepath, final String newMac, int tag) {
		// Same file listing as the direct upload, but the files go through the server using the
		// account credentials and the screen's MAC address.
		List<String> params = new ArrayList<>();
		File dir = new File(filepath);
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			params.add(files[i].getName());
		}
		fileUploadNet.uploadMutilFileNet_Server(userName, userPassword, filepath, params, newMac, tag);

	}

	/**
	 * Payload of handler message 2: how far an upload has got (current) out of its total.
	 */
	private static class Progress {
		int total;
		int current;

		public Progress(int progress, int total) {
			this.current = progress;
			this.total = total;
		}
	}

/**
 * The handler is created while the activity is being constructed, so it is bound to that thread's
 * looper. Background callbacks reach the dialogs and progress rows only through it.
 */
private Handler mHandler = new Handler(new Handler.Callback() {
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case WHAT_TCP_FINISH:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			// Message 5 only closes the loading dialog.
			case 5:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			// Message 4 replaces the loading dialog with the progress dialog and starts a
			// connection check. The result comes back through tcpNetWorkListener as message 1.
			case 4:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				showProgressDialog();
				//检查与光屏的连接
				NetWorkSendProtocol protocol = new NetWorkSendProtocol();
				protocol.setListener(tcpNetWorkListener);
				protocol.checkConnect(screenNode.getIpAddress(), screenNode.getIpPort(), (int) screenNode.getNodeId(), screenNode.getMacAddress());
				break;
			case 1://连接状态，开始上传
				int status = msg.arg1;
				int index = msg.arg2;
				// NetworkMode 1 uploads straight to the screen's IP and port: status 0 marks the
				// row as a connection failure and status 1 starts the upload. Other statuses do
				// nothing. Any other mode uploads through the server with the credentials that
				// sendProgram stored.
				if (MyApplication.NetworkMode == 1) {
					if (status == 0) {
						alert.getProgresss().get(index).setProgress(-1, getResources().getString(R.string.connect_fail));
					} else if (status == 1) {
						if (screenNode == null) {
							break;
						}
						String srcPath = ProgramFile.LpbPath + (int) screenNode.getNodeId();
						try {
							uploadMutilFile_Net(srcPath, screenNode.getMacAddress(), screenNode.getIpAddress(), screenNode.getIpPort(), index, false, 0);
						} catch (Exception e) {
							e.printStackTrace();
							alert.getProgresss().get(index).setProgress(-1, getResources().getString(R.string.send_failed));
						}
					}

				} else {
					if (screenNode == null) {
						break;
					}
					//服务器上传使用的sp参数
					try {
						uploadMutilFile_NetServer(userName, userPassword, ProgramFile.LpbPath + (int) screenNode.getNodeId(), screenNode.getMacAddress(), index);
					} catch (Exception e) {
						e.printStackTrace();
						alert.getProgresss().get(index).setProgress(-1, getResources().getString(R.string.send_failed));
					}
				}
				break;
			case 2://上传进度
				// current 5 of total 10 shows 50, and the final report (10 of 10) shows 100 and
				// ends the sending state. total must be non-zero.
				int progress = (((Progress) msg.obj).current * 100 / ((Progress) msg.obj).total);
				alert.getProgresss().get(msg.arg1).setProgress(progress);
				if (progress == 100) {
					isSendingData = false ;
				}
				break;
			// Message 3 comes from upload status 0 and is displayed with the send_failed text.
			// Message 17 is displayed with the send_succeed text.
			case 3:
				alert.getProgresss().get(msg.arg1).setProgress(-1, getResources().getString(R.string.send_failed));
				break;

			case WHAT_SEND_ERROR://上传失败
				alert.getProgresss().get(msg.arg1).setProgress(-1, getResources().getString(R.string.send_failed));
				break;

			case 17:
				alert.getProgresss().get(msg.arg1).setProgress(-1, getResources().getString(R.string.send_succeed));
				break;
		}
		return false;
	}
});
}
