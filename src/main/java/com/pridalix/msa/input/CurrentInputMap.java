package com.pridalix.msa.input;

import com.badlogic.gdx.InputAdapter;

/**A class that checks whether a certain key is held using method polling.
 * NOTE: This does not track the typing of keys.
 * 
 *
 */
public class CurrentInputMap extends InputAdapter {

	/**Returns true when the given keycode is pressed.
	 * @param keycode
	 * @return
	 */
	public boolean isPressed(int keycode) {
		// keycode must be within 0..255, or the array index throws.
		return pressed[keycode];
	}
	
	/**Returns the current position of the mouse pointer of the given mouse pointer ID. <br>
	 * Use {@link #getNumPointers()} to get the number of tracked pointers.
	 * @param pointer
	 * @return
	 */
	public MousePointer getMouse(int pointer) { 
		// pointer must be within 0..getNumPointers()-1.
		return this.pointer[pointer]; 
	}
	
	/**Returns the number of tracked mouse pointers.
	 * @return
	 */
	public int getNumPointers() {
		return pointer.length;
	}
	
	/**
	 * The length 256 bounds the keycodes that keyDown and keyUp accept.
	 */
	private boolean pressed[] = new boolean[256];

	/**
	 * Five pointers. A touch with a pointer index of 5 or more throws in the touch callbacks.
	 */
	private MousePointer[] pointer = new MousePointer[5];
	
	public CurrentInputMap() {
		// Every slot is filled here, so getMouse never returns null.
		for(int i = 0; i < pointer.length; i++) pointer[i] = new MousePointer();
	}
	
	
	@Override
	public boolean keyDown(int keycode) {
		pressed[keycode] = true;
		// Always false: this map only observes, so the event still reaches other processors.
		return false;
	}
	
	@Override
	public boolean keyUp(int keycode) {
		pressed[keycode] = false;
		return false;
	}

	
	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		// Moving without a button updates pointer 0 only.
		pointer[0].set(screenX, screenY);
		return false;
	}
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		this.pointer[pointer].press(button);
		this.pointer[pointer].set(screenX, screenY);
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		this.pointer[pointer].set(screenX, screenY);
		return false;
	}
	
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Clears only this button, so the pointer stays pressed while another button is held.
		this.pointer[pointer].release(button);
		this.pointer[pointer].set(screenX, screenY);
		return false;
	}
		
	
	public static class MousePointer {
		private int x, y;
		
		/**A {@link java.util.BitSet}-like buffer holding the current pressed buttons on this pointer.<br>
		 * Use {@link #press} and {@link #release} to modify.
		 */
		private int buttonMask = 0;
		
		private void press(int button) {
			// button must be within 0..31. Java uses only the low 5 bits of a shift count, so 32
			// would alias button 0.
			buttonMask |= 1 << button;
		}
		
		private void release(int button) {
			buttonMask &= ~(1 << button);
		}
		
		private void set(int screenX, int screenY) {
			this.x = screenX;
			this.y = screenY;
		}
		
		/**Returns true when there is at least one button pressed on this {@link MousePointer}
		 * @return
		 */
		public boolean isPressed() {
			return buttonMask != 0;
		}
		
		/**The X-position on the screen of this pointer, starting at 0 counting to the right.
		 * @return
		 */
		public int getScreenX() {
			return x;
		}
		
		/**The Y-position on the screen of this pointer, starting at 0 counting down.
		 * Use libGDX's {@link com.badlogic.gdx.Graphics#getHeight() getHeight()} to invert this value if wanted.
		 * @return
		 */
		public int getScreenY() {
			return y;
		}
		
		/**Returns true when the given button is pressed on this {@link MousePointer}. <br>
		 * On touch devices button 0 is resembled by an touch-down indicating the finger-position, 
		 * while on non-touch devices button 0 is the left mouse button.
		 * @param button
		 * @return
		 */
		public boolean isButtonPressed(int button) {
			return (buttonMask & (1<<button)) != 0;
		}
		
		@Override
		public String toString() {
			// Example: "x=10 y=20 100" means only button 0 is pressed.
			return String.format("x=%d y=%d %d%d%d", x, y, isButtonPressed(0)?1:0, isButtonPressed(1)?1:0, isButtonPressed(2)?1:0);
		}
	}
}
