/*
 * Checks two tree copies in DomainUtils. A full map copy must share no node or line object with
 * the original, and its lines must point only at copied nodes. A subtree copy made without ids
 * must not carry over the ids of the original lines. The helper collect walks a node tree and
 * gathers every node and line reached.
 */
package com.lanlerio.schematicmind.domain.utils;

import com.lanlerio.schematicmind.domain.Line;
import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DomainUtilsTest {

    /**
     * Adds the node and its lines, then recurses into the children, so the set holds every object
     * reachable down the tree.
     */
    private static void collect(Node node, Set<Object> parts) {
        parts.add(node);
        parts.addAll(node.getLines());
        for (Node child : node.getChildren()) {
            collect(child, parts);
        }
    }

    @Test
    public void aCopiedMapSharesNoNodeOrLineWithTheOriginal() {
        MindMap original = DomainUtils.createNewMindMap("Plan");
        Node first = DomainUtils.createNode(original.getRootNode(), "First");
        Node second = DomainUtils.createNode(first, "Second");
        DomainUtils.createLine(original.getRootNode(), second);

        MindMap copy = DomainUtils.copyMindMap(original);
        // Identity-based sets count distinct objects even when equals() would treat two of them as
        // equal, which is what "shares nothing" means here.
        Set<Object> originalParts = Collections.newSetFromMap(new IdentityHashMap<>());
        collect(original.getRootNode(), originalParts);
        Set<Object> copyParts = Collections.newSetFromMap(new IdentityHashMap<>());
        collect(copy.getRootNode(), copyParts);

        // Equal counts and no shared member mean each node and line was copied once, and none was
        // reused or left out.
        assertEquals(originalParts.size(), copyParts.size());
        for (Object part : copyParts) {
            assertFalse(originalParts.contains(part));
            if (part instanceof Line) {
                // Both ends of each copied line must be copied nodes; a line still pointing into
                // the original tree would fail here.
                assertTrue(copyParts.contains(((Line) part).getParent()));
                assertTrue(copyParts.contains(((Line) part).getTarget()));
            }
        }
        // The text is kept at the same path: root, then first child, then its first child.
        assertEquals("Second", copy.getRootNode().getChildren().get(0).getChildren().get(0).getText());
    }

    @Test
    public void aSubtreeCopiedWithoutIdsKeepsNoLineId() {
        MindMap map = DomainUtils.createNewMindMap("Plan");
        Node first = DomainUtils.createNode(map.getRootNode(), "First");
        DomainUtils.createLine(first, DomainUtils.createNode(first, "Second"));
        for (Line line : first.getLines()) {
            // Every original line gets the same id, 7, so any id carried into the copy is easy to
            // spot.
            line.setId(7);
        }
        Node copy = DomainUtils.copyNodeTreeWithoutIds(first);
        // The copied child is expected to hold two lines, and neither may keep the id 7.
        assertEquals(2, copy.getChildren().get(0).getLines().size());
        for (Line line : copy.getChildren().get(0).getLines()) {
            assertNotEquals(7, line.getId());
        }
    }
}
