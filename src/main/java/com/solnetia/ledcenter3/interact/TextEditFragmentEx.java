/*
 * Lets the user edit the text and styling of one item node and pushes each change back to the host
 * activity. newInstance stores the item node and screen node as arguments, and onCreate reads them
 * back; onCreateView needs both, so that order is required. initView and initEditMode fill the
 * spinners and controls from the node, then initCallbacks attaches the listeners. Each user change
 * updates the node, applies spans to the EditText selection (or the whole text), stores the
 * re-serialized HTML, and calls notifyWindow. notifyWindow sends an ItemNodeMsgEvent whose code
 * names the change. The same pipeline also handles importing a plain-text file, building a weather
 * text from a remote service, and picking colors from a popup grid.
 */
package com.solnetia.ledcenter3.interact;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnetia.ledcenter3.BaseFragment;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.interact.adapter.ColorsPickAdapter;
import com.solnetia.ledcenter3.interact.event_entity.BaseMsgEvent;
import com.solnetia.ledcenter3.interact.event_entity.ItemNodeMsgEvent;
import com.solnetia.ledcenter3.interact.listener.OnFragmentInteractionListener;
import com.solnetia.ledcenter3.net.CityWeatherService;
import com.solnetia.ledcenter3.net.entity.CityWeather;
import com.solnetia.ledcenter3.net.entity.ResponseEntity;
import com.solnetia.ledcenter3.net.entity.WeatherInfo;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.utils.BitmapUtil;
import com.solnetia.ledcenter3.utils.FileUtil;
import com.solnetia.ledcenter3.utils.HtmlUtil;
import com.solnetia.ledcenter3.utils.SpanUtil;
import com.solnetia.ledcenter3.utils.StringUtil;
import com.solnetia.ledcenter3.view.HtmlTagHandler;
import com.solnetia.ledcenter3.view.TextWatcherWrap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TextEditFragmentEx extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code for the text-file picker; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int IMPORT_TXT = 0x10;
    private static final String MATRIX_FONT_LIB_ZH = "\u6977\u4f53,\u96b6\u4e66,\u884c\u6977,\u9ed1\u4f53";
    /**
     * Font identifiers that are stored in txtStyle in free-edit mode under a Chinese UI. They are
     * looked up by spinner position, so entry i stands for entry i of the fontNames resource
     * array.
     */
    private static final String[] fontNames = {"songti", "lishu", "xingkai", "caiyun"};
    /**
     * Click debounce window in milliseconds; btnClick ignores any click that arrives within this
     * time of the last accepted one.
     */
    public static final int MIN_CLICK_DELAY_TIME = 300;
    /**
     * Static, so every instance of this fragment shares the same debounce timestamp.
     */
    public static long lastClickTime = 0;
    @BindView(R.id.ll_hold_textEditEx)
    ConstraintLayout holds;
    @BindView(R.id.sp_fontTypes_textEditEx)
    Spinner font;
    @BindView(R.id.sp_fontSizes_textEditEx)
    Spinner textSize;
    @BindView(R.id.tv_textColorLabel_textEditEx)
    TextView textColorLabel;
    @BindView(R.id.tv_textBgColorLabel_textEditEx)
    TextView textBgColorLabel;
    @BindView(R.id.tv_winColorLabel_textEditEx)
    TextView winColorLabel;
    @BindView(R.id.cv_textColor_textEditEx)
    CardView textColor;
    @BindView(R.id.cv_textBgColor_textEditEx)
    CardView textBgColor;
    @BindView(R.id.cv_winColor_textEditEx)
    CardView winColor;
    @BindView(R.id.cb_bold_textEditEx)
    CheckBox boldCheck;
    @BindView(R.id.cb_italic_textEditEx)
    CheckBox italicCheck;
    @BindView(R.id.cb_underline_textEditEx)
    CheckBox underlineCheck;
    @BindView(R.id.cb_trans_textEditEx)
    CheckBox trans;
    @BindView(R.id.cb_transTxt_textEditEx)
    CheckBox transTxt;
    @BindView(R.id.rg_h_align_textEditEx)
    RadioGroup hAlign;
    @BindView(R.id.rg_v_align_textEditEx)
    RadioGroup vAlign;
    @BindView(R.id.et_cityName_textEditEx)
    EditText cityName;
    @BindView(R.id.sp_weatherDay_textEditEx)
    Spinner weatherDay;
    @BindView(R.id.sp_editMode_textEditEx)
    Spinner editMode;
    @BindView(R.id.ll_sizeChange_textEditEx)
    LinearLayout sizeChange;
    @BindView(R.id.divider_textEditEx)
    TextView divider;
    @BindView(R.id.et_importText_textEditEx)
    EditText txtContent;
    /**
     * The node being edited; listeners change it in place, and notifyWindow attaches it to every
     * outgoing event.
     */
    private ItemNode itemNode;
    /**
     * Read only here: it supplies the font library encoding, the included fonts and the preview
     * scale.
     */
    private ScreenNode screenNode;

    public TextEditFragmentEx() {
    }

    public static TextEditFragmentEx newInstance(ItemNode itemNode, ScreenNode screenNode) {
        TextEditFragmentEx fragment = new TextEditFragmentEx();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, itemNode);
        args.putSerializable(ARG_PARAM2, screenNode);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            itemNode = (ItemNode) getArguments().getSerializable(ARG_PARAM1);
            screenNode = (ScreenNode) getArguments().getSerializable(ARG_PARAM2);
        }
        // The best last-known location is only written to the log; nothing else in the fragment
        // reads it.
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = getLastKnownLocation(lm);
        if (location != null)
            Log.e("onCreate: ", location.toString());
    }

    /**
     * Backing list for the size spinner. It holds 12 to 136 in free-edit mode, or the fixed list
     * from getFontSize in other modes; getFontSize replaces the list object rather than clearing
     * it.
     */
    private List<String> sizeLists = new ArrayList<>();
    private List<String> fonts = new ArrayList<>();
    /**
     * Set by the size +/- buttons just before their programmatic setSelection. The size spinner
     * listener then skips that one callback, because the button has already applied a relative
     * size step (event 21).
     */
    private boolean increaseOrDecrease = false;
    /**
     * True when the locale string contains zh_CN or zh_TW. It makes free-edit mode store fontNames
     * identifiers instead of display names.
     */
    private boolean isZH;

    @NonNull
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_edit_ex, container, false);
        ButterKnife.bind(this, view);
        Locale locale = getResources().getConfiguration().locale;
        // Uses contains rather than equals, so locale strings that carry extra suffixes after
        // zh_CN or zh_TW also count as Chinese.
        if (locale.toString().contains(Locale.SIMPLIFIED_CHINESE.toString()) || locale.toString().contains(Locale.TAIWAN.toString())) {
            isZH = true;
        }
        // initView runs before initCallbacks, so the initial setChecked and check calls on the
        // checkboxes and radio groups happen before their listeners exist and send no events.
        initView();
        initCallbacks();

        // The HTML is parsed twice. The first pass uses the screen preview scale in a throwaway
        // TextView, only to measure the rendered text length. That length is then passed to the
        // handler on the second pass, which uses scale 2.0 and whose result goes into the
        // EditText.
        TextView textView = new TextView(getContext());
        String text = String.copyValueOf(itemNode.getTxtContent().toCharArray());
        textView.setText(getTextFromHtml(text));
        CharSequence spanned = getTextFromHtml(text, textView.getText().length());
        txtContent.setText(spanned);
        // After every text edit, all UnderlineSpans are removed from the whole text, so none of
        // them reach the HTML. The remaining content is trimmed, stored in the node, and announced
        // with the default event code.
        txtContent.addTextChangedListener(new TextWatcherWrap() {
            @Override
            public void afterTextChanged(Editable s) {
                UnderlineSpan[] spans1 = s.getSpans(0, s.length(), UnderlineSpan.class);
                for (UnderlineSpan span : spans1) {
                    s.removeSpan(span);
                }
                itemNode.setTxtContent(StringUtil.trimTrailingWhitespace(HtmlUtil.toHtml(s)).toString());
                notifyWindow(null);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initCallbacks() {
        // Applies the stored content pattern before the listener is attached.
        editMode.setSelection(itemNode.getContentPattern(), true);
        editMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each mode change rebuilds the size and font lists, stores the new pattern and
                // sends event 5.
                initEditMode(position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        hAlign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the buttons to 0 left, 1 center, 2 right. For any other id the node is left
                // unchanged, but event 4 is still sent.
                switch (checkedId) {
                    case R.id.rb_h_align_left_textEditEx:
                        itemNode.setHAlign((short) 0);
                        break;
                    case R.id.rb_h_align_center_textEditEx:
                        itemNode.setHAlign((short) 1);
                        break;
                    case R.id.rb_h_align_right_textEditEx:
                        itemNode.setHAlign((short) 2);
                        break;
                }
                ItemNodeMsgEvent itemNodeMsgEvent = new ItemNodeMsgEvent(4, null);
                notifyWindow(itemNodeMsgEvent);
            }
        });
        vAlign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the buttons to 0 top, 1 center, 2 bottom; the code then sends event 4 just
                // as for horizontal alignment.
                switch (checkedId) {
                    case R.id.rb_v_align_top_textEditEx:
                        itemNode.setVAlign((short) 0);
                        break;
                    case R.id.rb_v_align_center_textEditEx:
                        itemNode.setVAlign((short) 1);
                        break;
                    case R.id.rb_v_align_bottom_textEditEx:
                        itemNode.setVAlign((short) 2);
                        break;
                }
                ItemNodeMsgEvent itemNodeMsgEvent = new ItemNodeMsgEvent(4, null);
                notifyWindow(itemNodeMsgEvent);
            }
        });
        boldCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The span style is applied to the selection (or the whole text) first; only then
                // is the node-wide flag stored as 1 or 0. Italic (event 7) and underline (event 8)
                // below follow the same order.
                ItemNodeMsgEvent itemNodeMsgEvent = new ItemNodeMsgEvent(6, isChecked);
                handleTextSpanStyleChange(itemNodeMsgEvent);
                itemNode.setBold((short) (isChecked ? 1 : 0));
            }
        });
        italicCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ItemNodeMsgEvent itemNodeMsgEvent = new ItemNodeMsgEvent(7, isChecked);
                handleTextSpanStyleChange(itemNodeMsgEvent);
                itemNode.setItalic((short) (isChecked ? 1 : 0));
            }
        });
        underlineCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ItemNodeMsgEvent itemNodeMsgEvent = new ItemNodeMsgEvent(8, isChecked);
                handleTextSpanStyleChange(itemNodeMsgEvent);
                itemNode.setUnderline((short) (isChecked ? 1 : 0));
            }
        });
        trans.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only real touches get past this check. setChecked calls from the other checkbox
                // or from handleEvent do not press the button, so they cannot loop back into this
                // listener.
                if (!buttonView.isPressed())
                    return;
                // transEnable holds one of three states: 0 off, 1 for this box, 2 for transTxt.
                // Checking this box sets 1, which unchecks transTxt on the next lines; unchecking
                // sets 0.
                itemNode.setTransEnable((short) (isChecked ? 1 : 0));
                notifyWindow(new ItemNodeMsgEvent(0));
                transTxt.setChecked(itemNode.getTransEnable() == 2);
            }
        });
        transTxt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed())
                    return;
                // Checking sets transEnable to 2 and unchecking sets 0. It then sends code 18 with
                // the fixed value 0xff0000 straight to the host, without touching the EditText
                // spans.
                itemNode.setTransEnable((short) (isChecked ? 2 : 0));
                ItemNodeMsgEvent event = new ItemNodeMsgEvent();
                event.setCode(18);
                event.setMsg(0xff0000);
                notifyWindow(event);
                trans.setChecked(itemNode.getTransEnable() == 1);
            }
        });
    }

    /**
     * Position 0 is free-edit mode: sizes 12 to 136, style controls shown, fonts from resources.
     * Any other position uses the fixed size list, hides the style controls, and takes its fonts
     * from the screen's font library encoding. evenNotify is false when called from initView, so
     * opening the editor neither flags a pattern change nor sends event 5.
     */
    private void initEditMode(int position, boolean evenNotify) {
        fonts.clear();
        if (position == 0) {
            sizeLists.clear();
            // The loop bound 137 is exclusive, giving 125 entries from 12 to 136. These are the
            // same bounds the size +/- buttons stop at.
            for (int i = 12; i < 137; ++i) {
                sizeLists.add(String.valueOf(i));
            }
            holds.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            sizeChange.setVisibility(View.VISIBLE);
            fonts.addAll(Arrays.asList(getResources().getStringArray(R.array.fontNames)));
        } else {
            getFontSize();
            holds.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            sizeChange.setVisibility(View.GONE);
            // Encodings 0 and 2 to 5 offer only the default font entry. Encoding 1 offers the
            // matrix default entry followed by the screen's comma-separated included fonts.
            switch (screenNode.getFontLibraryEncode()) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 5:
                    fonts.add(getString(R.string.default_font));
                    break;
                case 1:
                    // matrix font library: default entry followed by the screen's included fonts
                    String[] fontMatrix = screenNode.getFontLibInclude().split(",");
                    fonts.add(getResources().getString(R.string.default_str_font_matrix));
                    fonts.addAll(Arrays.asList(fontMatrix));
                    break;
            }
        }
        if (evenNotify) {
            itemNode.setContentPattern((short) position);
            itemNode.setContentPatternChange(true);
            ItemNodeMsgEvent itemNodeMsgEvent = new ItemNodeMsgEvent(5, null);
            notifyWindow(itemNodeMsgEvent);
        }
        // The spinners are rebuilt after the lists are filled, so their adapters show the lists
        // for the new mode.
        initTextSizeSpanner();
        initFontTypeSpinner();
    }

    private void initFontTypeSpinner() {
        // The adapter is built from an array snapshot of fonts, so later changes to the list need
        // another call to this method.
        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, fonts.toArray());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        font.setAdapter(adapter);
        // First looks up txtStyle as a display name. In Chinese free-edit mode it then tries it as
        // an identifier: for example "lishu" is index 1 in fontNames, so position 1 is selected.
        // If neither lookup matches, the node is reset to the first font.
        int fontIndex = fonts.indexOf(itemNode.getTxtStyle());
        if (fontIndex < 0 && isZH && itemNode.getContentPattern() == 0) {
            fontIndex = Arrays.asList(fontNames).indexOf(itemNode.getTxtStyle());
        }
        Log.e("initFontTypeSpinner: ", "fontIndex  = " + fontIndex);
        if (fontIndex < 0) {
            itemNode.setTxtStyle(fonts.get(0));
            fontIndex = 0;
        }
        font.setSelection(fontIndex,true);
        font.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections that fire while the node is refreshing are not written back to the
                // node or the text.
                if (itemNode.isRefreshing()) {
                    return;
                }
                Log.e("initFontTypeSpinner: ", "onItemSelected . position  = " + position);
                if (itemNode.getContentPattern() == 0) {
                    // Free-edit mode stores the identifier (Chinese UI) or display name and sends
                    // that name with event 20. Other modes store the display name but send the
                    // position as a string.
                    String fontName = isZH ? fontNames[position] : fonts.get(position);
                    itemNode.setTxtStyle(fontName);
                    handleTextSpanStyleChange(new ItemNodeMsgEvent(20, fontName));
                } else {
                    itemNode.setTxtStyle(fonts.get(position));
                    handleTextSpanStyleChange(new ItemNodeMsgEvent(20, String.valueOf(position)));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Replaces the size list for non-free-edit modes with eight fixed sizes, from 8 up to 56.
     */
    private void getFontSize() {
        sizeLists = new ArrayList<>();
        sizeLists.add(String.valueOf(8));
        sizeLists.add(String.valueOf(12));
        sizeLists.add(String.valueOf(16));
        sizeLists.add(String.valueOf(24));
        sizeLists.add(String.valueOf(32));
        sizeLists.add(String.valueOf(40));
        sizeLists.add(String.valueOf(48));
        sizeLists.add(String.valueOf(56));
    }

    private void initTextSizeSpanner() {
        // The stored size is matched as text. In fixed mode a size of 20 is not in the list, so
        // index 0 (size 8) is shown, but the node keeps 20 until the user picks a size.
        int sizeIndex = sizeLists.indexOf(String.valueOf(itemNode.getTxtSize()));
        if (sizeIndex == -1)
            sizeIndex = 0;
        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, sizeLists);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        textSize.setAdapter(adapter);
        textSize.setSelection(sizeIndex,true);
        textSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Consumes the single callback caused by a +/- button and resets the flag.
                if (increaseOrDecrease) {
                    increaseOrDecrease = false;
                    return;
                }
                if (itemNode.isRefreshing()) {
                    return;
                }
                String selItem = sizeLists.get(position);
                // The parsed size goes to the node, and event 17 with an Integer message applies
                // an absolute size span to the selection.
                int sizeItem = Integer.parseInt(selItem);
                Log.e("size", String.valueOf(sizeItem));
                itemNode.setTxtSize(sizeItem);
                handleTextSpanStyleChange(new ItemNodeMsgEvent(17, sizeItem));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initView() {
        // The stored pattern is applied without notification, so simply opening the editor sends
        // nothing.
        initEditMode(itemNode.getContentPattern(), false);
        setLabelColor(itemNode.getWindowColor(), winColorLabel);
        // The text background swatch always starts transparent; it is not restored from the node.
        setLabelColor(Color.TRANSPARENT, textBgColorLabel);
        trans.setChecked(itemNode.getTransEnable() == 1);
        transTxt.setChecked(itemNode.getTransEnable() == 2);
        switch (itemNode.getVAlign()) {
            case 0:
                vAlign.check(R.id.rb_v_align_top_textEditEx);
                break;
            case 1:
                vAlign.check(R.id.rb_v_align_center_textEditEx);
                break;
            case 2:
                vAlign.check(R.id.rb_v_align_bottom_textEditEx);
                break;
        }
        switch (itemNode.getHAlign()) {
            case 0:
                hAlign.check(R.id.rb_h_align_left_textEditEx);
                break;
            case 1:
                hAlign.check(R.id.rb_h_align_center_textEditEx);
                break;
            case 2:
                hAlign.check(R.id.rb_h_align_right_textEditEx);
                break;
        }
    }

    @OnClick({R.id.ib_importTxt_textEditEx, R.id.tv_textColor_textEditEx, R.id.tv_textBgColor_textEditEx, R.id.tv_winColor_textEditEx,
            R.id.btn_getW_textEditEx, R.id.btn_sizeDecre_textEditEx, R.id.btn_sizeIncre_textEditEx})
    void btnClick(View view) {
        // A click within MIN_CLICK_DELAY_TIME of the previous accepted click falls through and
        // does nothing.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            switch (view.getId()) {
                case R.id.ib_importTxt_textEditEx:
                    Intent intent = new Intent();
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("text/plain");
                    // ACTION_OPEN_DOCUMENT only exists from API 19, so older devices use
                    // ACTION_GET_CONTENT. Either way the result comes back to onActivityResult
                    // with IMPORT_TXT.
                    if (Build.VERSION.SDK_INT < 19) {
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                    } else {
                        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    }
                    startActivityForResult(intent, IMPORT_TXT);
                    break;
                case R.id.tv_textColor_textEditEx:
                    // Text and window colors use ColorPickList; the background picker uses
                    // ColorPickList2.
                    showColorPicker(textColorLabel, false);
                    break;
                case R.id.tv_textBgColor_textEditEx:
                    showColorPicker(textBgColorLabel, true);
                    break;
                case R.id.tv_winColor_textEditEx:
                    showColorPicker(winColorLabel, false);
                    break;
                case R.id.btn_getW_textEditEx:
                    String city = cityName.getText().toString();
                    // An empty city name shows a toast and sends no request.
                    if ("".equals(city)) {
                        Toast.makeText(getContext(), "城市名称不能为空！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The base URL can be overridden through the led.weather.url system property.
                    // A new Retrofit instance is built on every click.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(System.getProperty("led.weather.url", "http://wthrcdn.etouch.cn"))
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                    CityWeatherService service = retrofit.create(CityWeatherService.class);
                    // The request runs asynchronously; on Android, Retrofit delivers these
                    // callbacks on the main thread.
                    Call<ResponseEntity<CityWeather>> responseEntityCall = service.getWeather(city);
                    responseEntityCall.enqueue(new Callback<ResponseEntity<CityWeather>>() {
                        @Override
                        public void onResponse(@NonNull Call<ResponseEntity<CityWeather>> call,
                                               @NonNull Response<ResponseEntity<CityWeather>> response) {
                            // This labeled block lets a null body or an empty forecast exit early
                            // with no message and no change to the node.
                            group:
                            {
                                ResponseEntity<CityWeather> body = response.body();
                                if (body == null) {
                                    break group;
                                }
                                // Status 1002 shows the invalid-city message and 1000 builds the
                                // text; any other status shows the server's desc string.
                                if (body.getStatus() == 1002) {
                                    Toast.makeText(getContext(), R.string.invalid_city_name, Toast.LENGTH_SHORT).show();
                                } else if (body.getStatus() == 1000) {
                                    // The current year and month are formatted with a Chinese
                                    // pattern and written just before the first day's date.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
                                    Date date = new Date();
                                    String s = sdf.format(date);
                                    CityWeather cityWeather = body.getData();
                                    List<WeatherInfo> forecast = cityWeather.getForecast();
                                    if (forecast == null || forecast.isEmpty()) {
                                        break group;
                                    }
                                    WeatherInfo weatherInfo = forecast.get(0);
                                    // Builds the first day as city, year-month plus date, weather
                                    // type, high-low and wind, using full-width separators.
                                    // substring(2) drops the first two characters of each high and
                                    // low string.
                                    StringBuilder builder = new StringBuilder().append(cityWeather.getCity())
                                            .append("：")
                                            .append(s)
                                            .append(weatherInfo.getDate())
                                            .append("：")
                                            .append(weatherInfo.getType())
                                            .append("，")
                                            .append(weatherInfo.getHigh().substring(2)).append("-").append(weatherInfo.getLow().substring(2))
                                            .append("，")
                                            .append(weatherInfo.getFengxiang())
                                            .append("：").append(weatherInfo.getFengli());
                                    // Adds one extra day per spinner step. For example, position 2
                                    // appends forecasts 1 and 2, each showing only the last three
                                    // characters of its date.
                                    for (int i = 1; i < weatherDay.getSelectedItemPosition() + 1; i++) {
                                        WeatherInfo weatherInfoNext = forecast.get(i);
                                        builder.append("；")
                                                .append(weatherInfoNext.getDate()
                                                        , weatherInfoNext.getDate().length() - 3
                                                        , weatherInfoNext.getDate().length())
                                                .append("：")
                                                .append(weatherInfoNext.getType())
                                                .append("，")
                                                .append(weatherInfoNext.getHigh().substring(2))
                                                .append("-")
                                                .append(weatherInfoNext.getLow().substring(2))
                                                .append("，")
                                                .append(weatherInfoNext.getFengxiang())
                                                .append("：")
                                                .append(weatherInfoNext.getFengli());
                                    }
                                    // Replaces the node's whole content with the generated text as
                                    // HTML. The EditText is not updated here; only the host is
                                    // notified.
                                    itemNode.setTxtContent(StringUtil.getHtmlString(builder.toString()));
                                    notifyWindow(null);
                                } else {
                                    Toast.makeText(getContext(), body.getDesc(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ResponseEntity<CityWeather>> call, @NonNull Throwable t) {
                            Toast.makeText(getContext(), R.string.net_unknow_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case R.id.btn_sizeDecre_textEditEx: {
                    // Stops at 12, the lowest free-edit size.
                    if (sizeLists != null) {
                        String currentText = (String) textSize.getSelectedItem();
                        if (Integer.parseInt(currentText) == 12) {
                            break;
                        }
                    }
                    // The flag must be set before setSelection so the spinner listener skips its
                    // callback. The node then takes the newly selected size, and event 21 with
                    // false shrinks every size span in the whole text by one step.
                    increaseOrDecrease = true;
                    textSize.setSelection(textSize.getSelectedItemPosition() - 1);
                    itemNode.setTxtSize(Integer.parseInt((String) textSize.getSelectedItem()));
                    handleTextSpanStyleChange(new ItemNodeMsgEvent(21, false));
                }
                break;
                case R.id.btn_sizeIncre_textEditEx:
                    if (sizeLists != null) {
                        String currentText = (String) textSize.getSelectedItem();
                        if (Integer.parseInt(currentText) == 136) {
                            break;
                        }
                    }
                    // Same sequence as decrease but upward, stopping at 136; event 21 with true
                    // grows the sizes by one step.
                    increaseOrDecrease = true;
                    textSize.setSelection(textSize.getSelectedItemPosition() + 1);
                    itemNode.setTxtSize(Integer.parseInt((String) textSize.getSelectedItem()));
                    handleTextSpanStyleChange(new ItemNodeMsgEvent(21, true));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, and missing data ends the method. Non-empty file content
        // replaces the EditText text, which triggers the text watcher to store HTML and notify the
        // host.
        if (requestCode == IMPORT_TXT && data != null) {
            Uri uri = data.getData();
            String path = FileUtil.getPath(getContext(), uri);
            if (path != null && FileUtil.fileExist(path)) {
                File f = new File(path);
                String content = StringUtil.getFileContent(f);
                Log.e("onActivityResult", "content = " + content);
                if (!content.isEmpty()) {
                    txtContent.setText(content);
                }
            }
        }
    }

    private void showColorPicker(View view, boolean isBackground) {
        // A one-element array, so the anonymous click listener can write the picked color. The
        // initial red is overwritten before it is read.
        final Integer[] res = {Color.RED};
        final TextView label = (TextView) view;
        View colorPickView = LayoutInflater.from(getContext()).inflate(R.layout.window_color_pick, null, false);
        final PopupWindow show = new PopupWindow(colorPickView);
        // A 160 dp square popup opens below the tapped label and shows the colors in a four-column
        // grid.
        show.setWidth(BitmapUtil.dp2px(getContext(), 160));
        show.setHeight(BitmapUtil.dp2px(getContext(), 160));
        show.setFocusable(true);
        show.showAsDropDown(view);
        RecyclerView recyclerView = (RecyclerView) colorPickView.findViewById(R.id.rv_colors_pick);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        List<Integer> colors = new ArrayList<>();
        int[] intArray;
        if (isBackground) {
            intArray = getResources().getIntArray(R.array.ColorPickList2);
        } else {
            intArray = getResources().getIntArray(R.array.ColorPickList);
        }
        for (int color : intArray) {
            colors.add(color);
        }
        ColorsPickAdapter adapter = new ColorsPickAdapter(colors);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ColorsPickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The color comes from the tapped cell's tag. The label swatch is updated, the
                // color is applied, and the popup closes.
                res[0] = (Integer) view.getTag();
                setLabelColor(res[0], label);
                handleColor(label, res);
                show.dismiss();
            }
        });
    }

    private void setLabelColor(int color, TextView label) {
        // mutate gives this label its own drawable state, so setColor does not recolor other users
        // of the same drawable resource.
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.rect_color_select);
        drawable.mutate();
        drawable.setColor(color);
        label.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    private void handleColor(View view, Integer[] res) {
        // Window color is stored on the node and announced with code 4. Text color becomes a
        // foreground span (code 18) and background color a background span (code 19) on the
        // selection.
        if (view.getId() == R.id.tv_winColor_textEditEx) {
            itemNode.setWindowColor(res[0]);
            ItemNodeMsgEvent event = new ItemNodeMsgEvent();
            event.setCode(4);
            notifyWindow(event);
        } else {
            //设置选中文本的颜色
            ItemNodeMsgEvent event = new ItemNodeMsgEvent();
            int code;
            if (view.getId() == R.id.tv_textColor_textEditEx) {
                code = 18;
            } else {
                code = 19;
            }
            event.setCode(code);
            event.setMsg(res[0]);
            handleTextSpanStyleChange(event);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other context throws right away.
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
        // Clearing the listener turns notifyWindow into a no-op after detach.
        mListener = null;
    }

    private OnFragmentInteractionListener mListener;

    /**
     * A null event is replaced by code 4096, the generic content-changed code used after text
     * edits. Every event gets the current itemNode attached before delivery, and nothing is sent
     * while no listener is set.
     */
    private void notifyWindow(ItemNodeMsgEvent event) {
        if (mListener != null) {
            if (event == null) {
                event = new ItemNodeMsgEvent();
                event.setCode(4096);
            }
            Log.e("TextEditFragmentEx", "ItemNodeMsgEvent-----" + event.getCode());
            event.setItemNode(itemNode);
            mListener.onFragmentInteraction(this, event);
        }
    }

    @Override
    public void handleEvent(BaseMsgEvent event) {
        // Code 1 turns on transparency mode 1 only when transEnable is 0; when it is already 1 or
        // 2, nothing changes. The programmatic setChecked does not get past the pressed check in
        // the checkbox listener, so the event is sent here instead.
        if (event.getCode() == 1) {
            if (itemNode.getTransEnable() != 0)
                return;
            trans.setChecked(true);
            itemNode.setTransEnable((short) 1);
            ItemNodeMsgEvent itemNodeMsgEvent = new ItemNodeMsgEvent(0);
            notifyWindow(itemNodeMsgEvent);
        }
    }

    @SuppressLint("MissingPermission")
    private Location getLastKnownLocation(LocationManager lm) {
        // Only enabled providers are checked, and null is returned without either location
        // permission. The fix with the smallest accuracy radius wins: for example, 5 m beats 20 m.
        List<String> providers = lm.getProviders(true);
        Location bestLocation = null;
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        for (String provider : providers) {
            Location l = lm.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Parses with the screen preview scale, then trims trailing whitespace such as the newlines
     * Html.fromHtml adds after block elements.
     */
    private CharSequence getTextFromHtml(String htmlContent) {
        Spanned spanned = Html.fromHtml(htmlContent, null, new HtmlTagHandler("mySpan", screenNode.getScreenPreviewScale(), getContext()));
        return StringUtil.trimTrailingWhitespace(spanned);
    }

    /**
     * Uses the fixed scale 2.0, the same factor SpanUtil receives for size spans, together with
     * the measured text length.
     */
    private CharSequence getTextFromHtml(String htmlContent, int length) {
        Spanned spanned = Html.fromHtml(htmlContent, null, new HtmlTagHandler("mySpan", 2.0F, length, getContext()));
        return StringUtil.trimTrailingWhitespace(spanned);
    }

    private void handleTextSpanStyleChange(ItemNodeMsgEvent event) {
        // With no selection the whole text is selected, so the style applies to everything, and
        // that selection stays in place afterwards.
        if (!txtContent.hasSelection()) {
            txtContent.selectAll();
        }
        int start = txtContent.getSelectionStart();
        int end = txtContent.getSelectionEnd();
        Editable editable = txtContent.getEditableText();
        // Dispatches on the message type. Integer handles codes 17, 18 and 19; Boolean handles 6,
        // 7, 8 and 21; String handles 20. Any other pairing applies no span but still stores the
        // content and notifies the host.
        if (event.getMsg() instanceof Integer) {
            // For code 17 this value is a font size, not a color.
            int color = (int) event.getMsg();
            switch (event.getCode()) {
                case 17:
                    SpanUtil.setFontSize(editable, start, end, color, 2.0F);
                    break;
                case 18:
                    SpanUtil.setForegroundColor(editable, start, end, color);
                    break;
                case 19:
                    SpanUtil.setBackgroundColor(editable, start, end, color);
                    break;
            }
        } else if (event.getMsg() instanceof Boolean) {
            boolean msg = (boolean) event.getMsg();
            switch (event.getCode()) {
                case 6:
                    SpanUtil.setBold(editable, start, end, msg);
                    break;
                case 7:
                    SpanUtil.setItalic(editable, start, end, msg);
                    break;
                case 8:
                    SpanUtil.setUnderline(editable, start, end, msg);
                    break;
                case 21:
                    // Unlike the other cases, this one ignores the selection and steps every size
                    // span in the whole text.
                    SpanUtil.setFontSizeIncrease(editable, 2.0F, msg ? 1 : -1);
                    break;
            }
        } else if (event.getMsg() instanceof String) {
            String msg = (String) event.getMsg();
            switch (event.getCode()) {
                case 20:
                    SpanUtil.setTypeface(editable, start, end, msg, getContext());
                    break;
            }
        }
        // Whatever span changed, the content is re-serialized to trimmed HTML, stored on the node,
        // and announced with the default code.
        itemNode.setTxtContent(StringUtil.trimTrailingWhitespace(HtmlUtil.toHtml(editable)).toString());
        notifyWindow(null);
    }
}
