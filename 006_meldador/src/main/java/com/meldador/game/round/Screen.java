package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.wheel.WheelSelector;

/**
 * 게임 화면의 추상 기반 클래스.
 */
public abstract class Screen
{
    /** 화면에 표시되는 선택 패널 (없으면 null) */
    public WheelSelector panel;

    /** runAction에서 발생시킬 이벤트 코드 (음수면 뒤로가기 요청) */
    public short actionCode;

    /** 기본 생성자 */
    public Screen()
    {
        panel = null;
    }

    /** 화면 진입 시 호출 */
    public abstract void onEnter();

    /** 화면 퇴장 시 호출 */
    public abstract void onExit();

    /** 키 입력 처리 */
    public void onKey(int keyCode) {}

    public void onKeyDown(int keyCode) {}

    public void onKeyUp(int keyCode) {}

    public void onHide() {}

    public abstract void onRight();

    public abstract void onLeft();

    /** actionCode 이벤트를 발생시키고, actionCode가 음수이면 뒤로가기를 요청합니다. */
    public final void runAction(GameActivity host)
    {
        // A negative actionCode means going back. backRequested is set before event 1062 fires.
        if (actionCode < 0)
        {
            host.world.backRequested = true;
            host.fireEventById((short) 1062);
        }
        else
        {
            host.fireEventById(actionCode);
        }
    }
}
