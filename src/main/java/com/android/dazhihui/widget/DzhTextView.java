/*
 * A TextView that keeps its own copy of the text, size and colour and draws the text itself, one
 * character at a time, wrapping when the next character would pass the view width. The constructor
 * reads text, size, colour and left padding straight from the android attribute namespace. The
 * overridden setters keep the Paint used for drawing in step with the TextView. Two helpers split
 * text into lines by line breaks and by pixel width, but onDraw measures each character instead of
 * calling them.
 */
package com.android.dazhihui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

import com.debangzq.dzh.R;

import java.util.ArrayList;

/**
 * 
 * 增加了自定义 多行显示的TextView， 使其能够根据它的宽度来自动分成多行显示
 * 
 * 
 */
public class DzhTextView extends TextView
{
	private Paint mPaint; // 画笔
	private int m_iTextWidth; // 文字显示区域的宽度
	private int m_iFontHeight; // 文字的高度
	public static int m_iTextHeight; // 文字显示区域的高度

	private WindowManager wm = null;
	private String showText = ""; // 要显示的文字内容
	private int textShowWidth; // 自动换行时每行文字宽度

	private ArrayList<String> arrayText = new ArrayList<String>();

	private final String namespace = "http://schemas.android.com/apk/res/android";
	private int resourceId = 0;

	private float textSize = 16; // 字体大小
	private int textColor = Color.BLACK; // 字体颜色
	private float paddingLeft;

	public void setText(CharSequence text, BufferType type)
	{
		// showText is what onDraw paints. A null text becomes empty so drawing never meets null.
		showText = text == null ? "" : text.toString();
		super.setText(text, type);
	}

	public void setTextSize(float size)
	{
		textSize = size;
		// This keeps the Paint that onDraw uses in step with the size TextView is given.
		mPaint.setTextSize(size);
		super.setTextSize(size);
	}

	public void setTextColor(int color)
	{
		textColor = color;
		mPaint.setColor(color);
		super.setTextColor(color);
	}

	public DzhTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// A text given as a resource reference is looked up in resources. Otherwise the literal
		// attribute is used, which may be null and is turned into empty below.
		resourceId = attrs.getAttributeResourceValue(namespace, "text", 0);
		if (resourceId == 0)
		{
			showText = attrs.getAttributeValue(namespace, "text");
		}
		else
		{
			showText = getResources().getString(resourceId);
		}

		float size = context.getResources().getDimension(R.dimen.font_small);
		try {
			// Missing attributes fall back to font_small, white and 0. Any exception resets all
			// three values to those defaults.
			textSize = attrs.getAttributeFloatValue(namespace, "textSize", size);
			textColor = attrs.getAttributeIntValue(namespace, "textColor", Color.WHITE);
			paddingLeft=attrs.getAttributeIntValue(namespace, "paddingLeft", 0);
		} catch (Exception e) {
			textSize = size;
			textColor = Color.WHITE;
			paddingLeft = 0;
		}

		if (showText == null) showText = "";

		// The Paint is created only after the attributes are read, so it starts with their size
		// and colour.
		mPaint = new Paint(); // 创建画笔
		mPaint.setColor(textColor);
		mPaint.setTextSize(textSize);
		mPaint.setAntiAlias(true); // 消除锯齿
	}

	/**
	 * 将字符串转换为列表字符串, 此处是按照换行符
	 * 
	 * @param src
	 * @return
	 */
	public ArrayList<String> splitStringByLine(String src)
	{
		if (null == src)
		{
			throw new NullPointerException();
		}

		ArrayList<String> lst = new ArrayList<String>();
		final int srcLen = src.length();
		int start = 0, indexLF, indexCR, end;
		// Each line ends at the first LF or CR, and a CR followed by LF counts as a single break.
		// A break at the very end adds an empty last line. For example "a", CR, LF, "b", LF gives
		// "a", "b" and "", while an empty source gives one empty line.
		while (true)
		{
			indexLF = src.indexOf('\n', start);
			indexCR = src.indexOf('\r', start);
			end = 0 <= indexLF ? indexLF : srcLen;
			if (0 <= indexCR && indexCR < end)
			{
				end = indexCR;
			}
			lst.add(src.substring(start, end));
			start = end;
			if (srcLen == start)
			{
				break;
			}
			if (src.charAt(start++) == '\r')
			{
				if (start < srcLen && src.charAt(start) == '\n')
				{
					start++;
				}
			}
			if (start == srcLen)
			{
				lst.add("");
				break;
			}
		}

		return lst;
	}

	/**
	 * 自动换行时，由于中英文文字大小不一样，同样的字符个数显示的宽度不一样，且mPaint.measureText的
	 * 算法速度较慢，因此需要控制调用次数
	 * 
	 * @param src
	 *            源字符串
	 * @param maxWidth
	 *            最大宽度
	 * @param firstLineMaxWidth
	 *            第一行最大宽度
	 * @return 返回分割后的字符串列表
	 */
	public ArrayList<String> splitString(String src, int maxWidth, int firstLineMaxWidth)
	{
		if (null == src)
		{
			throw new NullPointerException();
		}

		ArrayList<String> lst = splitStringByLine(src.replaceAll("\t", " "));
		ArrayList<String> output = new ArrayList<String>();
		// breakLen is the first guess at characters per line: maxWidth divided by the width of one
		// CJK glyph, but at least 1. A width of 160 with 16-pixel glyphs guesses 10.
		int breakLen = Math.max(maxWidth / (int)mPaint.measureText("国"), 1); // 按照中文计算合适的断点位置
		// Only the first output line uses firstLineMaxWidth. Every later line uses maxWidth,
		// including the line after an empty one.
		int width = firstLineMaxWidth;
		for (final String line : lst)
		{
			// Empty lines are passed through unchanged so blank lines survive.
			if (line.length() < 1)
			{
				output.add(line);
				width = maxWidth;
				continue;
			}
			int start = 0, end, len;
			while (true)
			{
				end = start + breakLen;
				len = line.length();
				if (end > len) end = len;
				int textWidth = (int)mPaint.measureText(line.substring(start, end));
				// When the guess is too wide, the piece shrinks one character at a time. It keeps
				// at least one character, so the loop still moves forward when a single glyph is
				// wider than the line.
				if (textWidth > width && end > start + 1)
				{
					end--;
					while (end > start + 1)
					{
						int tempWidth = (int)mPaint.measureText(line.substring(start, end));
						if (tempWidth > width)
						{
							end--;
						}
						else
						{
							break;
						}
					}
				}
				else if (textWidth < width && end < len)
				{
					while (end < len)
					{
						int tempWidth = (int)mPaint.measureText(line.substring(start, end + 1));
						if (tempWidth <= width)
						{
							end++;
						}
						else
						{
							break;
						}
					}
				}
				// The rest of the line fits, so it becomes the last piece and the next source line
				// starts on a new output line.
				if (end >= len)
				{
					output.add(line.substring(start, len));
					width = maxWidth;
					break;
				}
				output.add(line.substring(start, end));
				start = end;
				width = maxWidth;
			}
		}

		return output;
	}

	/**
	 * Draws character by character and wraps when the next character no longer fits. Line n has
	 * its baseline at textSize*(n+1). The height is then set to (n+1)*textSize+5 for the last line
	 * n, so 3 lines at size 16 give 53.
	 */
	protected void onDraw(Canvas canvas)
	{
		int line = 0; // 行数
		char[] textCharArray = showText.toCharArray();
		float k = 0.0f; // 一行当中已占用的宽度，用来和总宽度比，防止超界
		float everyTextWidth = 0.0f;
		textShowWidth = this.getWidth();

		for (int i = 0; i < textCharArray.length; i++)
		{
			everyTextWidth = mPaint.measureText(textCharArray, i, 1); // 每个字所占有的宽度

			// The wrap happens before drawing. A glyph wider than the whole view still moves to a
			// new line and is drawn there at x offset 0.
			if (textShowWidth - k < everyTextWidth)
			{
				line++;
				k = 0;
			}
			canvas.drawText(textCharArray, i, 1, paddingLeft + k, textSize * (line + 1), mPaint);
			k += everyTextWidth;
		}
		
		// 重新计算后，动态的改变该widget的高度
		setHeight(((line + 1) * (int)textSize) + 5);
	}
}
