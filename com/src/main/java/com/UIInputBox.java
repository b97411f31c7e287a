/*
 * An editable text field wrapped in a view group, with methods to set its alignment, font size,
 * hint, keyboard type, maximum length, password masking and text. The constructor builds the
 * field, sizes it to the group, sets defaults by line mode and attaches editor-action, focus and
 * text-change listeners that are each given this box. Alignment and keyboard constants are Doubles
 * compared by intValue, so callers may pass any Number. ifFocus and str are static, so all
 * instances share them.
 */
package com;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.DateKeyListener;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

public class UIInputBox extends UIViewGroup {
	/**
	 * Compared by intValue, so 2.0 and 2 both select left alignment.
	 */
	public static final Double ALIGN_H_RIGHT	= 0.0;	// 右对齐
	public static final Double ALIGN_H_CENTER	= 1.0;	// 水平居中对齐	
	public static final Double ALIGN_H_LEFT	= 2.0;	// 左对齐
	public static final Double ALIGN_V_TOP		= 3.0;	// 上对齐
	public static final Double ALIGN_V_CENTER	= 4.0;	// 垂直居中对齐
	public static final Double ALIGN_V_BOTTOM	= 5.0;	// 下对齐

	public static final Double NUM_KEYBOARD		= 0.0;	// 数字键盘
	public static final Double CHAR_KEYBOARD	= 1.0;	// 字母键盘
	public static final Double LOCAL_KEYBOARD   = 2.0;	// 中文
	public static final Double NUM_DOT_KEYBOARD = 3.0;  //数字小数点键盘
	
	public static UIInputBox ifFocus = null;
	public static String str = null;
	
	private CharSequence hint = "";
	
	private int gravity = 0;
	private int maxlength = 0;
	public EditText et=null;
	
	public UIInputBox mUIInputBox = null;
	
	public UIInputBox(int w, int h, Boolean multiline) {
		super(w, h);
		mUIInputBox = this;

		et = new ContextMenuEditText(this, MainActivity.activity);
		et.setBackgroundColor(Color.TRANSPARENT);
		et.setTextColor(Color.BLACK);
		et.setSingleLine(multiline);
		if (!multiline) {
			editSetAlign(ALIGN_H_LEFT, ALIGN_V_TOP);
			// Integer arithmetic in sp units: a viewWidth of 640 gives 640*14/320 = 28.
			et.setTextSize(MainActivity.viewWidth * 14 / 320);
		} else {
			editSetAlign(ALIGN_H_LEFT, ALIGN_V_CENTER);
			// Font size tracks box height: h 80 gives 20.
			et.setTextSize(h / 4);
		}
		// Shows a Done key, whose press reaches the editor action listener.
		et.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et.setPadding(0, 0, 0, 0);
		et.setMinimumWidth(w);
		et.setMinimumHeight(h);
		et.setEllipsize(TextUtils.TruncateAt.START);

		// Places the field at 0,0 filling the whole w by h group.
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(w, h, 0, 0);
		et.setLayoutParams(lp);

		this.addView(et);

		et.setOnEditorActionListener(new EditorActionListener(this));
		et.setOnFocusChangeListener(new InputFocusListener(this));
		et.addTextChangedListener(new InputTextWatcher(this));

	}

	public int editGetHashcode() {
		return this.hashCode();
	}

	public String editGetTxt() {
		if (et == null) {
			// Returns an empty string instead of failing when no field exists.
			return "";
		} else {
			return et.getText().toString();
		}
	}

    public void editSetAlign(Number align_h,Number align_v)
    {
    	// Each call replaces the alignment set by earlier calls, including the one in the
    	// constructor.
    	gravity = 0;
    	// A value matching no constant leaves that axis without gravity bits.
    	if (align_h.intValue() == ALIGN_H_RIGHT.intValue()) {
    		gravity |= Gravity.RIGHT;
    	} else if (align_h.intValue() == ALIGN_H_CENTER.intValue()) {
    		gravity |= Gravity.CENTER_HORIZONTAL;
    	} else if (align_h.intValue() == ALIGN_H_LEFT.intValue()) {
    		gravity |= Gravity.LEFT;
    	}
    	if (align_v.intValue() == ALIGN_V_TOP.intValue()) {
    		gravity |= Gravity.TOP;
    	} else if (align_v.intValue() == ALIGN_V_CENTER.intValue()) {
    		gravity |= Gravity.CENTER_VERTICAL;
    	} else if (align_v.intValue() == ALIGN_V_BOTTOM.intValue()) {
    		gravity |= Gravity.BOTTOM;
    	}
    	et.setGravity(gravity);
    }

    public void editSetFontHeight(Number fh)
    {
		// Pixel units here, unlike the sp size set in the constructor.
		et.setTextSize(TypedValue.COMPLEX_UNIT_PX, fh.floatValue());
    }


	public void editSetHint(String hint) {
		this.hint = hint;
		et.setHint(this.hint);
	}
	
	public void editSetInputProperty(Boolean enable) {
	}
	
    public void editSetInputType(int n)
    {
    	// Only 0 and 3 change the keyboard; other values leave it as it is.
    	if(n == NUM_KEYBOARD.intValue()){
    		// DigitsKeyListener with no arguments accepts digits only, with no sign or decimal
    		// point.
    		et.setKeyListener(new DigitsKeyListener());
    	}
    	
    	if(n == NUM_DOT_KEYBOARD.intValue()){
			et.setKeyListener(new DateKeyListener());
			// Set after the key listener so the soft keyboard is a numeric one with a decimal
			// point.
			et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
    	}
    }
    
    /**
     * 设置编辑框最大字符串长度
     * @param max
     */
    public void editSetMaxLength(Number max)
    {
    	this.maxlength = max.intValue();
    	// Replaces any earlier filters; a maximum of 0 blocks all input.
    	et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxlength) });
    }
    
    /**
     * 密码属性 ，*
     * @param isPass
     */
    public void editSetPassword(Boolean isPass)
    {
        if(!isPass) {
        	// Shows the text in plain form.
        	et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
    		et.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
    
    /**
     * 编辑框字体大小
     * @param size
     */
    public void editSetSize(int size)
    {
    	et.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void editSetTxt(String txt){
    	// setText also fires the text-change listener added in the constructor.
    	et.setText(txt);
    	// Only when this field holds the focus in the activity's view group is the caret moved
    	// to the end, so typing continues after the new text.
    	if (et.equals(MainActivity.viewGroup.findFocus())) {
    		Editable etbl = et.getText();
    		Selection.setSelection(etbl, etbl.length());
    	}
    }


}
