package com.quarira.transkey.pattern;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quarira.transkey.KeypadSettings;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.pattern.zhanghai.Cell;
import com.quarira.transkey.pattern.zhanghai.PatternView;
import com.quarira.transkey.util.DebugLogger;
import com.quarira.transkey.util.SecureRandomSource;

/**
 * 패턴 Cell Cipher를 위한 Data 객체 (길이: 16 bytes)
 * +-------------------------------+-------------------------------+
 * |    cell type (2 Bytes)        |    random data (14 bytes)     |
 * +-------------------------------+-------------------------------+
 * dummy cell: 0xFF 0xFF / 정상 cell: 11, cell 번호 + 1
 */
public class TransKeyPatternView extends PatternView {

	private final String tag = this.getClass().getSimpleName();

	// 저장된 cell block 개수 (dummy 포함)
	private int cellCount = 0;

	// dummy input 추가 기준값: 0~9 난수가 이 값보다 작으면 dummy cell 추가
	private final int limit = 5;

	private View view = this;

	public void setPatternColor(int pattern_color, int pattern_line_color) {
		patternColor = pattern_color;
		patternLineColor = pattern_line_color;
	}

	public void setLineColor(int color){
		lineColor = color;
		currentLineColor = lineColor;
	}

	public void setTalkBack(boolean b_talkback){
		talkBack = b_talkback;
	}

	public TransKeyPatternView(Context arg0) {
		this(arg0, null);
	}

	public TransKeyPatternView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TransKeyPatternView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * cell touch에 대한 데이터를 cipher 후, viewData에 저장한다.
	 */
	@Override
	public void addCellToPattern(Cell cell) {
		/* cell data 자유도 */
		int r_n = SecureRandomSource.getInstance().nextInt(10);

		if(r_n < limit) {
			this.randomInput(cell, true);
		}

		this.randomInput(cell, false);
		super.addCellToPattern(cell);
	}

	/**
	 * cell touch 데이터를 패딩한 후 Cipher하여 viewData에 저장한다.
     */
	private void randomInput(Cell PatternCell, Boolean isDummy) {

		if(isDummy) {
			if (viewData.sameKeyEncrypt == false)
				return;
		}

		// Cell type이 정상 정보가 아니면 저장하지 않음
		if(PatternCell.index < 0 && PatternCell.index != -4)
			return;

		// Cipher할 cell data
		byte[] animateData = new byte[16];

		if(isDummy) { // cell type
			animateData[0] = -1;
			animateData[1] = -1;
		} else {
			animateData[0] = (byte) 11;
			animateData[1] = (byte) (PatternCell.index + 1);
		}

		/* cell data 자유도 */
		if(viewData.sameKeyEncrypt == true) {
			SecureRandomSource patternRandom = SecureRandomSource.getInstance();
			byte[] randomPad = new byte[14];
			patternRandom.nextBytes(randomPad);
			System.arraycopy(randomPad, 0, animateData, 2, randomPad.length);
		}

		try {
			// viewData에 암호화된 cell 데이터 저장: 16 bytes만큼 cellData 배열 크기 증가
			byte[] cipherData = cipher.encryptData(animateData, 16);

			if(cellCount > 0) {
				byte[] dest = new byte[(cellCount + 1) * 16];
				System.arraycopy(viewData.cipherData, 0, dest, 0, viewData.cipherData.length);
				System.arraycopy(cipherData, 0, dest, viewData.cipherData.length, cipherData.length);
				viewData.cipherData = dest;
			} else {
				viewData.cipherData = cipherData;
			}

			// 유효 데이터면 patternCount 증가
			if(isDummy == false)
				viewData.inputLength++;

			cellCount += 1;

		} catch (Exception e) {
			DebugLogger.error(tag, e.getStackTrace().toString());
		}
	}

	@Override
	public void handleActionUp() {
		super.handleActionUp();
        // viewData 초기화
        viewData.reset();
        cellCount = 0;
	}

	/* Setter & Getter*/
	public void setTransKeyViewData(KeypadSettings viewData) {
		this.viewData = viewData;
	}

	public KeypadSettings getTransKeyViewData() {
		return this.viewData;
	}

	public void setTransKeyCipher(TransKeyCipher sipher) {
		this.cipher = sipher;
	}

	public TransKeyCipher getTransKeyCipher() {
		return this.cipher;
	}

	@Override
	public void setInStealthMode(boolean b_stealth) {
		super.setInStealthMode(b_stealth);
	}

	/* 패턴 data 저장 객체 */
	public KeypadSettings viewData;
	/* Cipher 기능 사용을 위한 객체 */
	public TransKeyCipher cipher;
}
