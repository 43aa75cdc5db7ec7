package org.lorlerix.agent.dependency.resolver.docker.entity;

/**
 * What a Docker entity holds: an image with its layers, or a container's flat file system.
 */
public enum EntityType {
    /**
     * Lower-cased in statistic names and log messages, e.g. "image".
     */
    IMAGE, CONTAINER
}
