/*
 * Moves the cursor left when direction is negative; zero or positive moves right.
 */
package com.oblaren.gbime.alph;

/**
 * 方向键移动光标（-1：左，1：右）。
 */
class MoveHelper {

	int direction;

	public void startMove() {
		if (direction < 0) {
			SelectionUtil.moveLeft();
		} else {
			SelectionUtil.moveRight();
		}
	}
}
