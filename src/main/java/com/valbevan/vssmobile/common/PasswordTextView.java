/*
 * Shows the latest text in the clear for a moment, then replaces it with a single mask dot.
 * setTextContent stores the text and starts a background thread that sleeps 150 ms and then sends
 * an empty message to the handler. The handler swaps in the mask and passes the stored content to
 * the listener.
 */
package com.valbevan.vssmobile.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valbevan.vssmobile.utils.MiscUtils;

public class PasswordTextView extends TextView {
	
	private final String maskText = "\u25cf";
	private String content = "";
	private OnTextChangedListener textChangedListener;
	
	public interface OnTextChangedListener{
		public void onTextChanged(String text);
	}

	public PasswordTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.content = "";
	}
	
	public void setOnTextChangedListener(OnTextChangedListener listener){
		this.textChangedListener = listener;
	}
	
	public void setTextContent(String text) {
		this.content = text;
		// Empty or null text is cleared at once, with no thread started and no listener call.
		if (!TextUtils.isEmpty(content)) {
			setText(content);
			new Thread(new MaskDelayTask()).start();
		} else {
			setText("");
		}
		
	}
	
	public String getTextContent() {
		return this.content;
	}

	
	private class MaskDelayTask implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			MiscUtils.sendEmptyMessageSafe(handler,0);
		}
		
	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the view; the worker thread never touches the text itself.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			setText(maskText);
			if(textChangedListener!=null){
				textChangedListener.onTextChanged(content);
			}
		}
		
	};
}
