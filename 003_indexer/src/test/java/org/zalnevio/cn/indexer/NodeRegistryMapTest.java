/*
 * Checks that NodeRegistryMap gives the name of the node stored under an id, and throws
 * NullPointerException for an id never put.
 */
package org.zalnevio.cn.indexer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.zalnevio.service.types.v1.Node;

public class NodeRegistryMapTest {

    @Test
    public void registeredIdGivesItsName() {
        NodeRegistryMap map = new NodeRegistryMap();
        map.put("n1", new Node("gateway"));
        assertEquals("gateway", map.getName("n1"));
    }

    @Test(expected = NullPointerException.class)
    public void absentIdThrows() {
        new NodeRegistryMap().getName("missing");
    }
}
