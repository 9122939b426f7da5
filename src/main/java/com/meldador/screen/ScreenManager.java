/*
 * Keeps a stack of screens in which push only queues a screen, and pop moves queued screens onto
 * the stack; current returns the screen at currentIndex.
 */
package com.meldador.screen;

import java.util.Vector;

public final class ScreenManager {

	public int currentIndex;
	private final Vector screens;
	private final Vector pending;

	public ScreenManager() {
		currentIndex = -1;
		screens = new Vector();
		pending = new Vector();
	}

	// 新画面在下一次 pop() 时生效
	public final void push(Screen s) {
		pending.addElement(s);
	}

	public final Screen current() {
		// currentIndex starts at -1, so this returns null until the first pop.
		if (currentIndex < 0 || currentIndex >= screens.size()) {
			return null;
		}
		return (Screen) screens.elementAt(currentIndex);
	}

	// 提交等待中的画面，不移除当前画面
	public final void pop() {
		while (pending.size() > 0) {
			Screen s = (Screen) pending.elementAt(0);
			pending.removeElementAt(0);
			currentIndex++;
			// Truncating drops anything above the new index. For example, with [A, B] at index 0,
			// committing C gives [A, C].
			screens.setSize(currentIndex);
			screens.addElement(s);
		}
	}
}
