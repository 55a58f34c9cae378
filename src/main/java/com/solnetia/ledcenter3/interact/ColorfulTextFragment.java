/*
 * Edits one text item's content and styling and reports every change to the host activity. The
 * ItemNode arrives through the fragment arguments, and its HTML text is parsed into the EditText.
 * Each control writes its value straight into the ItemNode. Style controls then go through
 * handleTextSpanStyleChange, which applies spans to the selection, or to all the text when nothing
 * is selected, and serializes the text back to HTML on the node. Every path ends in notifyWindow,
 * which forwards the node to the OnFragmentInteractionListener only while the fragment is
 * attached.
 */
package com.solnetia.ledcenter3.interact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ColorfulTextFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ColorfulTextFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * 背景图片代码
     */
    private static final int BACK_IMAGE_PICKED_WITH_DATA = 0X20;
    private static final int BACK_IMAGE_PICKED_WITH_DATA_FONT = 0X10;
    private static final int IMPORT_TXT = 0X30;

    /**
     * Order matters: a fontImage spinner position indexes this array directly, and initView maps a
     * stored path back to a position with indexOf.
     */
    private static final String[] pics = {"pics/colorful_h.gif",
            "pics/colorful_v.gif", "pics/water.gif", "pics/radio.gif", "pics/polarlight.gif"};

    /**
     * Used when the locale is Chinese: the font spinner position indexes this array, so its order
     * must line up with the entries of R.array.fontNames.
     */
    private static final String[] fontNames = {"songti", "lishu", "xingkai", "caiyun"};

    private ItemNode itemNode;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Set in onCreateView when the locale string contains the simplified-Chinese or Taiwan locale.
     * It decides whether stored font names come from fontNames or from the localized resource
     * strings.
     */
    private boolean isZH;

    public ColorfulTextFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param itemNode Parameter 1.
     * @param param2   Parameter 2.
     * @return A new instance of fragment ColorfulTextFragment.
     */
    public static ColorfulTextFragment newInstance(ItemNode itemNode, String param2) {
        // The ItemNode travels as a Serializable argument, so ItemNode must stay serializable for
        // this factory to work.
        ColorfulTextFragment fragment = new ColorfulTextFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, itemNode);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments itemNode stays null, and onCreateView would fail when it dereferences
        // it. The fragment must therefore be built through newInstance.
        if (getArguments() != null) {
            itemNode = (ItemNode) getArguments().getSerializable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_colorful_text, container, false);
        ButterKnife.bind(this, rootView);
        // The locale check compares strings, so a locale such as zh_CN_#Hans still matches because
        // "zh_CN" is a substring of it.
        final Locale locale = getResources().getConfiguration().locale;
        if (locale.toString().contains(Locale.SIMPLIFIED_CHINESE.toString()) ||
                locale.toString().contains(Locale.TAIWAN.toString())) {
            isZH = true;
        }
        // initView must run before initCallbacks: the initial setSelection and check calls run
        // before any listener is attached, so restoring the saved state is not echoed back as an
        // edit.
        initView();
        initCallbacks();
        // The throwaway TextView is only used to measure the length of the parsed text. That
        // length is then handed to the second HtmlTagHandler variant when the content is parsed
        // again for the EditText.
        final TextView textView = new TextView(getContext());
        final String content = String.copyValueOf(itemNode.getTxtContent().toCharArray());
        textView.setText(getTextFromHtml(content));
        txtContent.setText(getTextFromHtml(content, textView.getText().length()));
        // Each edit re-serializes the whole editable to HTML and stores it on the node, so the
        // node's text never lags behind what is shown.
        txtContent.addTextChangedListener(new TextWatcherWrap() {
            @Override
            public void afterTextChanged(Editable s) {
                // All UnderlineSpans are stripped from the editable before conversion, so no
                // underline span is written into the stored HTML.
                final UnderlineSpan[] underlines = s.getSpans(0, s.length(), UnderlineSpan.class);
                for (UnderlineSpan span : underlines) {
                    s.removeSpan(span);
                }
                itemNode.setTxtContent(StringUtil.trimTrailingWhitespace(HtmlUtil.toHtml(s)).toString());
                notifyWindow(null);
            }
        });
        return rootView;
    }

    private void initCallbacks() {
        //字体类型处理
        try {
            fonts.clear();
            // The spinner shows the localized names from resources. With isZH set, the value
            // actually stored is the fixed entry at the same position in fontNames.
            fonts.addAll(Arrays.asList(getResources().getStringArray(R.array.fontNames)));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_item, fonts);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            font.setAdapter(arrayAdapter);
            // The node's stored style is looked up in whichever list it was saved from. Not found
            // gives -1, and the code falls back to the first font and writes that name back to the
            // node.
            int fontIndex = isZH ? Arrays.asList(fontNames).indexOf(itemNode.getTxtStyle())
                    : fonts.indexOf(itemNode.getTxtStyle());
            Log.e("initFontTypeSpinner: ", "fontIndex  = " + fontIndex);
            if (fontIndex < 0) {
                fontIndex = 0;
                itemNode.setTxtStyle(isZH ? fontNames[fontIndex] : fonts.get(fontIndex));
            }
            // The selection is set before the listener is attached, so this initial choice does
            // not send code 20 again.
            font.setSelection(fontIndex, true);
            font.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A font change uses code 20 with a String payload, which
                    // handleTextSpanStyleChange turns into a typeface span over the selection.
                    String name = isZH ? fontNames[position] : fonts.get(position);
                    itemNode.setTxtStyle(name);
                    handleTextSpanStyleChange(new ItemNodeMsgEvent(20, name));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        textSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // btnClick raises this flag before changing the spinner selection itself. The
                // listener consumes the flag once and skips the event, so the step is applied only
                // as a relative code 21 change and not again as an absolute size.
                if (increaseOrDecrease) {
                    increaseOrDecrease = false;
                    return;
                }
                // The label text is the size itself; for example position 16 gives "32", which is
                // sent as code 17 with an Integer payload.
                int fontSize = Integer.valueOf(sizeLists.get(position));
                itemNode.setTxtSize(fontSize);
                handleTextSpanStyleChange(new ItemNodeMsgEvent(17, fontSize));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        hAlign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Horizontal alignment is stored as 0 left, 1 center, 2 right. Any other id leaves
                // the node unchanged but still sends code 4.
                switch (checkedId) {
                    case R.id.rb_h_align_left_textColorful:
                        itemNode.setHAlign((short) 0);
                        break;

                    case R.id.rb_h_align_center_textColorful:
                        itemNode.setHAlign((short) 1);
                        break;

                    case R.id.rb_h_align_right_textColorful:
                        itemNode.setHAlign((short) 2);
                        break;

                    default:
                        break;
                }
                final ItemNodeMsgEvent msg = new ItemNodeMsgEvent(4, null);
                notifyWindow(msg);
            }
        });

        vAlign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Vertical alignment is stored as 0 top, 1 center, 2 bottom, the same numbers
                // initView reads back.
                switch (checkedId) {
                    case R.id.rb_v_align_bottom_textColorful:
                        itemNode.setVAlign((short) 2);
                        break;

                    case R.id.rb_v_align_center_textColorful:
                        itemNode.setVAlign((short) 1);
                        break;

                    case R.id.rb_v_align_top_textColorful:
                        itemNode.setVAlign((short) 0);
                        break;

                    default:
                        break;
                }
                final ItemNodeMsgEvent msg = new ItemNodeMsgEvent(4, null);
                notifyWindow(msg);
            }
        });

        boldCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Bold, italic and underline are stored on the node as shorts 1 or 0. The matching
                // codes 6, 7 and 8 carry a Boolean, so they reach the Boolean branch of
                // handleTextSpanStyleChange.
                itemNode.setBold((short) (isChecked ? 1 : 0));
                handleTextSpanStyleChange(new ItemNodeMsgEvent(6, isChecked));
            }
        });

        italicCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                itemNode.setItalic((short) (isChecked ? 1 : 0));
                handleTextSpanStyleChange(new ItemNodeMsgEvent(7, isChecked));
            }
        });

        underlineCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                itemNode.setUnderline((short) (isChecked ? 1 : 0));
                handleTextSpanStyleChange(new ItemNodeMsgEvent(8, isChecked));
            }
        });
        fontImage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The same picture list serves two purposes: for DexColorfulTxt items it sets the
                // font source, for any other item type it sets the text background. Both cases
                // send code 9.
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

    Spinner font;

    Spinner textSize;

    RadioGroup hAlign;

    RadioGroup vAlign;

    CheckBox boldCheck;

    CheckBox italicCheck;

    CheckBox underlineCheck;

    Spinner fontImage;

    TextView backImageName;

    EditText txtContent;

    //背景组
    Group backImageGroup;

    /**
     * Holds the size labels "16" through "136" as strings; spinner positions index into this list.
     */
    private List<String> sizeLists = new ArrayList<>();
    private List<String> fonts = new ArrayList<>();

    /**
     * One-shot flag shared by btnClick and the textSize listener; see the listener for how it is
     * consumed.
     */
    private boolean increaseOrDecrease;

    private void initView() {
        sizeLists.clear();
        // The loop runs for i from 16 to 136, giving 121 entries, so position = size - 16; for
        // example size 40 sits at index 24.
        for (int i = 16; i < 137; i++) {
            sizeLists.add(String.valueOf(i));
        }
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, sizeLists);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        textSize.setAdapter(arrayAdapter);

        //判断画面是否为绘制动态彩色文一枚以及初始化背景，选择的字体
        if (itemNode.getItemType() == ItemNode.ItemType.DexColorfulTxt) {
            // The background picture group is shown only for DexColorfulTxt items. The label shows
            // the part after the last slash, for example "pics/water.gif" becomes "water.gif".
            backImageGroup.setVisibility(View.VISIBLE);
            final String colorFontScr = itemNode.getColorFontScr();
            backImageName.setText(colorFontScr.substring(colorFontScr.lastIndexOf("/") + 1));
            // An unknown path gives -1, which leaves the spinner on its default position instead
            // of selecting an invalid index.
            final int fontScrIndex = Arrays.asList(pics).indexOf(colorFontScr);
            if (fontScrIndex >= 0) {
                fontImage.setSelection(fontScrIndex, true);
            }
        } else {
            final int index = Arrays.asList(pics).indexOf(itemNode.getColorTxtBg());
            if (index >= 0) {
                fontImage.setSelection(index, true);
            }
        }
        // A stored size outside 16..136, such as 10, is not in the list, so the spinner falls back
        // to "32" (index 16). The node's own value is not rewritten here.
        int fontSize = sizeLists.indexOf(String.valueOf(itemNode.getTxtSize()));
        if (fontSize == -1) {
            fontSize = sizeLists.indexOf("32");
        }
        textSize.setSelection(fontSize, true);
        // Values other than 0, 1 or 2 leave both radio groups with no checked button.
        switch (itemNode.getVAlign()) {
            case 0:
                vAlign.check(R.id.rb_v_align_top_textColorful);
                break;

            case 1:
                vAlign.check(R.id.rb_v_align_center_textColorful);
                break;

            case 2:
                vAlign.check(R.id.rb_v_align_bottom_textColorful);
                break;

            default:
                break;
        }
        switch (itemNode.getHAlign()) {
            case 0:
                hAlign.check(R.id.rb_h_align_left_textColorful);
                break;

            case 1:
                hAlign.check(R.id.rb_h_align_center_textColorful);
                break;

            case 2:
                hAlign.check(R.id.rb_h_align_right_textColorful);
                break;

            default:
                break;
        }
    }

    void btnClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_sizeIncre_textColorful:
                // Stepping up stops at the 136 limit and stepping down stops at 16, so
                // getSelectedItemPosition plus or minus 1 stays within the 121 entries.
                if (sizeLists == null || Integer.valueOf((String) textSize.getSelectedItem()) != 136) {
                    // The flag is raised before setSelection so that the listener callback
                    // triggered by the new selection is skipped.
                    increaseOrDecrease = true;
                    textSize.setSelection(textSize.getSelectedItemPosition() + 1);
                    // The node takes the new size read back from the spinner, while the spans are
                    // changed relatively with code 21 (true to grow, false to shrink).
                    itemNode.setTxtSize(Integer.valueOf((String) textSize.getSelectedItem()));
                    handleTextSpanStyleChange(new ItemNodeMsgEvent(21, true));
                }
                break;

            case R.id.btn_sizeDecre_textColorful:
                if (sizeLists == null || Integer.valueOf((String) textSize.getSelectedItem()) != 16) {
                    increaseOrDecrease = true;
                    textSize.setSelection(textSize.getSelectedItemPosition() - 1);
                    itemNode.setTxtSize(Integer.valueOf((String) textSize.getSelectedItem()));
                    handleTextSpanStyleChange(new ItemNodeMsgEvent(21, false));
                }
                break;

            case R.id.ib_importTxt_textColorful:
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("text/plain");
                // Below API 19 the generic GET_CONTENT picker is used; from API 19 on,
                // OPEN_DOCUMENT is used. Both ask for openable plain-text files.
                if (Build.VERSION.SDK_INT < 19) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                }
                startActivityForResult(intent, IMPORT_TXT);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case BACK_IMAGE_PICKED_WITH_DATA_FONT:
                break;

            case BACK_IMAGE_PICKED_WITH_DATA:
                if (data != null) {
                    Uri uri = data.getData();
                    // The content Uri is resolved to a file path so it can be checked for
                    // existence and rescaled. A missing file only shows a toast.
                    String srcPath = FileUtil.getPath(getActivity(), uri);
                    if (!FileUtil.fileExist(srcPath)) {
                        Toast.makeText(getActivity(), R.string.file_not_exists, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The image is rescaled first. The node and the label change only if
                    // scaleSelectImage returns a path.
                    srcPath = BitmapUtil.scaleSelectImage(srcPath);
                    if (srcPath != null) {
                        itemNode.setColorTxtBg(srcPath);
                        backImageName.setText(srcPath.substring(srcPath.lastIndexOf("/") + 1));
                        notifyWindow(null);
                    }
                }
                break;

            case IMPORT_TXT:
                if (data != null) {
                    Uri uri = data.getData();
                    String filePath = FileUtil.getPath(getContext(), uri);
                    if (filePath != null && FileUtil.fileExist(filePath)) {
                        File file = new File(filePath);
                        final String content = StringUtil.getFileContent(file);
                        Log.e("onActivityResult", "content = " + content);
                        // Empty files are ignored. Otherwise the content is wrapped by
                        // getHtmlBoldString, saved on the node and parsed for display in the same
                        // two-pass way as in onCreateView.
                        if (!content.isEmpty()) {
                            final String html = StringUtil.getHtmlBoldString(content);
                            itemNode.setTxtContent(html);
                            txtContent.setText(getTextFromHtml(html, getTextFromHtml(html).length()));
                            notifyWindow(null);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; attaching to any other
        // context throws at once.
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
        // Clearing the listener makes notifyWindow do nothing after detach, instead of calling a
        // stale activity.
        mListener = null;
    }

    private void notifyWindow(ItemNodeMsgEvent msg) {
        if (mListener != null) {
            // A null message becomes a generic event with code 4096. In every case the current
            // itemNode is attached before it is sent.
            if (msg == null) {
                msg = new ItemNodeMsgEvent();
                msg.setCode(4096);
            }
            msg.setItemNode(itemNode);
            mListener.onFragmentInteraction(this, msg);
        }
    }

    private CharSequence getTextFromHtml(String content){
        // Parses with a HtmlTagHandler for the "mySpan" tag and a 2.0f factor, then trims trailing
        // whitespace, which can come from block-level tags in the HTML.
        return StringUtil.trimTrailingWhitespace(Html.fromHtml(content, null, new HtmlTagHandler("mySpan", 2.0f, getContext())));
    }

    private CharSequence getTextFromHtml(String content, int font){
        // Same as the one-argument form, but it also passes an int to the tag handler; callers
        // pass the length of the text from the first parse.
        return StringUtil.trimTrailingWhitespace(Html.fromHtml(content, null, new HtmlTagHandler("mySpan", 2.0f, font, getContext())));
    }

    private void handleTextSpanStyleChange(final ItemNodeMsgEvent msg) {
        // With no selection the whole text is selected, so a style change with the cursor in one
        // spot applies to all of the content.
        if (!txtContent.hasSelection()) {
            txtContent.selectAll();
        }
        int start = txtContent.getSelectionStart();
        int end = txtContent.getSelectionEnd();
        Editable text = txtContent.getEditableText();
        // Dispatch goes first on the payload type and then on the code. A code sent with the wrong
        // payload type, such as 17 with a Boolean, falls to a default branch and changes no spans.
        if (msg.getMsg() instanceof Integer) {
            int num = (int) msg.getMsg();
            switch (msg.getCode()) {
                case 17:
                    SpanUtil.setFontSize(text, start, end, num, 2f);
                    break;

                case 18:
                    SpanUtil.setForegroundColor(text, start, end, num);
                    break;

                case 19:
                    SpanUtil.setBackgroundColor(text, start, end, num);
                    break;

                default:
                    break;
            }
        } else if (msg.getMsg() instanceof Boolean) {
            boolean flag = (boolean) msg.getMsg();
            switch (msg.getCode()) {
                case 6:
                    SpanUtil.setBold(text, start, end, flag);
                    break;

                case 7:
                    SpanUtil.setItalic(text, start, end, flag);
                    break;

                case 8:
                    SpanUtil.setUnderline(text, start, end, flag);
                    break;

                case 21:
                    // Code 21 ignores start and end and passes only the 2f factor and a +1 or -1
                    // step, so it acts on the text as a whole.
                    SpanUtil.setFontSizeIncrease(text, 2f, (flag ? 1 : -1));
                    break;

                default:
                    break;
            }
        } else if (msg.getMsg() instanceof String) {
            String fontName = (String) msg.getMsg();
            switch (msg.getCode()) {
                case 20:
                    SpanUtil.setTypeface(text, start, end, fontName, getContext());
                    break;

                default:
                    break;
            }
        }
        // After any change, including a code that matched nothing, the full text is serialized
        // back to the node and a generic update is sent.
        itemNode.setTxtContent(StringUtil.trimTrailingWhitespace(HtmlUtil.toHtml(text)).toString());
        notifyWindow(null);
    }
}
