/*
 * Pushes four maps onto a stack capped at three entries, then checks that pops come back newest
 * first and that the first map pushed was dropped.
 */
package com.lanlerio.schematicmind.display.mindmap;

import com.lanlerio.schematicmind.domain.MindMap;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class MindMapStackTest {

    @Test
    public void aFullStackDropsItsOldestEntry() {
        MindMapStack stack = new MindMapStack(3);
        MindMap[] maps = new MindMap[4];
        for (int i = 0; i < maps.length; i++) {
            maps[i] = new MindMap();
            stack.push(maps[i]);
        }
        assertSame(maps[3], stack.pop());
        assertSame(maps[2], stack.pop());
        assertSame(maps[1], stack.pop());
        // Only three of the four pushes were kept, so the fourth pop finds the stack empty and
        // returns null.
        assertNull(stack.pop());
    }
}
