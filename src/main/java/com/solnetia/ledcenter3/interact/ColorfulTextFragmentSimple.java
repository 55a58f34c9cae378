/*
 * Edits the text and style of one colorful-text ItemNode, keeping an EditText, spinners, radio
 * groups and check boxes in step with that node. newInstance puts the node and its ScreenNode in
 * the arguments, and onCreate reads them back. onCreateView binds the views, lets initView fill
 * the widgets from the node before initCallbacks attaches the listeners, and then loads the node's
 * HTML into the editor. Most user changes either call a setter on the node, or put a span on the
 * selected text and turn the editor back into HTML. notifyWindow then passes the node to the
 * host's OnFragmentInteractionListener.
 */
package com.solnetia.ledcenter3.interact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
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
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.solnetia.ledcenter3.R;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ColorfulTextFragmentSimple extends Fragment {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code that onActivityResult treats as a text-file import.
     */
    private static final int IMPORT_TXT = 0x30;
    private static final int BACK_IMAGE_PICKED_WITH_DATA_FONT = 0x10;
    /**
     * Request code that onActivityResult treats as a picked background image.
     */
    private static final int BACK_IMAGE_PICKED_WITH_DATA = 0x20;
    /**
     * Image paths offered by the fontImage spinner and indexed by its position; initView maps a
     * stored path back with indexOf, so the spinner only reflects a path that equals an entry
     * exactly.
     */
    private static final String[] pics = {"pics/colorful_h.gif", "pics/colorful_v.gif", "pics/water.gif", "pics/radio.gif", "pics/polarlight.gif"};
    /**
     * Keys stored as txtStyle under a Chinese locale; the font spinner position is used directly
     * as an index here, so order and count must match the R.array.fontNames entries the spinner
     * displays.
     */
    private static String[] fontNames = new String[]{"songti", "lishu", "xingkai", "caiyun"};
    /**
     * These view fields are assigned by ButterKnife.bind in onCreateView through the binding class
     * in this package, so they stay null until the view is created.
     */
    EditText txtContent;
    Spinner textSize;
    Spinner font;
    Spinner fontImage;
    RadioGroup hAlign;
    RadioGroup vAlign;
    CheckBox boldCheck;
    CheckBox italicCheck;
    CheckBox underlineCheck;
    TextView backImageName;
    Group backImageGroup;
    /**
     * The node being edited; every listener changes this one instance, and notifyWindow hands the
     * same instance to the host.
     */
    private ItemNode itemNode;
    /**
     * Used here only for its preview scale, when stored HTML is converted to measure its length.
     */
    private ScreenNode screenNode;
    /**
     * Holds the strings "16" to "136", filled by initView; a textSize spinner position indexes
     * straight into it.
     */
    private List<String> sizeLists = new ArrayList<>();
    private List<String> fonts = new ArrayList<>();
    /**
     * Chooses whether a font choice is stored as an internal key from fontNames or as the
     * displayed name.
     */
    private boolean isZH;
    /**
     * The host set in onAttach and cleared in onDetach; notifyWindow does nothing while this is
     * null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * When true, the next textSize selection is swallowed: the flag is reset and no size is stored
     * or applied.
     */
    private boolean increaseOrDecrease;


    public ColorfulTextFragmentSimple() {
        // Required empty public constructor
    }

    /**
     * Both nodes travel as Serializable arguments; the view code reads them without checks, so the
     * fragment needs both to be non-null.
     */
    public static ColorfulTextFragmentSimple newInstance(ItemNode itemNode, ScreenNode screenNode) {
        ColorfulTextFragmentSimple fragment = new ColorfulTextFragmentSimple();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, itemNode);
        args.putSerializable(ARG_PARAM2, screenNode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the nodes stay null.
        if (getArguments() != null) {
            itemNode = (ItemNode) getArguments().getSerializable(ARG_PARAM1);
            screenNode = (ScreenNode) getArguments().getSerializable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_colorful_text_simple, container, false);
        ButterKnife.bind(this, view);
        // The match is by substring on the locale string, so "zh_CN", "zh_TW" and longer forms
        // such as "zh_CN_#Hans" count as Chinese, while "zh_HK" does not.
        Locale locale = getResources().getConfiguration().locale;
        if (locale.toString().contains(Locale.SIMPLIFIED_CHINESE.toString()) || locale.toString().contains(Locale.TAIWAN.toString())) {
            isZH = true;
        }

        // initView runs before initCallbacks, so its RadioGroup.check calls fire no alignment
        // listener and send nothing to the host.
        initView();
        initCallbacks();
        // A throwaway TextView renders the HTML at the screen preview scale only to count its
        // characters; that count is passed to the second conversion, which fills the editor at a
        // fixed scale of 2.
        TextView textView = new TextView(getContext());
        String text = String.copyValueOf(itemNode.getTxtContent().toCharArray());
        textView.setText(getTextFromHtml(text));
        txtContent.setText(getTextFromHtml(text, textView.getText().length()));
        // After every edit, UnderlineSpan objects are stripped before the editor is turned into
        // HTML, so they are never written into txtContent; the trimmed HTML replaces the node's
        // text and the host gets the default code.
        txtContent.addTextChangedListener(new TextWatcherWrap() {
            @Override
            public void afterTextChanged(Editable editable) {
                UnderlineSpan[] underlineSpans = editable.getSpans(0, editable.length(), UnderlineSpan.class);
                for (UnderlineSpan underlineSpan : underlineSpans) {
                    editable.removeSpan(underlineSpan);
                }
                itemNode.setTxtContent(StringUtil.trimTrailingWhitespace(HtmlUtil.toHtml(editable)).toString());
                notifyWindow(null);
            }
        });
        return view;
    }

    /**
     * Converts stored HTML with HtmlTagHandler handling the custom "mySpan" tag at the screen's
     * preview scale, then trims trailing whitespace.
     */
    private CharSequence getTextFromHtml(String text) {
        return StringUtil.trimTrailingWhitespace(Html.fromHtml(text, null, new HtmlTagHandler("mySpan", (float) screenNode.getScreenPreviewScale(), getContext())));
    }

    /**
     * Same conversion, but at a fixed scale of 2 and with a length for the tag handler; both
     * callers pass the length of the one-argument overload's result for the same text.
     */
    private CharSequence getTextFromHtml(String text, int length) {
        return StringUtil.trimTrailingWhitespace(Html.fromHtml(text, null, new HtmlTagHandler("mySpan", (float) 2, length, getContext())));
    }

    /**
     * Applies one style change to the selection, then rewrites the node's text from the editor.
     * The message type picks the group and the code picks the span: an Integer with code 17 sets
     * the size at scale 2, a Boolean with code 6 sets bold, and a String with code 20 sets the
     * typeface. With any other code no span changes, but the text is still rewritten and the host
     * notified.
     */
    private void handleTextSpanStyleChange(ItemNodeMsgEvent event) {
        // With only a cursor, the range widens to the whole text, so a style pick restyles
        // everything and leaves it all selected.
        if (!txtContent.hasSelection()) {
            txtContent.selectAll();
        }
        int start = txtContent.getSelectionStart();
        int end = txtContent.getSelectionEnd();
        Editable editable = txtContent.getEditableText();
        if (event.getMsg() instanceof Integer) {
            int value = (int) event.getMsg();
            switch (event.getCode()) {
                case 18:
                    SpanUtil.setForegroundColor(editable, start, end, value);
                    break;
                case 19:
                    SpanUtil.setBackgroundColor(editable, start, end, value);
                    break;
                case 17:
                    SpanUtil.setFontSize(editable, start, end, value, (float) 2);
                    break;
            }
        } else if (event.getMsg() instanceof Boolean) {
            boolean value = (boolean) event.getMsg();
            switch (event.getCode()) {
                case 8:
                    SpanUtil.setUnderline(editable, start, end, value);
                    break;
                case 7:
                    SpanUtil.setItalic(editable, start, end, value);
                    break;
                case 6:
                    SpanUtil.setBold(editable, start, end, value);
                    break;
            }
        } else if (event.getMsg() instanceof String) {
            String value = (String) event.getMsg();
            switch (event.getCode()) {
                case 20:
                    SpanUtil.setTypeface(editable, start, end, value, getContext());
                    break;
            }
        }
        // This must come after the span call, because the HTML is built from the editor's current
        // spans.
        itemNode.setTxtContent(StringUtil.trimTrailingWhitespace(HtmlUtil.toHtml(editable)).toString());
        notifyWindow(null);
    }

    /**
     * The font setup sits in a try block, so a failure there is printed and the remaining
     * listeners are still attached.
     */
    private void initCallbacks() {
        try {
            fonts.addAll(Arrays.asList(getResources().getStringArray(R.array.fontNames)));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, fonts);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            font.setAdapter(arrayAdapter);
            // A Chinese locale looks txtStyle up among the internal keys, any other locale among
            // the displayed names; an unknown name gives -1, which falls back to index 0 and
            // overwrites txtStyle with that entry.
            int fontIndex = isZH ? Arrays.asList(fontNames).indexOf(itemNode.getTxtStyle()) : fonts.indexOf(itemNode.getTxtStyle());
            Log.e("initFontTypeSpinner: ", "fontIndex  = " + fontIndex);
            if (fontIndex < 0) {
                fontIndex = 0;
                itemNode.setTxtStyle(isZH ? fontNames[fontIndex] : fonts.get(fontIndex));
            }
            font.setSelection(fontIndex, true);
            font.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The stored name follows the same locale rule as the lookup above, so a later
                    // initCallbacks finds it again.
                    String fontName;
                    if (isZH) {
                        fontName = fontNames[position];
                    } else {
                        fontName = fonts.get(position);
                    }
                    itemNode.setTxtStyle(fontName);
                    handleTextSpanStyleChange(new ItemNodeMsgEvent(20, fontName));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each pick parses the shown string back to an int, so position 16 gives "32", which is
        // stored as the size and applied as a code-17 span.
        textSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (increaseOrDecrease) {
                    increaseOrDecrease = false;
                    return;
                }
                int size = Integer.parseInt(sizeLists.get(position));
                itemNode.setTxtSize(size);
                handleTextSpanStyleChange(new ItemNodeMsgEvent(17, size));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The left, center and right buttons map to 0, 1 and 2; any other id leaves hAlign
        // unchanged but still sends code 4.
        hAlign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_h_align_left_textColorfulSimple:
                        itemNode.setHAlign((short) 0);
                        break;
                    case R.id.rb_h_align_center_textColorfulSimple:
                        itemNode.setHAlign((short) 1);
                        break;
                    case R.id.rb_h_align_right_textColorfulSimple:
                        itemNode.setHAlign((short) 2);
                        break;
                }
                notifyWindow(new ItemNodeMsgEvent(4, null));
            }
        });
        // The top, center and bottom buttons map to 0, 1 and 2 in the same way, followed by code
        // 4.
        vAlign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_v_align_top_textColorfulSimple:
                        itemNode.setVAlign((short) 0);
                        break;
                    case R.id.rb_v_align_center_textColorfulSimple:
                        itemNode.setVAlign((short) 1);
                        break;
                    case R.id.rb_v_align_bottom_textColorfulSimple:
                        itemNode.setVAlign((short) 2);
                        break;
                }
                notifyWindow(new ItemNodeMsgEvent(4, null));
            }
        });
        boldCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The node flag changes before the span is applied, so the stored HTML is written
                // while the flag already holds its new value.
                itemNode.setBold((short) (isChecked ? 1 : 0));
                handleTextSpanStyleChange(new ItemNodeMsgEvent(6, isChecked));
            }
        });
        italicCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same order as bold: the node flag is set first, then the span is applied and the
                // text rewritten.
                itemNode.setItalic((short) (isChecked ? 1 : 0));
                handleTextSpanStyleChange(new ItemNodeMsgEvent(7, isChecked));
            }
        });
        underlineCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a code-8 event carrying the checked state goes to the host; the node's
                // fields and the editor's spans are not touched here.
                notifyWindow(new ItemNodeMsgEvent(8, isChecked));
            }
        });
        fontImage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The picked path goes to colorFontScr for DexColorfulTxt items and to colorTxtBg
                // otherwise, matching the field initView reads for each type.
                if (itemNode.getItemType() == ItemNode.ItemType.DexColorfulTxt) {
                    itemNode.setColorFontScr(pics[position]);
                } else {
                    itemNode.setColorTxtBg(pics[position]);
                }
                notifyWindow(new ItemNodeMsgEvent(9, null));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fills the size spinner and sets every widget from the node's current values without
     * attaching any listener.
     */
    private void initView() {
        sizeLists.clear();
        // The loop runs from 16 inclusive to 137 exclusive, giving 121 entries; position p shows
        // size p + 16.
        for (int i = 16; i < 137; i++) {
            sizeLists.add(String.valueOf(i));
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, sizeLists);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        textSize.setAdapter(arrayAdapter);
        // Only DexColorfulTxt items show the background-image group; its label is the part after
        // the last slash, so "pics/water.gif" shows "water.gif", and a path with no slash shows in
        // full.
        if (itemNode.getItemType() == ItemNode.ItemType.DexColorfulTxt) {
            backImageGroup.setVisibility(View.VISIBLE);
            backImageName.setText(itemNode.getColorFontScr().substring(itemNode.getColorFontScr().lastIndexOf("/") + 1));
            int fontScrIndex = Arrays.asList(pics).indexOf(itemNode.getColorFontScr());
            // A stored path that is not in pics leaves the spinner at its default position.
            if (fontScrIndex >= 0) {
                fontImage.setSelection(fontScrIndex, true);
            }
        } else {
            int fontImgIndex = Arrays.asList(pics).indexOf(itemNode.getColorTxtBg());
            if (fontImgIndex >= 0) {
                fontImage.setSelection(fontImgIndex, true);
            }
        }
        // A stored size outside 16 to 136 falls back to "32", which is index 16.
        int index = sizeLists.indexOf(String.valueOf(itemNode.getTxtSize()));
        if (index == -1) {
            index = sizeLists.indexOf("32");
        }
        textSize.setSelection(index, true);
        // An alignment value other than 0, 1 or 2 leaves the group unchecked.
        switch (itemNode.getVAlign()) {
            case 0:
                vAlign.check(R.id.rb_v_align_top_textColorfulSimple);
                break;
            case 1:
                vAlign.check(R.id.rb_v_align_center_textColorfulSimple);
                break;
            case 2:
                vAlign.check(R.id.rb_v_align_bottom_textColorfulSimple);
                break;
        }
        switch (itemNode.getHAlign()) {
            case 0:
                hAlign.check(R.id.rb_h_align_left_textColorfulSimple);
                break;
            case 1:
                hAlign.check(R.id.rb_h_align_center_textColorfulSimple);
                break;
            case 2:
                hAlign.check(R.id.rb_h_align_right_textColorfulSimple);
                break;
        }
    }


    void btnClick(View view) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For both handled request codes, a null data intent changes nothing.
        switch (requestCode) {
            case BACK_IMAGE_PICKED_WITH_DATA:
                // When an Image is picked
                if (data != null) {
                    Uri uri = data.getData();
                    // The content Uri is resolved to a file path; if no file exists there, a toast
                    // is shown and the case ends.
                    String imgDecodableString = FileUtil.getPath(getActivity(), uri);
                    if (!FileUtil.fileExist(imgDecodableString)) {
                        Toast.makeText(getActivity(), R.string.file_not_exists, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The image goes through scaleSelectImage, and only a non-null returned path
                    // is stored as colorTxtBg and shown by file name.
                    imgDecodableString = BitmapUtil.scaleSelectImage(imgDecodableString);
                    if (imgDecodableString != null) {
                        itemNode.setColorTxtBg(imgDecodableString);
                        backImageName.setText(imgDecodableString.substring(imgDecodableString.lastIndexOf("/") + 1));
                        notifyWindow(null);
                    }
                }
                break;
            case IMPORT_TXT:
                if (data == null) return;
                Uri uri = data.getData();
                String filePath = FileUtil.getPath(getContext(), uri);
                // A readable file replaces the node's text with its content wrapped by
                // getHtmlBoldString; an empty file changes nothing.
                if (filePath != null && FileUtil.fileExist(filePath)) {
                    File file = new File(filePath);
                    String content = StringUtil.getFileContent(file);
                    Log.e("onActivityResult", "content = " + content);
                    if (!content.isEmpty()) {
                        itemNode.setTxtContent(StringUtil.getHtmlBoldString(content));
                        // setText also fires the text watcher from onCreateView, which rewrites
                        // txtContent again from the editor's spans.
                        txtContent.setText(getTextFromHtml(itemNode.getTxtContent(), getTextFromHtml(itemNode.getTxtContent()).length()));
                        notifyWindow(null);
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnFragmentInteractionListener; any other context makes
        // the attach fail with a RuntimeException.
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

    /**
     * A null event becomes a new one with code 4096; any event gets itemNode set before it is
     * delivered, and while detached the event is dropped.
     */
    private void notifyWindow(ItemNodeMsgEvent itemNodeMsgEvent) {
        if (mListener != null) {
            if (itemNodeMsgEvent == null) {
                itemNodeMsgEvent = new ItemNodeMsgEvent();
                itemNodeMsgEvent.setCode(4096);
            }
            itemNodeMsgEvent.setItemNode(itemNode);
            mListener.onFragmentInteraction(this, itemNodeMsgEvent);
        }
    }
}
