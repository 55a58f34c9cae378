/*
 * Edits the text of one display item in an Android fragment. The item and its screen arrive as
 * serialized arguments, and the item's HTML content is loaded into an EditText as styled spans.
 * Every edit or style change writes the whole editable back to the item as HTML and reports it to
 * the host activity through an ItemNodeMsgEvent. Size, font, color, bold, italic and underline
 * controls go through handleTextSpanStyleChange, which applies a span to the selection or to the
 * whole text. Alignment, transparency, edit mode and the size-step buttons update the item and
 * send events with their own codes. The edit-mode spinner decides which size and font lists the
 * two other spinners offer, and initView fills every control from the item before initCallbacks
 * attaches the listeners.
 */
package com.solnetia.ledcenter3.interact;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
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

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnetia.cpower8200.FontLib;
import com.solnetia.ledcenter3.BaseFragment;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.interact.adapter.ColorsPickAdapter;
import com.solnetia.ledcenter3.interact.event_entity.BaseMsgEvent;
import com.solnetia.ledcenter3.interact.event_entity.ItemNodeMsgEvent;
import com.solnetia.ledcenter3.interact.listener.OnFragmentInteractionListener;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.utils.BitmapUtil;
import com.solnetia.ledcenter3.utils.FileUtil;
import com.solnetia.ledcenter3.utils.HtmlUtil;
import com.solnetia.ledcenter3.utils.SpanUtil;
import com.solnetia.ledcenter3.utils.StringUtil;
import com.solnetia.ledcenter3.view.HtmlTagHandler;
import com.solnetia.ledcenter3.view.TextWatcherWrap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TextEditFragmentSimple extends BaseFragment {

    /**
     * Bundle keys under which newInstance stores the item and the screen, and under which onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The item being edited. Every control writes its change directly into this object before
     * notifying the host, so the host always receives this same instance.
     */
    private ItemNode itemNode;
    /**
     * The screen that owns the item. It supplies the preview scale used when loading HTML, and the
     * font library encoding and include list that decide the font choices outside mode 0.
     */
    private ScreenNode screenNode;
    EditText txtContent;
    RadioGroup vAlign;
    RadioGroup hAlign;
    CheckBox trans;
    CheckBox transTxt;
    /**
     * True when the locale string contains zh_CN or zh_TW; for example, zh_CN_#Hans matches but
     * zh_HK does not. In mode 0 it switches font lookup and storage to fontNames.
     */
    private boolean isZH;
    /**
     * Backing list of size strings for the textSize spinner. Mode 0 refills it in place with 12 to
     * 136, and other modes replace it with a new list of eight fixed sizes.
     */
    private List<String> sizeLists = new ArrayList<>();
    /**
     * Labels shown by the font spinner. They are cleared and rebuilt on every mode change and
     * after an LMF import.
     */
    private List<String> fonts = new ArrayList<>();
    /**
     * Family keys indexed by font-spinner position when isZH is set in mode 0, so spinner position
     * n stores entry n here rather than the shown label.
     */
    private static final String[] fontNames = {
            "songti", "lishu", "xingkai", "caiyun",
    };
    Spinner textSize;
    Spinner font;
    CheckBox boldCheck;
    CheckBox italicCheck;
    CheckBox underlineCheck;
    LinearLayout sizeChange;
    ConstraintLayout holds;
    TextView textColorLabel;
    TextView importLmf;
    TextView divider;
    CardView textColor;
    // set while the size buttons move the spinner, so its listener skips one callback
    private boolean increaseOrDecrease = false;
    /**
     * Request code sent with the file-picker intent and matched in onActivityResult.
     */
    private static final int IMPORT_TXT = 0x10;
    public static final int MIN_CLICK_DELAY_TIME = 300;
    /**
     * Static, so the 300 ms debounce in btnClick is shared by every instance of this fragment
     * rather than kept per instance.
     */
    public static long lastClickTime = 0L;

    Spinner editMode;

    /**
     * Host activity, set in onAttach and cleared in onDetach. notifyWindow silently drops events
     * while it is null.
     */
    private OnFragmentInteractionListener mListener;

    public TextEditFragmentSimple() {
    }

    /**
     * Packs both nodes as Serializable fragment arguments, which onCreate unpacks. Use this
     * factory rather than the empty constructor, because onCreateView dereferences both nodes
     * without checks.
     */
    public static TextEditFragmentSimple newInstance(ItemNode itemNode, ScreenNode screenNode) {
        TextEditFragmentSimple fragment = new TextEditFragmentSimple();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, itemNode);
        args.putSerializable(ARG_PARAM2, screenNode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            itemNode = (ItemNode) getArguments().getSerializable(ARG_PARAM1);
            screenNode = (ScreenNode) getArguments().getSerializable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_edit_simple, container, false);
        // Binds the @OnClick method btnClick to the two size buttons, the color label and the
        // import label of the inflated layout.
        ButterKnife.bind(this, view);
        Locale locale = getResources().getConfiguration().locale;
        // Compares the locale's string form with zh_CN and zh_TW by substring, so variant suffixes
        // still match.
        if (locale.toString().contains(Locale.SIMPLIFIED_CHINESE.toString()) || locale.toString().contains(Locale.TAIWAN.toString())) {
            isZH = true;
        }
        // Fills the controls from the item before any listener exists, so restoring radio buttons,
        // checkboxes and spinners neither writes back into the item nor notifies the host.
        initView();
        initCallbacks();
        // A throwaway TextView renders the HTML once at the screen's preview scale only to count
        // its visible characters. That count is then passed to the second parse, which uses the
        // fixed 2.0 scale.
        TextView t = new TextView(getContext());
        String content = (String.copyValueOf(itemNode.getTxtContent().toCharArray()));
        t.setText(getTextFromHtml(content));
        // The content is set before the TextWatcher is added, so loading the item does not trigger
        // a write-back or a notification.
        txtContent.setText(getTextFromHtml(content, t.getText().length()));
        txtContent.addTextChangedListener(new TextWatcherWrap() {
            @Override
            public void afterTextChanged(Editable s) {
                // Strips every UnderlineSpan from the editable on each text change, whatever added
                // it, so no underline span reaches the HTML saved on the item.
                UnderlineSpan[] underlineSpans = s.getSpans(0, s.length(), UnderlineSpan.class);
                for (int i = 0; i < underlineSpans.length; i++) {
                    s.removeSpan(underlineSpans[i]);
                }
                // Each keystroke re-serializes the whole editable, trimming trailing whitespace.
                // It then sends the default event, because notifyWindow fills in code 4096 when
                // passed null.
                itemNode.setTxtContent(StringUtil.trimTrailingWhitespace(HtmlUtil.toHtml(s)).toString());
                notifyWindow(null);
            }

        });

        return view;
    }


    /**
     * Parses with the screen's preview scale. It is used only in onCreateView to measure how many
     * characters the content renders to.
     */
    private CharSequence getTextFromHtml(String html) {
        return StringUtil.trimTrailingWhitespace(Html.fromHtml(html, null, new HtmlTagHandler("mySpan", screenNode.getScreenPreviewScale(), getContext())));
    }


    /**
     * Parses with the fixed 2.0 scale, the same factor handleTextSpanStyleChange passes to
     * SpanUtil.setFontSize, so loaded and newly applied sizes share one scale.
     */
    private CharSequence getTextFromHtml(String html, int length) {
        return StringUtil.trimTrailingWhitespace(Html.fromHtml(html, null, new HtmlTagHandler("mySpan", 2.0F, length, getContext())));
    }


    /**
     * Applies one style change, taken from the event's code and message type, to the current
     * selection, then saves the editable as HTML and notifies the host. The bold, italic,
     * underline, size, color and font controls all route through here.
     */
    private void handleTextSpanStyleChange(ItemNodeMsgEvent event) {
        // With no selection, the whole text is selected first. For example, with the caret at 5 in
        // 20 characters the range becomes 0 to 20, and the selection stays on the whole text
        // afterwards.
        if (!txtContent.hasSelection()) {
            txtContent.selectAll();
        }
        int selectionStart = txtContent.getSelectionStart();
        int selectionEnd = txtContent.getSelectionEnd();
        Editable allEditText = txtContent.getEditableText();
        // Dispatches on the message type, then on the code: Integer for 17 size, 18 foreground and
        // 19 background; Boolean for 6 bold, 7 italic and 8 underline; String for 20 typeface. An
        // unmatched code changes no span, but the content is still re-saved and notified below.
        if (event.getMsg() instanceof Integer) {
            int msg = (int) event.getMsg();
            switch (event.getCode()) {
                case 17:
                    SpanUtil.setFontSize(allEditText, selectionStart, selectionEnd, msg, 2.0F);
                    break;
                case 18:
                    SpanUtil.setForegroundColor(allEditText, selectionStart, selectionEnd, msg);
                    break;
                case 19:
                    SpanUtil.setBackgroundColor(allEditText, selectionStart, selectionEnd, msg);
                    break;
                default:
                    break;

            }


        } else if (event.getMsg() instanceof Boolean) {
            boolean msg = (boolean) event.getMsg();
            switch (event.getCode()) {
                case 6:
                    SpanUtil.setBold(allEditText, selectionStart, selectionEnd, msg);
                    break;
                case 7:
                    SpanUtil.setItalic(allEditText, selectionStart, selectionEnd, msg);

                    break;
                case 8:
                    SpanUtil.setUnderline(allEditText, selectionStart, selectionEnd, msg);

                    break;
                default:
                    break;

            }
        } else if (event.getMsg() instanceof String) {
            String msg = (String) event.getMsg();
            if (event.getCode() == 20) {
                SpanUtil.setTypeface(allEditText, selectionStart, selectionEnd, msg, getContext());
            }


        }


        // The item is saved after the span change and the default code 4096 is sent, not the style
        // event itself.
        itemNode.setTxtContent(StringUtil.trimTrailingWhitespace(HtmlUtil.toHtml(allEditText)).toString());
        notifyWindow(null);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    private void initCallbacks() {
        // Restores the saved mode on the spinner before its listener is attached.
        editMode.setSelection(itemNode.getContentPattern(), true);
        editMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                initEditMode(position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        hAlign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the buttons to 0 left, 1 center and 2 right. Any other id leaves hAlign
                // unchanged but still sends code 4.
                switch (checkedId) {
                    case R.id.rb_h_align_left_textEditSimple:
                        itemNode.setHAlign((short) 0);
                        break;
                    case R.id.rb_h_align_center_textEditSimple:
                        itemNode.setHAlign((short) 1);
                        break;
                    case R.id.rb_h_align_right_textEditSimple:
                        itemNode.setHAlign((short) 2);
                        break;
                }
                ItemNodeMsgEvent msgEvent = new ItemNodeMsgEvent(4, null);
                notifyWindow(msgEvent);
            }
        });
        vAlign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the buttons to 0 top, 1 center and 2 bottom; code 4 is sent either way.
                switch (checkedId) {
                    case R.id.rb_v_align_top_textEditSimple:
                        itemNode.setVAlign((short) 0);
                        break;
                    case R.id.rb_v_align_center_textEditSimple:
                        itemNode.setVAlign((short) 1);
                        break;
                    case R.id.rb_v_align_bottom_textEditSimple:
                        itemNode.setVAlign((short) 2);
                        break;
                }
                ItemNodeMsgEvent msgEvent = new ItemNodeMsgEvent(4, null);
                notifyWindow(msgEvent);
            }
        });

        boldCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The span is applied to the selection, or to everything, first. Then the
                // item-wide flag is stored as 1 or 0.
                ItemNodeMsgEvent event = new ItemNodeMsgEvent(6, isChecked);
                handleTextSpanStyleChange(event);
                itemNode.setBold((short) (isChecked ? 1 : 0));
            }
        });

        italicCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ItemNodeMsgEvent event = new ItemNodeMsgEvent(7, isChecked);
                handleTextSpanStyleChange(event);
                itemNode.setItalic((short) (isChecked ? 1 : 0));
            }
        });

        underlineCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ItemNodeMsgEvent event = new ItemNodeMsgEvent(8, isChecked);
                handleTextSpanStyleChange(event);
                itemNode.setUnderline((short) (isChecked ? 1 : 0));
            }
        });

        trans.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reacts only to a user tap. Programmatic setChecked calls from transTxt's
                // listener, initView or handleEvent return here without touching the item.
                if (!buttonView.isPressed())
                    return;
                itemNode.setTransEnable((short) (isChecked ? 1 : 0));
                ItemNodeMsgEvent msgEvent = new ItemNodeMsgEvent(0);
                notifyWindow(msgEvent);
                // Keeps the two boxes exclusive: transEnable is 1 for this box and 2 for transTxt.
                // For example, tapping this box on sets 1, so transTxt is set unchecked, and that
                // change is ignored by its own pressed guard.
                transTxt.setChecked(itemNode.getTransEnable() == 2);
            }
        });

        transTxt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed())
                    return;
                // Checking stores 2 and unchecking stores 0, which also clears a value of 1 set
                // through trans.
                itemNode.setTransEnable((short) (isChecked ? 2 : 0));
                // Sends code 18 with a fixed value directly to the host, bypassing
                // handleTextSpanStyleChange, so no span in the editor changes.
                ItemNodeMsgEvent event = new ItemNodeMsgEvent();
                event.setCode(18);
                event.setMsg(16711680);
                notifyWindow(event);
                trans.setChecked(itemNode.getTransEnable() == 1);
            }
        });
    }


    /**
     * Rebuilds the size and font lists for a mode: 0 uses the wide size range and resource font
     * names, while any other mode uses fixed sizes and fonts from the screen's library encoding.
     * Passing notify as false, as initView does, changes only the controls.
     */
    private void initEditMode(int position, boolean notify) {
        fonts.clear();
        if (position == 0) {
            sizeLists.clear();
            // Fills the range 12 to 136 inclusive, which is 125 entries, reusing the same list
            // object.
            for (int i = 12; i < 137; i++) {
                sizeLists.add(String.valueOf(i));
            }
            holds.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            importLmf.setVisibility(View.GONE);
            fonts.addAll(Arrays.asList(getResources().getStringArray(R.array.fontNames)));
        } else {
            // Replaces sizeLists with a new list of eight sizes from 8 to 56.
            getFontSize();
            holds.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            importLmf.setVisibility(View.GONE);
            switch (screenNode.getFontLibraryEncode()) {
                case 5:
                    fonts.add(getString(R.string.default_font));
                    break;
                case 4:
                    // With encoding 4 the entries come from the stored LMF files. For example, a
                    // count of 3 gives the default label, Font-1 and Font-2, and a count of 0 or 1
                    // gives only the default label.
                    int fileCount = FileUtil.getLmfFileCount();
                    fonts.add(getString(R.string.default_font));
                    if (fileCount > 1) {
                        for (int i = 1; i < fileCount; i++) {
                            fonts.add("Font-" + i);
                        }
                    }
                    // Only encoding 4 shows the import control; the other branches keep it hidden.
                    importLmf.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    fonts.add(getString(R.string.default_font));
                    break;
                case 2:
                    fonts.add(getString(R.string.default_font));
                    break;
                case 1:
                    // The include list is split on commas. For example, "A,B" gives the matrix
                    // default label, A and B.
                    String[] fontInclude = screenNode.getFontLibInclude().split(",");
                    fonts.add(getResources().getString(R.string.default_str_font_matrix));
                    fonts.addAll(Arrays.asList(fontInclude));
                    break;
                case 0:
                    fonts.add(getString(R.string.default_font));
                    break;
            }
        }
        if (notify) {
            // The new mode is stored before the spinners are rebuilt below, so
            // initFontTypeSpinner's mode-0 checks see the new mode.
            itemNode.setContentPattern((short) position);
            itemNode.setContentPatternChange(true);
            ItemNodeMsgEvent msgEvent = new ItemNodeMsgEvent(5, null);
            notifyWindow(msgEvent);
        }
        // Both spinners get new adapters on every mode change, since the lists they show have just
        // changed.
        initTextSizeSpanner();
        initFontTypeSpinner();
    }


    private void initFontTypeSpinner() {
        ArrayAdapter<Object> typeSpinnerAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, fonts.toArray());
        typeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        font.setAdapter(typeSpinnerAdapter);
        // Finds the stored style among the shown labels. In mode 0 under a Chinese locale, the
        // item stores a fontNames key instead, so that list is searched as the fallback.
        int fontIndex = fonts.indexOf(itemNode.getTxtStyle());
        if (fontIndex < 0 && isZH && itemNode.getContentPattern() == 0) {
            fontIndex = Arrays.asList(fontNames).indexOf(itemNode.getTxtStyle());
        }
        Log.e("initFontTypeSpinner: ", "fontIndex  = " + fontIndex);
        // If neither lookup finds the style, the first label is written back into the item, so the
        // item and the spinner agree.
        if (fontIndex < 0) {
            String defaultFontStyle = fonts.get(0);
            itemNode.setTxtStyle(defaultFontStyle);
            fontIndex = 0;
        }
        font.setSelection(fontIndex, true);
        font.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("initFontTypeSpinner: ", "onItemSelected . position  = " + position);
                // In mode 0 the family name itself is applied as the typeface; under a Chinese
                // locale it is the fontNames key at the same position, not the shown label.
                if (itemNode.getContentPattern() == 0) {
                    String family;
                    if (isZH) {
                        family = fontNames[position];
                    } else family = fonts.get(position);
                    itemNode.setTxtStyle(family);
                    ItemNodeMsgEvent event = new ItemNodeMsgEvent(20, family);
                    handleTextSpanStyleChange(event);
                } else {
                    itemNode.setTxtStyle(fonts.get(position));
                    // Outside mode 0 the shown label is stored, but the typeface span gets the
                    // position as text. For example, Font-2 at position 2 sends "2".
                    ItemNodeMsgEvent event = new ItemNodeMsgEvent(20, String.valueOf(position));
                    handleTextSpanStyleChange(event);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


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
        // Looks up the stored size as text. For example, size 10 is absent from the eight-entry
        // list, so position 0, showing 8, is selected, while the item keeps 10 until the user
        // picks a size.
        int position = sizeLists.indexOf(String.valueOf(itemNode.getTxtSize()));
        if (position == -1) position = 0;

        ArrayAdapter<String> sizeSpinnerAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, sizeLists);
        sizeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        textSize.setAdapter(sizeSpinnerAdapter);
        textSize.setSelection(position, true);
        textSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Consumes exactly one callback after a size button moved the spinner, because
                // btnClick has already stored the size and sent code 21.
                if (increaseOrDecrease) {
                    increaseOrDecrease = false;
                    return;
                }

                // Selections made while the item reports it is refreshing do not change the item
                // or the text.
                if (itemNode.isRefreshing()) {
                    return;
                }

                String item = sizeLists.get(position);
                int newTxtSize = Integer.parseInt(item);
                // The chosen size is stored on the item and also applied as a size span through
                // code 17.
                itemNode.setTxtSize(newTxtSize);
                ItemNodeMsgEvent event = new ItemNodeMsgEvent(17, newTxtSize);
                handleTextSpanStyleChange(event);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initView() {
        initEditMode(itemNode.getContentPattern(), false);
        trans.setChecked(itemNode.getTransEnable() == 1);
        transTxt.setChecked(itemNode.getTransEnable() == 2);
        short vAlign = itemNode.getVAlign();
        switch (vAlign) {
            case 0:
                this.vAlign.check(R.id.rb_v_align_top_textEditSimple);
                break;
            case 1:
                this.vAlign.check(R.id.rb_v_align_center_textEditSimple);
                break;
            case 2:
                this.vAlign.check(R.id.rb_v_align_bottom_textEditSimple);
                break;
            default:
                break;
        }
        short hAlign = itemNode.getHAlign();
        switch (hAlign) {
            case 0:
                this.hAlign.check(R.id.rb_h_align_left_textEditSimple);
                break;
            case 1:
                this.hAlign.check(R.id.rb_h_align_center_textEditSimple);
                break;
            case 2:
                this.hAlign.check(R.id.rb_h_align_right_textEditSimple);
                break;
            default:
                break;
        }
    }


    @OnClick({R.id.btn_sizeDecre_textEditSimple,
            R.id.btn_sizeIncre_textEditSimple,
            R.id.tv_textColor_textEditSimple,
            R.id.tv_importLmf_textEditSimple})
    void btnClick(View view) {
        // Ignores clicks within 300 ms of the last accepted one. For example, accepted at 1000 ms,
        // a click at 1200 ms is dropped and one at 1400 ms is accepted.
        long currentClickTime = Calendar.getInstance().getTimeInMillis();
        if (currentClickTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentClickTime;
        } else {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_sizeDecre_textEditSimple:
                // This stops at the first entry of the current size list.
                if (sizeLists == null || textSize.getSelectedItemPosition() > 0) {
                    // The flag is raised before setSelection so the spinner's listener skips this
                    // change. The size is read from the newly selected item and stored, and code
                    // 21 is sent with false; no size span is applied here.
                    increaseOrDecrease = true;
                    textSize.setSelection((textSize.getSelectedItemPosition() - 1));
                    itemNode.setTxtSize(Integer.valueOf((String) textSize.getSelectedItem()));
                    notifyWindow(new ItemNodeMsgEvent(21, false));
                }
                break;
            case R.id.btn_sizeIncre_textEditSimple:
                // This stops at the last entry of the current size list.
                if (sizeLists == null || textSize.getSelectedItemPosition() < sizeLists.size() - 1) {
                    // Same steps as the decrement button, with the position moved up by one and
                    // code 21 sent with true.
                    increaseOrDecrease = true;
                    textSize.setSelection((textSize.getSelectedItemPosition() + 1));
                    itemNode.setTxtSize(Integer.valueOf((String) textSize.getSelectedItem()));
                    notifyWindow(new ItemNodeMsgEvent(21, true));
                }
                break;

            case R.id.tv_textColor_textEditSimple:
                showColorPicker(textColorLabel, false);
                break;
            case R.id.tv_importLmf_textEditSimple:
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // ACTION_OPEN_DOCUMENT exists from API 19; older devices use ACTION_GET_CONTENT.
                // Both ask for openable files of any type.
                if (Build.VERSION.SDK_INT < 19) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                }
                startActivityForResult(intent, IMPORT_TXT);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Runs whenever the picker returns an intent for IMPORT_TXT.
        if (requestCode == IMPORT_TXT && data != null) {
            Uri uri = data.getData();
            String path = FileUtil.getPath(getContext(), uri);
            // The suffix test is case-sensitive. "a.lmf" and "a.LMF" pass because the second test
            // only needs "LMF" at the end, but "a.Lmf" does not.
            if (path != null && (path.endsWith(".lmf") || path.endsWith("LMF"))) {
                if (FileUtil.fileExist(path) && FileUtil.importLmfFile(path)) {
                    // Re-initializes the font library from FMD_DIR with the screen's encoding and
                    // include list once the file is copied in, then rebuilds the font list the
                    // same way as encoding 4 in initEditMode.
                    FontLib.InitFontLibEx(MyApplication.FMD_DIR, (byte) screenNode.getFontLibraryEncode(), screenNode.getFontLibInclude());
                    fonts.clear();
                    int fileCount = FileUtil.getLmfFileCount();
                    fonts.add(getString(R.string.default_font));
                    if (fileCount > 1) {
                        for (int i = 1; i < fileCount; i++) {
                            fonts.add("Font-" + i);
                        }
                    }
                    // Rebuilding the spinner also re-selects the item's stored style, or falls
                    // back to the first label.
                    initFontTypeSpinner();
                }
            }
        }
    }


    /**
     * Shows a 160 by 160 dp popup under the given label with a four-column grid of palette colors.
     * Tapping a color recolors the label, applies a foreground span through handleColor, stores
     * the color on the item and closes the popup.
     */
    private void showColorPicker(View v, final boolean isBackGround) {

        final TextView toolWrap = (TextView) v;
        final View popView = LayoutInflater.from(getContext()).inflate(R.layout.window_color_pick, null, false);
        final PopupWindow popWindow = new PopupWindow(popView);
        popWindow.setWidth(BitmapUtil.dp2px(getContext(), 160.0F));
        popWindow.setHeight(BitmapUtil.dp2px(getContext(), 160.0F));
        popWindow.setFocusable(true);
        popWindow.showAsDropDown(v);

        RecyclerView ryListView = (RecyclerView) popView.findViewById(R.id.rv_colors_pick);
        ryListView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        List<Integer> list = new ArrayList<>();
        int[] colorIntArray;
        // Chooses between two palette arrays; the only caller here passes false.
        if (isBackGround) {
            colorIntArray = getResources().getIntArray(R.array.ColorPickList2);
        } else {
            colorIntArray = getResources().getIntArray(R.array.ColorPickList);
        }
        for (int i = 0, len = colorIntArray.length; i < len; i++) {
            list.add(colorIntArray[i]);
        }
        ColorsPickAdapter adapter = new ColorsPickAdapter(list);
        ryListView.setAdapter(adapter);
        adapter.setItemClickListener(new ColorsPickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view) {
                // The color is read from the tapped view's tag, which the cast requires to be an
                // Integer.
                int color = (int) view.getTag();
                setLabelColor(color, toolWrap);
                handleColor(toolWrap, color);
                itemNode.setTxtColor(color);
                popWindow.dismiss();
            }
        });
    }

    private void setLabelColor(int color, TextView txView) {
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.rect_color_select);
        // mutate gives this drawable its own state, so setting its color does not recolor other
        // users of the same resource.
        drawable.mutate();
        drawable.setColor(color);
        txView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Wraps the color in a code 18 event so it goes through the same span, save and notify path as
     * the other styles.
     */
    private void handleColor(View view, int color) {
        ItemNodeMsgEvent event = new ItemNodeMsgEvent();
        event.setCode(18);
        event.setMsg(color);
        handleTextSpanStyleChange(event);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // throws at once.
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

    private void notifyWindow(ItemNodeMsgEvent event) {
        if (mListener != null) {
            // A null event becomes the default code 4096. Every event carries the current item
            // before it is passed to the host.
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
        // Code 1 turns on background transparency only when it is fully off. The checkbox is set
        // programmatically, so its pressed-guarded listener ignores it, and the item update and
        // the code 0 event are done here instead.
        if (event.getCode() == 1) {
            if (itemNode.getTransEnable() != 0) {
                return;
            } else {
                trans.setChecked(true);
                itemNode.setTransEnable(1);
                notifyWindow(new ItemNodeMsgEvent(0));
            }
        }
    }


}
