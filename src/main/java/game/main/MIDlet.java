/*
 * Concrete entry MIDlet that supplies a GameMain bound to itself.
 */
package game.main;

import com.calvotor.mobile.framework.MFMain;

// 游戏入口 MIDlet，负责创建 GameMain。
public class MIDlet extends MFMain {

	public final GameMain createGame() {
		return new GameMain(this);
	}
}
