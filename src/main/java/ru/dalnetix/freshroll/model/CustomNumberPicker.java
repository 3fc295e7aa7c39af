/*
 * Builds a horizontal quantity picker of three views: a "-" button, a numeric text field and a "+"
 * button. The count lives in the public value field, bounded by MINIMUM (0) and MAXIMUM (9 unless
 * setMAXIMUM changes it). Typing, taps, held buttons and setValue all change the count. Every
 * button step calls the listener set through setCustomEventListener. When a price is given, each
 * step that really changes the count also rewrites the line-sum and running-total text views. A
 * long press starts a handler loop that repeats taps until the finger lifts.
 */
package ru.dalnetix.freshroll.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import ru.dalnetix.freshroll.R;

public class CustomNumberPicker extends LinearLayout{

	/**
	 * Milliseconds between two repeated steps while a button is held, so about 20 steps per
	 * second.
	 */
	private final long REPEAT_DELAY = 50;
	private final int ELEMENT_PADDING = 0;
	private final int ELEMENT_MARGIN = 0;
	private final int MINIMUM = 0;
	private int MAXIMUM = 9;
	private final int TEXT_SIZE = 16;
	/**
	 * The current count, read and written by both buttons, the key listener, the repeat loop and
	 * setValue; it starts at 0 in initValueEditText.
	 */
	public Integer value;
	private Handler repeatUpdateHandler = new Handler();
	private boolean autoIncrement = false;
	private boolean autoDecrement = false;
	public EditText valueText;
	Button increment;
	Button decrement;
	/**
	 * Line-sum and running-total views; they are only touched when price is non-null, which only
	 * the five-argument constructor can arrange.
	 */
	TextView sumObj, allSumObj;
	private Activity mActivity;
	String price = null;
	private int ELEMENT_WIDTH, ELEMENT_HEIGHT;


	public Integer mTagId;
	
	public CustomNumberPicker(Context context, Integer idTag, String p_price, TextView p_sum, TextView p_all_sum) {
		super(context);
		mTagId = idTag;
		sumObj = p_sum;
		price = p_price;
		allSumObj = p_all_sum;
		initPiker(context);
	}
	
	/**
	 * Layout-inflation path: mTagId and price stay null, so the field's tag becomes
	 * "productCol_null" and button taps never update any sums.
	 */
	public CustomNumberPicker(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initPiker(context);
	}

	public CustomNumberPicker(Context context, Integer idTag) {
		super(context);
		mTagId = idTag;
		initPiker(context);
	}

	public void setMAXIMUM(int maximum){
		MAXIMUM = maximum;
	}
	
	OnCustomEventListener mListener;
	 
    public void setCustomEventListener(OnCustomEventListener eventListener) {
        mListener = eventListener;
    }
    
    public interface OnCustomEventListener {
        public void onEvent(View view, Integer value);  
    }	
    
    public void setActivity(Activity activity){
    	mActivity = activity;
    }

	private void initPiker(Context context) {
		DisplayMetrics localDisplayMetrics = context.getResources().getDisplayMetrics();
		// Sizes are raw pixels chosen by screen width: 540 px or less gives 70 and 62, anything
		// wider gives 85 and 85.
		if(localDisplayMetrics.widthPixels <= 540){
			 ELEMENT_WIDTH = 70;
			 ELEMENT_HEIGHT = 62;
		 } else {
			 ELEMENT_HEIGHT = 85;
			 ELEMENT_WIDTH = 85;
		 }
		LinearLayout.LayoutParams elementParams;
		// LayoutParams takes width first, so on narrow screens each child is 62 wide and 70 tall;
		// addView with these params replaces the WRAP_CONTENT params set inside the init methods.
		elementParams = new LinearLayout.LayoutParams(ELEMENT_HEIGHT, ELEMENT_WIDTH);
		elementParams.rightMargin = ELEMENT_MARGIN;
		elementParams.gravity = Gravity.CENTER_HORIZONTAL;

		setPadding(ELEMENT_PADDING, ELEMENT_PADDING, ELEMENT_PADDING, ELEMENT_PADDING);

		// initValueEditText must run before any click can happen, because it creates value and the
		// click handlers unbox it.
		initDecrementButton(context);
		
		initValueEditText(context);

		initIncrementButton(context);

		decrement.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		increment.setBackgroundColor(android.graphics.Color.TRANSPARENT) ;
		valueText.setTextColor(0xFFFFFFFF);
		
		addView(decrement, elementParams);
		addView(valueText, elementParams);
		addView(increment, elementParams);
	}	
	
	private void initIncrementButton(Context context) {
		increment = new Button(context);
		increment.setTextSize(20f);
		increment.setText("+");	
		increment.setTextColor(0xFFFFFFFF);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(ELEMENT_PADDING, ELEMENT_PADDING, ELEMENT_PADDING, ELEMENT_PADDING);
		increment.setLayoutParams(llp);
		increment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count before the step is kept so that a tap already at MAXIMUM adds nothing
				// to the total.
				int before = CustomNumberPicker.this.value;
				CustomNumberPicker.this.increment();
				if(price != null && CustomNumberPicker.this.value != before){
					String sum_before = CustomNumberPicker.this.allSumObj.getText().toString();
					// Float products are rounded half-up to two places, so 2 × "99.99" (float
					// 199.979996) shows as 199.98; the total adds one price per step, e.g. "241.0"
					// + 120.5 gives 361.5.
					CustomNumberPicker.this.sumObj.setText(String.valueOf(new BigDecimal(Float.parseFloat(CustomNumberPicker.this.value.toString())*Float.parseFloat(price)).setScale(2, RoundingMode.HALF_UP).doubleValue()));
					CustomNumberPicker.this.allSumObj.setText(String.valueOf(new BigDecimal(Float.parseFloat(sum_before) + Float.parseFloat(price)).setScale(2, RoundingMode.HALF_UP).doubleValue()));
				}
			}
		});

		increment.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				autoIncrement = true;
				// Starts the repeat loop; it keeps running until the touch listener clears
				// autoIncrement.
				repeatUpdateHandler.post(new RepetetiveUpdater());
				return false;
			}
		});

		increment.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event){
			// Lifting or cancelling the touch clears the flag, so the next queued updater does
			// nothing and posts no successor.
			if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoIncrement) {
				autoIncrement = false;
			}
			return false;
			}
		});	
	}

	private void initValueEditText(Context context) {
		value = new Integer(0);
		valueText = new EditText(context);
		valueText.setBackgroundResource(R.drawable.button);
		valueText.setTag("productCol_"+mTagId);
		valueText.setTextSize(TEXT_SIZE);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(ELEMENT_PADDING, ELEMENT_PADDING, ELEMENT_PADDING, ELEMENT_PADDING);
		valueText.setLayoutParams(llp);
		valueText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reparses the text on every key event; text that is not a number, such as an
				// empty field, keeps the previous count. This path does not clamp to MINIMUM or
				// MAXIMUM and does not update sums.
				int backupValue = value;
				try {
					value = Integer.parseInt(((EditText) v).getText().toString());
				} catch(NumberFormatException nfe) {
					value = backupValue;
				}
				return false;
			}
		});

		valueText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((EditText) v).selectAll();
				}
			}
		});
		valueText.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL );
		valueText.setText(value.toString());
		valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	private void initDecrementButton(Context context) {
		decrement = new Button(context);
		decrement.setTextSize(20f);
		decrement.setTextColor(0xFFffffff);
		decrement.setText("-");
		decrement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int before = CustomNumberPicker.this.value;
				CustomNumberPicker.this.decrement();	
				if(price != null && CustomNumberPicker.this.value != before){
					String sum_before = CustomNumberPicker.this.allSumObj.getText().toString();
					CustomNumberPicker.this.sumObj.setText(String.valueOf(new BigDecimal(Float.parseFloat(CustomNumberPicker.this.value.toString())*Float.parseFloat(price)).setScale(2, RoundingMode.HALF_UP).doubleValue()));
					CustomNumberPicker.this.allSumObj.setText(String.valueOf(new BigDecimal(Float.parseFloat(sum_before) - Float.parseFloat(price)).setScale(2, RoundingMode.HALF_UP).doubleValue()));
				}				
			}
		});

		decrement.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				autoDecrement = true;
				repeatUpdateHandler.post(new RepetetiveUpdater());
				return false;
			}
		});

		decrement.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoDecrement) {
					autoDecrement = false;
				}
				return false;
			}
		});
	}
	
	class RepetetiveUpdater implements Runnable {
		public void run() {
			// Each run simulates a full tap, sums included, then schedules a fresh runner 50 ms
			// later; the chain ends once both flags are false.
			if (autoIncrement) {
				increment.callOnClick();
				repeatUpdateHandler.postDelayed(new RepetetiveUpdater(), REPEAT_DELAY);
			} else if (autoDecrement){
				decrement.callOnClick();
				repeatUpdateHandler.postDelayed(new RepetetiveUpdater(), REPEAT_DELAY);
			}
		}
	}

	public void increment() {
		if(value < MAXIMUM) {
			value = value + 1;
			valueText.setText(value.toString());
		}
    // The listener is called on every tap, even when the bound stopped the step, and with no null
    // check, so it has to be set before either button is used.
    mListener.onEvent(this, value);		
	}

	public void decrement() {
		if(value > MINIMUM) {
			value = value - 1;
			valueText.setText(value.toString());
		}
		mListener.onEvent(this, value);		
	}

	public int getValue() {
		return value;
	}

	/**
	 * Clamps high values and ignores low ones: with MAXIMUM 9, setValue(12) shows 9 and
	 * setValue(-1) leaves the count as it was. Neither the listener nor the sums are touched.
	 */
	public void setValue(int val) {
		if (val > MAXIMUM)
			val = MAXIMUM;
		// negative values are ignored
		if (val >= MINIMUM) {
			value = val;
			valueText.setText(value.toString());
		}
	}
}
