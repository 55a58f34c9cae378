/*
 * Edit field that holds two kinds of entry. One is a list of program numbers, each shown green and
 * bold and followed by two spaces; the other is a free typed number buffered in stringBuilder.
 * addProgramNum and deleteProgramNums keep the list and the shown text in step, working from the
 * end of the text. input, getProgramNum and clearInput manage the buffer, and getProgramNumsRun
 * prefers the buffer over the list.
 */
package com.solnetia.ledcenter3.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import com.solnetia.ledcenter3.R;

import java.util.ArrayList;
import java.util.List;

public class CustomEditText extends android.support.v7.widget.AppCompatEditText {
    private List<String> programNums = new ArrayList<>();
    private StringBuilder stringBuilder;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addProgramNum(String programNum) {
        String s = getText().toString();
        programNums.add(programNum);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(programNum);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.green));
        spannableStringBuilder.setSpan(foregroundColorSpan, 0, programNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spannableStringBuilder.setSpan(styleSpan, 0, programNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Replaces whatever follows the last double space with the styled number, then appends a
        // new separator. For "  12  4", lastIndexOf is 4, so the "4" at 6..7 is replaced.
        // clearProgramNums seeds "  " so the first add finds a separator.
        getEditableText().replace(s.lastIndexOf("  ")+2, s.length(), spannableStringBuilder).append("  ");
    }

    public boolean inputIsNull(){
        return stringBuilder==null;
    }

    public void input(String input){
        getEditableText().append(input);
        if (stringBuilder==null) stringBuilder=new StringBuilder();
        stringBuilder.append(input);
    }

    public void deleteProgramNums() {
        String s = getText().toString();
        if (programNums.isEmpty()) return;
        String removeProgramNUm = programNums.remove(programNums.size() - 1);
        // Removes the last number and its two trailing spaces, counted back from the end of the
        // text.
        getEditableText().delete(s.length() - removeProgramNUm.length() - 2, s.length());
    }


    public boolean inputBeyondMax(int maxNum){
        // Needs a non-null buffer, so check inputIsNull first; Integer.valueOf throws
        // NumberFormatException for text that is not an int. inputIsZero has the same
        // precondition.
        return Integer.valueOf(stringBuilder.toString())>maxNum;
    }

    public boolean inputIsZero(){
        return Integer.valueOf(stringBuilder.toString())==0;
    }


    public boolean clearInput(){
        if (stringBuilder!=null){
            stringBuilder=null;
            setText("");
            return true;
        }else {
            return false;
        }
    }

    public void clearProgramNums() {
        stringBuilder=null;
        programNums.clear();
        setText("  ");
    }

    public List<String> getProgramNums() {
        return programNums;
    }

    /**
     * When nothing is typed, returns the live programNums list itself rather than a copy.
     */
    public List<String> getProgramNumsRun() {
        List<String> programNums=new ArrayList<>();
        if(stringBuilder!=null){
            programNums.add(stringBuilder.toString());
        }else {
            return this.programNums;
        }
        return programNums;
    }


    /**
     * Consumes the buffer: returns it, then clears both the buffer and the shown text.
     */
    public String getProgramNum(){
        String s = stringBuilder.toString();
        stringBuilder=null;
        setText("");
        return s;
    }
}
