package com.priretec.fido.uaf.protocol;

/**
 * The authenticators (AAIDs) a request's policy leaves to choose from.
 */
public class PathInfo {

    private final String[] pathList;

    public PathInfo(String[] pathList) {
        this.pathList = pathList;
    }

    public String[] getPathList() {
        return pathList;
    }
}
