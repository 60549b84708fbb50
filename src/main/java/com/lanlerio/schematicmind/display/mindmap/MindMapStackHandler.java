/*
 * Undo and redo over one current mind map, using two bounded stacks of copies. Push records a copy
 * of the current map before a change. Undo and redo each replace the current map with the top of
 * one stack, after saving a copy of it on the other.
 */
package com.lanlerio.schematicmind.display.mindmap;

import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.Node;
import com.lanlerio.schematicmind.domain.utils.DomainUtils;

/*
	Stack implementation for undo/redo
 */
public class MindMapStackHandler {
	// fields
	MindMapStack undoStack = new MindMapStack();
	MindMapStack redoStack = new MindMapStack();
	private MindMap mindMap;

	// business methods
	public void push() {
		undoStack.push(DomainUtils.copyMindMap(mindMap));
		// A new change makes any undone states unreachable, so the redo history is emptied.
		redoStack.clear();
	}

	public void undo() {
		if (!(undoStack.isEmpty())) {
			// The copy is saved before the pop so that a later redo can return to the state being
			// left.
			redoStack.push(DomainUtils.copyMindMap(mindMap));
			mindMap = undoStack.pop();
		}
	}

	public void redo() {
		if (!(redoStack.isEmpty())) {
			undoStack.push(DomainUtils.copyMindMap(mindMap));
			mindMap = redoStack.pop();
		}
	}

	public boolean canUndo() {
		return !(undoStack.isEmpty());
	}

	public boolean canRedo() {
		return !(redoStack.isEmpty());
	}

	public Node getRoot() {
		return mindMap.getRootNode();
	}

	// Property getters / setters
	public MindMap getMindMap() {
		return mindMap;
	}

	public void setMindMap(MindMap mindMap) {
		this.mindMap = mindMap;
	}

	// Base64 Encoded Public Key
	public static String generateBase64EncodedPublicKeyPartSeven() {
		return "3WcOZglOmXIuoq24+0WXlX0q5+kCXdAQRAjaxge";
	}
}
