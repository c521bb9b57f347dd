package org.zalnevio.service.types.v1;

/** A registered node, known by its name. */
public class Node {

    private final String name;

    public Node(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
