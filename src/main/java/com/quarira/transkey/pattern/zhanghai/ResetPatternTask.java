package com.quarira.transkey.pattern.zhanghai;

/**
 * 처리
 * - 패턴 영역 clear
 * - 안내 메세지 default 값으로 변경 및 에러 메세지 숨김
 */
class ResetPatternTask implements Runnable {
    final BasePatternActivity activity;

    ResetPatternTask(BasePatternActivity basePatternActivity) {
        activity = basePatternActivity;
    }

    @Override
    public void run() {
        activity.patternView.clearPattern();

        activity.infoText.setText(activity.defaultMessage);
        activity.infoText.setTextColor(activity.normalColor);
        activity.statusText.setVisibility(4);
    }
}
