/*
 * Bounded last-in-first-out store of mind maps. Push adds on top and, once the array is full,
 * discards the bottom entry so that the newest maps always fit; pop takes from the top and returns
 * null when the stack is empty.
 */
package com.lanlerio.schematicmind.display.mindmap;

import com.lanlerio.schematicmind.domain.MindMap;

/*
	Stack implementation
 */
public class MindMapStack {
	// fields
	private final int defaultSize = 10;
	private int maxSize;
	private MindMap[] stack;
	private int size;

	// constructor
	public MindMapStack() {
		maxSize = defaultSize;
		stack = new MindMap[maxSize];
		size = 0;
	}

	public MindMapStack(int initialSize) {
		maxSize = initialSize;
		stack = new MindMap[maxSize];
		size = 0;
	}

	// business methods
	public void push(MindMap mindMap) {
		// When full, the entries at indexes 1 to maxSize-1 shift down one slot and index 0 is
		// lost. With maxSize 10, an eleventh push leaves items two to eleven.
		if (size >= maxSize) {
		// drop oldest item in stack
			for (int i = 0; i < (maxSize - 1); i++) {
				stack[i] = stack[i+1];
			}
			stack[maxSize -1] = mindMap;

		//adjust size to new maximum length
			size = maxSize;

		} else {
			stack[size] = mindMap;
			size++;
		}
	}

	public MindMap pop() {
		MindMap mindMap;

		if (isEmpty()) {
			mindMap = null;
		} else {
			mindMap = stack[size - 1];
			stack[size - 1] = null;
			size--;
		}

		return mindMap;
	}

	public boolean isEmpty() {
		return (size == 0);
	}

	public void clear() {
		size = 0;
		stack = new MindMap[maxSize];
	}
}
