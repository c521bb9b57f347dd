/*
 * Maps node id strings to Node objects and looks up names by id.
 */
package org.zalnevio.cn.indexer;

import java.util.HashMap;

import org.zalnevio.service.types.v1.Node;

public class NodeRegistryMap extends HashMap<String, Node>   {

    public String getName(String idNode){
        // An id absent from the map makes get return null, which throws NullPointerException here.
        String name = this.get(idNode).getName();
        return name;
    }
    
}
